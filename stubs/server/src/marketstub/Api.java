// Local stand-in for the market server (a replacement, not the real thing).
// The API endpoints under /api/android/: each answer is computed from the catalog.
package marketstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Api {

    static final int PAGE_SIZE = 10;

    /** An answer with a non-200 code in the envelope. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Catalog catalog;
    private final List<Map<String, String>> downLogs = Collections.synchronizedList(new ArrayList<>());

    Api(Catalog catalog) {
        this.catalog = catalog;
    }

    List<Map<String, String>> downLogs() {
        return downLogs;
    }

    /** The envelope {"code","message","data"} for one call. */
    JsonObject call(String endpoint, Map<String, String> p) {
        JsonObject envelope = new JsonObject();
        try {
            JsonElement data = dispatch(endpoint, p);
            envelope.addProperty("code", 200);
            envelope.addProperty("message", "");
            if (data != null) {
                envelope.add("data", data);
            }
        } catch (ApiError e) {
            return error(e.code, e.getMessage());
        }
        return envelope;
    }

    static JsonObject error(int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        return envelope;
    }

    private JsonElement dispatch(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "getIndexList": return indexList(p);
            case "getTuiJianList": return tuiJianList(p);
            case "getTagConfig": return tagConfig();
            case "getDataListByCate": return listByCate(p);
            case "getSoftListByTag": return listByTag(p);
            case "getDetail": return detail(p);
            case "getTopicInfoById": return topicInfo(p);
            case "getSearchResult": return searchResult(p);
            case "getSuggest": return suggest(p);
            case "getSearchHotWord": return root("hotWords");
            case "checkUpdateSoftList": return checkUpdates(p);
            case "checkSelfUpdate": return checkSelfUpdate(p);
            case "downLog": downLogs.add(new LinkedHashMap<>(p)); return null;
            default: throw new ApiError(404, "unknown endpoint " + endpoint);
        }
    }

    // ---- endpoints ----

    private JsonElement indexList(Map<String, String> p) {
        String type = required(p, "type");
        JsonObject index = catalog.root.getAsJsonObject("index").getAsJsonObject(type);
        List<Integer> ids = catalog.list(type);
        if (index == null || ids == null) {
            throw new ApiError(400, "unknown index type " + type);
        }
        JsonObject data = page(catalog.apps(ids), p);
        boolean first = data.getAsJsonObject("page").get("nowPage").getAsInt() == 1;
        // Banners and topics come with the first page only.
        data.add("banner", first ? catalog.topicItems(index.getAsJsonArray("banner")) : new JsonArray());
        data.add("topic", first ? catalog.topicItems(index.getAsJsonArray("topic")) : new JsonArray());
        return data;
    }

    private JsonElement tuiJianList(Map<String, String> p) {
        String type = required(p, "type");
        List<Integer> ids = type.startsWith("list_") ? catalog.list(type) : null;
        if (ids == null) {
            throw new ApiError(400, "unknown list type " + type);
        }
        return page(catalog.apps(ids), p);
    }

    /** Each category with the distinct tags of its apps. */
    private JsonElement tagConfig() {
        JsonArray data = new JsonArray();
        for (String cate : catalog.root.getAsJsonObject("categories").keySet()) {
            int cateId = Integer.parseInt(cate);
            Set<String> tags = new LinkedHashSet<>();
            for (JsonObject a : catalog.apps.values()) {
                if (a.get("cateId").getAsInt() == cateId) {
                    tags.addAll(Catalog.tags(a));
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("cateId", cateId);
            JsonArray tagArray = new JsonArray();
            tags.forEach(tagArray::add);
            entry.add("tag", tagArray);
            data.add(entry);
        }
        return data;
    }

    /** Apps of one category, or of all soft ("17") or game ("18") categories. */
    private JsonElement listByCate(Map<String, String> p) {
        String cate = required(p, "cateId");
        JsonArray list = new JsonArray();
        for (JsonObject a : catalog.apps.values()) {
            if (a.get("cateId").getAsString().equals(cate) || Catalog.parentId(a).equals(cate)) {
                list.add(catalog.app(a));
            }
        }
        if (list.size() == 0 && catalog.categoryTitle(toInt(cate, "cateId")).isEmpty()) {
            throw new ApiError(404, "unknown category " + cate);
        }
        return page(list, p);
    }

    /** Apps carrying the tag, limited to soft ("17") or games ("18") when sid is sent. */
    private JsonElement listByTag(Map<String, String> p) {
        String tag = required(p, "tag");
        String sid = p.get("sid");
        JsonArray list = new JsonArray();
        for (JsonObject a : catalog.apps.values()) {
            boolean inSection = sid == null || sid.isEmpty() || Catalog.parentId(a).equals(sid);
            if (inSection && Catalog.tags(a).contains(tag)) {
                list.add(catalog.app(a));
            }
        }
        return page(list, p);
    }

    private JsonElement detail(Map<String, String> p) {
        int id = toInt(required(p, "softId"), "softId");
        JsonObject a = catalog.entry(id);
        if (a == null) {
            throw new ApiError(404, "no app with softId " + id);
        }
        return catalog.detail(a);
    }

    private JsonElement topicInfo(Map<String, String> p) {
        int id = toInt(required(p, "topicId"), "topicId");
        JsonObject t = catalog.topicEntry(id);
        if (t == null) {
            throw new ApiError(404, "no topic with topicId " + id);
        }
        return catalog.templateTopic(t);
    }

    /** Apps whose title matches first, then those matching a tag or the intro; "tjList" when none match. */
    private JsonElement searchResult(Map<String, String> p) {
        String so = required(p, "so").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> byTitle = new ArrayList<>();
        List<JsonObject> byOther = new ArrayList<>();
        for (JsonObject a : catalog.apps.values()) {
            if (Catalog.str(a, "title").toLowerCase(Locale.ROOT).contains(so)) {
                byTitle.add(a);
            } else if (Catalog.str(a, "seoKey").toLowerCase(Locale.ROOT).contains(so)
                    || Catalog.tags(a).stream().anyMatch(t -> t.toLowerCase(Locale.ROOT).contains(so))) {
                byOther.add(a);
            }
        }
        JsonArray found = new JsonArray();
        byTitle.forEach(a -> found.add(catalog.app(a)));
        byOther.forEach(a -> found.add(catalog.app(a)));
        JsonObject data = page(found, p);
        List<Integer> recommend = Catalog.ints(catalog.root.getAsJsonArray("searchRecommend"));
        data.add("tjList", found.size() == 0 ? catalog.apps(recommend) : new JsonArray());
        return data;
    }

    /** Titles, tags and hot words containing the typed text, at most ten. */
    private JsonElement suggest(Map<String, String> p) {
        String so = required(p, "so").trim().toLowerCase(Locale.ROOT);
        Set<String> words = new LinkedHashSet<>();
        for (JsonObject a : catalog.apps.values()) {
            if (Catalog.str(a, "title").toLowerCase(Locale.ROOT).contains(so)) {
                words.add(Catalog.str(a, "title"));
            }
        }
        for (JsonObject a : catalog.apps.values()) {
            for (String t : Catalog.tags(a)) {
                if (t.toLowerCase(Locale.ROOT).contains(so)) {
                    words.add(t);
                }
            }
        }
        for (JsonElement w : catalog.root.getAsJsonArray("hotWords")) {
            if (w.getAsString().toLowerCase(Locale.ROOT).contains(so)) {
                words.add(w.getAsString());
            }
        }
        JsonArray data = new JsonArray();
        words.stream().limit(10).forEach(data::add);
        return data;
    }

    /** UpdateApp for each sent package whose catalog versionCode is higher than the sent one. */
    private JsonElement checkUpdates(Map<String, String> p) {
        JsonObject packages;
        try {
            packages = JsonParser.parseString(required(p, "packages")).getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof ApiError) {
                throw e;
            }
            throw new ApiError(400, "packages is not a JSON object");
        }
        JsonArray data = new JsonArray();
        for (String group : new String[]{"sys", "user"}) {
            JsonArray sent = packages.getAsJsonArray(group);
            if (sent == null) {
                continue;
            }
            for (JsonElement e : sent) {
                JsonObject s = e.getAsJsonObject();
                JsonObject a = catalog.findByPackage(Catalog.str(s, "pn"));
                if (a != null && a.get("versionCode").getAsInt() > Catalog.num(s, "vc")) {
                    data.add(catalog.updateApp(a));
                }
            }
        }
        return data;
    }

    /** {"code":1,"info":{...}} when the market's own update is newer than the sent vercode, else {"code":0}. */
    private JsonElement checkSelfUpdate(Map<String, String> p) {
        int running = toInt(required(p, "vercode"), "vercode");
        JsonObject self = catalog.selfUpdate;
        JsonObject data = new JsonObject();
        if (self.get("versionCode").getAsInt() > running) {
            Apks.Apk apk = catalog.apks.get(Catalog.str(self, "packageName"));
            JsonObject info = new JsonObject();
            info.addProperty("packageName", apk.packageName);
            info.addProperty("versionCode", apk.versionCode);
            info.addProperty("url", Catalog.APK_BASE + apk.urlPath);
            info.addProperty("fileLength", apk.fileLength);
            info.addProperty("updateLog", Catalog.str(self, "updateLog"));
            info.addProperty("certMd5", apk.certMd5);
            data.addProperty("code", 1);
            data.add("info", info);
        } else {
            data.addProperty("code", 0);
        }
        return data;
    }

    // ---- helpers ----

    private JsonElement root(String key) {
        return catalog.root.get(key).deepCopy();
    }

    /** {"page":{"nowPage","pageCount"},"list":[...]} for the requested page. */
    private static JsonObject page(JsonArray all, Map<String, String> p) {
        int size = p.containsKey("pagesize") ? toInt(p.get("pagesize"), "pagesize") : PAGE_SIZE;
        int now = p.containsKey("page") ? toInt(p.get("page"), "page") : 1;
        if (size < 1 || now < 1) {
            throw new ApiError(400, "page and pagesize must be positive");
        }
        int pageCount = Math.max(1, (all.size() + size - 1) / size);
        JsonArray list = new JsonArray();
        for (int i = (now - 1) * size; i < Math.min(all.size(), now * size); i++) {
            list.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("nowPage", now);
        page.addProperty("pageCount", pageCount);
        JsonObject data = new JsonObject();
        data.add("page", page);
        data.add("list", list);
        return data;
    }

    private static String required(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(400, "missing parameter " + key);
        }
        return v;
    }

    private static int toInt(String v, String key) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "parameter " + key + " is not a number: " + v);
        }
    }
}
