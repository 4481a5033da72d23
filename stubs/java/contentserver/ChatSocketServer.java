package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the chat app's socket server (stand-in, not the real service), which MatchService and
 * ChatLiveService (com.belrolia.mengliao.mina) connect to. One TCP line a message: the app sends
 * "cmd=...&key=value" lines encrypted as its AESEncoder does (AES of the package name's MD5, URL-safe base64;
 * the heartbeat comes plain), and gets one JSON object a line whose "type" its handlers look for.
 *
 * <p>Match connection (first line cmd=login): login (answers agora_appid), apply_match / stop_match (paired
 * with another user who is matching, else with a user that socket.json names: match_succ), calls
 * (apply_call answers the call_id; a user of the data answers after answer_after seconds with call_build,
 * a connected user gets recv_call and answers with accept_call / reject_call; cancel_call, quit_talk and
 * peer_exit), friend requests and answers pushed (add_friend, kept for a user until he logs in). Live connection
 * (first line cmd=live_login with the user's sig; the room is the one the HTTP live_login or create let him
 * into): the room's audience, comments in and out (a newcomer gets the room's comments so far, seeded from the
 * data), the six video seats, the owner's close_video (video_closed_notify to the user taken off his seat) and
 * block_user (blocked_notify, out of the room), heartbeat, quit_room, and room_close_notify when the owner
 * destroys the room or quits it.
 * Users, sigs and rooms are those of the chat API server ({@link ChatService}).
 * A connection silent both ways (it sent nothing and was sent nothing) for twice the heartbeat time is told
 * heartbeat_timeout(_notify) and closed: the app sends its heartbeat only when it has read nothing for a while, so
 * one that is being written to stays.
 * State is kept while it runs.
 */
final class ChatSocketServer {

    private static volatile ChatSocketServer running;

