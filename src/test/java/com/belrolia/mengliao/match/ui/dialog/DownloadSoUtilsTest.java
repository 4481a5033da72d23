/*
 * Tests DownloadSoUtils against an in-memory zip that a loopback HttpServer serves on a free port.
 * Each entry's content is its own name, so the test can tell which entry landed in which file. The
 * download completes asynchronously, so the test polls isAichangReady for up to ten seconds, then
 * checks one unpacked library and that an entry with a parent-directory path was not written
 * beside the libs folder.
 */
package com.belrolia.mengliao.match.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadSoUtilsTest {

    /**
     * Writes each name as an entry whose bytes are the name in UTF-8.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zos.putNextEntry(new ZipEntry(name));
                zos.write(name.getBytes("UTF-8"));
                zos.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void downloadedLibrariesAreUnpackedAndOnlyThenReady() throws Exception {
        final byte[] body = zip("aichang_so_1.0.0/libffmpeg_jni.so", "aichang_so_1.0.0/librtmpclient_shared.so",
                "aichang_so_1.0.0/libqhfacesdk.so", "../escape.so");
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/so.zip", exchange -> {
            // Sends the exact body length as the Content-Length before writing the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            DownloadSoUtils utils = DownloadSoUtils.getInstance();
            // The singleton reports not ready before any download has run.
            assertFalse(utils.isAichangReady());

            utils.download("http://localhost:" + server.getAddress().getPort() + "/so.zip");
            // Polls every 20 ms until the libraries are ready or 10000 ms have passed, and the
            // assertion after the loop fails on timeout.
            long end = System.currentTimeMillis() + 10000;
            while (!utils.isAichangReady() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(utils.isAichangReady());
            File so = new File(utils.getSoDir(), "libffmpeg_jni.so");
            // The file in getSoDir holds the bytes of the entry named
            // aichang_so_1.0.0/libffmpeg_jni.so.
            assertArrayEquals("aichang_so_1.0.0/libffmpeg_jni.so".getBytes("UTF-8"), Files.readAllBytes(so.toPath()));
            // an entry pointing outside the libs folder is not written
            assertFalse(new File(utils.getSoDir().getParentFile().getParentFile(), "escape.so").exists());
        } finally {
            // Stopping with no delay in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
