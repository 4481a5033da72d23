/*
 * Reversible text masking: encryption prefixes a marker, XORs every byte with a fixed one-byte key
 * and Base64-encodes the result; decryption undoes those steps. hasHeader compares the first bytes
 * with the XOR-encoded marker, and both directions use it to leave data that is already in the
 * other form unchanged. The file and string variants just read bytes with readBytes or the
 * platform default charset and delegate to encrypt or decrypt. Null flows through: a failed file
 * read yields null, which each entry point returns as null.
 */
package com.soldaren.common.utils;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TxtEncryptUtil {
    private final static String headerMark = "&examplemark&";

    private static byte xorByte(byte b) {
        // The mask evaluates to the int 7, so the low three bits flip, e.g. 0x41 becomes 0x46;
        // applying it twice restores the byte, which is why the same function encrypts and
        // decrypts.
        return (byte)(b^(((byte)0x07) & 0xff));
    }

    private static byte applyCipher(byte b) {
        return xorByte(b);
    }

    private static boolean hasHeader(byte[] bytes) {
        if (bytes == null) {
            return false;
        }

        byte[] headerBytes = headerMark.getBytes();
        if (bytes.length < headerBytes.length) {
            return false;
        }

        for (int i = 0; i < headerBytes.length; i++) {
            // The marker is compared in its XOR-encoded form, as it appears after Base64 decoding,
            // not in plain text.
            if (xorByte(headerBytes[i]) != bytes[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 解密：Base64解码后校验标识头，再将其后的字节逐个异或 0x07 还原。
     * 加密数据格式： Base64编码((headerMark + 明文) 逐字节 Xor 0x07)。
     * 不是加密数据时原样返回。
     */
    @Nullable
    public static byte[] decrypt(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        byte[] src;
        try {
            src = Base64.decode(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            // Input that is not valid Base64 is treated as plain data and returned unchanged.
            return bytes;
        }

        if (!hasHeader(src)) {
            return bytes;
        }

        byte[] header = headerMark.getBytes();
        // The marker is dropped: only bytes after it are unmasked, so the result is the decoded
        // length minus the marker length.
        byte[] result = new byte[src.length - header.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = applyCipher(src[header.length + i]);
        }

        return result;
    }

    @Nullable
    public static byte[] decryptFile(String srcFileFullPath) {
        return decryptFile(new File(srcFileFullPath));
    }

    @Nullable
    public static byte[] decryptFile(File srcFile) {
        byte[] bytes = readBytes(srcFile);
        return decrypt(bytes);
    }

    @Nullable
    public static byte[] decryptString(String content) {
        if (content == null) {
            return null;
        }
        return decrypt(content.getBytes());
    }

    @Nullable
    public static byte[] encrypt(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return bytes;
        }

        // Bytes whose start already equals the encoded marker are returned unchanged rather than
        // masked a second time.
        if (hasHeader(bytes)) {
            return bytes;
        }

        byte[] headBytes = headerMark.getBytes();
        byte[] result = new byte[bytes.length + headBytes.length];
        for (int i = 0; i < result.length; i++) {
            if (i < headBytes.length) {
                result[i] = xorByte(headBytes[i]);
            } else {
                result[i] = xorByte(bytes[i - headBytes.length]);
            }
        }

        try {
            // Android's DEFAULT flag inserts line breaks in the output; decrypt uses the same
            // flag, and decoding accepts them.
            return Base64.encodeToString(result, Base64.DEFAULT).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static byte[] encryptString(String content) {
        if (content == null) {
            return null;
        }
        return encrypt(content.getBytes());
    }

    @Nullable
    public static byte[] encryptFile(String srcFileFullPath) {
        return encryptFile(new File(srcFileFullPath));
    }

    @Nullable
    public static byte[] encryptFile(File srcFile) {
        byte[] bytes = readBytes(srcFile);
        return encrypt(bytes);
    }

    /**
     * 将文件读取为字节数组。
     */
    public static byte[] readBytes(File srcFile) {
        // Remains null when opening or reading fails, so callers get null instead of an exception.
        byte[] buffer = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(srcFile);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            bos.flush();
            buffer = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }
}
