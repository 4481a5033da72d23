/*
 * Static helpers for version, model, device id, memory and API level, plus an XOR-then-base64
 * encoder; getVersionName and getDeviceId use the context set by Utilities.initEnvironment, so
 * that must have run first.
 */
package com.belrolia.mengliao.commonUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备信息工具类，依赖Utilities.initEnvironment设置的context
 */
public class DevicesUtils {

    /*应用版本名*/
    public static String getVersionName() {
        Context context = Utilities.getApplicationContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing version name and a failed lookup both yield an empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /*系统版本*/
    public static String getSDKVserionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(Utilities.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /*物理内存，单位KB，读取失败返回0*/
    public static long getPhysicalMemoryKBs() {
        // Reads only the first line, e.g. "MemTotal:   2048000 kB" splits into [MemTotal:,
        // 2048000, kB] and returns 2048000; a short or unparsable line gives 0.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = reader.readLine();
            if (line != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length >= 2) {
                    return Long.parseLong(parts[1]);
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /*Android 4.4以前的设备*/
    public static boolean legacyDevices() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * 与key逐字节异或后base64编码，key为空时只做base64
     */
    public static String base64_encode_xor(String data, String key) {
        // getBytes uses the platform default charset, so the XOR works on those bytes.
        byte[] bytes = data.getBytes();
        if (key != null && key.length() > 0) {
            byte[] k = key.getBytes();
            for (int i = 0; i < bytes.length; i++) {
                // The key repeats cyclically: with a 3-byte key, data byte 4 is XORed with key
                // byte 1.
                bytes[i] = (byte) (bytes[i] ^ k[i % k.length]);
            }
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
