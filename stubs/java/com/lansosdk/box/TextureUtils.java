/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.box;

public class TextureUtils {
    private final int width;
    private final int height;

    public TextureUtils(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getTextureId() {
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
    }

    public static int createOesTextureId() {
        int[] ids = new int[1];
        GlUtil.genTextures(1, ids, 0);
        return ids[0];
    }
}
