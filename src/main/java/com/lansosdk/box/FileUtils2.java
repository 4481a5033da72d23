/*
 * Static helpers for SDK files. The temp directory is stored once as an absolute path ending in
 * the separator and is shared by all callers.
 */
package com.lansosdk.box;

import java.io.File;

/**
 * SDK内部的文件操作和临时文件目录; 未设置时用系统的临时目录.
 */
public class FileUtils2 {
    /**
     * Stays null until set, so getTempFileDir can tell that no directory was chosen.
     */
    private static String tempFileDir = null;

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static void setTempFileDir(String dirPath) {
        if (dirPath == null) {
            return;
        }
        File dir = new File(dirPath);
        dir.mkdirs();
        // Example: dirPath tmp/work is turned into its absolute path with a trailing separator
        // appended.
        tempFileDir = dir.getAbsolutePath() + File.separator;
    }

    public static void setTempFileDir(String dirPath, String user, String password) {
        setTempFileDir(dirPath);
    }

    /**
     * 以路径分隔符结尾.
     */
    public static String getTempFileDir() {
        if (tempFileDir == null) {
            // The first call without a set directory falls back to the java.io.tmpdir property.
            setTempFileDir(System.getProperty("java.io.tmpdir"));
        }
        return tempFileDir;
    }

    /**
     * 删除临时目录中的文件(不含子目录).
     */
    public static void deleteDefaultDirFiles() {
        // listFiles gives null when the directory does not exist or cannot be read; that case
        // returns without deleting.
        File[] files = new File(getTempFileDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
