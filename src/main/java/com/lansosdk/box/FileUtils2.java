package com.lansosdk.box;

/**
 * SDK内部的文件判断.
 */
public class FileUtils2 {
    public static boolean fileExist(String path) {
        return path != null && new java.io.File(path).exists();
    }
}
