package contentserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's collector (http://collector.example/submit.php, part of the content server replacement): the posts
 * the app sends there, feedback (act=fb, its data the JSON of the message, contact and device) among them, are
 * kept in memory while the server runs and answered with {"err":0}.
 */
final class CollectorService {

    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    ContentServer.Response handle(Map<String, String> params) {
        if (params.getOrDefault("act", "").isEmpty()) {
            return WallpaperService.json(1, "缺少act", null);
        }
        received.add(new LinkedHashMap<>(params));
        return WallpaperService.json(0, "", null);
    }
}
