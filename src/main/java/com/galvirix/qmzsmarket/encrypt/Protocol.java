/*
 * Builds encrypted, signed request messages and decodes encrypted responses. Settings such as dev
 * code, game id, keys and protocol version come from SetSdkParams; while a field is null or empty,
 * its getter reads the app's manifest meta-data instead. getProtocolInfo puts cached game and
 * device info and optional action data into a JSON payload. It encrypts that payload with Des3
 * under the secret key, then signs id, ver, devCode, actionId and data with the MD5 key through
 * Sign. parseJsonObject(Context, JSONObject) decrypts a response's data field with the same secret
 * key and turns its state object into a StateInfo.
 */
package com.galvirix.qmzsmarket.encrypt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.encrypt.info.BaseInfo;
import com.galvirix.qmzsmarket.encrypt.info.DevInfo;
import com.galvirix.qmzsmarket.encrypt.info.GameInfo;
import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;
import com.galvirix.qmzsmarket.encrypt.info.StateInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 报文
 */
public class Protocol {

  /**
   * Meta-data names that the getters read from the application's manifest when the matching static
   * field is empty.
   */
  public static final String META_GAME_ID = "QMGAME_GAMEID";
  public static final String META_DEV_CODE = "QMGAME_DEVCODE";
  public static final String META_MD5_KEY = "QMGAME_MD5KEY";
  public static final String META_SECRET_KEY = "QMGAME_SECRET_KEY";
  public static final String META_PUBLIC_KEY = "QMGAME_PUBLIC_KEY";
  public static final String META_PROTOCOL_ARG = "QMGAME_PROTOCOL_ARG";

  /**
   * Filled by SetSdkParams; a non-empty value here takes precedence over manifest meta-data in the
   * matching getter.
   */
  public static String _gameId;
  public static String _devCode;
  public static String _md5Key;
  public static String _secretKey;
  public static String _publicKey;
  /**
   * 报文结构版本号
   */
  public static String _protocolArg;

  /**
   * Values placed in the actionId field of a request built by getProtocolInfo.
   */
  public static final String ACTION_REG_TEL = "regtel";// 提交手机验证码
  public static final String ACTION_REG_TELCHK = "regtelchk";// 验证手机验证码
  public static final String ACTION_REG_FAST = "regfast";// 快速注册
  public static final String ACTION_PWD_LOGIN = "pwdlogin";// 注册密码登录
  public static final String ACTION_AUTO_LOGIN = "autologin";// 自动登录
  public static final String ACTION_CHANGE_CHK = "changeChk";// 修改改验证码
  public static final String ACTION_LOGOUT = "logout";// 注销
  public static final String ACTION_DOWNLOAD_PC = "downloadpc";// 快速进入PC客户端
  public static final String ACTION_QUERY_APPINFO_PKG = "queryappinfopkg";// 正式推送的游应用列表查询
  public static final String ACTION_QUERY_APPINFO_ID = "queryappinfoid"; // 正式推送的游戏应用数据查询

  /**
   * Created on first request and reused afterwards. The game info stays null while no game id is
   * available, so later calls try again.
   */
  private static GameInfo _gameInfo;
  private static DevInfo _devInfo;


  /**
   * Values are stored as given; passing null or an empty string leaves the manifest lookup in
   * effect for that field.
   */
  public static void SetSdkParams(String devCode, String gameId, String md5Key, String secretKey,
      String publicKey, String protocolArg) {

    Protocol._devCode = devCode;
    Protocol._gameId = gameId;
    Protocol._protocolArg = protocolArg;
    Protocol._md5Key = md5Key;
    Protocol._secretKey = secretKey;
    Protocol._publicKey = publicKey;
  }


