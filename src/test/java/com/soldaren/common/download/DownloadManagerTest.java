/*
 * Exercises the DownloadManager singleton against a local HTTP server and the content server. A
 * download is written to a cache file, moved to its destination, and its row is kept. Bad requests
 * are refused and a 404 fails, while a row and a partial cache file planted in its database are
 * resumed. A Recorder listener collects the callbacks, and waitFor pumps the main looper until one
 * of them ends the download. Every test sets the cache folder before getInstance(), because the
 * setting is static and each test's temporary folder is new.
 */
package com.soldaren.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soldaren.common.LocalHttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records callback names in arrival order, plus the data of the last finish and the code of
     * the last failure; progress is ignored so the list stays short.
     */
    private static class Recorder implements IDownloadListener {
        final List<String> events = new ArrayList<>();
        DownloadData finished;
        int failCode;

        @Override
        public void onDownloadStart(DownloadData data) {
            events.add("start");
        }

        @Override
        public void onDownloadProgress(DownloadData data) {
        }

        @Override
        public void onDownloadFinish(DownloadData data) {
            events.add("finish");
            finished = data;
        }

        @Override
        public void onDownloadFailed(DownloadData data, int errorCode) {
            events.add("failed");
            failCode = errorCode;
        }

        @Override
        public void onDownloadCancel(DownloadData data) {
            events.add("cancel");
        }

        /**
         * Any of finish, failed or cancel ends a download.
         */
        boolean done() {
            return events.contains("finish") || events.contains("failed") || events.contains("cancel");
        }
    }

    private static void waitFor(Recorder r) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep, about five seconds, idling the main looper each
        // time so callbacks posted there are delivered; on time-out it returns without failing and
        // the asserts after it report the outcome.
        for (int i = 0; i < 500 && !r.done(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A last idle delivers anything posted after the final check.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadsThroughTheCacheFolderToTheDestination() throws Exception {
        byte[] content = new byte[100 * 1024];
        for (int i = 0; i < content.length; i++) {
            // Fills 100 KiB, 102400 bytes, with i*31 cut to a byte, e.g. i = 9 gives 279, stored
            // as 23, so a chunk written at the wrong offset changes the bytes compared below.
            content[i] = (byte) (i * 31);
        }
        File cacheDir = tmp.newFolder("download");
        // The wallpaper folder under the root is not created by the test.
        File dest = new File(tmp.getRoot(), "wallpaper/pic_1.jpg");
        // As App does at start: downloads are written under the cache folder first.
        DownloadManager.setDefaultCacheDir(cacheDir.getAbsolutePath() + File.separator);
        DownloadManager manager = DownloadManager.getInstance();
        Recorder recorder = new Recorder();
        manager.addListener(recorder);
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.respond(200, content);
            DownloadData data = manager.startDownload(server.url("/pic/1.jpg"), dest.getAbsolutePath(), "pic_1");
            assertNotNull(data);
            // The returned data points at a file under the cache folder, not at the destination.
            assertTrue(data.getCachePath().startsWith(cacheDir.getAbsolutePath()));
            waitFor(recorder);
        } finally {
            manager.removeListener(recorder);
        }

        assertEquals("start", recorder.events.get(0));
        assertEquals("finish", recorder.events.get(recorder.events.size() - 1));
        assertTrue(DownloadManager.isDownloadSuccess(recorder.finished));
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
        // Once finished the cache file is gone; the bytes are only at the destination.
        assertFalse(new File(recorder.finished.getCachePath()).exists());
        // The finished row is kept, so the same key reports the same finished file.
        assertTrue(DownloadManager.isDownloadSuccess(manager.getDownloadData("pic_1")));
    }

    @Test
    public void aMissingFileFailsAndInvalidRequestsAreRefused() throws Exception {
        DownloadManager.setDefaultCacheDir(tmp.newFolder("cache").getAbsolutePath() + File.separator);
        DownloadManager manager = DownloadManager.getInstance();
        // A non-http URL and an empty destination are refused with null at once, before any
        // listener is added.
        assertEquals(null, manager.startDownload("ftp://host/a.jpg", new File(tmp.getRoot(), "a.jpg").getPath(), "a"));
        assertEquals(null, manager.startDownload("http://host/a.jpg", "", "a"));

        Recorder recorder = new Recorder();
        manager.addListener(recorder);
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.respond(404, new byte[0]);
            manager.startDownload(server.url("/missing.jpg"), new File(tmp.getRoot(), "m.jpg").getPath(), "missing");
            waitFor(recorder);
        } finally {
            manager.removeListener(recorder);
        }
        assertTrue(recorder.events.toString(), recorder.events.contains("failed"));
        assertTrue(recorder.failCode < 0);
        // A failed download leaves no destination file.
        assertFalse(new File(tmp.getRoot(), "m.jpg").exists());
    }

    @Test
    public void aResumedDownloadThatTheServerSendsWholeIsSavedExactly() throws Exception {
        ContentServer.start();
        String url = "http://cdn.wallpaper.example/wallpaper/video/3001.mp4";
        // The expected bytes are those of the file the content server serves for this URL.
        byte[] content = Files.readAllBytes(new File("stubs/data/files/cdn.wallpaper.example/wallpaper/video/3001.mp4").toPath());
        String cacheDir = tmp.newFolder("resume").getAbsolutePath() + File.separator;
        DownloadManager.setDefaultCacheDir(cacheDir);
        DownloadManager manager = DownloadManager.getInstance();
        File dest = new File(tmp.getRoot(), "video/3001.mp4");
        // An earlier run stopped after the first 1000 bytes and left its row and its cache file.
        String cachePath = new DownloadData(url, dest.getPath(), "video_3001", cacheDir).getCachePath();
        Files.write(new File(cachePath).toPath(), Arrays.copyOf(content, 1000));
        // The row records 1000 of the whole length as done, so startDownload finds an unfinished
        // download under this key.
        manager.getWritableDatabase().execSQL("insert into downloadtable (key, url, dest_path, cache_path, down_size,"
                + " total_size, rename) values (?, ?, ?, ?, ?, ?, 0)",
                new Object[]{"video_3001", url, dest.getPath(), cachePath, 1000, content.length});

        Recorder recorder = new Recorder();
        manager.addListener(recorder);
        try {
            manager.startDownload(url, dest.getPath(), "video_3001");
            waitFor(recorder);
        } finally {
            manager.removeListener(recorder);
        }
        // The server answers the whole file for the resumed request; it is saved from its start.
        assertEquals("finish", recorder.events.get(recorder.events.size() - 1));
        // Exact equality rules out the kept 1000-byte prefix with the whole body appended, which
        // would be 1000 bytes too long.
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
    }
}
