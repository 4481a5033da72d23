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
import java.util.Comparator;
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
 *
 * <p>A user's fans (follower_list) are the users whose followees hold that user; a follow (add_follow) adds
 * to the follower's followees and leaves the followed user a follow message. A user's messages (usermsg)
 * come from messages.json; a user's own comments (usercomment) name the post or comment they answer, and a
 * reply to a comment (to_comment_id) lists under that comment. The phone binding's code request (verify)
 * and bind (report_phone) are read with {@link PhoneBinding}. The banner (gallerylist) comes from gallerylist.xml; a
 * user's cloud lists (cloudget, cloudadd, cloudremove, cloudclear) are kept by {@link CloudLists}. A getlist whose
 * label is 最热 or 最新 (the 套图 tabs) orders as it says.
 *
 * <p>What users do is kept while the server runs: their own posts and comments deleted, reports, a closed
 * account, praise and diss counts, the personal recommendation switch. Users of users.json marked admin use the
 * staff tools: a picture or video named and added to a category list, an album made of a post, a user forbidden
 * and freed, and the audit of a rank's waiting pictures (list audit, found by the search *#06#审核). Statistics
 * are taken; a type the server doesn't know answers an error.
 */
final class WallpaperService {

    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList("img", "album"));
    private static final Set<String> VIDEOS = new HashSet<>(Arrays.asList("uservideo"));
    /** Statistics the app sends: taken, nothing kept. */
    private static final Set<String> STATISTICS = new HashSet<>(Arrays.asList("logvideowp", "logvp", "logplugin",
            "logfavorate", "logdownload", "logshare", "logcmt", "logpost", "loggif", "logbdsearch", "logbdresult", "logset",
            "logvideoplayfailed", "loglockscreen", "album_click", "album_collect", "album_share", "ad_stat",
            "stat_click_list_item"));
    /** The search keyword of an admin's audit, and the list of the rank's pictures that wait for it. */
    private static final String AUDIT_KEYWORD = "*#06#审核";
    private static final String AUDIT_LIST = "audit";
    /** The rank: the pictures' 热搜 tab. */
    private static final String RANK_LIST = "4";

    private final File dir;
    private final ItemStore store;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final List<JsonObject> posts = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private int nextCommentId = 70000;
    private final JsonObject followees;
    private final JsonObject profiles;
    private final JsonObject messages;
    private int nextMessageId = 80000;
    private final PhoneBinding phones = new PhoneBinding();
    private final CloudLists cloud;
    private int lastSuid = 20000;
    /** Reports of a picture or video, a post or a comment (illegal, illegal_post, illegal_cmt), kept while the server runs. */
    private final List<JsonObject> reports = new ArrayList<>();
    /** The personal recommendation switch (is_open) of each device (user). */
    private final Map<String, String> recommendSwitches = new ConcurrentHashMap<>();
    /** The suids an admin has forbidden: they can't log in or act as logged in. */
    private final Set<String> forbidden = ConcurrentHashMap.newKeySet();

    WallpaperService(File dir) throws java.io.IOException {
        this.dir = dir;
        try {
            this.store = new ItemStore(new File(dir, "items.xml"));
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        this.cloud = new CloudLists(store);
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
        JsonObject follows = followFile.isFile() ? ItemStore.readJson(followFile) : new JsonObject();
        followees = follows.has("followees") ? follows.getAsJsonObject("followees") : new JsonObject();
        profiles = follows.has("profiles") ? follows.getAsJsonObject("profiles") : new JsonObject();
        File messageFile = new File(dir, "messages.json");
        messages = messageFile.isFile() ? ItemStore.readJson(messageFile).getAsJsonObject("messages") : new JsonObject();
        File userFile = new File(dir, "users.json");
        if (userFile.isFile()) {
            for (Map.Entry<String, JsonElement> e : ItemStore.readJson(userFile).getAsJsonObject("users").entrySet()) {
                users.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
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
                return xml(store.page(ItemStore.inList(p.getOrDefault("listid", "")).and(resource(p.get("rt"))),
                        order(p.get("st"), p.get("label")), page, pageSize));
            case "search":
                if (AUDIT_KEYWORD.equals(p.get("keyword"))) {
                    return admin(p) == null ? json(-2, "NO administrator!", null)
                            : xml(store.page(ItemStore.inList(AUDIT_LIST).and(resource(p.get("res"))), page, pageSize));
                }
                return xml(store.page(ItemStore.matches(p.getOrDefault("keyword", ""), "name", "tag_words", "intro")
                        .and(resource(p.get("res"))), page, pageSize));
            case "cloudget":
            case "cloudadd":
            case "cloudremove":
            case "cloudclear":
                return cloud.handle(type, p, loggedIn(p));
            case "getcate":
            case "gethotkeyword":
            case "getconfig":
            case "gallerylist":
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
                synchronized (store) {
                    return detail(p.containsKey("videoid") ? p.get("videoid") : p.getOrDefault("picid", ""));
                }
            case "login":
                return login(p);
            case "followee_list":
                return followeePage(p.getOrDefault("suid", ""), page, pageSize);
            case "delete_follow":
                return unfollow(p.getOrDefault("suid", ""), p.getOrDefault("followee", ""));
            case "follower_list":
                return followerPage(p.getOrDefault("suid", ""), page, pageSize);
            case "add_follow":
                return follow(p.getOrDefault("suid", ""), p.getOrDefault("followee", ""));
            case "usermsg":
                return messagePage(p);
            case "usercomment":
                return userCommentPage(p);
            case "verify":
                return phones.verify(p.getOrDefault("para", ""));
            case "report_phone":
                return phones.bind(p.getOrDefault("para", ""), users);
            case "set_user_profile":
                return setProfile(p);
            case "userinfo":
                JsonObject user = users.get(p.containsKey("target_suid") ? p.get("target_suid") : p.getOrDefault("suid", ""));
                return user == null ? json(1, "用户不存在", null) : userAnswer(user);
            case "deletepost":
                return deleteOwn(posts, p);
            case "deletecomment":
                return deleteOwn(comments, p);
            case "illegal":
            case "illegal_post":
            case "illegal_cmt":
                return report(type, p);
            case "close_account":
                return closeAccount(p);
            case "up":
            case "diss":
                return praise(type.equals("up"), p);
            case "personal_recommend_switch":
                recommendSwitches.put(p.getOrDefault("user", ""), p.getOrDefault("is_open", "1"));
                return json(0, "", null);
            case "edit_name":
                return editName(p);
            case "add_album":
                return addAlbum(p);
            case "forbid":
            case "remove_forbid":
                return forbid(p, type.equals("forbid"));
            case "agree_in_rank":
            case "reject_in_rank":
                return rankAudit(p, type.equals("agree_in_rank"));
            case "rank_audit_finish":
                return rankAuditFinish(p);
            default:
                return STATISTICS.contains(type) ? json(0, "", null) : json(1, "不支持的请求: " + type, null);
        }
    }

    /**
     * st: "hot" puts the most downloaded (an album: the most viewed) first, "new" the newest (highest id) first; "no"
     * keeps the file's order, unless the list's label is 最热 or 最新 (the 套图 tabs), which orders as "hot" or "new".
     */
    private static Comparator<Element> order(String st, String label) {
        if ("hot".equals(st) || (!"new".equals(st) && "最热".equals(label))) {
            return Comparator.comparingInt((Element e) ->
                    ItemStore.number(e.getAttribute(e.hasAttribute("downnum") ? "downnum" : "view"), 0)).reversed();
        }
        if ("new".equals(st) || "最新".equals(label)) {
            return Comparator.comparingInt((Element e) -> ItemStore.number(e.getAttribute("id"), 0)).reversed();
        }
        return null;
    }

    /** rt/res (any case): "video" keeps videos, "pic" (search) pictures, "image" (the default) pictures and albums, "mixed" and "all" keep all. */
    private static Predicate<Element> resource(String rt) {
        rt = rt == null ? null : rt.toLowerCase(java.util.Locale.ROOT);
        if ("video".equals(rt)) {
            return ItemStore.tagIn(VIDEOS);
        }
        if ("mixed".equals(rt) || "all".equals(rt)) {
            return e -> true;
        }
        if ("pic".equals(rt)) {
            return e -> e.getTagName().equals("img");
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
     * The comments of a post (postid) or the replies to a comment (commentid), newest first, after the comment
     * last_cmt_id (-1: from the start), pc a page: {"hasmore":..., "cmt":[...]}; a post's comments carry their
     * replies (total_reply, and the newest two in reply). Pictures and videos (picid, videoid) have none here.
     */
    private ContentServer.Response commentPage(Map<String, String> p) {
        boolean replies = p.containsKey("commentid");
        String key = replies ? "to_comment_id" : "to_post_id";
        String id = p.getOrDefault(replies ? "commentid" : "postid", "");
        return commentsAfter(c -> c.has(key) && c.get(key).getAsString().equals(id), p, "cmt",
                replies ? JsonObject::deepCopy : this::withReplies);
    }

    /** A user's own comments (commentor_suid), newest first, each naming the post or comment it answers. */
    private ContentServer.Response userCommentPage(Map<String, String> p) {
        String suid = p.getOrDefault("commentor_suid", "");
        return commentsAfter(c -> c.getAsJsonObject("user").get("suid").getAsString().equals(suid), p, "comment",
                this::withTarget);
    }

    /** One page of matching comments, newest first, after the comment last_cmt_id, pc a page. */
    private ContentServer.Response commentsAfter(Predicate<JsonObject> filter, Map<String, String> p, String name,
                                                 java.util.function.UnaryOperator<JsonObject> view) {
        int pageSize = Math.max(1, ItemStore.number(p.getOrDefault("pc", "20"), 20));
        String lastId = p.getOrDefault("last_cmt_id", "-1");
        List<JsonObject> hits = new ArrayList<>();
        JsonArray list = new JsonArray();
        int to;
        synchronized (comments) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                if (filter.test(comments.get(i))) {
                    hits.add(comments.get(i));
                }
            }
            int from = 0;
            for (int i = 0; i < hits.size(); i++) {
                if (hits.get(i).get("id").getAsString().equals(lastId)) {
                    from = i + 1;
                }
            }
            to = Math.min(hits.size(), from + pageSize);
            for (int i = from; i < to; i++) {
                list.add(view.apply(hits.get(i)));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("hasmore", to < hits.size());
        o.add(name, list);
        return ContentServer.Response.text(o.toString(), "application/json");
    }

    /** A post's comment with its replies: total_reply and the newest two (time, text, user). */
    private JsonObject withReplies(JsonObject comment) {
        JsonObject copy = comment.deepCopy();
        JsonArray previews = new JsonArray();
        int total = 0;
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            if (c.has("to_comment_id") && c.get("to_comment_id").getAsString().equals(comment.get("id").getAsString())) {
                if (total++ < 2) {
                    JsonObject preview = new JsonObject();
                    preview.add("time", c.get("time"));
                    preview.add("text", c.get("text"));
                    preview.add("user", c.get("user"));
                    previews.add(preview);
                }
            }
        }
        copy.addProperty("total_reply", total);
        copy.add("reply", previews);
        return copy;
    }

    /** A comment with what it answers: to_post (the post's id, text, user, media) or to_comment. */
    private JsonObject withTarget(JsonObject comment) {
        JsonObject copy = comment.deepCopy();
        boolean post = comment.has("to_post_id");
        JsonObject target = post ? findById(posts, comment.get("to_post_id").getAsString())
                : comment.has("to_comment_id") ? findById(comments, comment.get("to_comment_id").getAsString()) : null;
        if (target != null) {
            JsonObject to = new JsonObject();
            to.add(post ? "to_post_id" : "to_comment_id", target.get("id"));
            to.add("text", target.get("text"));
            to.add("user", target.get("user"));
            if (target.has("media") && target.getAsJsonArray("media").size() > 0) {
                to.add("media", target.getAsJsonArray("media").get(0));
            }
            copy.add(post ? "to_post" : "to_comment", to);
        }
        return copy;
    }

    /** The user that suid names when utoken is that user's, else null. */
    private JsonObject loggedIn(Map<String, String> p) {
        JsonObject user = users.get(p.getOrDefault("suid", ""));
        return user != null && user.get("utoken").getAsString().equals(p.getOrDefault("utoken", ""))
                && !forbidden.contains(p.get("suid")) ? user : null;
    }

    /**
     * A comment sent by a logged-in user (form field data: JSON with text and to_post_id, or to_comment_id for a
     * reply, which may name the reply it answers: reply_cmtid, reply_suid); answers its id.
     */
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
        boolean reply = !data.has("to_post_id") && data.has("to_comment_id");
        String key = reply ? "to_comment_id" : "to_post_id";
        JsonObject post = data.has(key) ? findById(reply ? comments : posts, data.get(key).getAsString()) : null;
        if (post == null) {
            return json(1, reply ? "评论不存在" : "帖子不存在", null);
        }
        JsonObject comment = new JsonObject();
        synchronized (comments) {
            comment.addProperty("id", ++nextCommentId);
            comment.addProperty(key, post.get("id").getAsInt());
            JsonObject replied = data.has("reply_cmtid") ? findById(comments, data.get("reply_cmtid").getAsString()) : null;
            if (replied != null) {
                JsonObject replyee = new JsonObject();
                replyee.add("suid", replied.getAsJsonObject("user").get("suid"));
                replyee.add("name", replied.getAsJsonObject("user").get("name"));
                replyee.add("cmtid", replied.get("id"));
                comment.add("replyee", replyee);
            }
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
            post.addProperty("commentnum", (post.has("commentnum") ? post.get("commentnum").getAsInt() : 0) + 1);
        }
        JsonObject ret = new JsonObject();
        ret.add("id", comment.get("id"));
        ret.add("time", comment.get("time"));
        ret.add("text", comment.get("text"));
        ret.add(key, comment.get(key));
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

    /**
     * One page of a user's fans (the users whose followees hold suid), each with is_followee: whether the user
     * follows that fan back: {"has_more":..., "num":..., "user":[...]}.
     */
    private ContentServer.Response followerPage(String suid, int page, int pageSize) {
        JsonArray all = new JsonArray();
        synchronized (followees) {
            for (Map.Entry<String, JsonElement> e : followees.entrySet()) {
                for (JsonElement r : e.getValue().getAsJsonArray()) {
                    if (r.getAsJsonObject().get("suid").getAsString().equals(suid)) {
                        JsonObject fan = profile(e.getKey());
                        fan.addProperty("suid", ItemStore.number(e.getKey(), 0));
                        fan.add("date", r.getAsJsonObject().get("date"));
                        fan.addProperty("is_followee", isFollowing(suid, e.getKey()));
                        all.add(fan);
                    }
                }
            }
        }
        JsonArray list = ItemStore.pageOf(all, page, pageSize);
        JsonObject o = new JsonObject();
        o.addProperty("has_more", ItemStore.hasMore(all, page, pageSize));
        o.addProperty("num", list.size());
        o.add("user", list);
        return ContentServer.Response.text(o.toString(), "application/json");
    }

    private boolean isFollowing(String suid, String followee) {
        synchronized (followees) {
            if (followees.has(suid)) {
                for (JsonElement r : followees.getAsJsonArray(suid)) {
                    if (r.getAsJsonObject().get("suid").getAsString().equals(followee)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A user's name and picture (uname, picurl) from follows.json's profiles or the user records; empty when unknown. */
    private JsonObject profile(String suid) {
        if (profiles.has(suid)) {
            return profiles.getAsJsonObject(suid).deepCopy();
        }
        JsonObject known = users.get(suid);
        JsonObject o = new JsonObject();
        if (known != null) {
            o.add("uname", known.get("name"));
            o.add("picurl", known.get("pic"));
        }
        return o;
    }

    /**
     * A user (suid) follows another (followee): the followee joins the user's followee_list and gets a follow
     * message; answers the followee's record.
     */
    private ContentServer.Response follow(String suid, String followee) {
        if (ItemStore.number(suid, 0) <= 0) {
            return json(1, "还没有登录哦", null);
        }
        JsonObject who = profile(followee);
        if (suid.equals(followee) || !who.has("uname")) {
            return json(1, "无法关注该用户", null);
        }
        who.addProperty("suid", ItemStore.number(followee, 0));
        who.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        synchronized (followees) {
            if (isFollowing(suid, followee)) {
                return json(1, "已经关注过了", null);
            }
            if (!followees.has(suid)) {
                followees.add(suid, new JsonArray());
            }
            followees.getAsJsonArray(suid).add(who);
        }
        JsonObject me = profile(suid);
        JsonObject from = new JsonObject();
        from.addProperty("suid", ItemStore.number(suid, 0));
        from.add("name", me.get("uname"));
        from.add("pic", me.get("picurl"));
        JsonObject message = new JsonObject();
        message.addProperty("cate", 0);
        message.add("date", who.get("date"));
        message.addProperty("act", "follow");
        message.addProperty("type", "");
        message.addProperty("new", true);
        message.add("from", from);
        synchronized (messages) {
            message.addProperty("id", ++nextMessageId);
            JsonArray mine = new JsonArray();
            mine.add(message);
            if (messages.has(followee)) {
                mine.addAll(messages.getAsJsonArray(followee));
            }
            messages.add(followee, mine);
        }
        return json(0, "", who);
    }

    /**
     * A user's (suid) messages of one kind (cate), newest first, pc a page; with last_id, those newer (direct
     * new) or older (direct old) than that message: {"err":0, "ret":{"list":{"hasmore":..., "msg":[...]}}}.
     */
    private ContentServer.Response messagePage(Map<String, String> p) {
        String cate = p.getOrDefault("cate", "0");
        int lastId = ItemStore.number(p.getOrDefault("last_id", "-1"), -1);
        boolean older = "old".equals(p.get("direct"));
        int pageSize = Math.max(1, ItemStore.number(p.getOrDefault("pc", "20"), 20));
        JsonArray list = new JsonArray();
        boolean more = false;
        synchronized (messages) {
            JsonArray mine = messages.has(p.getOrDefault("suid", "")) ? messages.getAsJsonArray(p.get("suid")) : new JsonArray();
            for (JsonElement e : mine) {
                JsonObject m = e.getAsJsonObject();
                int id = m.get("id").getAsInt();
                if (!m.get("cate").getAsString().equals(cate) || (lastId > 0 && (older ? id >= lastId : id <= lastId))) {
                    continue;
                }
                if (list.size() == pageSize) {
                    more = true;
                    break;
                }
                list.add(m.deepCopy());
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("hasmore", more);
        page.add("msg", list);
        JsonObject ret = new JsonObject();
        ret.add("list", page);
        return json(0, "", ret);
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

    /** The logged-in user when the server's records mark that user an admin (admin 1), else null. */
    private JsonObject admin(Map<String, String> p) {
        JsonObject user = loggedIn(p);
        return user != null && user.has("admin") && user.get("admin").getAsInt() == 1 ? user : null;
    }

    private static String owner(JsonObject record) {
        return record.getAsJsonObject("user").get("suid").getAsString();
    }

    /** The JSON object in the form field content, empty when it is missing or no object. */
    private static JsonObject content(Map<String, String> p) {
        JsonElement e = parse(p.get("content"));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonElement parse(String text) {
        try {
            return text == null ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return com.google.gson.JsonNull.INSTANCE;
        }
    }

    /**
     * A logged-in user deletes a post or comment (id) of the user's own; it leaves every list. The app reads
     * success as {"err":"success"}.
     */
    private ContentServer.Response deleteOwn(List<JsonObject> records, Map<String, String> p) {
        JsonObject user = loggedIn(p);
        JsonObject record = findById(records, p.getOrDefault("id", ""));
        if (user == null || record == null || !owner(record).equals(user.get("suid").getAsString())) {
            return json(1, "删除失败", null);
        }
        if (records == posts) {
            posts.remove(record);
        } else {
            removeComment(record);
        }
        JsonObject o = new JsonObject();
        o.addProperty("err", "success");
        o.addProperty("prompt", "");
        return ContentServer.Response.text(o.toString(), "application/json");
    }

    /** A comment leaves the comments, and the post or comment it answers counts one fewer. */
    private void removeComment(JsonObject comment) {
        synchronized (comments) {
            comments.remove(comment);
            boolean post = comment.has("to_post_id");
            JsonObject target = post ? findById(posts, comment.get("to_post_id").getAsString())
                    : comment.has("to_comment_id") ? findById(comments, comment.get("to_comment_id").getAsString()) : null;
            if (target != null && target.has("commentnum")) {
                target.addProperty("commentnum", Math.max(0, target.get("commentnum").getAsInt() - 1));
            }
        }
    }

    /** A user's posts and comments leave the server (a closed account, a forbidden user's cleared resources). */
    private void removeContent(String suid) {
        posts.removeIf(post -> owner(post).equals(suid));
        synchronized (comments) {
            for (JsonObject c : new ArrayList<>(comments)) {
                if (owner(c).equals(suid)) {
                    removeComment(c);
                }
            }
        }
    }

    /** A report of a picture or video (illegal), a post (illegal_post) or a comment (illegal_cmt): pid, reason. */
    private ContentServer.Response report(String type, Map<String, String> p) {
        String id = p.getOrDefault("pid", "");
        boolean known = type.equals("illegal") ? store.find("id", id) != null
                : findById(type.equals("illegal_post") ? posts : comments, id) != null;
        if (!known) {
            return json(1, "举报的内容不存在", null);
        }
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("pid", id);
        r.addProperty("reason", p.getOrDefault("reason", ""));
        r.addProperty("suid", p.getOrDefault("suid", ""));
        r.addProperty("user", p.getOrDefault("user", ""));
        synchronized (reports) {
            reports.add(r);
        }
        return json(0, "", null);
    }

    /** A logged-in user closes the account: the user record, posts, comments and follows go; a new login makes a new user. */
    private ContentServer.Response closeAccount(Map<String, String> p) {
        JsonObject user = loggedIn(p);
        if (user == null) {
            return json(1, "还没有登录哦", null);
        }
        String suid = user.get("suid").getAsString();
        users.remove(suid);
        removeContent(suid);
        synchronized (followees) {
            followees.remove(suid);
        }
        return json(0, "", null);
    }

    /**
     * A praise (up) or diss of a picture (picid), video (vid), album (albumid), post (postid), comment (cmtid) or video
     * template (vpid): one more in its count, which its detail and lists show.
     */
    private ContentServer.Response praise(boolean up, Map<String, String> p) throws java.io.IOException {
        if (p.containsKey("vpid")) {
            return TemplateService.count(dir.getParentFile(), p.get("vpid"), up ? "praisenum" : "dissnum")
                    ? json(0, "", null) : json(1, "资源不存在", null);
        }
        if (p.containsKey("postid") || p.containsKey("cmtid")) {
            JsonObject r = p.containsKey("postid") ? findById(posts, p.get("postid")) : findById(comments, p.get("cmtid"));
            if (r == null) {
                return json(1, "资源不存在", null);
            }
            String key = up ? "praisenum" : "dissnum";
            synchronized (comments) {
                r.addProperty(key, (r.has(key) ? r.get(key).getAsInt() : 0) + 1);
            }
            return json(0, "", null);
        }
        String id = p.containsKey("picid") ? p.get("picid") : p.containsKey("vid") ? p.get("vid") : p.get("albumid");
        Element e = id == null ? null : store.find("id", id);
        if (e == null) {
            return json(1, "资源不存在", null);
        }
        boolean picture = e.getTagName().equals("img");
        store.addOne(e, up ? (picture ? "upnum" : "praise") : (picture ? "dissnum" : "diss"));
        return json(0, "", null);
    }

    /**
     * An admin's edit of a picture (picid) or video (videoid), form field content {"name", "category"}: the name it
     * goes by, and the category list it joins.
     */
    private ContentServer.Response editName(Map<String, String> p) {
        if (admin(p) == null) {
            return json(1, "没有权限执行该操作", null);
        }
        Element e = store.find("id", p.containsKey("videoid") ? p.get("videoid") : p.getOrDefault("picid", ""));
        if (e == null) {
            return json(1, "资源不存在", null);
        }
        JsonObject content = content(p);
        if (content.has("name")) {
            store.set(e, "name", content.get("name").getAsString());
        }
        if (content.has("category")) {
            store.set(e, "category", content.get("category").getAsString());
            store.list(e, content.get("category").getAsString(), true);
        }
        return json(0, "添加成功", null);
    }

    /**
     * An admin makes an album of a post (form field content {"name", "intro", "category", "postid"}): a new album in
     * the albums' list (5) whose pictures are the post's.
     */
    private ContentServer.Response addAlbum(Map<String, String> p) {
        if (admin(p) == null) {
            return json(1, "没有权限执行该操作", null);
        }
        JsonObject content = content(p);
        JsonObject post = content.has("postid") ? findById(posts, content.get("postid").getAsString()) : null;
        if (post == null) {
            return json(1, "帖子不存在", null);
        }
        List<Element> pictures = new ArrayList<>();
        Map<String, String> a = new java.util.LinkedHashMap<>();
        synchronized (store) {
            for (JsonElement m : post.getAsJsonArray("media")) {
                Element picture = m.getAsJsonObject().has("id") ? store.find("id", m.getAsJsonObject().get("id").getAsString()) : null;
                if (picture != null && picture.getTagName().equals("img")) {
                    pictures.add(picture);
                    a.put("thumb" + pictures.size(), picture.getAttribute("thumblink"));
                }
            }
        }
        if (pictures.isEmpty()) {
            return json(1, "帖子没有可加入套图的图片", null);
        }
        a.put("lists", "5");
        a.put("name", content.has("name") ? content.get("name").getAsString() : post.get("text").getAsString());
        a.put("category", content.has("category") ? content.get("category").getAsString() : "");
        a.put("count", String.valueOf(pictures.size()));
        a.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        a.put("uname", post.getAsJsonObject("user").get("name").getAsString());
        a.put("suid", owner(post));
        Element album = store.add("album", a, content.has("intro") ? content.get("intro").getAsString() : "");
        for (Element picture : pictures) {
            store.list(picture, String.valueOf(800000000 + ItemStore.number(album.getAttribute("id"), 0)), true);
        }
        return json(0, "添加成功", null);
    }

    /** An admin forbids a user (target_suid; clear_all_res 1 also removes the user's posts and comments) or frees one. */
    private ContentServer.Response forbid(Map<String, String> p, boolean forbid) {
        if (admin(p) == null) {
            return json(1, "没有权限执行该操作", null);
        }
        String target = p.getOrDefault("target_suid", "");
        if (ItemStore.number(target, 0) <= 0) {
            return json(1, "用户不存在", null);
        }
        if (!forbid) {
            return forbidden.remove(target) ? json(0, "已解除封禁", null) : json(1, "该用户没有被封禁", null);
        }
        forbidden.add(target);
        if ("1".equals(p.get("clear_all_res"))) {
            removeContent(target);
        }
        return json(0, "封禁成功", null);
    }

    /** An admin's audit of a picture (pid) that waits in the rank: accepted, it stays in the rank; rejected, it leaves it. */
    private ContentServer.Response rankAudit(Map<String, String> p, boolean agree) {
        if (admin(p) == null) {
            return json(1, "没有权限执行该操作", null);
        }
        Element e = store.find("id", p.getOrDefault("pid", ""));
        if (e == null || !ItemStore.inList(AUDIT_LIST).test(e)) {
            return json(1, "该资源不在审核中", null);
        }
        store.list(e, AUDIT_LIST, false);
        store.list(e, RANK_LIST, agree);
        return json(0, agree ? "已接受" : "已拒绝", null);
    }

    /** An admin finishes the audit of the pictures listed (form field content: a JSON array of ids): they stop waiting. */
    private ContentServer.Response rankAuditFinish(Map<String, String> p) {
        if (admin(p) == null) {
            return json(1, "没有权限执行该操作", null);
        }
        JsonElement ids = parse(p.get("content"));
        if (!ids.isJsonArray()) {
            return json(1, "未找到资源", null);
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            Element e = store.find("id", id.getAsString());
            if (e != null) {
                store.list(e, AUDIT_LIST, false);
            }
        }
        return json(0, "审核完成", null);
    }

    /**
     * Login with the platform's user id (utoken): the first login of a token makes its user with a new suid, a
     * later one finds it again (a user of users.json among them); a forbidden user's is refused.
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
            if (suid != null && forbidden.contains(suid)) {
                return json(1, "该账号已被封禁", null);
            }
            if (suid == null) {
                suid = String.valueOf(++lastSuid);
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
        return userAnswer(user);
    }

    /** A user record as the answer, written out under its lock (a login or profile edit may change it meanwhile). */
    private static ContentServer.Response userAnswer(JsonObject user) {
        synchronized (user) {
            return json(0, "", user);
        }
    }

    private static ContentServer.Response xml(String body) {
        return ContentServer.Response.text(body, "text/xml");
    }

    static ContentServer.Response json(int err, String prompt, JsonObject ret) {
        JsonObject o = new JsonObject();
        o.addProperty("err", err);
        o.addProperty("prompt", prompt);
        if (ret != null) {
            o.add("ret", ret);
        }
        return ContentServer.Response.text(o.toString(), "application/json");
    }
}
