/*
 * Stands in for the native video SDK (LanSong): its decoder of an MV's colour video and mask video,
 * which blends the two into frames with transparency. No such decoder is here: it decodes no frame.
 */
package com.lansosdk.box;

public class MaskDecoder {
    public MaskDecoder(String colorPath, String maskPath, int width, int height) {
    }

    public void start() {
    }

    public boolean decodeFrame(int frameIndex, byte[] data) {
        return false;
    }

    public byte[] getFrameData() {
        return null;
    }

    public boolean hasFrame(int frameIndex) {
        return false;
    }

    public void release() {
    }
}
