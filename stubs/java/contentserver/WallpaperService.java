package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The wallpaper API (.../wallpaper/wplist.php?type=...): lists and search from items.xml (img, album and
 * uservideo elements), paged by pg (0-based) and pc; categories, hot words and the configuration from the
 * XML files of the same name as the type; the detail of one picture or video as JSON; user records made at
 * login, and the posts users report after an upload (reportupload, listed by userpost), kept on this machine
 * while the server runs.
 */
final class WallpaperService {

    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList("img", "album"));
    private static final Set<String> VIDEOS = new HashSet<>(Arrays.asList("uservideo"));

    private final File dir;
    private final ItemStore store;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Posts by the poster's token, newest last. */
    private final Map<String, JsonArray> posts = new ConcurrentHashMap<>();

    WallpaperService(File dir) throws java.io.IOException {
        this.dir = dir;
        try {
            this.store = new ItemStore(new File(dir, "items.xml"));
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    ContentServer.Response handle(Map<String, String> p) throws java.io.IOException {
        String type = p.getOrDefault("type", "");
        int page = ItemStore.number(p.getOrDefault("pg", "0"), 0);
        int pageSize = ItemStore.number(p.getOrDefault("pc", "30"), 30);
        switch (type) {
            case "getlist":
                return xml(store.page(ItemStore.inList(p.getOrDefault("listid", "")).and(resource(p.get("rt"))), page, pageSize));
            case "search":
                return xml(store.page(ItemStore.matches(p.getOrDefault("keyword", ""), "name", "tag_words", "intro")
                        .and(resource(p.get("res"))), page, pageSize));
            case "getcate":
            case "gethotkeyword":
            case "getconfig":
                File file = new File(dir, type + ".xml");
                if (!file.isFile()) {
                    return new ContentServer.Response(404, new byte[0], "text/plain");
                }
                return xml(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            case "res_detail":
                return detail(p.containsKey("videoid") ? p.get("videoid") : p.getOrDefault("picid", ""));
            case "login":
                return login(p);
            case "userinfo":
                JsonObject user = users.get(p.getOrDefault("suid", ""));
                return user == null ? json(1, "用户不存在", null) : json(0, "", user);
            case "reportupload":
                return reportUpload(p);
            case "userpost":
                JsonArray list = posts.get(p.getOrDefault("poster_token", ""));
                JsonObject posted = new JsonObject();
                posted.addProperty("hasmore", false);
                posted.add("post", list == null || page > 0 ? new JsonArray() : list);
                return ContentServer.Response.text(posted.toString(), "application/json");
            default:
                return json(0, "", null);
        }
    }

    /** data: {"desc": text, "media": [{"url", "type" (image or video), "thumb_url" for a video}]}; the post waits for review. */
    private synchronized ContentServer.Response reportUpload(Map<String, String> p) {
        JsonObject data = JsonParser.parseString(p.getOrDefault("data", "{}")).getAsJsonObject();
        JsonArray list = posts.computeIfAbsent(p.getOrDefault("utoken", ""), k -> new JsonArray());
        JsonObject post = new JsonObject();
        post.addProperty("id", 9000 + posts.values().stream().mapToInt(JsonArray::size).sum());
        post.addProperty("text", data.has("desc") ? data.get("desc").getAsString() : "");
        post.addProperty("censor_status", 3);
        JsonObject user = new JsonObject();
        user.addProperty("suid", ItemStore.number(p.getOrDefault("suid", "0"), 0));
        post.add("user", user);
        JsonArray media = new JsonArray();
        if (data.has("media")) {
            for (JsonElement e : data.getAsJsonArray("media")) {
                JsonObject in = e.getAsJsonObject();
                boolean video = in.has("type") && "video".equals(in.get("type").getAsString());
                JsonObject m = new JsonObject();
                m.addProperty("url", in.get("url").getAsString());
                m.addProperty("thumb", (video && in.has("thumb_url") ? in.get("thumb_url") : in.get("url")).getAsString());
                m.addProperty("video", video ? 1 : 0);
                media.add(m);
            }
        }
        post.add("media", media);
        list.add(post);
        return json(0, "", null);
    }

    /** rt/res: "video" keeps videos, "image" (the default) pictures and albums, "mixed" and "all" keep all. */
    private static Predicate<Element> resource(String rt) {
        if ("video".equals(rt)) {
            return ItemStore.tagIn(VIDEOS);
        }
        if ("mixed".equals(rt) || "all".equals(rt)) {
            return e -> true;
        }
        return ItemStore.tagIn(IMAGES);
    }

    private ContentServer.Response detail(String id) {
        Element e = store.find("id", id);
        if (e == null) {
            return json(1, "资源不存在", null);
        }
        String base = store.root.getAttribute("baseurl");
        boolean video = e.getTagName().equals("uservideo");
        JsonObject ret = new JsonObject();
        ret.addProperty("id", ItemStore.number(id, 0));
        ret.addProperty("commentnum", ItemStore.number(e.getAttribute("commentnum"), 0));
        ret.addProperty("praise", ItemStore.number(e.getAttribute(video ? "praise" : "upnum"), 0));
        ret.addProperty("diss", ItemStore.number(e.getAttribute(video ? "diss" : "dissnum"), 0));
        ret.addProperty("share", ItemStore.number(e.getAttribute("sharenum"), 0));
        ret.addProperty("view", ItemStore.number(e.getAttribute("viewnum"), 0));
        ret.addProperty("thumb", base + e.getAttribute(video ? "thumb" : "thumblink"));
        ret.addProperty("url", base + e.getAttribute(video ? "url" : "link"));
        ret.addProperty("video", video ? 1 : 0);
        ret.addProperty("date", e.getAttribute("date"));
        JsonObject user = new JsonObject();
        user.addProperty("suid", ItemStore.number(e.getAttribute("suid"), 0));
        user.addProperty("name", e.getAttribute("uname"));
        user.addProperty("pic", e.getAttribute("upic"));
        ret.add("user", user);
        JsonArray intro = new JsonArray();
        intro.add(e.getAttribute("intro").isEmpty() ? e.getAttribute("name") : e.getAttribute("intro"));
        ret.add("intro", intro);
        JsonArray labels = new JsonArray();
        for (String label : e.getAttribute("tag_words").split("[ ,|]")) {
            if (!label.isEmpty()) {
                labels.add(label);
            }
        }
        ret.add("labels", labels);
        return json(0, "", ret);
    }

    private ContentServer.Response login(Map<String, String> p) {
        String suid = p.getOrDefault("suid", "");
        if (ItemStore.number(suid, 0) <= 0) {
            return json(1, "登录失败", null);
        }
        JsonObject user = users.computeIfAbsent(suid, k -> new JsonObject());
        synchronized (user) {
            user.addProperty("suid", ItemStore.number(suid, 0));
            user.addProperty("name", p.getOrDefault("uname", ""));
            user.addProperty("pic", p.getOrDefault("upic", ""));
            user.addProperty("from", p.getOrDefault("ufrom", ""));
            user.addProperty("utoken", p.getOrDefault("utoken", ""));
            user.addProperty("login_count", user.has("login_count") ? user.get("login_count").getAsInt() + 1 : 1);
            user.addProperty("last_login", System.currentTimeMillis() / 1000);
        }
        return json(0, "", user);
    }

    private static ContentServer.Response xml(String body) {
        return ContentServer.Response.text(body, "text/xml");
    }

    private static ContentServer.Response json(int err, String prompt, JsonObject ret) {
        JsonObject o = new JsonObject();
        o.addProperty("err", err);
        o.addProperty("prompt", prompt);
        if (ret != null) {
            o.add("ret", ret);
        }
        return ContentServer.Response.text(o.toString(), "application/json");
    }
}
