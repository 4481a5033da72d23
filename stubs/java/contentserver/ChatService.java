package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the chat app's API servers (stand-in, not the real service): the config (getconfig.php on
 * the hosts ImApi, MatchApi, MeinfoApi and LoginApi name) points every API name at /api/&lt;section&gt;/&lt;name&gt;.php
 * here, and those APIs do their work on the data of stubs/data/chat (users, rooms, gifts, faces, banner, settings),
 * with what the app sends kept while it runs: accounts made by the register call, friend requests and
 * friends, remark names, the blacklist, reports, rooms and their audience, balances and gift records.
 *
 * <p>The app sends the query of every API encrypted (AESEncoder: AES of the MD5 of the package name, URL-safe
 * base64) under the name "ztag", or, from LoginApi, under an empty name; the form carries the user's sig as
 * "sig", or, from LoginApi, under an empty name.
 */
final class ChatService {

    private static final String SECRET = "com.belrolia.mengliao";
    private static final String[] HOSTS = {"api.chatapp.example", "api.example", "api.chat-app.example"};

    private final File dataDir;
    private final JsonObject settings;
    private final JsonArray gifts;
    private final JsonArray faces;
    private final Map<Long, JsonObject> users = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Long> sigs = new ConcurrentHashMap<>();
    private final Map<String, Long> openkeys = new ConcurrentHashMap<>();
    /* "from>to" of requests not yet answered, and "a>b" (a < b) of friends */
    private final Set<String> requests = ConcurrentHashMap.newKeySet();
    private final Set<String> friends = ConcurrentHashMap.newKeySet();
    private final Map<Long, Map<Long, String>> remarks = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> blacklists = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> rooms = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JsonObject> giftRecords = new ArrayList<>();
    final List<String> reports = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /* the room each user was last let into (live_login, create), for the socket's live_login */
    private final Map<Long, String> entered = new ConcurrentHashMap<>();
    private long nextUid;
    private long nextId = 1000;

    ChatService(File dataDir) throws IOException {
        this.dataDir = dataDir;
        settings = read("settings.json").getAsJsonObject();
        gifts = read("gifts.json").getAsJsonArray();
        faces = read("faces.json").getAsJsonArray();
        nextUid = settings.get("first_uid").getAsLong();
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            users.put(user.get("uid").getAsLong(), user);
        }
        for (JsonElement e : read("rooms.json").getAsJsonArray()) {
            JsonObject room = e.getAsJsonObject();
            rooms.put(room.get("rid").getAsString(), room);
        }
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    boolean serves(String host, String path) {
        for (String h : HOSTS) {
            if (h.equals(host)) {
                return path != null && path.startsWith("/api/");
            }
        }
        return false;
    }

