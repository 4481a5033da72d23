package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The video template list of the wallpaper API (.../wplist.php?type=getlist&listid=111): JSON records
 * (the template's title, preview picture and video, zip and fonts) from template/list.json, paged by pg
 * (0-based) and pc, with hasmore and the baseurl that the records' relative paths hang from.
 */
final class TemplateService {

    private static final String LIST_ID = "111";

    private TemplateService() {
    }

    static boolean answers(Map<String, String> p) {
        return "getlist".equals(p.get("type")) && LIST_ID.equals(p.get("listid"));
    }

    static ContentServer.Response handle(File dataDir, Map<String, String> p) throws IOException {
        JsonObject data = ItemStore.readJson(new File(dataDir, "template/list.json"));
        JsonArray all = data.getAsJsonArray("list");
        int page = ItemStore.number(p.getOrDefault("pg", "0"), 0);
        int pageSize = Math.max(1, ItemStore.number(p.getOrDefault("pc", "20"), 20));
        JsonObject out = new JsonObject();
        out.addProperty("hasmore", ItemStore.hasMore(all, page, pageSize));
        out.addProperty("baseurl", data.get("baseurl").getAsString());
        out.add("list", ItemStore.pageOf(all, page, pageSize));
        return ContentServer.Response.text(out.toString(), "application/json");
    }
}
