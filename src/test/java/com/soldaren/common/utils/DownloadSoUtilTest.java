/*
 * Runs DownloadSoUtil twice against a local HTTP server that serves one in-memory zip, and records
 * each listener callback in order. The first run passes the archive's real MD5. It expects start,
 * downloaded, unzip, done, a success status, the entry unpacked under a folder named by the third
 * argument, and the zip file gone. The second run uses a checksum that cannot match and expects a
 * reported download failure with nothing unpacked.
 */
package com.soldaren.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldaren.common.LocalHttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadSoUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Appends one fixed tag per callback and drops the failure messages, so a whole run compares
     * as one list string such as "[start, failed]".
     */
    private static class Recorder implements DownloadSoUtil.Listener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onDownloadStart() {
            calls.add("start");
        }

        @Override
        public void onDownloadFailed(String msg) {
            calls.add("failed");
        }

        @Override
        public void onDownloadFinish() {
            calls.add("downloaded");
        }

        @Override
        public void onUnzipStart() {
            calls.add("unzip");
        }

        @Override
        public void onUnzipFailed(String msg) {
            calls.add("unzipFailed");
        }

        @Override
        public void onUnzipFinish() {
            calls.add("done");
        }
    }

    /**
     * The try block must close the stream before toByteArray, because closing is what writes the
     * zip's central directory; without it the bytes are not a complete archive.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry(name));
            zos.write(content.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        return bos.toByteArray();
    }

    /**
     * Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as "ff" and
     * byte 10 as "0a"; 16 digest bytes give 32 lowercase hex digits.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void downloadsChecksAndUnpacksTheModule() throws Exception {
        byte[] zip = zip("lib/libencoder.so", "ELF");
        File dir = tmp.newFolder("record");
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.respond(200, zip);
            DownloadSoUtil good = new DownloadSoUtil(server.url("/encoder.zip"), dir.getPath(), "encoder_v2", md5(zip));
            Recorder ok = new Recorder();
            good.setListener(ok);
            good.run();
            assertEquals("[start, downloaded, unzip, done]", ok.calls.toString());
            assertEquals(DownloadSoUtil.Status.STATUS_SUCCESS, good.getStatus());
            assertEquals("ELF", new String(Files.readAllBytes(new File(dir, "encoder_v2/lib/libencoder.so").toPath()),
                    StandardCharsets.UTF_8));
            assertFalse(new File(dir, "encoder_v2.zip").exists());

            // A package that does not match its checksum is thrown away.
            DownloadSoUtil bad = new DownloadSoUtil(server.url("/encoder.zip"), dir.getPath(), "encoder_v3", "0000");
            Recorder failed = new Recorder();
            bad.setListener(failed);
            bad.run();
            // A four-character checksum can never equal the 32-digit digest, so the run stops at
            // the download-failed callback and never reaches the unzip callbacks.
            assertEquals("[start, failed]", failed.calls.toString());
            assertEquals(DownloadSoUtil.Status.STATUS_FAILED, bad.getStatus());
            assertFalse(new File(dir, "encoder_v3").exists());
            // Two requests mean the mismatched package was still fetched once before it was
            // rejected.
            assertTrue(server.requests.size() == 2);
        }
    }
}
