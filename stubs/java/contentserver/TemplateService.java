package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The video template list of the wallpaper API (.../wplist.php?type=getlist&listid=111): JSON records
 * (the template's title, preview picture and video, zip and fonts) from template/list.json, paged by pg
 * (0-based) and pc, with hasmore and the baseurl that the records' relative paths hang from. Praises and disses
 * of a template (up/diss with vpid) are counted on to its praisenum and dissnum while the server runs.
 */
final class TemplateService {

    private static final String LIST_ID = "111";
    /** The praises and disses the app sent: "id/praisenum" or "id/dissnum" to their number. */
    private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<>();

    private TemplateService() {
    }

    static boolean answers(Map<String, String> p) {
        return "getlist".equals(p.get("type")) && LIST_ID.equals(p.get("listid"));
    }

    static ContentServer.Response handle(File dataDir, Map<String, String> p) throws IOException {
        JsonObject data = ItemStore.readJson(new File(dataDir, "template/list.json"));
        JsonArray all = data.getAsJsonArray("list");
        for (JsonElement e : all) {
            JsonObject t = e.getAsJsonObject();
            for (String field : new String[]{"praisenum", "dissnum"}) {
                int sent = COUNTS.getOrDefault(t.get("id").getAsString() + "/" + field, 0);
                if (sent > 0) {
                    t.addProperty(field, (t.has(field) ? t.get(field).getAsInt() : 0) + sent);
                }
            }
        }
        int page = ItemStore.number(p.getOrDefault("pg", "0"), 0);
        int pageSize = Math.max(1, ItemStore.number(p.getOrDefault("pc", "20"), 20));
        JsonObject out = new JsonObject();
        out.addProperty("hasmore", ItemStore.hasMore(all, page, pageSize));
        out.addProperty("baseurl", data.get("baseurl").getAsString());
        out.add("list", ItemStore.pageOf(all, page, pageSize));
        return ContentServer.Response.text(out.toString(), "application/json");
    }

    /** One more praise (praisenum) or diss (dissnum) of the template id; false when no template has that id. */
    static boolean count(File dataDir, String id, String field) throws IOException {
        for (JsonElement e : ItemStore.readJson(new File(dataDir, "template/list.json")).getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                COUNTS.merge(id + "/" + field, 1, Integer::sum);
                return true;
            }
        }
        return false;
    }
}
