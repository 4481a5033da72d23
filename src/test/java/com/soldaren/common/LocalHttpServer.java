/*
 * Gives network tests a throwaway HTTP endpoint. The constructor binds a free loopback port and
 * starts serving. respond sets the status and body for later requests, url builds addresses for
 * clients, and handle records each request as a Seen before it replies. status and body are
 * volatile because handle runs on server threads while the test thread changes them, and requests
 * is a synchronized list for the same reason. close stops the server without delay.
 */
package com.soldaren.common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * A small HTTP server on this machine's loopback interface for the network tests: it answers every
 * path with a fixed status and body and records what it was sent.
 */
public class LocalHttpServer implements AutoCloseable {
    /**
     * One recorded request. body holds the decompressed bytes when the request was gzip encoded,
     * and contentEncoding is null when the header was absent.
     */
    public static class Seen {
        public final String method;
        public final String uri;
        public final String contentEncoding;
        public final byte[] body;

        Seen(String method, String uri, String contentEncoding, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.contentEncoding = contentEncoding;
            this.body = body;
        }
    }

    private final HttpServer server;
    public final List<Seen> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile int status = 200;
    private volatile byte[] body = new byte[0];

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system pick a free port, so several servers in one run don't collide. A
        // backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context matches every path, so any URL built by url() reaches handle.
        server.createContext("/", this::handle);
        server.start();
    }

    public LocalHttpServer respond(int status, byte[] body) {
        this.status = status;
        this.body = body;
        return this;
    }

    public String url(String path) {
        // The loopback address itself, so no host name lookup is involved.
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + host + ":" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        InputStream in = exchange.getRequestBody();
        // Only the exact value gzip is inflated. Any other encoding is stored as the raw bytes
        // received.
        if ("gzip".equals(encoding)) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            received.write(buf, 0, n);
        }
        // The request is recorded before the reply is sent, so a client holding its response can
        // already find it in requests.
        requests.add(new Seen(exchange.getRequestMethod(), exchange.getRequestURI().toString(), encoding,
                received.toByteArray()));
        // Read once into a local, so the length header and the written bytes agree even if respond
        // swaps the body meanwhile.
        byte[] out = body;
        // A length of -1 tells HttpServer that no body follows. An empty array therefore gives a
        // header-only reply, while a 7-byte body is sent with a length of 7.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
