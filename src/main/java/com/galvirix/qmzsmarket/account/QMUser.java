/*
 * Keeps the signed-in session for the app (the account id and the LoginServerInfo) in one lazily
 * created instance, and sends the account requests. Each request method turns its input into a
 * BaseInfo through Protocol.getProtocolInfo with its own action. It posts that with RequestManager
 * to one shared endpoint and turns the reply into a StateInfo with Protocol.parseJsonObject. It
 * then reports a code and message to the IResponse, adding a filled server info only when the code
 * is code_success. A successful login stores the id and server info that isLogin and logout read;
 * init supplies the context every request passes to Protocol, so it comes first.
 */
package com.galvirix.qmzsmarket.account;

import android.content.Context;

import com.galvirix.qmzsmarket.account.db.AccountInfo;
import com.galvirix.qmzsmarket.account.db.DBCenter;
import com.galvirix.qmzsmarket.account.db.DBCommonDef;
import com.galvirix.qmzsmarket.encrypt.IResponse;
import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.QMServerCode;
import com.galvirix.qmzsmarket.encrypt.info.BaseInfo;
import com.galvirix.qmzsmarket.encrypt.info.ChangeChkInfo;
import com.galvirix.qmzsmarket.encrypt.info.LoginInfo;
import com.galvirix.qmzsmarket.encrypt.info.LoginServerInfo;
import com.galvirix.qmzsmarket.encrypt.info.RegChkInfo;
import com.galvirix.qmzsmarket.encrypt.info.RegInfo;
import com.galvirix.qmzsmarket.encrypt.info.RegServerInfo;
import com.galvirix.qmzsmarket.encrypt.info.StateInfo;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;
import com.galvirix.qmzsmarket.network.RequestManager;

import org.json.JSONObject;

/**
 * 用户
 * 
 */
public class QMUser {
	
	/**
	 * Selects the action register sends; any other value leaves the request unbuilt, and the
	 * responder is answered at once with the parse-error code.
	 */
	public final static int REG_MODE_FAST = 0;
	public final static int REG_MODE_TELE = 1;
	
	/**
	 * LOGIN_MODE_AUTO also stores the responder in mAutoLoginResponser so that its reply can be
	 * dropped later.
	 */
	public final static int LOGIN_MODE_PWD = 0;
	public final static int LOGIN_MODE_AUTO = 1;
	
	private Context mContext;
	/**
	 * Set from the request's LoginInfo on a successful login and cleared by logout.
	 */
	private String mQmId;
	/**
	 * Non-null exactly while a session is held; isLogin tests it and logout reads its qt token.
	 */
	private LoginServerInfo mCurrentLoginServerInfo;
	/** The responder of the pending auto login; cancelAutoLogin drops it, and its reply is ignored. */
	private IResponse<LoginServerInfo> mAutoLoginResponser;
	
	private static QMUser _instance;

	/**
	 * Creates the instance on the first call; every later call returns the same object.
	 */
	public static QMUser getInstance() {

		if (_instance == null)
			_instance = new QMUser();
		return _instance;
	}

	private QMUser() {
	}

	public void init(Context context) {

		// The application context is kept so this long-lived instance holds no reference to an
		// Activity or other short-lived context.
		mContext = context.getApplicationContext();
	}

