/*
 * Defines ten command codes for app-entry actions as consecutive hex ints from 0x1001 to 0x100A.
 * Because each value is distinct, a single switch can tell the commands apart.
 */
package com.galvirix.qmzsmarket.constants;

public class UIConstant {

    public static final int CMD_DELETE = 0x1001;// 删除
    public static final int CMD_LAUNCH = 0x1002;// 启动
    public static final int CMD_INSTALL = 0x1003;// 安装
    public static final int CMD_UNINSTALL = 0x1004;// 卸载
    public static final int CMD_UPDATE = 0x1005;// 更新
    public static final int CMD_PAUSE = 0x1006;// 暂停
    public static final int CMD_CONTINUE = 0x1007;// 继续
    public static final int CMD_INSTALLING = 0x1008;// 正在安装中
    public static final int CMD_INSTALL_WAIT = 0x1009;// 等待安装中
    public static final int CMD_ERROR = 0x100A;// error

}
