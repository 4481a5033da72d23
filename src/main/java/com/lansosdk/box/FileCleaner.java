/*
 * Deletes an existing regular file at the path; directories and missing paths are left alone, and
 * a failed delete is only logged.
 */
package com.lansosdk.box;

import java.io.File;

/**
 * 输出文件的清理: 写入前删除同名的旧文件.
 */
public class FileCleaner {
    public static void clean(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile() && !file.delete()) {
            LSOLog.w("file not deleted: " + path);
        }
    }
}
