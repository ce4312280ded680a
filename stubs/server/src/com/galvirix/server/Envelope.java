/*
 * The id, ver, devCode, actionId and data fields of a request are sorted by key, joined as
 * key=value with &, and suffixed with md5Key; the MD5 of that string must match sign. data is then
 * 3DES-decrypted with secretKey, and its inner data object is dispatched by actionId. Trade
 * actions look apps up by id or package and attach the MD5 of each built APK. Account actions
 * register users, check SMS codes, log in and record PC downloads in the shared maps. Every reply,
 * errors included, carries a state code and message plus optional data, 3DES-encrypted under the
 * actionId.
 */
package com.galvirix.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the trade server (/app/trade.htm) and the account SDK server (/sdk/cnt.htm):
 * it checks the request envelope (MD5 sign, 3DES data, RSA-encrypted password digests), runs
 * the action and answers in the same envelope. Accounts start from data/accounts.json and live
 * in memory.
 */
public class Envelope {
    // Codes and messages as the app's encrypt.QMServerCode names them.
    static final int OK = 2000, ACTION_ERR = 1015, DECRYPT_ERR = 1020, SIGN_ERR = 1025, PARSE_ERR = 1030,
            PHONE_CODE_ERR = 1035, FIND_TEL_CODE_ERR = 1050, TEL_CODE_ERR = 1055, PWD_DECRYPT_ERR = 1060,
            QMID_ERR = 1065, PWD_ERR = 1070, FIND_USER_ERR = 1075, PWD_NOT_MATCH_ERR = 1080,
            QT_ERR = 1090, SESSION_ERR = 1100;
    private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();
    static {
        MESSAGES.put(OK, "成功");
        MESSAGES.put(ACTION_ERR, "访问标识错误");
        MESSAGES.put(DECRYPT_ERR, "解密失败");
        MESSAGES.put(SIGN_ERR, "验证签名失败");
        MESSAGES.put(PARSE_ERR, "报文数据错误");
        MESSAGES.put(PHONE_CODE_ERR, "生成验证码失败");
        MESSAGES.put(FIND_TEL_CODE_ERR, "找不到验证码");
        MESSAGES.put(TEL_CODE_ERR, "验证码不匹配");
        MESSAGES.put(PWD_DECRYPT_ERR, "解密失败");
        MESSAGES.put(QMID_ERR, "用户名不能为空");
        MESSAGES.put(PWD_ERR, "口令不能为空");
        MESSAGES.put(FIND_USER_ERR, "用户未注册");
        MESSAGES.put(PWD_NOT_MATCH_ERR, "口令错误");
        MESSAGES.put(QT_ERR, "请重新登录");
        MESSAGES.put(SESSION_ERR, "请重新登录");
    }

    /** A registered account. */
    static final class Account {
        final String qmId, nickName, tele;
        String pwdMd5, qt = "";

        Account(String qmId, String pwdMd5, String nickName, String tele) {
            this.qmId = qmId;
            this.pwdMd5 = pwdMd5;
            this.nickName = nickName;
            this.tele = tele;
        }
    }

    private final Catalogue catalogue;
    private final Assets assets;
    private final byte[] secretKey;
    private final String md5Key;
    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = Collections.synchronizedMap(new HashMap<String, Account>());
    private final Map<String, String[]> pendingPhones = Collections.synchronizedMap(new HashMap<String, String[]>());
    /** SMS codes sent by regtel, by phone number (also written to the log). */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
    /** "sid:appid" of each downloadpc the server accepted. */
    public final java.util.List<String> pcDownloads = Collections.synchronizedList(new java.util.ArrayList<String>());
    private int nextId = 100001;

