package com.belrolia.mengliao;

import android.os.Looper;

import com.google.gson.Gson;
import com.belrolia.mengliao.entities.BaseApiBean;
import com.belrolia.mengliao.entities.BaseApiBeanManage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The chat app's API server for tests, on the loopback interface: each path answers a fixed JSON body,
 * the form bodies it is sent are recorded, and the app's API config is pointed at it.
 */
public class ChatServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ChatServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public ChatServer answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path + "?m=api";
    }

    /** Points every API of the config at this server, one path per API name. */
    public void useAsApiConfig(String section, String... names) {
        String[] entry = new String[names.length + 1];
        entry[0] = section;
        System.arraycopy(names, 0, entry, 1, names.length);
        useAsApiConfigs(entry);
    }

    /** The same for several sections of the config: each argument is a section followed by its API names. */
    public void useAsApiConfigs(String[]... sections) {
        StringBuilder json = new StringBuilder("{\"content\":{");
        for (int s = 0; s < sections.length; s++) {
            json.append(s > 0 ? "," : "").append('"').append(sections[s][0]).append("\":{");
            for (int i = 1; i < sections[s].length; i++) {
                if (i > 1) {
                    json.append(',');
                }
                json.append('"').append(sections[s][i]).append("\":\"").append(url("/" + sections[s][i])).append('"');
            }
            json.append('}');
        }
        json.append("}}");
        BaseApiBeanManage.getInstance().setBaseApiBean(new Gson().fromJson(json.toString(), BaseApiBean.class));
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(path + " " + URLDecoder.decode(bytes.toString("UTF-8"), "UTF-8"));
        String body = answers.getOrDefault(path, "{\"error\":1,\"errmsg\":\"not found\"}");
        byte[] out = body.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        server.stop(0);
        BaseApiBeanManage.getInstance().setBaseApiBean(null);
    }
}