    synchronized ContentServer.Response handle(URI uri, String contentType, byte[] body, Map<String, String> form) throws IOException {
        String path = uri.getPath();
        if (path.startsWith("/api/file/")) {
            byte[] file = files.get(path);
            return file != null ? new ContentServer.Response(200, file, "image/jpeg")
                    : new ContentServer.Response(200, Picture.solid(path), "image/png");
        }
        if (path.equals("/api/getconfig.php")) {
            return json(config());
        }
        Map<String, String> p = clearQuery(uri.getRawQuery());
        p.putAll(form);
        if (contentType.startsWith("multipart/form-data")) {
            multipart(contentType, body, p);
        }
        String[] parts = path.substring("/api/".length()).replace(".php", "").split("/");
        if (parts.length != 2) {
            return error("no such api");
        }
        String name = parts[1];
        if (name.equals("register")) {
            return json(register(p));
        }
        if (name.equals("giftlist")) {
            return result(gifts);
        }
        if (name.equals("banner")) {
            return json(read("banner.json").getAsJsonObject());
        }
        if (name.equals("face_config")) {
            return result(faces);
        }
        if (name.equals("beauty_config")) {
            return result(new JsonArray());
        }
        if (name.equals("get_room_list")) {
            JsonArray list = new JsonArray();
            for (JsonObject room : rooms.values()) {
                list.add(roomJson(room, null));
            }
            return result(list);
        }
        // every other API is the logged-in user's: the sig names him
        String sig = p.containsKey("sig") ? p.get("sig") : p.get("");
        Long me = sig == null ? null : sigs.get(sig);
        if (me == null) {
            return error("请先登录");
        }
        switch (name) {
            case "modifynickname": return modify(me, p);
            case "searchuser": return search(me, p.get("uid"));
            case "addrequest": return addRequest(me, number(p.get("touid")));
            case "follownew": return follow(me, number(p.get("touid")));
            case "requestlist": return requestList(me);
            case "setremarkname": return remark(me, number(p.get("uid")), p.get("remark"));
            case "blacklist": return blacklist(me, number(p.get("pagesize")), number(p.get("page")));
            case "blacklistadd": return blacklistAdd(me, number(p.get("touid")));
            case "blacklistdel": return blacklistDel(me, number(p.get("touid")));
            case "report": return report(me, p.get("target"), p.get("reason"));
            case "property": {
                JsonObject out = new JsonObject();
                out.add("connector", connector("host", true));
                return result(out);
            }
            case "getbalance": {
                JsonObject out = new JsonObject();
                out.addProperty("balance", users.get(me).get("balance").getAsLong());
                return result(out);
            }
            case "buygift": return buyGift(me, p.get("gid"), number(p.get("touid")), p.get("room_id"));
            case "recentgift": return giftRecords(me, "touid", "uid");
            case "trade_get_user_present": return giftRecords(me, "uid", "touid");
            case "create": return create(me, p);
            case "live_login": return liveLogin(me, p.get("rid"));
            case "get_room_status": return roomStatus(me);
            case "destroy_room": return destroyRoom(me);
            case "get_audience": return audience(p.get("rid"));
            case "friends_room": return friendsRooms(me);
            default: return error("no such api");
        }
    }

    /* the config: each API name of each section at this server's path for it */
    private JsonObject config() {
        String base = "http://" + settings.get("api_host").getAsString() + "/api/";
        String[][] sections = {
                {"user", "register", "register_phone", "smscode", "login", "info", "modifynickname", "blacklist",
                        "blacklistadd", "blacklistdel", "follownew", "requestlist", "addrequest", "searchuser",
                        "setremarkname", "remarknames"},
                {"common", "face_config", "beauty_config", "property", "banner"},
                {"feedback", "report"},
                {"pay", "buygift", "giftlist", "getbalance", "recentgift", "trade_get_user_present"},
                {"live", "create", "live_login", "get_room_list", "get_room_status", "destroy_room", "get_audience",
                        "friends_room"}};
        JsonObject content = new JsonObject();
        for (String[] section : sections) {
            JsonObject urls = new JsonObject();
            for (int i = 1; i < section.length; i++) {
                urls.addProperty(section[i], base + section[0] + "/" + section[i] + ".php?m=api");
            }
            content.add(section[0], urls);
        }
        JsonObject out = new JsonObject();
        out.addProperty("tag", "chat");
        out.add("content", content);
        return out;
    }

    /* the socket's address: the match connector's host/port, or a live room's ip/port */
    private JsonObject connector(String hostKey, boolean portAsText) {
        JsonObject socket = settings.getAsJsonObject("socket");
        JsonObject out = new JsonObject();
        out.addProperty(hostKey, socket.get("host").getAsString());
        if (portAsText) {
            out.addProperty("port", socket.get("port").getAsString());
        } else {
            out.addProperty("port", socket.get("port").getAsInt());
        }
        return out;
    }

