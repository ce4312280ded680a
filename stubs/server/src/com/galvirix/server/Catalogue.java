/*
 * Loads catalogue.json into a map keyed by appid, in file order, and builds the JSON pages the app
 * reads from it. Every page is a root holding title, next_page and content.groups, and each group
 * holds one component. All app items come from item, so every reference to an app yields the same
 * fields and two actions: type 1 with the id and name, and type 5 with the id and APK URL. page
 * rereads pages/<name>.json on each call and swaps template items that carry an "app" id for
 * catalogue items, keeping the template's other keys. search, detail and mylike build their groups
 * from the catalogue alone.
 */
package com.galvirix.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the market's catalogue and page service: the apps of data/catalogue.json and
 * the Root pages composed from data/pages/*.json, whose items name catalogue apps.
 */
public class Catalogue {
    static final String HOST = "http://app.market.example";

    /** One catalogue entry. */
    public static final class App {
        public final String appId, name, packageName, verName, desc, color, updated;
        public final int verCode, isGame, hasPc;
        public final double size;
        public final long downloads;

        App(JSONObject o) {
            appId = o.optString("appid");
            name = o.optString("name");
            packageName = o.optString("package");
            verName = o.optString("verName");
            desc = o.optString("desc");
            color = o.optString("color");
            updated = o.optString("updated");
            verCode = o.optInt("verCode");
            isGame = o.optInt("isgame");
            hasPc = o.optInt("haspc");
            size = o.optDouble("size");
            downloads = o.optLong("downloads");
        }

        public String icon() {
            return HOST + "/app/icon/" + appId + ".png";
        }

        public String pic() {
            return HOST + "/app/pic/" + appId + ".png";
        }

        public String apk() {
            return HOST + "/app/apk/" + appId + ".apk";
        }
    }

    private final File dataDir;
    private final Map<String, App> apps = new LinkedHashMap<String, App>();

