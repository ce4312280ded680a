/*
 * Adds, removes and inspects home-screen shortcuts that open MainActivity. Adding and removing use
 * launcher broadcasts that carry a launch intent tagged with the START_FROM extra. The other three
 * public methods read or write the launcher's favorites table through a content provider. Each of
 * them builds the favorites URI the same way: from the authority LauncherUtil reports, or, when
 * that is empty, from a launcher authority picked by SDK level. They then look rows up by title.
 * IsShortcutExist counts a row as this app's shortcut only when the stored intent text holds the
 * START_FROM_SHORTCUT marker, so the launch intents built here must keep that extra.
 */
package com.galvirix.qmzsmarket.shortcut;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.ui.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShortcutUtils
{
    public static String Tag = "ShortcutUtils";
    /**
     * Column names of the launcher favorites table, used both in the projections and in the title
     * filter.
     */
    private static String LAUNCHER_FAVORITES_ID_TITLE = "title";
    private static String LAUNCHER_FAVORITES_ID_INTENT = "intent";

    private static String KEY_INTENT_ACTION = "action=";
    private static String KEY_INTENT_CATEGORY = "category=";
    private static String KEY_INTENT_COMPONENT = "component=";
    private static String[] KEYS_INTENT = {KEY_INTENT_ACTION, KEY_INTENT_CATEGORY, KEY_INTENT_COMPONENT};

    public static String START_FROM = "startfrom";
    /**
     * Fixed marker put in every launch intent built here. IsShortcutExist searches stored intent
     * text for it, so rows written with a different value would no longer match.
     */
    public static String START_FROM_SHORTCUT = "shortcut_" + "7ef34437-788f-4202-ac8e-5dfa70222313";
    /**
     * Builds the same launch intent that AddShortcutToLauncher embeds, and returns null for a null
     * context. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity instead of
     * stacking a new one.
     */
    public static Intent GetShortCutIntent(Context context){
        if(context == null)return null;

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(START_FROM, START_FROM_SHORTCUT);
        return  intent;
    }

    /**
     * Asks the launcher, through the legacy install-shortcut broadcast, to add a shortcut named
     * strShortcutName. A null bitmap falls back to the app's logo resource. Setting "duplicate" to
     * false asks the launcher not to add a second shortcut with the same name. The broadcast
     * returns no result; IsShortcutExist can check afterwards.
     */
    public static  void AddShortcutToLauncher(Context context, String strShortcutName,Bitmap bitmap){

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.NAME", strShortcutName);
        intent.putExtra("duplicate", false);
        if(bitmap == null)
            intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.qm_logo));
        else
            intent.putExtra("android.intent.extra.shortcut.ICON", bitmap);


        // Built the same way as in GetShortCutIntent and DeleteShortcutToLauncher, including the
        // START_FROM marker.
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction("android.intent.action.MAIN");
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.putExtra(START_FROM, START_FROM_SHORTCUT);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("android.intent.extra.shortcut.INTENT",
                launchIntent);
        context.sendBroadcast(intent);
    }


    /**
     * Sends the uninstall-shortcut broadcast with the same name and the same launch intent that
     * AddShortcutToLauncher uses, so the request describes the shortcut that was added.
     * updateShortcutIcon also calls this when its provider access throws.
     */
    public static void DeleteShortcutToLauncher(Context context, String strShortCutName){
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.NAME", strShortCutName);
        intent.putExtra("duplicate", false);

        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction("android.intent.action.MAIN");
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra(START_FROM, START_FROM_SHORTCUT);

        intent.putExtra("android.intent.extra.shortcut.INTENT",
                launchIntent);
        context.sendBroadcast(intent);
    }


    /**
     * Replaces the stored icon of the first favorites row titled name with a PNG of bitmap, then
     * notifies observers of the table and of that row. Returns false for a null bitmap, when no
     * row matches, or when any step throws; in that last case it also asks the launcher to delete
     * the shortcut.
     */
    public static boolean updateShortcutIcon(Context context, String name, Bitmap bitmap)
    {
        if ( null == bitmap ){
            return false;
        }

        boolean bRet = true;
        try {
            ContentResolver resolver = context.getContentResolver();


            StringBuilder url = new StringBuilder();
            String authority = LauncherUtil.getAuthorityFromPermission(context);
            url.append("content://");
            if (TextUtils.isEmpty(authority)) {


                int sysVersion = Build.VERSION.SDK_INT;
                if (sysVersion < 8) {
                    url.append("com.android.launcher.settings");
                } else if (sysVersion < 19) {
                    url.append("com.android.launcher2.settings");
                } else {
                    url.append("com.android.launcher3.settings");
                }
            } else {
                url.append(authority);
            }
            // Base URI without the table path, kept to build the single-row URI below, such as
            // .../favorites/42?notify=true for id 42.
            String urlTemp = url.toString();
            url.append("/favorites?notify=true");

            Uri favoritesUri = Uri.parse(url.toString());

            Cursor c = null;

            // The title filter can match several rows; only the first row's _id is used for the
            // update.
            c = resolver.query(
                    favoritesUri,
                    new String[] { "_id" , LAUNCHER_FAVORITES_ID_TITLE,LAUNCHER_FAVORITES_ID_INTENT},
                    "title=?  ", new String[] { name }, null);


            if ((c != null) && (c.getCount() > 0)) {

                c.moveToFirst();
                ContentValues values = new ContentValues();
                values.put("icon", flattenBitmap(bitmap));

                long id = c.getLong(0);
                context.getContentResolver().update(favoritesUri, values, "_id=?",
                        new String[] { String.valueOf(id) });

                Uri favoriteUri = Uri.parse(urlTemp + "/favorites/" +
                        id + "?notify=true");

                // Both the table URI and the row URI are notified, so observers registered on
                // either one see the change.
                context.getContentResolver().notifyChange(favoritesUri, null);
                context.getContentResolver().notifyChange(favoriteUri, null);
            } else {
                bRet = false;
            }

            if ((c != null) && (!c.isClosed())) {
                c.close();
                c = null;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any exception, for example a missing or inaccessible provider, removes the shortcut
            // altogether and the method reports false.
            DeleteShortcutToLauncher(context, name);
            bRet = false;
        }

        return bRet;
    }

    /**
     * Reads the first row titled name and decodes its icon blob. Returns null when no row matches,
     * when the icon column is not found, or when anything throws; a null blob makes ibyte.length
     * throw, and the catch turns that into null too. Uses the same URI fallback as
     * updateShortcutIcon.
     */
    public static Bitmap getIconBitmap(Context context, String name){

        try {
            ContentResolver resolver = context
                    .getContentResolver();

            StringBuilder url = new StringBuilder();
            String authority = LauncherUtil.getAuthorityFromPermission(context);
            url.append("content://");

            if (TextUtils.isEmpty(authority)) {

                int sysVer = Build.VERSION.SDK_INT;
                if (sysVer < 8) {
                    url.append("com.android.launcher.settings");
                } else if (sysVer < 19) {
                    url.append("com.android.launcher2.settings");
                } else {
                    url.append("com.android.launcher3.settings");
                }

            }else{
                url.append(authority);
            }

            String contentUri = url.toString();
            url.append("/favorites?notify=true");

            Uri favoritesUri = Uri.parse(url.toString());



            Cursor c = resolver.query(
                    favoritesUri,
                    new String[] { "_id" , LAUNCHER_FAVORITES_ID_TITLE,LAUNCHER_FAVORITES_ID_INTENT,"icon"},
                    "title=?  ", new String[] { name },
                    null);

            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                int iconIndex = c.getColumnIndex("icon");
                if (iconIndex > 0 ) {
                    byte[] ibyte = c.getBlob(iconIndex);
                    Bitmap bmpout = BitmapFactory.decodeByteArray(ibyte, 0, ibyte.length);
                    // Closed here because the early return skips the close below.
                    c.close();
                    return bmpout;
                }
            }
            if ((c != null) && (!c.isClosed())) {
                c.close();
                c = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Encodes the bitmap as PNG into bytes for the favorites icon column. PNG is lossless, so the
     * quality value 100 has no effect. The stream is pre-sized to the raw ARGB size: 48x48 gives
     * 48*48*4 = 9216 bytes. The buffer still grows if the output is larger. Returns null if
     * writing fails.
     */
    private static byte[] flattenBitmap(Bitmap bitmap)
    {
        int lengthOfPx = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(lengthOfPx);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {

            return null;

        }
    }

    /**
     * Returns true only when some favorites row titled name has intent text containing
     * START_FROM_SHORTCUT, so a shortcut to another app with the same title is not counted.
     * Returns false for a null context, an empty name, no match, or any exception.
     */
    public static boolean IsShortcutExist(Context context, String name)
    {
        if ((context == null) || (TextUtils.isEmpty(name))) {
            return false;
        }

        boolean bRet = false;
        try {
            ContentResolver resolver = context
                    .getContentResolver();

            StringBuilder url = new StringBuilder();
            String authority = LauncherUtil.getAuthorityFromPermission(context);
            url.append("content://");

            if (TextUtils.isEmpty(authority)) {

                int sysVer = Build.VERSION.SDK_INT;
                if (sysVer < 8) {
                    url.append("com.android.launcher.settings");
                } else if (sysVer < 19) {
                    url.append("com.android.launcher2.settings");
                } else {
                    url.append("com.android.launcher3.settings");
                }

            }else{
                url.append(authority);
            }

            url.append("/favorites?notify=true");

            Uri favoritesUri = Uri.parse(url.toString());

            Cursor c = resolver.query(
                    favoritesUri,
                    new String[] { LAUNCHER_FAVORITES_ID_TITLE, LAUNCHER_FAVORITES_ID_INTENT },
                    "title=?  ", new String[] { name },
                    null);

            if ((c != null) && (c.getCount() > 0)) {
                // The cursor starts before the first row, so moveToNext visits every row,
                // beginning with the first.
                while (c.moveToNext())
                {
                    int index = c.getColumnIndex(LAUNCHER_FAVORITES_ID_INTENT);
                    if (index > 0) {
                        String strIntentUri = c.getString(index);
                        // Rows whose intent text is null or empty are passed over.
                        if (TextUtils.isEmpty(strIntentUri)) {

                        }
                        else{
                            if(strIntentUri.contains(START_FROM_SHORTCUT) )
                            {
                                bRet = true;
                                break;
                            }
                        }
                    }

                }
            }
            if ((c != null) && (!c.isClosed())) {
                c.close();
                c = null;
            }
        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }
}
