/*
 * Static file helpers, also used by DownloadSoUtil for directories, deletion and extraction. The
 * String-path overloads turn null or empty paths into false, 0 or null and otherwise delegate to
 * the File overloads. Failures are logged through DDLog and reported as false or null, never
 * thrown. The three-argument unzip combines deleteFile, unzip and rename, so a target directory is
 * replaced only after extraction into a temporary directory succeeds.
 */
package com.soldaren.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.soldaren.common.log.DDLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作工具
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity passed here
        // is not held by the static field.
        appContext = context.getApplicationContext();
    }

    public static boolean fileExists(String path) {
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    public static boolean createDirectory(String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // True if the directory already exists or was created; false when a regular file occupies
        // the path or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean mkdirs(String path) {
        return createDirectory(path);
    }

    /**
     * 删除文件或目录（包括目录下所有文件）
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first because File.delete fails on a non-empty directory; their
        // results are ignored, so a child that cannot be deleted shows up only as a false return
        // for the parent.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // Returns false for a missing file, so deleting the same path twice gives true, then
        // false.
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return !StringUtil.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean rename(String from, String to) {
        if (StringUtil.isEmpty(from) || StringUtil.isEmpty(to)) {
            return false;
        }
        return rename(new File(from), new File(to));
    }

    public static boolean rename(File from, File to) {
        if (from == null || to == null || !from.exists()) {
            return false;
        }
        // An existing target, whether a file or a whole directory tree, is removed first so
        // renameTo can take its place, and a missing parent is created.
        if (to.exists()) {
            deleteFile(to);
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return from.renameTo(to);
    }

    public static boolean fileCopy(InputStream in, File dest) {
        if (in == null || dest == null) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // Overwrites any existing file at dest.
            out = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            DDLog.printStackTrace(e);
            return false;
        } finally {
            // The input stream is closed here whatever the outcome, so callers hand ownership of
            // it to this method.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean fileCopy(File src, File dest) {
        // Directories and missing files give false; opening the source can still throw
        // FileNotFoundException, which is caught as an IOException below.
        if (src == null || !src.isFile()) {
            return false;
        }
        try {
            return fileCopy(new FileInputStream(src), dest);
        } catch (IOException e) {
            DDLog.printStackTrace(e);
            return false;
        }
    }

    public static boolean fileCopy(String src, String dest) {
        if (StringUtil.isEmpty(src) || StringUtil.isEmpty(dest)) {
            return false;
        }
        return fileCopy(new File(src), new File(dest));
    }

    public static boolean copyFile(File src, File dest) {
        return fileCopy(src, dest);
    }

    public static long getFileSize(File file) {
        // Directories report 0 here; getDirSize gives their total.
        return file != null && file.isFile() ? file.length() : 0;
    }

    public static long getFileSize(String path) {
        return StringUtil.isEmpty(path) ? 0 : getFileSize(new File(path));
    }

    /**
     * 文件或目录（所有子文件）的大小
     */
    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file returns its length and a directory sums its children recursively; a directory
        // whose listFiles returns null counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    public static long getDirSize(String path) {
        return StringUtil.isEmpty(path) ? 0 : getDirSize(new File(path));
    }

    public static String readString(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are gathered first and decoded once as UTF-8, so multibyte characters split
            // across 8 KB reads still decode correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            DDLog.printStackTrace(e);
            // Null means the file is missing, is not a regular file, or could not be read; an
            // empty file gives "".
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String readString(String path) {
        return StringUtil.isEmpty(path) ? null : readString(new File(path));
    }

    public static String readStringFromSDCardFile(String path) {
        return readString(path);
    }

    public static boolean writeString2SDCardFile(String path, String content) {
        if (StringUtil.isEmpty(path) || content == null) {
            return false;
        }
        // Overwrites the file with the UTF-8 bytes of content and creates missing parent
        // directories; null content returns false, while "" writes an empty file.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            DDLog.printStackTrace(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean saveFile(String path, String content) {
        return writeString2SDCardFile(path, content);
    }

    /**
     * 以JPEG格式保存图片到 folder + fileName
     */
    public static boolean saveBitmap(Bitmap bitmap, String folder, String fileName, int quality) {
        if (bitmap == null || StringUtil.isEmpty(folder) || StringUtil.isEmpty(fileName)) {
            return false;
        }
        if (!createDirectory(folder)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(new File(folder, fileName)));
            // Always JPEG whatever the extension of fileName; quality goes straight to
            // Bitmap.compress, which takes 0 to 100, and its result is returned after the flush.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            DDLog.printStackTrace(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 解压zip文件到目标目录
     */
    public static boolean unzip(File zipFile, File destDir) {
        if (zipFile == null || !zipFile.isFile() || destDir == null) {
            return false;
        }
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            return false;
        }
        ZipInputStream zis = null;
        try {
            // The trailing separator makes the prefix test exact: with destination /d/out, an
            // entry resolving to /d/outside does not match /d/out/.
            String destCanonical = destDir.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // An entry whose name resolves outside destDir, e.g. "../x", stops extraction with
                // false, and entries written before it stay on disk.
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    return false;
                }
                // Directory entries are only created; for a file entry, missing parents are
                // created here, since an archive need not list its directories before their files.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies exactly one entry per pass of the outer loop.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    closeQuietly(os);
                }
            }
            return true;
        } catch (IOException e) {
            DDLog.printStackTrace(e);
            return false;
        } finally {
            closeQuietly(zis);
        }
    }

    public static boolean unzip(String zipFile, String destDir) {
        if (StringUtil.isEmpty(zipFile) || StringUtil.isEmpty(destDir)) {
            return false;
        }
        return unzip(new File(zipFile), new File(destDir));
    }

    /**
     * 先解压到临时目录，成功后再改名为目标目录
     */
    public static boolean unzip(File zipFile, File destDir, File tempDir) {
        // Clears leftovers from an earlier attempt so stale files cannot reach destDir, and a
        // partial extraction is removed again on failure.
        deleteFile(tempDir);
        if (!unzip(zipFile, tempDir)) {
            deleteFile(tempDir);
            return false;
        }
        // rename deletes any existing destDir before moving tempDir in, so the old contents are
        // replaced entirely rather than merged.
        return rename(tempDir, destDir);
    }

    /**
     * Close errors are swallowed so that cleanup in finally blocks cannot replace the method's own
     * result.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
