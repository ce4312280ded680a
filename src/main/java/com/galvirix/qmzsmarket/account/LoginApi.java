/*
 * Entry point for host code: after init stores the application context and initializes DBCenter
 * and QMUser, login and switchAccount register the caller's responder in ResponseCenter and open
 * LoginActivity with the matching login type. Login checks and logout go through QMUser, while the
 * signed-in UserInfo sits in a static field that AccountCenter sets on success and logout clears.
 */
package com.galvirix.qmzsmarket.account;

import android.content.Context;
import android.content.Intent;

import com.galvirix.qmzsmarket.account.db.DBCenter;
import com.galvirix.qmzsmarket.account.ui.LoginActivity;
import com.galvirix.qmzsmarket.encrypt.Commands;
import com.galvirix.qmzsmarket.encrypt.IResponse;
import com.galvirix.qmzsmarket.encrypt.QMCode;
import com.galvirix.qmzsmarket.encrypt.ResponseCenter;
import com.galvirix.qmzsmarket.encrypt.info.UserInfo;
import com.galvirix.qmzsmarket.model.TheUtil;

public class LoginApi {
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static LoginApi _instance = null;
	/**
	 * Null until init runs; while it is null, login and switchAccount answer CODE_UNINIT.
	 */
	private Context mContext;
	/**
	 * Signed-in user shared across the process; set after a successful login, cleared by a
	 * successful logout.
	 */
	public static UserInfo mUserInfo;

	private LoginApi() {
	}

	public static LoginApi getInstance() {
		if (_instance == null) {
			_instance = new LoginApi();
		}
		return _instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		DBCenter.getInstance().init(mContext);
		QMUser.getInstance().init(mContext);
	}

	/**
	 * A null responder makes the call a no-op. The responder is registered under Commands.Login,
	 * which notifyLoginResult reads for login types 1 and 2. NEW_TASK is needed because the stored
	 * context is the application's.
	 */
	public void login(IResponse<UserInfo> responser) {
		if (responser != null) {
			if (mContext == null) {
				responser.onResponse(QMCode.CODE_UNINIT, "尚未初始化!", null);
			} else {
				ResponseCenter.getInstance().setResponse(Commands.Login,
						responser);
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(LoginActivity.ARGUMENT_LOGIN_TYPE, LoginActivity.USER_LOGIN);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Like login, but also requires QMUser to report a session; otherwise it shows a toast and
	 * answers CODE_UNLOGIN without opening the screen.
	 */
	public void switchAccount(IResponse<UserInfo> responser) {
		if (responser != null) {
			if (mContext == null) {
				responser.onResponse(QMCode.CODE_UNINIT, "尚未初始化!", null);
			} else {
				if (!QMUser.getInstance().isLogin()) {
					TheUtil.ShowToastInfo(mContext,
							"账号登陆状态异常，请先登录");
					responser.onResponse(QMCode.CODE_UNLOGIN, "尚未登录!", null);
				} else {
					ResponseCenter.getInstance().setResponse(Commands.Login,
							responser);
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(LoginActivity.ARGUMENT_LOGIN_TYPE, LoginActivity.USER_SWITCH_ACCOUNT);
					mContext.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Result follows QMUser.logout: on success the stored user is cleared and CODE_LOGOUT_SUCCESS
	 * returned, otherwise CODE_LOGOUT_FAILED and mUserInfo is kept.
	 */
	public int logout(Context context) {
		int result = QMCode.CODE_LOGOUT_FAILED;
		boolean ret = QMUser.getInstance().logout();
		if (ret) {
			setUserInfo(null);
			result = QMCode.CODE_LOGOUT_SUCCESS;
		}
		return result;
	}

	/**
	 * Answers from QMUser's session state, not from mUserInfo.
	 */
	public boolean isLogin() {
		return QMUser.getInstance().isLogin();
	}

	public static UserInfo getUserInfo() {
		return mUserInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}
}
