/*
 * Stands in for the native video SDK (LanSong): the SDK's native drawing library. The image size is
 * read from the file's header with the platform's BitmapFactory. The native MV decoder opens nothing
 * (handle 0) and reports its end at once; the native YUV conversions and frame blends leave their
 * output buffers as they are; the edit mode is off.
 */
package com.lansosdk.box;

import android.graphics.BitmapFactory;

public class LayerShader {
    public static int getImageWidth(String path) {
        return bounds(path).outWidth;
    }

    public static int getImageHeight(String path) {
        return bounds(path).outHeight;
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static int getEditModeValue() {
        return 0;
    }

    public static void setEditMode() {
    }

    public static long fox1(String path) {
        return 0;
    }

    public static void fox3(long handle) {
    }

    public static boolean fox4(long handle) {
        return true;
    }

    public static long fox22(long alphaHandle, long maskHandle, long timeUs, int[] pixels) {
        return -1;
    }

    public static long foxByte22(long alphaHandle, long maskHandle, int timeUs, byte[] data) {
        return -1;
    }

    public static void RN1(byte[] src, int stride, int width, int height, byte[] dstY, byte[] dstUV) {
    }

    public static void RN3(byte[] src, int srcOffset, byte[] dst, int dstOffset, int width, int height) {
    }

    public static void slice1(byte[] src, int len, byte[] dst, int a, int b, int c, int d, int e, int f, int g, int h) {
    }

    public static void slice2(byte[] src, int len, byte[] dst, int a, int b, int c, int d, int e, int f) {
    }

    public static void slice120(byte[] src, int len, byte[] dst, int stride, int width, int height) {
    }

    public static void slice5(byte[] src, int len, byte[] dst, int stride, int width, int height) {
    }
}
