package contentserver;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ringtone API (/ring.php?type=...): ring lists and search from items.xml (ring elements), paged by page
 * (0-based) and pagesize; categories, hot words, artists and collections from the XML file named as the type; the
 * address of a 彩铃 ring by its ctcid (ctcailingurl, also on the encrypted address /ring_enc.php); a user's own rings:
 * genrid answers a new ring id, uploadsucc keeps the ring (its parameters) for its uid once its file is in the upload
 * storage (the PUT uploads the server keeps), userringdel takes the user's rings (rid, several joined by |) and their
 * files away again. The rings users keep are kept in memory while the server runs.
 */
final class RingService {

    private final File dir;
    private final ItemStore store;
    /** The upload storage: a PUT's host and path to its body. */
    private final Map<String, byte[]> uploads;
    /** uid to the user's rings, rid to the parameters of its uploadsucc. */
    private final Map<String, Map<String, Map<String, String>>> userRings = new ConcurrentHashMap<>();
    private final AtomicInteger lastRid = new AtomicInteger();

    RingService(File dir, Map<String, byte[]> uploads) throws java.io.IOException {
        this.dir = dir;
        this.uploads = uploads;
        try {
            this.store = new ItemStore(new File(dir, "items.xml"));
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    ContentServer.Response handle(Map<String, String> p) throws java.io.IOException {
        String type = p.getOrDefault("type", "");
        int page = ItemStore.number(p.getOrDefault("page", "0"), 0);
        int pageSize = ItemStore.number(p.getOrDefault("pagesize", "25"), 25);
        switch (type) {
            case "getlist":
                return xml(store.page(ItemStore.inList(p.getOrDefault("listid", "")), page, pageSize));
            case "search":
                return xml(store.page(ItemStore.matches(p.getOrDefault("keyword", ""), "name", "artist"), page, pageSize));
            case "ctcailingurl":
                return ctcailingUrl(p.getOrDefault("ctcid", ""));
            case "genrid":
                return ContentServer.Response.text(String.valueOf(lastRid.incrementAndGet()), "text/plain");
            case "uploadsucc":
                return uploadSucc(p);
            case "userringdel":
                return userRingDel(p.getOrDefault("uid", ""), p.getOrDefault("rid", ""));
            default:
                File file = new File(dir, type.replaceAll("[^a-z0-9_]", "") + ".xml");
                if (file.isFile()) {
                    return xml(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
                return ContentServer.Response.text("<list hasmore=\"false\"/>", "text/xml");
        }
    }

    /** A 彩铃 ring's address as the app reads it, "bitrate\tformat\turl": the ring's ctbitrate, ctformat and cturl. */
    private ContentServer.Response ctcailingUrl(String ctcid) {
        synchronized (store) {
            org.w3c.dom.Element ring = ctcid.isEmpty() ? null : store.find("ctcid", ctcid);
            if (ring == null) {
                return new ContentServer.Response(404, "no such ring".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
            return ContentServer.Response.text(ring.getAttribute("ctbitrate") + "\t" + ring.getAttribute("ctformat")
                    + "\t" + ring.getAttribute("cturl"), "text/plain");
        }
    }

    /** Keeps the ring for its user and answers 0 when the file at url is in the upload storage. */
    private ContentServer.Response uploadSucc(Map<String, String> p) {
        String file = storageKey(p.getOrDefault("url", ""));
        if (file == null || !uploads.containsKey(file)) {
            return new ContentServer.Response(404, "file not stored".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        String uid = p.getOrDefault("uid", "");
        userRings.computeIfAbsent(uid, u -> new ConcurrentHashMap<>()).put(p.getOrDefault("rid", ""), new HashMap<>(p));
        System.err.println("ring server: user " + uid + " keeps ring " + p.get("rid") + " " + p.get("name") + " (category "
                + p.get("audiocate") + ", by " + p.get("username") + ") at " + p.get("url"));
        return ContentServer.Response.text("0", "text/plain");
    }

    /** Takes the user's rings and their files away; an error when the user holds none of them. */
    private ContentServer.Response userRingDel(String uid, String rids) {
        Map<String, Map<String, String>> rings = userRings.getOrDefault(uid, new HashMap<>());
        boolean removed = false;
        for (String rid : rids.split("\\|")) {
            Map<String, String> ring = rings.remove(rid);
            if (ring != null) {
                uploads.remove(storageKey(ring.get("url")));
                System.err.println("ring server: user " + uid + " removes ring " + rid + " " + ring.get("name"));
                removed = true;
            }
        }
        if (!removed) {
            return new ContentServer.Response(404, "no such ring".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        return ContentServer.Response.text("0", "text/plain");
    }

    /** The upload storage's key of an address (host and path, as the PUT kept it), or null. */
    private static String storageKey(String url) {
        try {
            URI uri = URI.create(url);
            return uri.getHost() == null ? null : uri.getHost() + uri.getPath();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static ContentServer.Response xml(String body) {
        return ContentServer.Response.text(body, "text/xml");
    }
}