	/**
	 * Sends a fast or phone registration; the responder gets a RegServerInfo only on code_success,
	 * and otherwise the server's code and message with null.
	 */
	public void register(int regMode, RegInfo info, IResponse<RegServerInfo> responser) {

		// With no responder there is nobody to report to, so no request is built or sent.
		if (responser == null)
			return;
		final IResponse<RegServerInfo> fResponser = responser;
		BaseInfo baseInfo = null;
		if (regMode == REG_MODE_FAST)
			baseInfo = Protocol.getProtocolInfo(mContext, Protocol.ACTION_REG_FAST, info);
		else if (regMode == REG_MODE_TELE)
			baseInfo = Protocol.getProtocolInfo(mContext, Protocol.ACTION_REG_TEL, info);

		// Reached for an unknown regMode or when Protocol cannot build the request; the responder
		// is answered synchronously, before any network call.
		if (baseInfo == null) {

			responser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err, null);
			return;
		}
		RequestManager.postRequest(baseInfo, "http://web.appstore.example/sdk/cnt.htm", new HttpRequestCallback() {

			@Override
			public void onSuccess(JSONObject json) {

				// A null StateInfo means the reply could not be read, and it is reported with the
				// parse-error code.
				StateInfo stateInfo = Protocol.parseJsonObject(mContext, json);
				if (stateInfo == null)
					fResponser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err, null);
				else {

					if(stateInfo.getCode() == QMServerCode.code_success){

						RegServerInfo serverInfo = new RegServerInfo();
						serverInfo.fromJson(stateInfo.getObject());
						fResponser.onResponse(stateInfo.getCode(), stateInfo.getMsg(), serverInfo);
					}
					else
						fResponser.onResponse(stateInfo.getCode(), stateInfo.getMsg(), null);
				}
			}

			@Override
			public void onFailure(Exception e) {
				// Transport failures reuse the parse-error code, with the exception text appended
				// to the message so callers can tell the two apart.
				fResponser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err + e.toString(), null);
			}
		});
	}

	/**
	 * Posts the RegChkInfo under ACTION_REG_TELCHK and answers exactly as register does.
	 */
	public void uploadChkCode(RegChkInfo info, IResponse<RegServerInfo> responser) {

		if (responser == null)
			return;
		final IResponse<RegServerInfo> fResponser = responser;
		BaseInfo baseInfo = Protocol.getProtocolInfo(mContext, Protocol.ACTION_REG_TELCHK, info);

		if (baseInfo == null) {

			responser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err, null);
			return;
		}
		RequestManager.postRequest(baseInfo, "http://web.appstore.example/sdk/cnt.htm", new HttpRequestCallback() {

			@Override
			public void onSuccess(JSONObject json) {

				StateInfo stateInfo = Protocol.parseJsonObject(mContext, json);
				if (stateInfo == null)
					fResponser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err, null);
				else {

					if(stateInfo.getCode() == QMServerCode.code_success){

						RegServerInfo serverInfo = new RegServerInfo();
						serverInfo.fromJson(stateInfo.getObject());
						fResponser.onResponse(stateInfo.getCode(), stateInfo.getMsg(), serverInfo);
					}
					else
						fResponser.onResponse(stateInfo.getCode(), stateInfo.getMsg(), null);
				}
			}

			@Override
			public void onFailure(Exception e) {
				fResponser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err + e.toString(), null);
			}
		});
	}

	/**
	 * Saves the current account with its qt token, status USED and the current time, so it stays
	 * in the account list but is no longer chosen by loadAutoAccount, which selects only AUTO
	 * rows; returns true in every case.
	 */
	public boolean logout() {

		if (getCurrentLoginServerInfo() != null)
			DBCenter.getInstance().saveAccount(
					new AccountInfo(getQmId(), getCurrentLoginServerInfo().getQt(), DBCommonDef.ACCOUNT_STATUS_USED,
							Protocol.getTimeStamp()));

		// Clearing comes after the save because the save reads getQmId and the qt of the current
		// server info.
		setCurrentLoginServerInfo(null);
		setQmId(null);
		return true;
	}

	/**
	 * Logs in by password or automatically; on code_success it stores the id and server info as
	 * the session before the responder is told.
	 */
	public void login(int loginMode, LoginInfo loginInfo, IResponse<LoginServerInfo> responser) {
		
		if(responser == null)
			return;
		
		final IResponse<LoginServerInfo> fResponser = responser;
		final LoginInfo fLoginInfo = loginInfo;
		BaseInfo baseInfo = null;
		
		if (loginMode == LOGIN_MODE_PWD)
			baseInfo = Protocol.getProtocolInfo(mContext, Protocol.ACTION_PWD_LOGIN, loginInfo);
		else if (loginMode == LOGIN_MODE_AUTO)
			baseInfo = Protocol.getProtocolInfo(mContext, Protocol.ACTION_AUTO_LOGIN, loginInfo);
		if (baseInfo == null) {

			responser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err, null);
			return;
		}
		final boolean fAuto = loginMode == LOGIN_MODE_AUTO;
		// A later auto login overwrites this field, so the reply to the earlier one is then
		// ignored as well.
		if (fAuto)
			mAutoLoginResponser = responser;
	
		RequestManager.postRequest(baseInfo, "http://web.appstore.example/sdk/cnt.htm", new HttpRequestCallback() {

			@Override
			public void onSuccess(JSONObject json) {

				// An auto-login reply is dropped when cancelAutoLogin cleared the field or a newer
				// auto login replaced it; password logins skip this check.
				if (fAuto && mAutoLoginResponser != fResponser)
					return;
				StateInfo stateInfo = Protocol.parseJsonObject(mContext, json);
				if (stateInfo == null)
					fResponser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err, null);
				else {

					if(stateInfo.getCode() == QMServerCode.code_success){

						LoginServerInfo serverInfo = new LoginServerInfo();
						serverInfo.fromJson(stateInfo.getObject());
						// The id comes from the request's LoginInfo, not from the reply.
						setQmId(fLoginInfo.getQmId());
						setCurrentLoginServerInfo(serverInfo);
						fResponser.onResponse(stateInfo.getCode(), stateInfo.getMsg(), serverInfo);
					}
					else
						fResponser.onResponse(stateInfo.getCode(), stateInfo.getMsg(), null);
				}
			}

			@Override
			public void onFailure(Exception e) {
				if (fAuto && mAutoLoginResponser != fResponser)
					return;
				fResponser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err + e.toString(), null);
			}
		});
	}

	/**
	 * Does not stop the request; it only makes the callbacks of the pending auto login return
	 * without calling their responder.
	 */
	public void cancelAutoLogin() {
		mAutoLoginResponser = null;
	}

	/**
	 * Wraps sId in a ChangeChkInfo and posts it as ACTION_CHANGE_CHK; unlike login, a successful
	 * LoginServerInfo goes to the responder but is not stored as the session.
	 */
	public void changeChk(String sId, IResponse<LoginServerInfo> responser) {

		if (responser == null)
			return;

		final IResponse<LoginServerInfo> fResponser = responser;
		ChangeChkInfo chkInfo = new ChangeChkInfo();
		chkInfo.setsId(sId);

		BaseInfo baseInfo = Protocol.getProtocolInfo(mContext, Protocol.ACTION_CHANGE_CHK, chkInfo);

		if (baseInfo == null) {

			responser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err, null);
			return;
		}

		RequestManager.postRequest(baseInfo, "http://web.appstore.example/sdk/cnt.htm", new HttpRequestCallback() {

			@Override
			public void onSuccess(JSONObject json) {

				StateInfo stateInfo = Protocol.parseJsonObject(mContext, json);
				if (stateInfo == null)
					fResponser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err, null);
				else {

					if (stateInfo.getCode() == QMServerCode.code_success) {

						LoginServerInfo serverInfo = new LoginServerInfo();
						serverInfo.fromJson(stateInfo.getObject());
						fResponser.onResponse(stateInfo.getCode(), stateInfo.getMsg(), serverInfo);
					} else
						fResponser.onResponse(stateInfo.getCode(), stateInfo.getMsg(), null);
				}
			}

			@Override
			public void onFailure(Exception e) {

				fResponser.onResponse(QMServerCode.code_parse_err, QMServerCode.msg_parse_err + e.toString(), null);
			}
		});
	}

	public boolean isLogin() {

		return mCurrentLoginServerInfo != null;
	}

	/**
	 * logout passes null here, which is what makes isLogin report false.
	 */
	public void setCurrentLoginServerInfo(LoginServerInfo currentLoginServerInfo) {
		this.mCurrentLoginServerInfo = currentLoginServerInfo;
	}

	public LoginServerInfo getCurrentLoginServerInfo() {
		return mCurrentLoginServerInfo;
	}

	public void setQmId(String qmId) {
		this.mQmId = qmId;
	}

	public String getQmId() {
		return mQmId;
	}
}
