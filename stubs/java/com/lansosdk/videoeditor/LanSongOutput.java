/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.LanSongRegister;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the stand-in writes its results: the SDK's home folder (LanSongRegister), else the app's
 * cache folder. With no encoder, a result is a copy of the source video, or an empty file.
 */
final class LanSongOutput {
    private LanSongOutput() {
    }

    static String newPath(Context context) {
        String dir = null;
        if (LanSongRegister.Ins.service() != null) {
            dir = LanSongRegister.Ins.service().getLanSongHomePath();
        }
        if (dir == null && context != null) {
            dir = context.getCacheDir().getAbsolutePath();
        }
        File folder = new File(dir == null ? System.getProperty("java.io.tmpdir") : dir);
        folder.mkdirs();
        return new File(folder, "lanso_" + System.nanoTime() + ".mp4").getAbsolutePath();
    }

    static boolean write(String source, String target) {
        try {
            if (source == null || !new File(source).isFile()) {
                return new File(target).createNewFile() || new File(target).isFile();
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