    /* an account for the openkey sent (the wallpaper user's), made on its first login */
    private JsonObject register(Map<String, String> p) {
        String openkey = p.get("");
        if (openkey == null || openkey.isEmpty()) {
            return errorJson("缺少登录信息");
        }
        Long uid = openkeys.get(openkey);
        if (uid == null) {
            uid = nextUid++;
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("nickname", p.getOrDefault("nickname", "" + uid));
            user.addProperty("gender", "0");
            user.addProperty("face", settings.get("default_face").getAsString());
            user.addProperty("balance", settings.get("balance").getAsLong());
            user.addProperty("openkey", openkey);
            users.put(uid, user);
            openkeys.put(openkey, uid);
            for (JsonObject other : users.values()) {
                if (other.has("greets") && other.get("greets").getAsBoolean()) {
                    requests.add(other.get("uid").getAsLong() + ">" + uid);
                    ChatSocketServer.pushFriend(uid, 1, other.get("uid").getAsLong());
                }
            }
        }
        JsonObject user = users.get(uid);
        String sig = UUID.randomUUID().toString().replace("-", "");
        sigs.put(sig, uid);
        JsonObject out = publicUser(user);
        out.addProperty("sig", sig);
        out.addProperty("tim_sig", "tim" + sig);
        JsonObject wrap = new JsonObject();
        wrap.add("result", out);
        return wrap;
    }

