// Local stand-in for the market server (a replacement, not the real thing).
// Reads catalog.json and turns its entries into the JSON objects the app's models expect.
package marketstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Catalog {

    static final String IMG_BASE = "http://app.market.example/img/";
    static final String APK_BASE = "http://app.market.example";

    /** minSDK to the Android version shown as sysIng. */
    private static final TreeMap<Integer, String> ANDROID_VERSIONS = new TreeMap<>();

    static {
        ANDROID_VERSIONS.put(1, "1.0");
        ANDROID_VERSIONS.put(8, "2.2");
        ANDROID_VERSIONS.put(9, "2.3");
        ANDROID_VERSIONS.put(14, "4.0");
        ANDROID_VERSIONS.put(16, "4.1");
        ANDROID_VERSIONS.put(19, "4.4");
        ANDROID_VERSIONS.put(21, "5.0");
        ANDROID_VERSIONS.put(23, "6.0");
    }

    final JsonObject root;
    /** softId to catalog entry, in file order. */
    final Map<Integer, JsonObject> apps = new LinkedHashMap<>();
    /** packageName to APK, for every catalog app and the market's own update. */
    final Map<String, Apks.Apk> apks = new LinkedHashMap<>();
    final JsonObject selfUpdate;

    private Catalog(JsonObject root) {
        this.root = root;
        for (JsonElement e : root.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            apps.put(a.get("softId").getAsInt(), a);
            String pkg = str(a, "packageName");
            int vc = a.get("versionCode").getAsInt();
            String folder = isGame(a) ? "/appgame/" : "/appsoft/";
            apks.put(pkg, new Apks.Apk(pkg, vc, str(a, "version"), folder + pkg + "_" + vc + ".apk"));
        }
        selfUpdate = root.getAsJsonObject("selfUpdate");
        String pkg = str(selfUpdate, "packageName");
        int vc = selfUpdate.get("versionCode").getAsInt();
        apks.put(pkg, new Apks.Apk(pkg, vc, str(selfUpdate, "version"), "/appsoft/" + pkg + "_" + vc + ".apk"));
    }

    static Catalog load(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        return new Catalog(JsonParser.parseString(text).getAsJsonObject());
    }

    // ---- lookups ----

    JsonObject entry(int softId) {
        return apps.get(softId);
    }

    JsonObject findByPackage(String packageName) {
        for (JsonObject a : apps.values()) {
            if (str(a, "packageName").equals(packageName)) {
                return a;
            }
        }
        return null;
    }

    /** The ids of a named list ("list_top", ...), or null when the catalog has no such list. */
    List<Integer> list(String name) {
        JsonArray ids = root.getAsJsonObject("lists").getAsJsonArray(name);
        return ids == null ? null : ints(ids);
    }

    JsonObject topicEntry(int topicId) {
        for (JsonElement e : root.getAsJsonArray("topics")) {
            if (e.getAsJsonObject().get("topicId").getAsInt() == topicId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    String categoryTitle(int cateId) {
        JsonElement t = root.getAsJsonObject("categories").get(String.valueOf(cateId));
        return t == null ? "" : t.getAsString();
    }

    /** "17" for soft categories (1xxx), "18" for game categories (2xxx). */
    static String parentId(JsonObject a) {
        return isGame(a) ? "18" : "17";
    }

    static boolean isGame(JsonObject a) {
        return a.get("cateId").getAsInt() >= 2000;
    }

    static List<String> tags(JsonObject a) {
        List<String> tags = new ArrayList<>();
        for (JsonElement t : a.getAsJsonArray("tags")) {
            tags.add(t.getAsString());
        }
        return tags;
    }

    // ---- JSON for the app's models ----

    /** Fields of mode/App. */
    JsonObject app(JsonObject a) {
        int id = a.get("softId").getAsInt();
        int cateId = a.get("cateId").getAsInt();
        int minSdk = a.get("minSDK").getAsInt();
        Apks.Apk apk = apks.get(str(a, "packageName"));
        JsonObject o = new JsonObject();
        o.addProperty("softId", id);
        o.addProperty("cateId", cateId);
        o.addProperty("isAd", num(a, "isAd"));
        o.addProperty("title", str(a, "title"));
        o.addProperty("cateTitle", categoryTitle(cateId));
        o.addProperty("sNotice", str(a, "sNotice"));
        o.addProperty("icon", IMG_BASE + "icon_" + id + ".png");
        o.addProperty("mark", str(a, "mark"));
        o.addProperty("version", str(a, "version"));
        o.addProperty("fileLength", apk.fileLength);
        o.addProperty("totalDown", str(a, "totalDown"));
        o.addProperty("url", APK_BASE + apk.urlPath);
        o.addProperty("packageName", apk.packageName);
        o.addProperty("minSDK", minSdk);
        o.addProperty("versionCode", apk.versionCode);
        o.addProperty("publicDate", str(a, "publicDate"));
        o.addProperty("sysIng", ANDROID_VERSIONS.floorEntry(minSdk).getValue());
        o.addProperty("certMd5", apk.certMd5);
        o.addProperty("seoKey", str(a, "seoKey"));
        o.addProperty("type_id", Integer.parseInt(parentId(a)));
        return o;
    }

    JsonArray apps(List<Integer> ids) {
        JsonArray list = new JsonArray();
        for (int id : ids) {
            JsonObject a = apps.get(id);
            if (a != null) {
                list.add(app(a));
            }
        }
        return list;
    }

    /** Fields of mode/DetailApp: App plus tags, screenshots, texts and flags. */
    JsonObject detail(JsonObject a) {
        int id = a.get("softId").getAsInt();
        JsonObject o = app(a);
        o.addProperty("tagName", String.join(",", tags(a)));
        o.addProperty("language", a.has("language") ? str(a, "language") : "中文");
        o.addProperty("author", str(a, "author"));
        o.addProperty("adverType", str(a, "adverType"));
        o.addProperty("smallImg", screenshots(id, "s"));
        o.addProperty("bigImg", screenshots(id, "b"));
        o.addProperty("midImg", screenshots(id, "m"));
        o.addProperty("summary", str(a, "summary"));
        o.addProperty("summaryAll", str(a, "summary") + "\n更新内容：" + str(a, "updateLog"));
        o.addProperty("ad", num(a, "ad"));
        o.addProperty("charge", num(a, "charge"));
        o.addProperty("sofe", num(a, "sofe"));
        o.addProperty("updateLog", str(a, "updateLog"));
        o.addProperty("isAdstyle", num(a, "isAdstyle"));
        o.addProperty("sGameType", num(a, "sGameType"));
        return o;
    }

    private static String screenshots(int id, String size) {
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            urls.add(IMG_BASE + "shot_" + id + "_" + i + "_" + size + ".png");
        }
        return String.join(",", urls);
    }

    /** Fields of manger/updae/UpdateApp. */
    JsonObject updateApp(JsonObject a) {
        JsonObject o = app(a);
        o.addProperty("updateLog", str(a, "updateLog"));
        return o;
    }

    /** Fields of mode/ITopic for a banner or topic entry of the index. */
    JsonObject topicItem(JsonObject t) {
        String type = str(t, "type");
        int topicId = num(t, "topicId");
        JsonObject o = new JsonObject();
        o.addProperty("topicId", topicId);
        o.addProperty("softId", num(t, "softId"));
        o.addProperty("type", type);
        o.addProperty("title", str(t, "title"));
        o.addProperty("img_url", IMG_BASE + str(t, "img") + ".png");
        JsonObject target = "tpl".equals(type) ? topicEntry(topicId) : null;
        o.addProperty("template", target == null ? "" : String.valueOf(target.get("template").getAsInt()));
        o.addProperty("third_url", str(t, "third_url"));
        o.addProperty("push_img_url", IMG_BASE + str(t, "img") + ".png");
        o.addProperty("show_type", num(t, "show_type"));
        return o;
    }

    JsonArray topicItems(JsonArray entries) {
        JsonArray list = new JsonArray();
        if (entries != null) {
            for (JsonElement e : entries) {
                list.add(topicItem(e.getAsJsonObject()));
            }
        }
        return list;
    }

    /** Fields of mode/TemplateTopic with its chapters and their apps. */
    JsonObject templateTopic(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("title", str(t, "title"));
        o.addProperty("banner_img_url", IMG_BASE + str(t, "img") + ".png");
        o.addProperty("template", t.get("template").getAsInt());
        JsonArray chapters = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("chapter")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject ch = new JsonObject();
            ch.addProperty("title", str(c, "title"));
            ch.addProperty("img_url", IMG_BASE + str(c, "img") + ".png");
            ch.addProperty("words", str(c, "words"));
            ch.add("softInfo", apps(ints(c.getAsJsonArray("softIds"))));
            chapters.add(ch);
        }
        o.add("chapter", chapters);
        return o;
    }

    // ---- small helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(e.getAsInt());
        }
        return list;
    }
}
