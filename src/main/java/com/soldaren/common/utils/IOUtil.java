/*
 * Reads an InputStream line by line as UTF-8 into a String and closes the stream afterwards, even
 * when reading fails.
 */
package com.soldaren.common.utils;

import com.soldaren.common.log.DDLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 流读取工具
 */
public class IOUtil {

    public static String convertStreamToString(InputStream is) {
        return convertStreamToString(is, false);
    }

    /**
     * 按UTF-8读出全部内容，keepLineBreak为true时保留换行
     */
    public static String convertStreamToString(InputStream is, boolean keepLineBreak) {
        if (is == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            boolean first = true;
            // readLine strips \n, \r\n and \r, so "a\r\nb" becomes "ab" with keepLineBreak false
            // and "a\nb" with true; a trailing line break is dropped either way.
            while ((line = reader.readLine()) != null) {
                if (keepLineBreak && !first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is returned, not null; null comes only from
            // a null stream.
            DDLog.printStackTrace(e);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return sb.toString();
    }
}