    private ContentServer.Response modify(long me, Map<String, String> p) {
        JsonObject user = users.get(me);
        String nickname = p.get("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                return error("昵称不能为空");
            }
            user.addProperty("nickname", nickname.trim());
        }
        if (p.get("gender") != null) {
            user.addProperty("gender", p.get("gender"));
        }
        if (p.containsKey("img_path")) {
            user.addProperty("face", p.get("img_path"));
        }
        return result(publicUser(user));
    }

    private ContentServer.Response search(long me, String uid) {
        JsonObject user = uid == null ? null : users.get(number(uid));
        if (user == null) {
            return error("用户不存在");
        }
        long other = user.get("uid").getAsLong();
        JsonObject out = publicUser(user);
        out.addProperty("friend_status", other == me ? "" : status(me, other));
        String remark = remarks.getOrDefault(me, Map.of()).get(other);
        if (remark != null) {
            out.addProperty("remark", remark);
        }
        return result(out);
    }

    /* the relation as the app names it, seen from me */
    private String status(long me, long other) {
        if (friends.contains(pair(me, other))) {
            return "已添加";
        }
        if (requests.contains(other + ">" + me)) {
            return "接受";
        }
        if (requests.contains(me + ">" + other)) {
            return "等待验证";
        }
        return "未加好友";
    }

    private ContentServer.Response addRequest(long me, long to) {
        if (!users.containsKey(to) || to == me) {
            return error("用户不存在");
        }
        if (friends.contains(pair(me, to))) {
            return error("已经是好友了");
        }
        if (blacklists.getOrDefault(to, Set.of()).contains(me)) {
            return error("对方拒绝了你的申请");
        }
        requests.add(me + ">" + to);
        ChatSocketServer.pushFriend(to, 1, me);
        return result("ok");
    }

    /* an answer to a request: refused where the other never asked */
    private ContentServer.Response follow(long me, long from) {
        if (!requests.remove(from + ">" + me)) {
            return error("没有这条好友申请");
        }
        requests.remove(me + ">" + from);
        friends.add(pair(me, from));
        ChatSocketServer.pushFriend(from, 2, me);
        return result("ok");
    }

    private ContentServer.Response requestList(long me) {
        JsonArray list = new JsonArray();
        for (JsonObject user : users.values()) {
            long other = user.get("uid").getAsLong();
            String status = status(me, other);
            if (other != me && !status.equals("未加好友")) {
                JsonObject u = publicUser(user);
                u.addProperty("status", status);
                list.add(u);
            }
        }
        JsonObject out = new JsonObject();
        out.add("users", list);
        return result(out);
    }

    private ContentServer.Response remark(long me, long uid, String remark) {
        if (!users.containsKey(uid) || remark == null || remark.trim().isEmpty()) {
            return error("备注失败");
        }
        remarks.computeIfAbsent(me, k -> new ConcurrentHashMap<>()).put(uid, remark.trim());
        return result("ok");
    }

    private ContentServer.Response blacklist(long me, long pageSize, long page) {
        List<Long> blocked = new ArrayList<>(blacklists.getOrDefault(me, Set.of()));
        long size = Math.max(1, pageSize);
        JsonArray list = new JsonArray();
        for (long i = (Math.max(1, page) - 1) * size; i < blocked.size() && list.size() < size; i++) {
            list.add(publicUser(users.get(blocked.get((int) i))));
        }
        JsonObject out = new JsonObject();
        out.addProperty("page_count", (blocked.size() + size - 1) / size);
        out.add("users", list);
        return result(out);
    }

    private ContentServer.Response blacklistAdd(long me, long uid) {
        if (!users.containsKey(uid) || uid == me) {
            return error("用户不存在");
        }
        blacklists.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(uid);
        friends.remove(pair(me, uid));
        requests.remove(uid + ">" + me);
        return result("OK");
    }

    private ContentServer.Response blacklistDel(long me, long uid) {
        if (!blacklists.getOrDefault(me, new LinkedHashSet<>()).remove(uid)) {
            return error("不在黑名单中");
        }
        return result("OK");
    }

    private ContentServer.Response report(long me, String target, String reason) {
        if (target == null || target.isEmpty() || reason == null || reason.isEmpty()) {
            return error("举报失败");
        }
        reports.add(me + " " + target + " " + reason);
        return result("ok");
    }

    private ContentServer.Response buyGift(long me, String gid, long to, String roomId) {
        JsonObject gift = null;
        for (JsonElement g : gifts) {
            if (g.getAsJsonObject().get("gid").getAsString().equals(gid)) {
                gift = g.getAsJsonObject();
            }
        }
        if (gift == null || !users.containsKey(to) || to == me) {
            return error("送礼失败");
        }
        JsonObject user = users.get(me);
        long price = gift.get("price").getAsLong();
        long balance = user.get("balance").getAsLong();
        if (balance < price) {
            return error("余额不足");
        }
        user.addProperty("balance", balance - price);
        JsonObject receiver = users.get(to);
        receiver.addProperty("balance", receiver.get("balance").getAsLong() + price);
        JsonObject record = new JsonObject();
        record.addProperty("id", "" + nextId++);
        record.addProperty("uid", "" + me);
        record.addProperty("touid", "" + to);
        record.addProperty("gid", gid);
        record.addProperty("giftcount", "1");
        record.addProperty("money", "" + price);
        record.addProperty("giftname", gift.get("name").getAsString());
        record.addProperty("iconpath", gift.get("image").getAsString());
        record.addProperty("room_id", roomId == null ? "" : roomId);
        record.addProperty("recvtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        giftRecords.add(record);
        JsonObject out = new JsonObject();
        out.addProperty("balance", balance - price);
        return result(out);
    }

    /* received (the other is the sender) or sent (the other is the receiver), newest first */
    private ContentServer.Response giftRecords(long me, String mine, String others) {
        JsonArray list = new JsonArray();
        for (int i = giftRecords.size() - 1; i >= 0; i--) {
            JsonObject record = giftRecords.get(i);
            if (record.get(mine).getAsString().equals("" + me)) {
                JsonObject out = record.deepCopy();
                JsonObject other = users.get(number(record.get(others).getAsString()));
                out.addProperty("nickname", other.get("nickname").getAsString());
                out.addProperty("gender", other.get("gender").getAsString());
                out.addProperty("face", other.get("face").getAsString());
                list.add(out);
            }
        }
        return result(list);
    }

    private ContentServer.Response create(long me, Map<String, String> p) {
        String title = p.get("title");
        if (title == null || title.trim().isEmpty()) {
            return error("请输入话题名称");
        }
        if (ownRoom(me) != null) {
            return error("你的房间还没有结束");
        }
        JsonObject room = new JsonObject();
        room.addProperty("rid", "" + me);
        room.addProperty("topic_id", "" + nextId++);
        room.addProperty("title", title.trim());
        room.addProperty("cover", p.getOrDefault("cover", settings.get("default_cover").getAsString()));
        room.addProperty("owner", me);
        room.add("audience", new JsonArray());
        rooms.put(room.get("rid").getAsString(), room);
        entered.put(me, room.get("rid").getAsString());
        JsonObject out = login(me);
        out.addProperty("rid", room.get("rid").getAsString());
        out.addProperty("topic_id", room.get("topic_id").getAsString());
        out.add("topic", topic(room));
        return result(out);
    }

    private ContentServer.Response liveLogin(long me, String rid) {
        JsonObject room = rid == null ? null : rooms.get(rid);
        if (room == null) {
            return error("房间已关闭");
        }
        JsonArray audience = room.getAsJsonArray("audience");
        JsonElement uid = new com.google.gson.JsonPrimitive(me);
        if (room.get("owner").getAsLong() != me && !audience.contains(uid)) {
            audience.add(uid);
        }
        entered.put(me, rid);
        return result(login(me));
    }

    /* what a live room's socket login needs: the user's sig and the socket's address */
    private JsonObject login(long me) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, Long> e : sigs.entrySet()) {
            if (e.getValue() == me) {
                out.addProperty("sig", e.getKey());
            }
        }
        out.add("server", connector("ip", false));
        return out;
    }

    /* for the socket (ChatSocketServer): the user a sig names, a user, the room he was let into, leaving it */
    synchronized Long uidOfSig(String sig) {
        return sigs.get(sig);
    }

    synchronized JsonObject user(long uid) {
        JsonObject user = users.get(uid);
        return user == null ? null : user.deepCopy();
    }

    synchronized JsonObject enteredRoom(long uid) {
        String rid = entered.get(uid);
        return rid == null ? null : rooms.get(rid);
    }

    synchronized void leaveRoom(String rid, long uid) {
        JsonObject room = rooms.get(rid);
        if (room != null) {
            room.getAsJsonArray("audience").remove(new com.google.gson.JsonPrimitive(uid));
        }
    }

    /* the owner left his room (the socket's quit_room): it ends as destroy_room ends it */
    synchronized void ownerLeft(long owner) {
        destroyRoom(owner);
    }

    /* the users on the room's video seats (0: a free seat), as the socket last set them */
    synchronized void seated(String rid, String[] seats) {
        JsonObject room = rooms.get(rid);
        if (room != null) {
            JsonArray video = new JsonArray();
            for (String uid : seats) {
                video.add(Long.parseLong(uid));
            }
            room.add("video", video);
        }
    }

    private ContentServer.Response roomStatus(long me) {
        JsonObject room = ownRoom(me);
        JsonObject out = new JsonObject();
        out.addProperty("rid", room == null ? "" : room.get("rid").getAsString());
        out.add("topic", room == null ? topic(new JsonObject()) : topic(room));
        return result(out);
    }

    private ContentServer.Response destroyRoom(long me) {
        JsonObject room = ownRoom(me);
        if (room == null) {
            return error("没有进行中的房间");
        }
        rooms.remove(room.get("rid").getAsString());
        ChatSocketServer.closeRoom(room.get("rid").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("value", "success");
        return result(out);
    }

    private ContentServer.Response audience(String rid) {
        JsonObject room = rid == null ? null : rooms.get(rid);
        if (room == null) {
            return error("房间已关闭");
        }
        JsonArray list = new JsonArray();
        list.add(roomUser(room.get("owner").getAsLong(), 2));
        JsonArray video = room.has("video") ? room.getAsJsonArray("video") : new JsonArray();
        for (JsonElement uid : room.getAsJsonArray("audience")) {
            // identity 1: on a video seat
            list.add(roomUser(uid.getAsLong(), video.contains(uid) ? 1 : 0));
        }
        return result(list);
    }

    /* the rooms my friends own */
    private ContentServer.Response friendsRooms(long me) {
        JsonArray list = new JsonArray();
        for (JsonObject room : rooms.values()) {
            long owner = room.get("owner").getAsLong();
            if (friends.contains(pair(me, owner))) {
                list.add(roomJson(room, roomUser(owner, 2)));
            }
        }
        return result(list);
    }

    private JsonObject ownRoom(long me) {
        for (JsonObject room : rooms.values()) {
            if (room.get("owner").getAsLong() == me) {
                return room;
            }
        }
        return null;
    }

    private JsonObject roomJson(JsonObject room, JsonObject user) {
        JsonObject out = new JsonObject();
        out.addProperty("rid", room.get("rid").getAsString());
        out.addProperty("count", "" + (room.getAsJsonArray("audience").size() + 1));
        out.add("topic", topic(room));
        out.add("room_owner", roomUser(room.get("owner").getAsLong(), 2));
        if (user != null) {
            out.add("user", user);
        }
        return out;
    }

    private static JsonObject topic(JsonObject room) {
        JsonObject out = new JsonObject();
        out.addProperty("topic_id", room.has("topic_id") ? room.get("topic_id").getAsString() : "");
        out.addProperty("title", room.has("title") ? room.get("title").getAsString() : "");
        out.addProperty("cover", room.has("cover") ? room.get("cover").getAsString() : "");
        return out;
    }

    private JsonObject roomUser(long uid, int identity) {
        JsonObject user = users.get(uid);
        JsonObject out = new JsonObject();
        out.addProperty("uid", uid);
        out.addProperty("nickname", user.get("nickname").getAsString());
        out.addProperty("avatar", user.get("face").getAsString());
        out.addProperty("gender", user.get("gender").getAsString());
        out.addProperty("identity", identity);
        return out;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"uid", "nickname", "face", "gender"}) {
            out.add(key, user.get(key));
        }
        return out;
    }

    private static String pair(long a, long b) {
        return Math.min(a, b) + ">" + Math.max(a, b);
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /* the clear query: the encrypted one (ztag, or an empty name) decrypted and read as parameters, each value URL-decoded */
    private static Map<String, String> clearQuery(String rawQuery) {
        Map<String, String> clear = new LinkedHashMap<>();
        if (rawQuery == null) {
            return clear;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (eq >= 0 && (key.equals("ztag") || key.isEmpty())) {
                try {
                    byte[] raw = MessageDigest.getInstance("MD5").digest(SECRET.getBytes(StandardCharsets.UTF_8));
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
                    byte[] plain = cipher.doFinal(Base64.getUrlDecoder().decode(pair.substring(eq + 1)));
                    for (String part : new String(plain, StandardCharsets.UTF_8).split("&")) {
                        int e = part.indexOf('=');
                        if (e > 0) {
                            clear.put(part.substring(0, e), URLDecoder.decode(part.substring(e + 1), StandardCharsets.UTF_8));
                        }
                    }
                } catch (Exception e) {
                    // not a query this app encrypted
                }
            }
        }
        return clear;
    }

    /* the text fields of a multipart form; a file field is kept and named by the address it is served at */
    private void multipart(String contentType, byte[] body, Map<String, String> p) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            if (part.substring(0, headEnd).contains("filename=")) {
                String path = "/api/file/" + (nextId++) + ".jpg";
                files.put(path, value.getBytes(StandardCharsets.ISO_8859_1));
                p.put(name, "http://" + settings.get("api_host").getAsString() + path);
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static ContentServer.Response result(Object value) {
        JsonObject out = new JsonObject();
        if (value instanceof JsonElement) {
            out.add("result", (JsonElement) value);
        } else {
            out.addProperty("result", value.toString());
        }
        return json(out);
    }

    private static JsonObject errorJson(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", 1);
        out.addProperty("errmsg", message);
        return out;
    }

    private static ContentServer.Response error(String message) {
        return json(errorJson(message));
    }

    private static ContentServer.Response json(JsonObject out) {
        return ContentServer.Response.text(out.toString(), "application/json");
    }
}
