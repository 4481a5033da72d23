package contentserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud copies of a logged-in user's lists (the app's UserListCloud: favourite pictures PIC_LIST, albums
 * ALBUM_LIST, live wallpapers LIVEWALLPAPER_LIST, favourite posts FAVORATE_POST_LIST, UPLOAD_LIST), part of the
 * content server replacement: ids kept per user and list (cloud_list) while the server runs. cloudadd and
 * cloudremove take the ids in the form field content ("3|8"), cloudclear empties the list. cloudget answers it in
 * the order the ids came: as a list document of the records of items.xml it names, and for the favourite posts
 * (whose records the app keeps) as the ids, a "|" after each, in a list element ({@code <list>|3|8|</list>}).
 */
final class CloudLists {

    private static final String POSTS = "FAVORATE_POST_LIST";

    private final ItemStore store;
    private final Map<String, List<String>> lists = new HashMap<>();

    CloudLists(ItemStore store) {
        this.store = store;
    }

    /** One of cloudget, cloudadd, cloudremove, cloudclear for the user that suid names (null: none logged in). */
    ContentServer.Response handle(String type, Map<String, String> p, JsonObject user) {
        if (user == null) {
            return WallpaperService.json(1, "还没有登录哦", null);
        }
        String name = p.getOrDefault("cloud_list", "");
        List<String> sent = new ArrayList<>();
        for (String id : p.getOrDefault("content", "").split("\\|")) {
            if (!id.trim().isEmpty()) {
                sent.add(id.trim());
            }
        }
        List<String> ids;
        synchronized (lists) {
            List<String> kept = lists.computeIfAbsent(p.get("suid") + "/" + name, k -> new ArrayList<>());
            if (type.equals("cloudadd")) {
                for (String id : sent) {
                    if (!kept.contains(id)) {
                        kept.add(id);
                    }
                }
            } else if (type.equals("cloudremove")) {
                kept.removeAll(sent);
            } else if (type.equals("cloudclear")) {
                kept.clear();
            }
            ids = new ArrayList<>(kept);
        }
        if (!type.equals("cloudget")) {
            return WallpaperService.json(0, "", null);
        }
        if (name.equals(POSTS)) {
            StringBuilder text = new StringBuilder("<list>|");
            for (String id : ids) {
                text.append(id).append('|');
            }
            return ContentServer.Response.text(text.append("</list>").toString(), "text/xml");
        }
        return ContentServer.Response.text(store.page(e -> ids.contains(e.getAttribute("id")),
                Comparator.comparingInt(e -> ids.indexOf(e.getAttribute("id"))), 0, Math.max(1, ids.size())), "text/xml");
    }
}
