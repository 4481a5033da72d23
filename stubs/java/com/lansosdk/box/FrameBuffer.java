/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.box;

/**
 * An off-screen target of the given size; unbind hands back the texture drawn into.
 */
public class FrameBuffer {
    private final int width;
    private final int height;
    private int textureId;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bind() {
        if (textureId == 0) {
            int[] ids = new int[1];
            GlUtil.genTextures(1, ids, 0);
            textureId = ids[0];
        }
    }

    public int unbind() {
        return textureId;
    }

    public void release() {
        textureId = 0;
    }
}
