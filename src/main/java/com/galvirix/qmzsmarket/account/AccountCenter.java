/*
 * Drives the login screen's account flows: it picks stored accounts that can log in by token, runs
 * auto and password logins through QMUser while a non-cancelable progress dialog is shown, and
 * records each outcome in DBCenter with a status and timestamp. On success it builds a UserInfo,
 * stores it in LoginApi, reports to the responder registered in ResponseCenter for the activity's
 * login type, and finishes the activity. On failure it hands control either back to the activity's
 * login dialog or to the caller's responder. All dialogs and callbacks are tied to the
 * LoginActivity passed to the constructor.
 */
package com.galvirix.qmzsmarket.account;

import android.text.TextUtils;

import com.galvirix.qmzsmarket.account.db.AccountInfo;
import com.galvirix.qmzsmarket.account.db.DBCenter;
import com.galvirix.qmzsmarket.account.db.DBCommonDef;
import com.galvirix.qmzsmarket.account.ui.DialogAutoLogin;
import com.galvirix.qmzsmarket.account.ui.DialogManualLogin;
import com.galvirix.qmzsmarket.account.ui.LoginActivity;
import com.galvirix.qmzsmarket.encrypt.Commands;
import com.galvirix.qmzsmarket.encrypt.IResponse;
import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.QMCode;
import com.galvirix.qmzsmarket.encrypt.QMServerCode;
import com.galvirix.qmzsmarket.encrypt.ResponseCenter;
import com.galvirix.qmzsmarket.encrypt.info.LoginInfo;
import com.galvirix.qmzsmarket.encrypt.info.LoginServerInfo;
import com.galvirix.qmzsmarket.encrypt.info.UserInfo;
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.ui.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountCenter {
    /**
     * Owning activity: it is the dialogs' context, supplies the login type read by
     * notifyLoginResult, and is finished when a flow ends.
     */
    private LoginActivity mContext;

    public AccountCenter(LoginActivity context) {
        mContext = context;
    }

    /**
     * Reports failure with a null user to the responder chosen by login type, then closes the
     * login screen.
     */
    public void loginFailed() {
        notifyLoginResult(false, null);
        mContext.finish();
    }

    /**
     * Keeps only stored accounts that have both an id and a token (qt). Failed logins save an
     * empty qt, so such accounts drop out of this list until a later login stores a token again.
     */
    public List<AccountInfo> getAutoLoginAccount() {
        List<AccountInfo> accountInfos = DBCenter.getInstance().loadAccount();
        List<AccountInfo> result = new ArrayList<AccountInfo>();
        for (AccountInfo info : accountInfos) {
            if (!TextUtils.isEmpty(info.getQmId())
                    && !TextUtils.isEmpty(info.getQt())) {
                result.add(info);
            }
        }

        return result;
    }

    /**
     * True when at least one stored account passes the getAutoLoginAccount filter.
     */
    public boolean shouldShowAccountDialog() {
        List<AccountInfo> result = getAutoLoginAccount();
        if (result.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when strQMId is non-empty, which means a request was started; the real
     * outcome arrives later in the callback. bAuto picks the dialog: the auto dialog also lets the
     * user abort and switch account, the manual one does not. The request itself always uses auto
     * mode with the given token.
     */
    public boolean loginAutoType(final String strQMId, final String strQT,
            final boolean bAuto) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(strQMId)) {
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setQmId(strQMId);
            loginInfo.setQt(strQT);

            BaseDialog progressDialog;
            if (bAuto) {
                progressDialog = new DialogAutoLogin(this.mContext, strQMId);
                progressDialog.setCancelable(false);
                ((DialogAutoLogin) progressDialog)
                        .setOnSwitchAccountListener(new DialogAutoLogin.OnSwitchAccountListener() {

                            @Override
                            public void onSwitch() {
                                // Switching cancels the pending auto login, keeps the account
                                // saved with its token but marked used, and opens the login dialog
                                // for this id.
                                QMUser.getInstance().cancelAutoLogin();
                                DBCenter.getInstance().saveAccount(
                                        new AccountInfo(strQMId, strQT, DBCommonDef.ACCOUNT_STATUS_USED,
                                                Protocol.getTimeStamp()));
                                mContext.setLoginDialogParam(strQMId,
                                        "QMPassWord", false);
                            }
                        });
            } else {
                progressDialog = new DialogManualLogin(this.mContext, strQMId);
                progressDialog.setCancelable(false);
            }
            // Final copy so the anonymous callback can dismiss whichever dialog was chosen.
            final BaseDialog fProgressDialog = progressDialog;
            fProgressDialog.show();
            QMUser.getInstance().login(QMUser.LOGIN_MODE_AUTO, loginInfo,
                    new IResponse<LoginServerInfo>() {

                        @Override
                        public void onResponse(int status, String msg,
                                LoginServerInfo data) {
                            fProgressDialog.dismiss();
                            // Success needs both the success code and a non-empty account id; a
                            // success code with an empty id takes the failure branch.
                            if (status == QMServerCode.code_success
                                    && !TextUtils.isEmpty(data.getAccountId())) {
                                TheUtil.ShowToastInfo(mContext, "自动登录成功");
                                // Prefers the token returned by the server and falls back to the
                                // one just used, so the account stays eligible for auto login.
                                DBCenter.getInstance().saveAccount(
                                        new AccountInfo(strQMId, TextUtils
                                                .isEmpty(data.getQt()) ? strQT
                                                : data.getQt(), DBCommonDef.ACCOUNT_STATUS_AUTO,
                                                Protocol.getTimeStamp()));
                                UserInfo userInfo = new UserInfo(strQMId,
                                        data.getsId(), data.getAccountId(),
                                        data.getNickName());
                                userInfo.setWdjPlatformId(data
                                        .getWdjPlatformId());
                                userInfo.setWdjAppId(data.getWdjAppId());
                                userInfo.setWdjUid(data.getWdjUid());
                                // Stored in LoginApi before notifying, so a responder that calls
                                // LoginApi.getUserInfo already sees the new user.
                                LoginApi.getInstance().setUserInfo(userInfo);
                                notifyLoginResult(true, userInfo);
                                mContext.finish();
                            } else {
                                // With no network the token is kept, so a later attempt can still
                                // auto-login. Any other failure saves an empty token and marks the
                                // account unused, which removes it from getAutoLoginAccount.
                                if (status == QMCode.CODE_NO_NETWORK) {
                                    TheUtil.ShowToastInfo(mContext, msg);
                                    DBCenter.getInstance().saveAccount(
                                            new AccountInfo(strQMId, strQT, DBCommonDef.ACCOUNT_STATUS_USED,
                                                    Protocol
                                                            .getTimeStamp()));
                                    mContext.setLoginDialogParam(strQMId,
                                            "QMPassWord", false);
                                } else {
                                    TheUtil.ShowToastInfo(mContext,
                                            "自动登陆失败，请手动登陆");
                                    DBCenter.getInstance().saveAccount(
                                            new AccountInfo(strQMId, "", DBCommonDef.ACCOUNT_STATUS_UNUSED,
                                                    Protocol
                                                            .getTimeStamp()));
                                    mContext.setLoginDialogParam(strQMId, "",
                                            false);
                                }
                            }
                        }
                    });
            bRet = true;
        }

        return bRet;
    }

    /**
     * Needs both an id and a password, else returns false without starting anything; true only
     * means the request was sent. Unlike loginAutoType, failures go to the caller's responser
     * instead of reopening the login dialog.
     */
    public boolean loginPwdType(final LoginInfo loginInfo,
            final IResponse<LoginServerInfo> responser) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(loginInfo.getQmId())
                && !TextUtils.isEmpty(loginInfo.getPwd())) {
            final DialogManualLogin progressDialog = new DialogManualLogin(
                    this.mContext, loginInfo.getQmId());
            progressDialog.setCancelable(false);
            progressDialog.show();
            QMUser.getInstance().login(QMUser.LOGIN_MODE_PWD, loginInfo,
                    new IResponse<LoginServerInfo>() {

                        @Override
                        public void onResponse(int status, String msg,
                                LoginServerInfo data) {
                            progressDialog.dismiss();
                            if (status == QMServerCode.code_success
                                    && !TextUtils.isEmpty(data.getAccountId())) {
                                TheUtil.ShowToastInfo(mContext, "登录成功");
                                // Saves the server's token as returned, without the fallback used
                                // in loginAutoType.
                                DBCenter.getInstance().saveAccount(
                                        new AccountInfo(loginInfo.getQmId(),
                                                data.getQt(), DBCommonDef.ACCOUNT_STATUS_AUTO, Protocol
                                                        .getTimeStamp()));
                                // The caller's responder hears success before the user info is
                                // stored and the login-type responder is notified.
                                responser.onResponse(QMServerCode.code_success, "", data);
                                UserInfo userInfo = new UserInfo(
                                        loginInfo.getQmId(), data.getsId(),
                                        data.getAccountId(), data.getNickName());
                                userInfo.setWdjPlatformId(data
                                        .getWdjPlatformId());
                                userInfo.setWdjAppId(data.getWdjAppId());
                                userInfo.setWdjUid(data.getWdjUid());
                                LoginApi.getInstance().setUserInfo(userInfo);
                                notifyLoginResult(true, userInfo);
                                mContext.finish();
                            } else {
                                // A network failure leaves the stored account untouched; any other
                                // failure clears its token and marks it unused before the caller
                                // is told.
                                if (status == QMCode.CODE_NO_NETWORK) {
                                    responser.onResponse(status, msg, data);
                                } else {
                                    DBCenter.getInstance().saveAccount(
                                            new AccountInfo(loginInfo.getQmId(),
                                                    "", DBCommonDef.ACCOUNT_STATUS_UNUSED, Protocol
                                                            .getTimeStamp()));
                                    responser.onResponse(status, msg, data);
                                }
                            }
                        }
                    });
            bRet = true;
        }

        return bRet;
    }

    /**
     * Picks the responder by the activity's login type. Internal switch and float-view logins
     * report under Commands.InternalLogin, plain login and switch under Commands.Login, and any
     * other type reports to nobody. Success and failure each send a fixed code and message.
     */
    protected void notifyLoginResult(boolean loginSucc, UserInfo userInfo) {
        IResponse<UserInfo> responser = null;
        if (mContext.mLoginType == LoginActivity.USER_INTERNAL_SWITCH_ACCOUNT
                || mContext.mLoginType == LoginActivity.USER_FLOAT_VIEW_LOGIN) {
            responser = (IResponse<UserInfo>) ResponseCenter.getInstance().getResponse(
                    Commands.InternalLogin);
        } else if (mContext.mLoginType == LoginActivity.USER_LOGIN
                || mContext.mLoginType == LoginActivity.USER_SWITCH_ACCOUNT) {
            responser = (IResponse<UserInfo>) ResponseCenter.getInstance()
                    .getResponse(Commands.Login);
        }

        if (responser != null) {
            responser.onResponse(loginSucc ? QMCode.CODE_LOGIN_SUCCESS : QMCode.CODE_LOGIN_FAILED,
                    loginSucc ? "登录成功" : "登录失败", userInfo);
        }
    }
}
