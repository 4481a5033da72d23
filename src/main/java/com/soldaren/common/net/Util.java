/*
 * Holds two response helpers. convertFullUrl appends URL-encoded name=value pairs to a URL,
 * picking the separator from what the URL already ends with. getExactXml cuts one element out of a
 * response body by byte search for its opening and last closing tag. It falls back to JSON when no
 * opening tag is found, returning the tag's object value or the whole buffer. indexOf and
 * lastIndexOf are plain byte-pattern scans.
 */
package com.soldaren.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * 网络请求辅助方法
 */
public final class Util {

    private Util() {
    }

    /**
     * 把参数拼接到url后面，值做URL编码
     */
    public static String convertFullUrl(String url, HttpParameters params) {
        // A null url is treated as empty, so the result starts directly with ?.
        if (url == null) {
            url = "";
        }
        if (params == null || params.size() == 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        if (url.endsWith("?") || url.endsWith("&")) {
            sep = 0;
        }
        for (int i = 0; i < params.size(); i++) {
            if (sep != 0) {
                sb.append(sep);
            }
            // Every pair after the first is joined with &.
            sep = '&';
            sb.append(encode(params.name(i))).append('=').append(encode(params.value(i)));
        }
        return sb.toString();
    }

    /**
     * A null name or value becomes empty, giving pairs like k= with no value.
     */
    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * 从返回的数据中截取 &lt;tag ...&gt; 到 &lt;/tag&gt; 的部分；JSON数据(模板、贴纸列表)中含有"tag"字段时原样返回，该字段是对象时只返回该对象；找不到时返回null
     */
    public static byte[] getExactXml(byte[] buffer, String tag) {
        if (buffer == null || tag == null) {
            return null;
        }
        byte[] open = ("<" + tag).getBytes();
        byte[] close = ("</" + tag + ">").getBytes();
        int start = -1;
        // Scans each "<tag" occurrence in turn and skips ones followed by other characters. With
        // tag list, "<listitem>" is passed over and "<list " is taken. A match at the very end of
        // the buffer is also skipped.
        for (int from = 0; ; ) {
            int i = indexOf(buffer, open, from);
            if (i < 0) {
                break;
            }
            int next = i + open.length;
            // 标签名后面必须是空白、'>'或'/'，避免 <list 匹配到 <listitem
            if (next < buffer.length) {
                byte c = buffer[next];
                if (c == '>' || c == '/' || c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                    start = i;
                    break;
                }
            }
            from = next;
        }
        if (start < 0) {
            // JSON fallback is taken only when the quoted tag name occurs and the text before it,
            // trimmed, starts with {.
            int json = indexOf(buffer, ("\"" + tag + "\"").getBytes(), 0);
            if (json < 0 || !new String(buffer, 0, json).trim().startsWith("{")) {
                return null;
            }
            // 字段值是对象(如用户消息的list)时只取该对象，否则原样返回
            try {
                // For {"list":{"a":1}} with tag list, this returns {"a":1}. An array or string
                // value, or text that doesn't parse, gives the whole buffer.
                Object part = new org.json.JSONObject(new String(buffer, "UTF-8")).opt(tag);
                if (part instanceof org.json.JSONObject) {
                    return part.toString().getBytes("UTF-8");
                }
            } catch (Exception ignored) {
                // 不是完整的JSON对象时原样返回
            }
            return buffer;
        }
        // The last closing tag in the buffer is used, so nested elements with the same name stay
        // inside the result. -1 (none found) also counts as end < start.
        int end = lastIndexOf(buffer, close);
        if (end < start) {
            // 自闭合标签 <tag ... />
            int gt = indexOf(buffer, "/>".getBytes(), start);
            if (gt < 0) {
                return null;
            }
            return Arrays.copyOfRange(buffer, start, gt + 2);
        }
        // The range is end-exclusive, so close.length is added to keep the closing tag. For
        // example, xx<a k=1>y</a>zz with tag a gives <a k=1>y</a>.
        return Arrays.copyOfRange(buffer, start, end + close.length);
    }

    /**
     * Naive scan from from; when the pattern is longer than the data the loop never runs and the
     * result is -1.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Scans backwards from the last position where the whole pattern fits, returning the rightmost
     * match or -1.
     */
    private static int lastIndexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = data.length - pattern.length; i >= 0; i--) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
