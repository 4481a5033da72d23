package contentserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Replacement for the app's content servers (stand-in, not the real service). It answers the requests of the
 * wallpaper API (.../wplist.php), the ringtone API (/ring.php), the server checks (verify.test), the lock screen's
 * setting guides (/wpshare/guide.php) and the pictures the lists point at, from the data files under stubs/data,
 * on this machine; media uploads (PUT) are kept in memory and served back. The chat's API servers are
 * {@link ChatService}, its socket {@link ChatSocketServer}.
 *
 * <p>The app's hosts are fixed in its code. Two settings point them here, with no change to the code:
 * {@code jdk.net.hosts.file} (the JVM resolves the host names of stubs/data/hosts.txt to the loopback
 * address, written by {@link #start()}) and {@code javax.net.ssl.trustStore} (the certificate this server
 * makes for those names with the JDK's keytool). The server listens on the standard ports 80 and 443.
 */
public final class ContentServer {

    private static ContentServer running;

    private final File dataDir;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "content-server");
        t.setDaemon(true);
        return t;
    });
    private final List<ServerSocket> sockets = new ArrayList<>();
    private final WallpaperService wallpaper;
    private final RingService ring;
    private final ChatService chat;
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private final CollectorService collector = new CollectorService();

    private ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.wallpaper = new WallpaperService(new File(dataDir, "wallpaper"));
        this.ring = new RingService(new File(dataDir, "ring"), uploads);
        this.chat = new ChatService(new File(dataDir, "chat"));
    }

    private static Process child;

    /**
     * Starts the server once per JVM, in a JVM of its own (so that the host's class loaders and security
     * providers, Robolectric's among them, stay out of it), and returns when it listens. It stops with this JVM.
     */
    public static synchronized void start() throws Exception {
        // Robolectric loads this class anew for each test class: the flag lives in the JVM's properties.
        if (child != null || Boolean.getBoolean("contentserver.started")) {
            return;
        }
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        for (String key : new String[]{"jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
                "contentserver.data", "contentserver.httpPort", "contentserver.httpsPort"}) {
            if (System.getProperty(key) != null) {
                command.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        command.add(ContentServer.class.getName());
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (!"ready".equals(line)) {
            p.destroy();
            throw new IOException("content server did not start: " + line);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        child = p;
        System.setProperty("contentserver.started", "true");
    }

    /**
     * Runs the server until standard input closes (the JVM that started it has ended). With --prepare it only
     * writes the hosts file and the key store, which the build does before the test JVM starts, so that no
     * lookup or TLS set-up in it ever runs before they exist.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--prepare")) {
            ContentServer server = new ContentServer(new File(System.getProperty("contentserver.data", "stubs/data")));
            List<String> hosts = server.hostNames();
            server.writeHostsFile(hosts);
            server.sslContext(hosts);
            return;
        }
        listen();
        System.out.println("ready");
        System.out.flush();
        while (System.in.read() != -1) {
            // keeps running while the parent lives
        }
        System.exit(0);
    }

    private static synchronized ContentServer listen() throws Exception {
        if (running != null) {
            return running;
        }
        File data = new File(System.getProperty("contentserver.data", "stubs/data"));
        ContentServer server = new ContentServer(data);
        List<String> hosts = server.hostNames();
        server.writeHostsFile(hosts);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket plain = new ServerSocket();
        plain.setReuseAddress(true);
        plain.bind(new InetSocketAddress(loopback, Integer.getInteger("contentserver.httpPort", 80)));
        server.serve(plain);
        SSLContext ssl = server.sslContext(hosts);
        if (ssl != null) {
            SSLServerSocket secure = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
            secure.setReuseAddress(true);
            secure.bind(new InetSocketAddress(loopback, Integer.getInteger("contentserver.httpsPort", 443)));
            server.serve(secure);
        }
        ChatSocketServer.start(new File(data, "chat"), server.chat);
        running = server;
        return server;
    }

    private List<String> hostNames() throws IOException {
        List<String> hosts = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "hosts.txt").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                hosts.add(line);
            }
        }
        return hosts;
    }

    /** Writes the file that jdk.net.hosts.file names: every host of hosts.txt on the loopback address. */
    private void writeHostsFile(List<String> hosts) throws IOException {
        String path = System.getProperty("jdk.net.hosts.file");
        if (path == null) {
            return;
        }
        String address = InetAddress.getLoopbackAddress().getHostAddress();
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            out.println(address + " localhost");
            for (String host : hosts) {
                out.println(address + " " + host);
            }
        }
    }

    /** The key store named by javax.net.ssl.trustStore, made with keytool when it is missing. */
    private SSLContext sslContext(List<String> hosts) throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            return null;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        File store = new File(path);
        if (!store.exists() || store.lastModified() < new File(dataDir, "hosts.txt").lastModified()) {
            store.delete();
            store.getParentFile().mkdirs();
            StringBuilder san = new StringBuilder("SAN=dns:localhost");
            for (String host : hosts) {
                san.append(",dns:").append(host);
            }
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "contentserver", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=contentserver", "-ext", san.toString(),
                    "-storetype", "PKCS12", "-keystore", path, "-storepass", new String(password))
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve(ServerSocket socket) {
        sockets.add(socket);
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> handle(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void handle(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[0];
            String length = headers.get("content-length");
            if (length != null) {
                body = in.readNBytes(Integer.parseInt(length));
            } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                body = readChunked(in);
            }
            // the app's client gzips every request body it posts
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            String[] parts = requestLine.split(" ");
            URI uri = URI.create(parts[1]);
            String host = uri.getHost() != null ? uri.getHost() : headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseParams(uri.getRawQuery(), params);
            String type = headers.getOrDefault("content-type", "");
            if (body.length > 0 && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.ISO_8859_1), params);
            }
            if ("PUT".equals(parts[0])) {
                // a media upload (BCSUpload and the ring part's BcsUtils put each file at its own address): kept in
                // memory, served back by GET
                uploads.put(host + uri.getPath(), body);
                write(c.getOutputStream(), Response.text("", "text/plain"), false);
                return;
            }
            if (chat.serves(host, uri.getPath())) {
                write(c.getOutputStream(), chat.handle(uri, type, body, params), headers.getOrDefault("accept-encoding", "").contains("gzip"));
                return;
            }
            Response response = route(host, uri.getPath() == null ? "/" : uri.getPath(), params);
            write(c.getOutputStream(), response, headers.getOrDefault("accept-encoding", "").contains("gzip"));
        } catch (Exception e) {
            // a broken connection ends only this exchange
        }
    }

    Response route(String host, String path, Map<String, String> params) throws IOException {
        if (path.endsWith("/wplist.php") || path.endsWith("/wplist-1.php")) {
            return TemplateService.answers(params) ? TemplateService.handle(dataDir, params) : wallpaper.handle(params);
        }
        // the ring API's encrypted address takes its query in q; without the native DES library the app sends it plain
        if (path.equals("/ring.php") || path.equals("/ring_enc.php")) {
            return ring.handle(params);
        }
        if (path.endsWith("/verify.test")) {
            return Response.text("ok", "text/plain");
        }
        if (path.equals("/submit.php")) {
            return collector.handle(params);
        }
        // the lock screen's setting guides: help/guide.html, and help/guide_TYPE.html for each type
        if (path.equals("/wpshare/guide.php")) {
            String type = params.getOrDefault("type", "");
            File page = new File(dataDir, "help/guide" + (type.isEmpty() ? "" : "_" + type) + ".html");
            if (!type.matches("[a-z]*") || !page.isFile()) {
                return new Response(404, "no such guide".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
            return new Response(200, Files.readAllBytes(page.toPath()), "text/html; charset=utf-8");
        }
        byte[] uploaded = uploads.get(host + path);
        if (uploaded != null) {
            return new Response(200, uploaded, "application/octet-stream");
        }
        File file = new File(new File(dataDir, "files/" + host), path);
        if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            return new Response(200, Files.readAllBytes(file.toPath()), "application/octet-stream");
        }
        File folder = new File(new File(dataDir, "files/" + host), path.replaceAll("\\.zip$", ""));
        if (path.endsWith(".zip") && folder.isDirectory() && folder.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            return new Response(200, FolderZip.zip(folder), "application/zip");
        }
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".webp") || lower.endsWith(".jpeg")) {
            return new Response(200, Picture.solid(host + path), "image/png");
        }
        return new Response(404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    /** Query and form parameters. Values that are not UTF-8 (the ring search sends GBK) are decoded as GBK. */
    static void parseParams(String query, Map<String, String> params) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        String utf8 = URLDecoder.decode(s, StandardCharsets.UTF_8);
        if (utf8.indexOf('\uFFFD') >= 0) {
            return URLDecoder.decode(s, Charset.forName("GBK"));
        }
        return utf8;
    }

    /** A body sent in chunks (Transfer-Encoding: chunked): hex size lines, each chunk, then a 0 size. */
    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String line = readLine(in); line != null; line = readLine(in)) {
            int size = Integer.parseInt(line.split(";")[0].trim(), 16);
            if (size == 0) {
                for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) {
                    // trailers are not used
                }
                break;
            }
            body.write(in.readNBytes(size));
            readLine(in);
        }
        return body.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, Response response, boolean gzip) throws IOException {
        byte[] body = response.body;
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
                z.write(body);
            }
            body = zipped.toByteArray();
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status)
                .append(response.status == 200 ? " OK" : " Not Found").append("\r\n")
                .append("Content-Type: ").append(response.contentType).append("\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n")
                .append("Connection: close\r\n");
        if (gzip) {
            head.append("Content-Encoding: gzip\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** One answer: status, body and content type. */
    static final class Response {
        final int status;
        final byte[] body;
        final String contentType;

        Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Response text(String text, String contentType) {
            return new Response(200, text.getBytes(StandardCharsets.UTF_8), contentType + "; charset=utf-8");
        }
    }
}
