/*
 * Replacement for AndroidVideoCache (com.danikula.videocache), which no registry serves: a local
 * HTTP proxy that plays a remote media url while saving it to a cache file, and serves later
 * requests from that file.
 * The default name: the url's MD5, keeping its extension.
 */
package com.danikula.videocache.file;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        String ext = dot > slash && path.length() - dot <= 5 ? path.substring(dot) : "";
        return md5(url) + ext;
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