  /**
   * Returns null when game or device info cannot be obtained. The payload holds gameInfo, devInfo
   * and, when json is given, data. A JSONException or UnsupportedEncodingException is printed and
   * skipped, and the signing step still runs afterwards.
   */
  public static BaseInfo getProtocolInfo(Context context, String strActionId, JsonInfo json) {
    DevInfo di = getDevInfo(context);
    GameInfo gi = getGameInfo(context);
    BaseInfo ret = null;

    if (null != gi && null != di) {
      ret = new BaseInfo();
      ret.setVer(getProtocolArg(context));

      ret.setDevCode(getDevCode(context));
      // The id is the current time in milliseconds, and it is part of the signed fields.
      ret.setId(getTimeStamp());
      ret.setActionId(strActionId);

      try {
        JSONObject gameInfoJson = new JSONObject();
        gi.dataToJSON(gameInfoJson);

        JSONObject devInfoJson = new JSONObject();
        di.dataToJSON(devInfoJson);

        JSONObject payload = new JSONObject();
        payload.put("gameInfo", gameInfoJson);
        payload.put("devInfo", devInfoJson);

        if (json != null) {
          payload.put("data", json.toJson());
        }
        // The key bytes come from String.getBytes with the platform default charset, while the
        // payload is encoded as UTF-8 before encryption.
        ret.setData(
            Des3.encryptMode(getSecretKey(context).getBytes(), payload.toString().getBytes("UTF8")));
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (UnsupportedEncodingException ex) {
        ex.printStackTrace();
      }

      // The signature covers these five fields, so none of them may change after Sign.getSign runs
      // or the signed values no longer match the message.
      Map<String, String> signParams = new HashMap<String, String>();
      signParams.put("id", String.valueOf(ret.getId()));
      signParams.put("ver", ret.getVer());
      signParams.put("devCode", ret.getDevCode());
      signParams.put("actionId", ret.getActionId());
      signParams.put("data", ret.getData());
      ret.setSign(Sign.getSign(signParams, getMd5Key(context)));
    }

    return ret;
  }

  /**
   * Returns null when jsonObject is null, when the decrypted text is empty, or when the decoded
   * object has no state object. It also returns null when a JSONException or
   * UnsupportedEncodingException is thrown, since both are caught silently. optString gives "" for
   * a missing data field, so decryption still runs on empty input.
   */
  public static StateInfo parseJsonObject(Context context, JSONObject jsonObject) {
    StateInfo st = null;
    if (jsonObject != null) {
      try {
        String responseData = jsonObject.optString("data");

        String decodeData = Des3.decryptMode(getSecretKey(context).getBytes(), responseData.getBytes("UTF8"));

        // Logs only the length of the decrypted text, under the response's actionId as tag.
        Log.d(jsonObject.optString("actionId"), "decode=" + (decodeData == null ? 0 : decodeData.length()) + " chars");

        if(TextUtils.isEmpty(decodeData))
          return st;
        JSONTokener jsonTokener = new JSONTokener(decodeData);
        JSONObject jsondata = (JSONObject) jsonTokener.nextValue();
        JSONObject objState;
        JSONObject objData;

        if (jsondata != null) {
          objState = jsondata.optJSONObject("state");
          if (objState != null) {
            // optInt gives 0 when code is absent, and objData may be null, so a StateInfo can
            // carry code 0 and no data.
            int stateCode = objState.optInt("code");
            String msg = objState.optString("msg");
            objData = jsondata.optJSONObject("data");
            st = new StateInfo(stateCode, msg, objData);
          }
        }

      } catch (JSONException e) {
      } catch (UnsupportedEncodingException e) {
      }
    }
    return st;
  }

  /**
   * Walks content.groups[].components[] and logs each component's type. A missing key throws
   * JSONException, which is printed and ends the walk.
   */
  public static void parseJsonObject(JSONObject jsonObject) {
    if (jsonObject != null) {
      try {

        JSONObject content = jsonObject.getJSONObject("content");
        JSONArray groups = content.getJSONArray("groups");

        for (int i = 0; i < groups.length(); i++) {

          JSONObject group = groups.getJSONObject(i);

          JSONArray components = group.getJSONArray("components");

          for (int j = 0; j < components.length(); j++) {

            JSONObject component = components.getJSONObject(j);
            int type = component.optInt("type");

            LogUtil.logE("type" + type);
          }
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The GameInfo is created only for a non-null, non-empty game id.
   */
  public static GameInfo getGameInfo(Context context) {
    if (_gameInfo == null) {
      String gameId = getGameId(context);

      if (gameId != null && gameId.length() > 0)
        _gameInfo = new GameInfo(gameId, context);
    }

    return _gameInfo;
  }

  public static DevInfo getDevInfo(Context context) {
    if (_devInfo == null) {

      _devInfo = new DevInfo(context);
    }

    return _devInfo;
  }

  /**
   * Milliseconds since the epoch, used as the request id.
   */
  public static long getTimeStamp() {
    return System.currentTimeMillis();
  }

  /**
   * A null context returns "". Bundle.getString gives null for an absent key, so the result can be
   * null when the meta-data entry is missing.
   */
  public static String getDevCode(Context context) {
    if(!TextUtils.isEmpty(_devCode))
      return _devCode;

    String code = "";

    if (context == null)
      return code;


    try {


      // GET_META_DATA is needed for appInfo.metaData to be filled.
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);


      if (appInfo != null && appInfo.metaData !=null) {
        code = appInfo.metaData.getString(META_DEV_CODE);

      }

    } catch (PackageManager.NameNotFoundException e) {
      Log.e(META_DEV_CODE, e.toString());
    }

    return code;
  }

  /**
   * Same lookup as getDevCode, without the null-context check.
   */
  public static String getGameId(Context context) {
    if(!TextUtils.isEmpty(_gameId))
      return _gameId;

    String id = "";
    try {


      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      if (appInfo != null && appInfo.metaData != null) {

        id = appInfo.metaData.getString(META_GAME_ID);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(META_GAME_ID, e.toString());
    }

    return id;
  }

  /**
   * Read as a float and turned into text, so a meta-data value of 2.5 gives "2.5". When the key is
   * absent or not a float, getFloat returns 0 and the result is "0.0". Any exception is logged and
   * leaves "".
   */
  public static String getProtocolArg(Context context) {

    if(!TextUtils.isEmpty(_protocolArg))
      return _protocolArg;


    String arg = "";
    try {


      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      if (appInfo != null && appInfo.metaData != null) {
        arg = Float.valueOf(appInfo.metaData.getFloat(META_PROTOCOL_ARG)).toString();
      }
    } catch (Exception e) {
      Log.e(META_PROTOCOL_ARG, e.toString());
    }

    return arg;
  }

  /**
   * Key passed to Sign.getSign in getProtocolInfo; same lookup pattern as the other getters.
   */
  public static String getMd5Key(Context context) {

    if(!TextUtils.isEmpty(_md5Key))
      return _md5Key;

    String code = "";
    try {


      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      if (appInfo != null && appInfo.metaData != null) {
        code = appInfo.metaData.getString(META_MD5_KEY);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(META_MD5_KEY, e.toString());
    }

    return code;
  }

  /**
   * Key used by Des3 in both directions. A null context returns "" before the manifest lookup.
   */
  public static String getSecretKey(Context context) {
    if(!TextUtils.isEmpty(_secretKey))
      return _secretKey;

    String code = "";

    if (context  == null)
      return code;

    try {


      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      if (appInfo != null && appInfo.metaData != null) {
        code = appInfo.metaData.getString(META_SECRET_KEY);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(META_SECRET_KEY, e.toString());
    }

    return code;
  }

  /**
   * Same manifest fallback as the other getters, for the public key.
   */
  public static String getPublicKey(Context context) {
    if(!TextUtils.isEmpty(_publicKey))
      return _publicKey;

    String data = "";

    try {

      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      if (appInfo != null && appInfo.metaData != null) {
        data = appInfo.metaData.getString(META_PUBLIC_KEY);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(META_PUBLIC_KEY, e.toString());
    }

    return data;
  }

}
