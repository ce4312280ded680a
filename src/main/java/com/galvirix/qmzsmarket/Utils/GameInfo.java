/*
 * Describes the running game for requests: its id, version, channel and the host client's channel
 * id, serialized by toJSON. The constructor reads the version from the app's own package and
 * resolves the channel through preferences or the APK. It reads cntpid from WindowsClientInfo,
 * falling back to "default".
 */
package com.galvirix.qmzsmarket.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galvirix.qmzsmarket.encrypt.info.WindowsClientInfo;
import com.galvirix.qmzsmarket.model.PreferenceUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo {

    private String gameId;
    private int gameVerCode;
    private String gameVerName;
    private String sId, accountId, qmId;
    private String sdkPID, clientPID;

    public GameInfo(String gameId, Context context) {
        this.gameId = gameId;
        final PackageManager pm = context.getPackageManager();
        if (pm != null) {
            PackageInfo pi = null;
            try {
                // Versions come from the running app's own package, not from gameId. If the
                // package manager is null or the lookup fails, gameVerCode stays 0 and gameVerName
                // stays null.
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pi != null) {
                gameVerCode = pi.versionCode;
                gameVerName = pi.versionName;
            }
        }

        this.sdkPID = _getChannel(context);
        this.clientPID = WindowsClientInfo
                .getClientValue("cntpid");
        // TextUtils.isEmpty treats both null and "" as empty, so either becomes "default".
        if (TextUtils.isEmpty(clientPID))
            this.clientPID = "default";
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getGameVerCode() {
        return gameVerCode;
    }

    public String getGameVerName() {
        return gameVerName;
    }

    public String getsId() {
        return sId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getQmId() {
        return qmId;
    }

    public String getSdkPID() {
        return sdkPID;
    }

    public String getClientPID() {
        return clientPID;
    }

    // Channel is cached in preferences; otherwise read from a META-INF/channel_ entry in the APK
    private String _getChannel(Context context) {
        String channel = PreferenceUtil.getPrefString(context, "channel", "");

        if (!TextUtils.isEmpty(channel)) {
            LogUtil.logD("GameInfo", "channel:" + channel);
            return channel;
        }

        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first matching entry wins, and the prefix is stripped, so
                // META-INF/channel_abc gives abc.
                if (entryName.contains("META-INF/channel_")) {
                    channel = entryName.replace("META-INF/channel_", "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when no entry matched or the APK could not be read.
        if (channel == null || channel.length() <= 0) {
            channel = "quanmin";
        }

        // The result is stored even when it is the fallback, so later calls return it without
        // scanning the APK again.
        PreferenceUtil.setPrefString(context, "channel", channel);

        LogUtil.logD("GameInfo", "channel:" + channel);
        return channel;
    }

    /**
     * Fills the given object under fixed keys. Fields holding null produce no key, because
     * Android's JSONObject.put removes a key for a null value.
     */
    public void toJSON(JSONObject gameObj) throws JSONException {
        gameObj.put("gameId", this.getGameId());
        gameObj.put("gameVerCode", this.getGameVerCode());
        gameObj.put("gameVerName", this.getGameVerName());
        gameObj.put("sId", this.getsId());
        gameObj.put("qmId", this.getQmId());
        gameObj.put("accountId", this.getAccountId());
        gameObj.put("sdkpid", this.getSdkPID());
        gameObj.put("cntpid", this.getClientPID());
    }

}