    private final JsonObject data;
    private final ChatService chat;
    private final Map<String, String> nicknames = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> unsent = new LinkedHashMap<>();
    private final List<String> matchPool = new ArrayList<>();
    private final Map<String, Conn> online = new LinkedHashMap<>();
    private final List<String> waiting = new ArrayList<>();
    private final Map<String, Talk> talks = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "chat-socket-timer");
        t.setDaemon(true);
        return t;
    });
    private int nextCall = 1000;
    private int nextPeer;

    private ChatSocketServer(File dir, ChatService chat) throws IOException {
        this.chat = chat;
        data = JsonParser.parseString(Files.readString(new File(dir, "socket.json").toPath())).getAsJsonObject();
        for (JsonElement uid : data.getAsJsonArray("match")) {
            matchPool.add(uid.getAsString());
        }
    }

    /**
     * Listens on the loopback address, on the port that settings.json gives the socket (as the HTTP property and
     * live_login hand it out), with the users, sigs and rooms of the chat API server.
     */
    static synchronized void start(File dir, ChatService chat) throws IOException {
        if (running != null) {
            return;
        }
        ChatSocketServer server = new ChatSocketServer(dir, chat);
        JsonObject settings = JsonParser.parseString(Files.readString(new File(dir, "settings.json").toPath())).getAsJsonObject();
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), settings.getAsJsonObject("socket").get("port").getAsInt()));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread t = new Thread(() -> server.serve(new Conn(client)), "chat-socket");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "chat-socket-accept");
        accept.setDaemon(true);
        accept.start();
        server.timer.scheduleWithFixedDelay(server::checkHeartbeats, 1, 1, TimeUnit.SECONDS);
        running = server;
    }

    /*
     * Called by the chat API server while it holds its own lock: the work runs on the timer thread, so that this
     * server (which asks the API server for users and rooms under its lock) never waits for it the other way.
     */

    /** Pushes a friend request or its answer (add_friend, ctype 1 or 2, from) to a user; kept until he logs in. */
    static void pushFriend(long to, int ctype, long from) {
        ChatSocketServer server = running;
        if (server != null) {
            server.timer.execute(() -> server.push(String.valueOf(to), message("add_friend", "ctype", ctype, "from", from)));
        }
    }

    /** Tells the people in a room that its owner closed it (destroy_room) and forgets the room. */
    static void closeRoom(String rid) {
        ChatSocketServer server = running;
        if (server != null) {
            server.timer.execute(() -> {
                synchronized (server) {
                    Room room = server.rooms.remove(rid);
                    if (room != null) {
                        broadcast(room, message("room_close_notify", "total_user", room.visitors.size()), null);
                    }
                }
            });
        }
    }

    private synchronized void push(String uid, JsonObject message) {
        Conn c = online.get(uid);
        if (c == null || !c.send(message)) {
            unsent.computeIfAbsent(uid, k -> new ArrayList<>()).add(message);
        }
    }

    private void serve(Conn c) {
        try (Socket s = c.socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.isEmpty()) {
                    continue;
                }
                Map<String, String> m = parse(decrypt(line));
                System.err.println("chat socket <- " + (c.uid == null ? "?" : c.uid) + ": " + m);
                synchronized (this) {
                    c.lastSeen = System.currentTimeMillis();
                    handle(c, m);
                }
            }
        } catch (IOException e) {
            // the client went away
        }
        synchronized (this) {
            gone(c);
        }
    }

    private void handle(Conn c, Map<String, String> m) {
        String cmd = m.getOrDefault("cmd", "");
        String uid = c.uid;
        switch (cmd) {
            case "heartbeat":
                return;
            case "login": {
                c.uid = m.get("uid");
                nicknames.put(c.uid, m.getOrDefault("nickname", c.uid));
                online.put(c.uid, c);
                c.send(message("login", "errmsg", "success", "agora_appid", data.get("agora_appid").getAsString()));
                List<JsonObject> kept = unsent.remove(c.uid);
                for (JsonObject pushed : kept == null ? new ArrayList<JsonObject>() : kept) {
                    c.send(pushed);
                }
                return;
            }
            case "apply_match":
                endTalk(uid);
                waiting.remove(uid);
                match(uid);
                return;
            case "stop_match":
                waiting.remove(uid);
                endTalk(uid);
                return;
            case "quit_talk":
                endTalk(uid);
                return;
            case "apply_call":
                call(c, m.get("peer"));
                return;
            case "accept_call":
            case "reject_call":
            case "cancel_call": {
                Talk t = talks.get(uid);
                if (t == null || t.built || !t.callId.equals(m.get("callid"))) {
                    return;
                }
                if (t.pending != null) {
                    t.pending.cancel(false);
                }
                if (cmd.equals("accept_call")) {
                    build(t);
                    return;
                }
                talks.remove(t.a);
                talks.remove(t.b);
                if (cmd.equals("reject_call")) {
                    send(t.a, message("call_rejected", "call_id", t.callId, "peer_id", t.b));
                } else {
                    send(t.b, message("call_canceled", "call_id", t.callId, "peer_id", t.a));
                }
                return;
            }
            case "live_login":
                liveLogin(c, m.getOrDefault("sig", ""));
                return;
            default:
                live(c, cmd, m);
        }
    }

    /** Pairs the user with someone else who waits for a match, else with a user of the data. */
    private void match(String uid) {
        String peer = null;
        for (String w : waiting) {
            if (!w.equals(uid)) {
                peer = w;
            }
        }
        if (peer != null) {
            waiting.remove(peer);
        } else {
            for (int i = 0; i < matchPool.size() && peer == null; i++) {
                String candidate = matchPool.get(nextPeer++ % matchPool.size());
                if (!candidate.equals(uid) && !talks.containsKey(candidate) && !online.containsKey(candidate)) {
                    peer = candidate;
                }
            }
        }
        if (peer == null) {
            waiting.add(uid);
            return;
        }
        Talk t = new Talk(uid, peer, "match_" + uid + "_" + peer);
        talks.put(uid, t);
        talks.put(peer, t);
        t.built = true;
        send(uid, message("match_succ", "peer_id", peer, "channel", t.channel, "channel_key", t.key));
        send(peer, message("match_succ", "peer_id", uid, "channel", t.channel, "channel_key", t.key));
    }

    private void call(Conn c, String peer) {
        endTalk(c.uid);
        String callId = String.valueOf(nextCall++);
        Talk t = new Talk(c.uid, peer, "call_" + callId);
        t.callId = callId;
        talks.put(c.uid, t);
        int noResponse = data.get("no_response_notify").getAsInt();
        c.send(message("apply_call", "call_id", callId, "peer_id", peer, "no_response_notify", String.valueOf(noResponse)));
        long now = System.currentTimeMillis() / 1000;
        if (online.containsKey(peer) && !talks.containsKey(peer)) {
            talks.put(peer, t);
            send(peer, message("recv_call", "peer_id", c.uid, "call_id", callId, "timestamp", now));
            t.pending = timer.schedule(() -> timeout(t), noResponse, TimeUnit.SECONDS);
        } else if (matchPool.contains(peer) && !talks.containsKey(peer)) {
            talks.put(peer, t);
            t.pending = timer.schedule(() -> {
                synchronized (this) {
                    if (talks.get(t.a) == t && !t.built) {
                        build(t);
                    }
                }
            }, data.get("answer_after").getAsLong(), TimeUnit.SECONDS);
        } else {
            t.pending = timer.schedule(() -> timeout(t), noResponse, TimeUnit.SECONDS);
        }
    }

    private synchronized void timeout(Talk t) {
        if (talks.get(t.a) != t || t.built) {
            return;
        }
        talks.remove(t.a);
        talks.remove(t.b, t);
        send(t.a, message("call_timeout", "call_id", t.callId, "peer_id", t.b));
        send(t.b, message("call_miss", "call_id", t.callId, "peer_id", t.a, "miss_type", "timeout", "canceled", "",
                "timestamp", System.currentTimeMillis() / 1000));
    }

    private void build(Talk t) {
        t.built = true;
        send(t.a, message("call_build", "call_id", t.callId, "peer_id", t.b, "channel", t.channel, "channel_key", t.key));
        send(t.b, message("call_build", "call_id", t.callId, "peer_id", t.a, "channel", t.channel, "channel_key", t.key));
    }

    /** Ends the user's match or call; the other side, when connected, is told peer_exit. */
    private void endTalk(String uid) {
        Talk t = uid == null ? null : talks.remove(uid);
        if (t == null) {
            return;
        }
        if (t.pending != null) {
            t.pending.cancel(false);
        }
        String other = t.a.equals(uid) ? t.b : t.a;
        talks.remove(other, t);
        send(other, message("peer_exit", "peer_id", uid, "call_id", t.callId == null ? "" : t.callId));
    }

    /** The sig the HTTP live_login (or create) handed out is the user's; the room is the one it let him into. */
    private void liveLogin(Conn c, String sig) {
        Long uid = chat.uidOfSig(sig);
        JsonObject entered = uid == null ? null : chat.enteredRoom(uid);
        if (entered == null) {
            c.send(message("live_login", "errmsg", "房间已关闭"));
            return;
        }
        c.live = true;
        c.rid = entered.get("rid").getAsString();
        c.uid = String.valueOf(uid);
        Room room = rooms.computeIfAbsent(c.rid, rid -> new Room(rid, entered.get("owner").getAsString()));
        room.audience.add(c);
        room.visitors.add(c.uid);
        JsonObject params = new JsonObject();
        params.addProperty("channel_key", room.key);
        params.addProperty("channel_name", "live_" + room.rid);
        JsonObject info = roomInfo(room);
        info.addProperty("owner", Integer.parseInt(room.owner));
        info.add("live_params", params);
        JsonObject reply = message("live_login", "errmsg", "success", "hbtime", hbtime(), "audience_count", room.audience.size());
        reply.add("room_info", info);
        c.send(reply);
        for (JsonObject comment : room.comments) {
            c.send(commentNotify(comment));
        }
        broadcast(room, message("audience_count_notify", "audience_count", room.audience.size()), c);
    }

    private void live(Conn c, String cmd, Map<String, String> m) {
        Room room = c.rid == null ? null : rooms.get(c.rid);
        if (room == null) {
            return;
        }
        switch (cmd) {
            case "comment": {
                JsonObject comment = comment(c.uid, m.getOrDefault("content", ""));
                room.comments.add(comment);
                broadcast(room, commentNotify(comment), null);
                return;
            }
            case "video_on": {
                int position = Integer.parseInt(m.getOrDefault("position", "-1"));
                boolean free = position >= 0 && position < 6 && room.seats[position].equals("0");
                if (free) {
                    seat(room, c.uid, "0");
                    room.seats[position] = c.uid;
                }
                c.send(message("video_on", "errmsg", free ? "success" : "该位置已有人"));
                if (free) {
                    seatsChanged(room);
                }
                return;
            }
            case "video_off":
                seat(room, c.uid, "0");
                c.send(message("video_off", "errmsg", "success"));
                seatsChanged(room);
                return;
            case "quit_room":
                leave(c, room);
                if (c.uid.equals(room.owner)) {
                    chat.ownerLeft(Long.parseLong(c.uid));
                }
                return;
            case "close_video":
            case "block_user": {
                // the owner's 踢下麦 (a user off his seat) and 拉黑 (a user out of the room)
                Conn to = null;
                for (Conn a : room.audience) {
                    to = a.uid.equals(m.get("to_uid")) ? a : to;
                }
                boolean seated = to != null && java.util.Arrays.asList(room.seats).contains(to.uid);
                String error = !c.uid.equals(room.owner) ? "只有房主可以操作"
                        : to == null || to == c ? "该用户不在房间"
                        : cmd.equals("close_video") && !seated ? "该用户不在麦上" : null;
                c.send(message(cmd, "errmsg", error == null ? "success" : error));
                if (error == null && cmd.equals("close_video")) {
                    to.send(message("video_closed_notify"));
                    seat(room, to.uid, "0");
                    seatsChanged(room);
                } else if (error == null) {
                    to.send(message("blocked_notify"));
                    leave(to, room);
                }
                return;
            }
            default:
        }
    }

    private void leave(Conn c, Room room) {
        if (!room.audience.remove(c)) {
            return;
        }
        c.rid = null;
        chat.leaveRoom(room.rid, Long.parseLong(c.uid));
        seat(room, c.uid, "0");
        broadcast(room, message("audience_count_notify", "audience_count", room.audience.size()), null);
        seatsChanged(room);
    }

    private void gone(Conn c) {
        if (c.live) {
            Room room = c.rid == null ? null : rooms.get(c.rid);
            if (room != null) {
                leave(c, room);
            }
        } else if (c.uid != null && online.get(c.uid) == c) {
            online.remove(c.uid);
            waiting.remove(c.uid);
            endTalk(c.uid);
        }
    }

    private synchronized void checkHeartbeats() {
        long limit = System.currentTimeMillis() - 2000L * hbtime();
        for (Conn c : new ArrayList<>(online.values())) {
            timedOut(c, limit, "heartbeat_timeout");
        }
        for (Room room : new ArrayList<>(rooms.values())) {
            for (Conn c : new ArrayList<>(room.audience)) {
                timedOut(c, limit, "heartbeat_timeout_notify");
            }
        }
    }

    private void timedOut(Conn c, long limit, String type) {
        if (c.lastSeen < limit) {
            c.send(message(type));
            c.close();
        }
    }

    private void seat(Room room, String uid, String to) {
        for (int i = 0; i < room.seats.length; i++) {
            if (room.seats[i].equals(uid)) {
                room.seats[i] = to;
            }
        }
    }

    private JsonObject roomInfo(Room room) {
        JsonArray seats = new JsonArray();
        for (String s : room.seats) {
            JsonObject seat = new JsonObject();
            seat.addProperty("uid", Integer.parseInt(s));
            seats.add(seat);
        }
        JsonObject info = new JsonObject();
        info.add("video_info", seats);
        return info;
    }

    /** The chat API server learns who is on video (its audience's identity); the room sees the seats. */
    private void seatsChanged(Room room) {
        chat.seated(room.rid, room.seats);
        broadcast(room, videoNotify(room), null);
    }

    private JsonObject videoNotify(Room room) {
        JsonObject m = message("video_notify");
        m.add("room_info", roomInfo(room));
        return m;
    }

    private JsonObject comment(String uid, String content) {
        JsonObject user = chat.user(Long.parseLong(uid));
        user = user == null ? new JsonObject() : user;
        JsonObject comment = new JsonObject();
        comment.addProperty("uid", Integer.parseInt(uid));
        comment.addProperty("nickname", user.has("nickname") ? user.get("nickname").getAsString() : nicknames.getOrDefault(uid, uid));
        comment.addProperty("avatar", user.has("face") ? user.get("face").getAsString() : "");
        comment.addProperty("content", content);
        comment.addProperty("gender", user.has("gender") ? parseInt(user.get("gender").getAsString()) : 0);
        return comment;
    }

    private static JsonObject commentNotify(JsonObject comment) {
        JsonObject m = message("comment_notify");
        m.add("live_comment", comment);
        return m;
    }

    private int hbtime() {
        return data.get("hbtime").getAsInt();
    }

    private void send(String uid, JsonObject message) {
        Conn c = online.get(uid);
        if (c != null) {
            c.send(message);
        }
    }

    private static void broadcast(Room room, JsonObject message, Conn except) {
        for (Conn c : room.audience) {
            if (c != except) {
                c.send(message);
            }
        }
    }

    /** A message of the given type with the given name/value pairs. */
    private static JsonObject message(String type, Object... pairs) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Number) {
                m.addProperty((String) pairs[i], (Number) v);
            } else {
                m.addProperty((String) pairs[i], String.valueOf(v));
            }
        }
        return m;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The app's AESEncoder in reverse; a line that is not its cipher text (the heartbeat) is taken as sent. */
    static String decrypt(String line) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest("com.belrolia.mengliao".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(line.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return line;
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** One client connection: a match connection (uid from its login) or a live room's (rid and uid from the sig). */
    private static final class Conn {
        final Socket socket;
        String uid;
        String rid;
        boolean live;
        /* the last line either way */
        long lastSeen = System.currentTimeMillis();

        Conn(Socket socket) {
            this.socket = socket;
        }

        boolean send(JsonObject message) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                lastSeen = System.currentTimeMillis();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** A match or a call between a (who asked) and b; a call has an id and is built once answered. */
    private static final class Talk {
        final String a;
        final String b;
        final String channel;
        final String key = UUID.randomUUID().toString().replace("-", "");
        String callId;
        boolean built;
        ScheduledFuture<?> pending;

        Talk(String a, String b, String channel) {
            this.a = a;
            this.b = b;
            this.channel = channel;
        }
    }

    /** A live room on the socket: who is in it, who has been, what was said, the video seats. */
    private final class Room {
        final String rid;
        final String owner;
        final String key = UUID.randomUUID().toString().replace("-", "");
        final List<Conn> audience = new ArrayList<>();
        final Set<String> visitors = new HashSet<>();
        final List<JsonObject> comments = new ArrayList<>();
        final String[] seats = {"0", "0", "0", "0", "0", "0"};

        Room(String rid, String owner) {
            this.rid = rid;
            this.owner = owner;
            JsonObject seeded = data.getAsJsonObject("comments");
            if (seeded != null && seeded.has(rid)) {
                for (JsonElement e : seeded.getAsJsonArray(rid)) {
                    JsonObject said = e.getAsJsonObject();
                    comments.add(comment(said.get("uid").getAsString(), said.get("content").getAsString()));
                }
            }
        }
    }
}
