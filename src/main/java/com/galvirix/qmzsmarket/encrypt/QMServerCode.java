package com.galvirix.qmzsmarket.encrypt;

public class QMServerCode {
    //code
    public static final int code_success = 2000;// 成功
    public static final int code_unknown_err = 0; // 未知
    public static final int code_db_err = 1000;// 数据库错
    public static final int code_actionid_err = 1015;// actionid 错误
    public static final int code_Decryption_err = 1020;// 解密失败
    public static final int code_CheckSign_err = 1025;// 验证签名失败
    public static final int code_parse_err = 1030;// 报文数据错误

    //code --regtel
    public static final int code_phoneCode_err = 1035;//发送验证码失败
    public static final int code_phoneId_err = 1040;//电话号码未注册
    //code --regtelchk
    public static final int code_regtype_err = 1045;//验证状态错误
    public static final int code_findTelCode_err = 1050;//找不到验证码
    public static final int code_telCode_err = 1055;//验证码不匹配
    //regfast
    public static final int code_PwdDecryption_err = 1060;//口令解密
    public static final int code_QmId_err = 1065;//用户名不能为空
    public static final int code_Pwd_err = 1070;//口令不能为空
    public static final int code_FindUser_err = 1075;//用户未注册
    public static final int code_PwdNotMatch_err = 1080;//口令错误
    //labandchk --changeChk --logout
    public static final int code_chkCode_err = 1085;//校验码错误
    public static final int code_qtChk_err = 1090;//企套奖校验码错误
    public static final int code_qttimeout_err = 1095;//企套奖校验码过期
    public static final int code_sessionid_err = 1100;//用户登陆信息错误


    //msg
    public static final String msg_success = "成功";// 成功
    public static final String msg_unknown_err = "未知错误"; // 未知
    public static final String msg_db_err = "系统错误";// 数据库错
    public static final String msg_actionid_err = "访问标识错误";// actionid 错误
    public static final String msg_Decryption_err = "解密失败";// 解密失败
    public static final String msg_CheckSign_err = "验证签名失败";// 验证签名失败
    public static final String msg_parse_err = "报文数据错误";// 报文数据错误

    //msg --regtel
    public static final String msg_code_phoneCode_err = "生成验证码失败";//发送验证码失败 code：1035
    public static final String msg_phoneId_err = "电话号码未注册";//电话号码未注册 code：1040
    //msg --regtelchk
    public static final String msg_regtype_err = "验证状态错误";//验证状态错误 code：1045
    public static final String msg_findTelCode_err = "找不到验证码";//找不到验证码 code：1050
    public static final String msg_telCode_err = "验证码不匹配";//验证码不匹配 code：1055
    //msg --regfast
    public static final String msg_PwdDecryption_err = "解密失败";//口令解密 code：1060
    public static final String msg_QmId_err = "用户名不能为空";//用户名不能为空 code：1065
    public static final String msg_Pwd_err = "口令不能为空";//口令不能为空 code：1070
    public static final String msg_FindUser_err = "用户未注册";//用户未注册 code：1075
    public static final String msg_PwdNotMatch_err = "口令错误";//口令错误 code：1080
    //msg --labandchk --changeChk --logout
    public static final String msg_chkCode_err = "校验码不符";//校验码错误 code：1085
    public static final String msg_qtChk_err = "请重新登录";//企套奖校验码错误 code：1090
    public static final String msg_qttimeout_err = "请重新登录";//企套奖校验码过期 code：1095
    public static final String msg_sessionid_err = "请重新登录";//用户登陆信息错误 code：1100

}
