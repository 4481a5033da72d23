/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.box;

/**
 * How a layer is blended onto the pad.
 */
public class DrawConfig {
    public static final DrawConfig DEFAULT = new DrawConfig();

    /**
     * Puts the bitmap into a texture (a new one when textureId is -1) and hands back its id.
     */
    public static int uploadBitmap(android.graphics.Bitmap bitmap, int textureId, boolean recycle) {
        if (textureId == -1) {
            int[] ids = new int[1];
            GlUtil.genTextures(1, ids, 0);
            textureId = ids[0];
        }
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }
}
