package contentserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The ringtone API (/ring.php?type=...): ring lists and search from items.xml (ring elements), paged by page
 * (0-based) and pagesize; categories, hot words, artists and collections from the XML file named as the type; the
 * address of a 彩铃 ring by its ctcid (ctcailingurl, also on the encrypted address /ring_enc.php).
 */
final class RingService {

    private final File dir;
    private final ItemStore store;

    RingService(File dir) throws java.io.IOException {
        this.dir = dir;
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

    private static ContentServer.Response xml(String body) {
        return ContentServer.Response.text(body, "text/xml");
    }
}
