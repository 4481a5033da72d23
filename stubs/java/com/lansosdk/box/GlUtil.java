/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.box;

public class GlUtil {
    public static void activeTexture(int unit) {
    }

    public static void genTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            textures[offset + i] = i + 1;
        }
    }

    public static void bindTexture(int target, int texture) {
    }

    public static void setTexParameter(int target, int name, float value) {
    }

    public static void resetState(int program) {
    }

    public static void texImage2D(int internalFormat, int width, int height, int format, int type, java.nio.IntBuffer pixels) {
    }

    public static void texSubImage2D(int width, int height, int type, java.nio.IntBuffer pixels) {
    }
}