    Catalogue(File dataDir) throws Exception {
        this.dataDir = dataDir;
        JSONArray array = new JSONArray(read(new File(dataDir, "catalogue.json")));
        for (int i = 0; i < array.length(); i++) {
            App app = new App(array.getJSONObject(i));
            apps.put(app.appId, app);
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public App app(String appId) {
        return apps.get(appId);
    }

    public App appByPackage(String packageName) {
        for (App app : apps.values()) {
            if (app.packageName.equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Page n (from 1) of a page file; next_page names the following page, "" after the last.
     */
    JSONObject page(String name, int n) throws Exception {
        File file = new File(dataDir, "pages/" + name + ".json");
        if (!file.isFile()) {
            return null;
        }
        JSONObject template = new JSONObject(read(file));
        JSONArray pages = template.getJSONArray("pages");
        if (n < 1 || n > pages.length()) {
            return null;
        }
        String next = n < pages.length() ? HOST + "/app/page/" + name + ".appdata?page=" + (n + 1) : "";
        JSONObject root = root(template.optString("title"), next, fillGroups(pages.getJSONArray(n - 1)));
        root.putOpt("search", template.optJSONObject("search"));
        root.putOpt("game_label", template.optJSONArray("game_label"));
        return root;
    }

    /**
     * The apps whose name or package holds the keyword, as one list of single rows.
     */
    JSONObject search(String keyword) throws JSONException {
        List<App> found = new ArrayList<App>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase();
        for (App app : apps.values()) {
            if (!key.isEmpty() && (app.name.toLowerCase().contains(key) || app.packageName.toLowerCase().contains(key))) {
                found.add(app);
            }
        }
        JSONArray groups = new JSONArray();
        if (!found.isEmpty()) {
            groups.put(group("", component(2, 1, found)));
        }
        return root("搜索", "", groups);
    }

    /**
     * detail_head of the app, then its groups: introduction (skipped by the app), pictures,
     * description and apps of the same kind. Null for an unknown id.
     */
    JSONObject detail(String appId) throws JSONException {
        App app = apps.get(appId);
        if (app == null) {
            return null;
        }
        List<App> pics = Collections.nCopies(3, app);
        List<App> same = new ArrayList<App>();
        for (App other : apps.values()) {
            if (other != app && other.isGame == app.isGame) {
                same.add(other);
            }
        }
        JSONObject pictures = component(1, 0, pics);
        pictures.put("scrool_type", 1);
        pictures.put("percent", 2.5);
        JSONArray groups = new JSONArray()
                .put(group("", text(app.name)))
                .put(group("", pictures))
                .put(group("简介", text(app.desc)))
                .put(group("猜你喜欢", component(2, 5, same)));
        JSONObject head = new JSONObject()
                .put("app_id", app.appId)
                .put("name", app.name)
                .put("icon", app.icon())
                .put("download_count", String.valueOf(app.downloads))
                .put("update_time", app.updated)
                .put("head_bg", "")
                .put("package_name", app.packageName)
                .put("download_url", app.apk())
                .put("ver_code", String.valueOf(app.verCode))
                .put("appmd5", "");
        return root(app.name, "", groups).put("detail_head", head);
    }

    /**
     * The games, most downloaded first.
     */
    JSONObject mylike() throws JSONException {
        List<App> games = new ArrayList<App>();
        for (App app : apps.values()) {
            if (app.isGame == 1) {
                games.add(app);
            }
        }
        Collections.sort(games, new Comparator<App>() {
            @Override
            public int compare(App a, App b) {
                return Long.compare(b.downloads, a.downloads);
            }
        });
        return root("猜你喜欢", "", new JSONArray().put(group("猜你喜欢", component(2, 5, games))));
    }

    /**
     * The app as the trade server describes it (encrypt.info.AppInfo keys).
     */
    JSONObject appInfo(App app, String apkMd5) throws JSONException {
        return new JSONObject()
                .put("pkgname", app.packageName)
                .put("appid", app.appId)
                .put("appname", app.name)
                .put("size", String.valueOf(app.size))
                .put("verName", app.verName)
                .put("verCode", app.verCode)
                .put("dlUrl", app.apk())
                .put("icoUrl", app.icon())
                .put("apkmd5", apkMd5)
                .put("downtimes", String.valueOf(app.downloads))
                .put("searchPgkName", app.packageName)
                .put("isgame", app.isGame)
                .put("haspc", app.hasPc);
    }

    private static JSONObject root(String title, String next, JSONArray groups) throws JSONException {
        return new JSONObject()
                .put("title", title)
                .put("next_page", next)
                .put("content", new JSONObject().put("groups", groups));
    }

    private static JSONObject group(String title, JSONObject component) throws JSONException {
        return new JSONObject()
                .put("title", new JSONObject().put("txt", title))
                .put("components", new JSONArray().put(component));
    }

    private JSONObject component(int type, int visible, List<App> list) throws JSONException {
        JSONArray items = new JSONArray();
        for (App app : list) {
            items.put(item(app));
        }
        return new JSONObject().put("type", type).put("visible_item_num", visible).put("items", items);
    }

    private static JSONObject text(String txt) throws JSONException {
        return new JSONObject().put("type", 6)
                .put("items", new JSONArray().put(new JSONObject().put("txt", txt)));
    }

    private static JSONObject action(int type, String param1, String param2) throws JSONException {
        return new JSONObject().put("type", type).put("param1", param1).put("param2", param2).put("param3", "");
    }

    /**
     * A page item filled from the catalogue: the detail page on click, download on the button.
     */
    private JSONObject item(App app) throws JSONException {
        return new JSONObject()
                .put("id", app.appId)
                .put("appid", app.appId)
                .put("name", app.name)
                .put("sub_name", app.verName + " | " + app.size + "M")
                .put("title", "")
                .put("txt", app.name)
                .put("desc", app.desc)
                .put("icon", app.icon())
                .put("pic", app.pic())
                .put("img", app.pic())
                .put("package_name", app.packageName)
                .put("ver_code", app.verCode)
                .put("download_count", String.valueOf(app.downloads))
                .put("size", app.size)
                .put("action", action(1, app.appId, app.name))
                .put("btn_action", action(5, app.appId, app.apk()));
    }

    // Items naming an app ("app": id) are filled from the catalogue; their other keys win.
    private JSONArray fillGroups(JSONArray groups) throws JSONException {
        JSONArray result = new JSONArray(groups.toString());
        for (int g = 0; g < result.length(); g++) {
            JSONArray components = result.getJSONObject(g).getJSONArray("components");
            for (int c = 0; c < components.length(); c++) {
                JSONArray items = components.getJSONObject(c).getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject template = items.getJSONObject(i);
                    App app = apps.get(template.optString("app"));
                    if (app == null) {
                        continue;
                    }
                    JSONObject filled = item(app);
                    Iterator<String> keys = template.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!key.equals("app")) {
                            filled.put(key, template.get(key));
                        }
                    }
                    items.put(i, filled);
                }
            }
        }
        return result;
    }
}