    Envelope(File dataDir, Catalogue catalogue, Assets assets) throws Exception {
        this.catalogue = catalogue;
        this.assets = assets;
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(new File(dataDir, "server.properties"));
        props.load(in);
        in.close();
        secretKey = Arrays.copyOf(props.getProperty("secretKey").getBytes(StandardCharsets.UTF_8), 24);
        md5Key = props.getProperty("md5Key");
        byte[] der = Base64.getMimeDecoder().decode(Catalogue.read(new File(dataDir, props.getProperty("privateKeyFile"))));
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        JSONArray seeded = new JSONArray(Catalogue.read(new File(dataDir, "accounts.json")));
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject a = seeded.getJSONObject(i);
            accounts.put(a.getString("qmId"), new Account(a.getString("qmId"), md5(a.getString("password")),
                    a.optString("nickName"), a.optString("tele")));
        }
    }

    JSONObject trade(String body) throws Exception {
        return handle(body, true);
    }

    JSONObject account(String body) throws Exception {
        return handle(body, false);
    }

    private JSONObject handle(String body, boolean trade) throws Exception {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return reply("", PARSE_ERR, null);
        }
        String actionId = request.optString("actionId");
        Map<String, String> signed = new TreeMap<String, String>();
        signed.put("id", String.valueOf(request.optLong("id")));
        signed.put("ver", request.optString("ver"));
        signed.put("devCode", request.optString("devCode"));
        signed.put("actionId", actionId);
        signed.put("data", request.optString("data"));
        if (!sign(signed).equals(request.optString("sign"))) {
            return reply(actionId, SIGN_ERR, null);
        }
        String plain = decrypt(request.optString("data"));
        if (plain == null) {
            return reply(actionId, DECRYPT_ERR, null);
        }
        JSONObject data;
        try {
            data = new JSONObject(plain).optJSONObject("data");
        } catch (JSONException e) {
            return reply(actionId, PARSE_ERR, null);
        }
        if (data == null) {
            data = new JSONObject();
        }
        return trade ? tradeAction(actionId, data) : accountAction(actionId, data);
    }

    private JSONObject tradeAction(String actionId, JSONObject data) throws Exception {
        boolean byId = actionId.equals("queryappinfoid");
        if (!byId && !actionId.equals("queryappinfopkg")) {
            return reply(actionId, ACTION_ERR, null);
        }
        JSONArray asked = data.optJSONArray("apps");
        JSONArray found = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject a = asked.getJSONObject(i);
            Catalogue.App app = byId ? catalogue.app(a.optString("appid")) : catalogue.appByPackage(a.optString("pkgname"));
            if (app != null) {
                found.put(catalogue.appInfo(app, md5(assets.apk(app))));
            }
        }
        return reply(actionId, OK, new JSONObject().put("apps", found));
    }

    private JSONObject accountAction(String actionId, JSONObject data) throws Exception {
        if (actionId.equals("regfast")) {
            String pwd = passwordDigest(data.optString("regPwd"));
            if (pwd == null) {
                return reply(actionId, PWD_DECRYPT_ERR, null);
            }
            String qmId;
            synchronized (this) {
                qmId = "qm" + nextId++;
            }
            accounts.put(qmId, new Account(qmId, pwd, qmId, ""));
            return reply(actionId, OK, new JSONObject().put("qmId", qmId).put("checkFlag", 0).put("checkUrl", ""));
        } else if (actionId.equals("regtel")) {
            String phone = data.optString("regId");
            if (!phone.matches("1\\d{10}")) {
                return reply(actionId, PHONE_CODE_ERR, null);
            }
            String pwd = passwordDigest(data.optString("regPwd"));
            if (pwd == null) {
                return reply(actionId, PWD_DECRYPT_ERR, null);
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            pendingPhones.put(phone, new String[] {pwd, code});
            smsCodes.put(phone, code);
            System.out.println("[market-server] SMS code for " + phone + ": " + code);
            return reply(actionId, OK, new JSONObject().put("checkFlag", 0).put("checkUrl", ""));
        } else if (actionId.equals("regtelchk")) {
            String phone = data.optString("regId");
            String[] pending = pendingPhones.get(phone);
            if (pending == null) {
                return reply(actionId, FIND_TEL_CODE_ERR, null);
            }
            if (!pending[1].equals(data.optString("chkCode"))) {
                return reply(actionId, TEL_CODE_ERR, null);
            }
            pendingPhones.remove(phone);
            accounts.put(phone, new Account(phone, pending[0], phone, phone));
            return reply(actionId, OK, new JSONObject().put("qmId", phone).put("checkFlag", 0).put("checkUrl", ""));
        } else if (actionId.equals("pwdlogin") || actionId.equals("autologin")) {
            String qmId = data.optString("qmId");
            if (qmId.isEmpty()) {
                return reply(actionId, QMID_ERR, null);
            }
            Account account = accounts.get(qmId);
            if (account == null) {
                return reply(actionId, FIND_USER_ERR, null);
            }
            if (actionId.equals("autologin")) {
                if (account.qt.isEmpty() || !account.qt.equals(data.optString("qt"))) {
                    return reply(actionId, QT_ERR, null);
                }
            } else {
                if (data.optString("pwd").isEmpty()) {
                    return reply(actionId, PWD_ERR, null);
                }
                String pwd = passwordDigest(data.optString("pwd"));
                if (pwd == null) {
                    return reply(actionId, PWD_DECRYPT_ERR, null);
                }
                if (!pwd.equals(account.pwdMd5)) {
                    return reply(actionId, PWD_NOT_MATCH_ERR, null);
                }
                account.qt = new BigInteger(64, random).toString(16);
            }
            return reply(actionId, OK, new JSONObject()
                    .put("sId", "s" + new BigInteger(32, random).toString(16))
                    .put("qt", account.qt)
                    .put("accountId", account.qmId)
                    .put("nickName", account.nickName)
                    .put("tele", account.tele)
                    .put("checkFlag", 0)
                    .put("checkUrl", ""));
        } else if (actionId.equals("downloadpc")) {
            String sid = data.optString("sid");
            if (sid.isEmpty()) {
                return reply(actionId, SESSION_ERR, null);
            }
            if (catalogue.app(data.optString("appid")) == null) {
                return reply(actionId, PARSE_ERR, null);
            }
            pcDownloads.add(sid + ":" + data.optString("appid"));
            return reply(actionId, OK, new JSONObject());
        }
        return reply(actionId, ACTION_ERR, null);
    }

    private JSONObject reply(String actionId, int code, JSONObject data) throws JSONException {
        JSONObject inner = new JSONObject()
                .put("state", new JSONObject().put("code", code).put("msg", MESSAGES.get(code)))
                .putOpt("data", data);
        return new JSONObject().put("actionId", actionId).put("data", encrypt(inner.toString()));
    }

    // The app sends RSA(md5 hex of the password); null when it does not decrypt.
    private String passwordDigest(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8).toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }

    String sign(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.append(md5Key).toString());
    }

    String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey, "DESede"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "DESede"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
