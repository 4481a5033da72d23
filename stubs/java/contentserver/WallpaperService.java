package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The wallpaper API (.../wallpaper/wplist.php?type=...): lists and search from items.xml (img, album and
 * uservideo elements), paged by pg (0-based) and pc; categories, hot words and the configuration from the
 * XML files of the same name as the type; the detail of one picture or video as JSON; user records made at
 * login and kept on this machine while the server runs. Community posts and their comments come from
 * posts.json and are answered as JSON (post lists by listid, a user's posts, comments of a post, post and
 * comment details); comments the app sends, and the posts it reports after an upload, are added while the
 * server runs. The users a user follows come from follows.json (an unfollow removes one while the server
 * runs); a profile edit changes the user record.
 */
final class WallpaperService {

    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList("img", "album"));
    private static final Set<String> VIDEOS = new HashSet<>(Arrays.asList("uservideo"));

    private final File dir;
    private final ItemStore store;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final List<JsonObject> posts = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private int nextCommentId = 70000;
    private final JsonObject followees;

    WallpaperService(File dir) throws java.io.IOException {
        this.dir = dir;
        try {
            this.store = new ItemStore(new File(dir, "items.xml"));
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        File postFile = new File(dir, "posts.json");
        if (postFile.isFile()) {
            JsonObject root = ItemStore.readJson(postFile);
            for (JsonElement e : root.getAsJsonArray("posts")) {
                posts.add(e.getAsJsonObject());
            }
            for (JsonElement e : root.getAsJsonArray("comments")) {
                comments.add(e.getAsJsonObject());
            }
        }
        File followFile = new File(dir, "follows.json");
        followees = followFile.isFile()
                ? ItemStore.readJson(followFile).getAsJsonObject("followees")
                : new JsonObject();
    }

    ContentServer.Response handle(Map<String, String> p) throws java.io.IOException {
        String type = p.getOrDefault("type", "");
        int page = ItemStore.number(p.getOrDefault("pg", "0"), 0);
        int pageSize = ItemStore.number(p.getOrDefault("pc", "30"), 30);
        switch (type) {
            case "getlist":
                if (isPostList(p.getOrDefault("listid", ""))) {
                    return postPage(post -> inList(post, p.get("listid")), page, pageSize);
                }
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
            case "userpost":
                return postPage(post -> post.getAsJsonObject("user").get("suid").getAsString().equals(p.get("poster_suid")), page, pageSize);
            case "getcomment":
                return commentPage(p);
            case "comment":
                return addComment(p);
            case "reportupload":
                return reportUpload(p);
            case "res_detail":
                if (p.containsKey("postid")) {
                    JsonObject post = findById(posts, p.get("postid"));
                    return post == null ? json(1, "帖子不存在", null) : json(0, "", withoutLists(post));
                }
                if (p.containsKey("commentid")) {
                    JsonObject comment = findById(comments, p.get("commentid"));
                    return comment == null ? json(1, "评论不存在", null) : json(0, "", comment);
                }
                return detail(p.containsKey("videoid") ? p.get("videoid") : p.getOrDefault("picid", ""));
            case "login":
                return login(p);
            case "followee_list":
                return followeePage(p.getOrDefault("suid", ""), page, pageSize);
            case "delete_follow":
                return unfollow(p.getOrDefault("suid", ""), p.getOrDefault("followee", ""));
            case "set_user_profile":
                return setProfile(p);
            case "userinfo":
                JsonObject user = users.get(p.containsKey("target_suid") ? p.get("target_suid") : p.getOrDefault("suid", ""));
                return user == null ? json(1, "用户不存在", null) : json(0, "", user);
            default:
                return json(0, "", null);
        }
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

    private boolean isPostList(String listId) {
        for (JsonObject post : posts) {
            if (inList(post, listId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inList(JsonObject post, String listId) {
        for (JsonElement id : post.getAsJsonArray("lists")) {
            if (id.getAsString().equals(listId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject findById(List<JsonObject> records, String id) {
        synchronized (records) {
            for (JsonObject r : records) {
                if (r.get("id").getAsString().equals(id)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A copy to send (a sent comment counts up commentnum under the comments' lock). */
    private JsonObject withoutLists(JsonObject post) {
        JsonObject copy;
        synchronized (comments) {
            copy = post.deepCopy();
        }
        copy.remove("lists");
        return copy;
    }

    /** One page (pg 0-based, pc a page) of posts: {"hasmore":..., "num":..., "post":[...]}. */
    private ContentServer.Response postPage(Predicate<JsonObject> filter, int page, int pageSize) {
        JsonArray hits = new JsonArray();
        for (JsonObject post : posts) {
            if (filter.test(post)) {
                hits.add(withoutLists(post));
            }
        }
        JsonArray list = ItemStore.pageOf(hits, page, pageSize);
        JsonObject o = new JsonObject();
        o.addProperty("hasmore", ItemStore.hasMore(hits, page, pageSize));
        o.addProperty("num", list.size());
        o.add("post", list);
        return ContentServer.Response.text(o.toString(), "application/json");
    }

    /**
     * The comments of a post (postid), newest first, after the comment last_cmt_id (-1: from the start), pc
     * a page: {"hasmore":..., "cmt":[...]}. Other targets (picid, videoid, commentid) have none here.
     */
    private ContentServer.Response commentPage(Map<String, String> p) {
        String postId = p.getOrDefault("postid", "");
        int pageSize = Math.max(1, ItemStore.number(p.getOrDefault("pc", "20"), 20));
        String lastId = p.getOrDefault("last_cmt_id", "-1");
        List<JsonObject> hits = new ArrayList<>();
        synchronized (comments) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject c = comments.get(i);
                if (c.has("to_post_id") && c.get("to_post_id").getAsString().equals(postId)) {
                    hits.add(c);
                }
            }
        }
        int from = 0;
        for (int i = 0; i < hits.size(); i++) {
            if (hits.get(i).get("id").getAsString().equals(lastId)) {
                from = i + 1;
            }
        }
        int to = Math.min(hits.size(), from + pageSize);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(hits.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("hasmore", to < hits.size());
        o.add("cmt", list);
        return ContentServer.Response.text(o.toString(), "application/json");
    }

    /** The user that suid names when utoken is that user's, else null. */
    private JsonObject loggedIn(Map<String, String> p) {
        JsonObject user = users.get(p.getOrDefault("suid", ""));
        return user != null && user.get("utoken").getAsString().equals(p.getOrDefault("utoken", "")) ? user : null;
    }

    /** A comment sent by a logged-in user (form field data: JSON with text and to_post_id); answers its id. */
    private ContentServer.Response addComment(Map<String, String> p) {
        JsonObject user = loggedIn(p);
        if (user == null) {
            return json(1, "还没有登录哦", null);
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(p.getOrDefault("data", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(1, "评论内容有误", null);
        }
        JsonObject post = data.has("to_post_id") ? findById(posts, data.get("to_post_id").getAsString()) : null;
        if (post == null) {
            return json(1, "帖子不存在", null);
        }
        JsonObject comment = new JsonObject();
        synchronized (comments) {
            comment.addProperty("id", ++nextCommentId);
            comment.addProperty("to_post_id", post.get("id").getAsInt());
            comment.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            comment.addProperty("text", data.has("text") ? data.get("text").getAsString() : "");
            JsonObject author = new JsonObject();
            author.add("suid", user.get("suid"));
            author.add("name", user.get("name"));
            author.add("pic", user.get("pic"));
            comment.add("user", author);
            comment.addProperty("praisenum", 0);
            comment.addProperty("dissnum", 0);
            comments.add(comment);
            post.addProperty("commentnum", post.get("commentnum").getAsInt() + 1);
        }
        JsonObject ret = new JsonObject();
        ret.add("id", comment.get("id"));
        ret.add("time", comment.get("time"));
        ret.add("text", comment.get("text"));
        ret.add("to_post_id", comment.get("to_post_id"));
        ret.add("suid", user.get("suid"));
        ret.add("media", new JsonArray());
        return json(0, "", ret);
    }

    /**
     * The post a user reports after uploading its files (form field data: {"desc", "media": [{"url", "type"
     * (image or video), "thumb_url" for a video}]}); it waits for review and is in no list but the user's.
     */
    private ContentServer.Response reportUpload(Map<String, String> p) {
        JsonObject data;
        try {
            data = JsonParser.parseString(p.getOrDefault("data", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(1, "上传内容有误", null);
        }
        JsonObject post = new JsonObject();
        JsonObject author = new JsonObject();
        author.addProperty("suid", ItemStore.number(p.getOrDefault("suid", "0"), 0));
        JsonObject known = users.get(p.getOrDefault("suid", ""));
        if (known != null) {
            author.add("name", known.get("name"));
            author.add("pic", known.get("pic"));
        }
        post.add("user", author);
        post.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        post.addProperty("text", data.has("desc") ? data.get("desc").getAsString() : "");
        JsonArray media = new JsonArray();
        if (data.has("media")) {
            for (JsonElement e : data.getAsJsonArray("media")) {
                JsonObject in = e.getAsJsonObject();
                boolean video = in.has("type") && "video".equals(in.get("type").getAsString());
                JsonObject m = new JsonObject();
                m.add("url", in.get("url"));
                m.add("thumb", video && in.has("thumb_url") ? in.get("thumb_url") : in.get("url"));
                m.addProperty("video", video ? 1 : 0);
                media.add(m);
            }
        }
        post.add("media", media);
        post.addProperty("censor_status", 3);
        post.addProperty("commentnum", 0);
        post.add("lists", new JsonArray());
        synchronized (posts) {
            post.addProperty("id", 90000 + posts.size());
            posts.add(post);
        }
        return json(0, "", null);
    }

    /** One page of the users a user (suid) follows, from follows.json: {"has_more":..., "num":..., "user":[...]}. */
    private ContentServer.Response followeePage(String suid, int page, int pageSize) {
        JsonArray all;
        synchronized (followees) {
            all = followees.has(suid) ? followees.getAsJsonArray(suid).deepCopy() : new JsonArray();
        }
        JsonArray list = ItemStore.pageOf(all, page, pageSize);
        JsonObject o = new JsonObject();
        o.addProperty("has_more", ItemStore.hasMore(all, page, pageSize));
        o.addProperty("num", list.size());
        o.add("user", list);
        return ContentServer.Response.text(o.toString(), "application/json");
    }

    /** A user (suid) stops following another (followee): it leaves the user's followee_list. */
    private ContentServer.Response unfollow(String suid, String followee) {
        synchronized (followees) {
            JsonArray all = followees.has(suid) ? followees.getAsJsonArray(suid) : new JsonArray();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getAsJsonObject().get("suid").getAsString().equals(followee)) {
                    all.remove(i);
                    return json(0, "", null);
                }
            }
        }
        return json(1, "没有关注该用户", null);
    }

    /** A logged-in user's profile edit (form fields u_name, u_desp, u_icon, u_bg; an absent field stays). */
    private ContentServer.Response setProfile(Map<String, String> p) {
        JsonObject user = loggedIn(p);
        if (user == null) {
            return json(1, "还没有登录哦", null);
        }
        synchronized (user) {
            String[][] fields = {{"u_name", "name"}, {"u_desp", "desp"}, {"u_icon", "pic"}, {"u_bg", "bg"}};
            for (String[] f : fields) {
                if (p.containsKey(f[0])) {
                    user.addProperty(f[1], p.get(f[0]));
                }
            }
        }
        return json(0, "", null);
    }

    /**
     * Login with the platform's user id (utoken): the first login of a token makes its user with a new suid, a
     * later one finds it again.
     */
    private ContentServer.Response login(Map<String, String> p) {
        String token = p.getOrDefault("utoken", "");
        if (token.isEmpty()) {
            return json(1, "登录失败", null);
        }
        String suid = null;
        synchronized (users) {
            for (Map.Entry<String, JsonObject> e : users.entrySet()) {
                if (token.equals(e.getValue().get("utoken").getAsString())) {
                    suid = e.getKey();
                }
            }
            if (suid == null) {
                suid = String.valueOf(20000 + users.size() + 1);
                JsonObject made = new JsonObject();
                made.addProperty("utoken", token);
                users.put(suid, made);
            }
        }
        JsonObject user = users.get(suid);
        synchronized (user) {
            user.addProperty("suid", ItemStore.number(suid, 0));
            user.addProperty("name", p.getOrDefault("uname", ""));
            user.addProperty("pic", p.getOrDefault("upic", ""));
            user.addProperty("from", p.getOrDefault("ufrom", ""));
            user.addProperty("utoken", token);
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
