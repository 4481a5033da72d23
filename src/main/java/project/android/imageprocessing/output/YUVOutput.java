/*
 * Takes its input like a single-input stage. After drawing into its own framebuffer it reads the
 * pixels back and hands the callback a new byte array each frame. A missing callback or a zero
 * size skips the readback.
 */
package project.android.imageprocessing.output;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * 渲染链的终点之一：把收到的纹理按渲染尺寸读回，转为YUV444（Y、U、V各一个平面，每个w*h字节）交给回调。
 */
public class YUVOutput extends GLTextureOutputRenderer implements GLTextureInputRenderer {

    public interface YUVOutputCallback {
        void yuvDataCreated(byte[] data);
    }

    private final YUVOutputCallback callback;
    private ByteBuffer rgba;

    public YUVOutput(YUVOutputCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (newData) {
            markAsDirty();
        }
        texture_in = texture;
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        onDrawFrame();
    }

    @Override
    protected void drawFrame() {
        super.drawFrame();
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0 || callback == null) {
            return;
        }
        // The direct buffer is reused until the pixel count changes; 640x480 needs 1,228,800
        // bytes.
        if (rgba == null || rgba.capacity() != w * h * 4) {
            rgba = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        }
        rgba.position(0);
        // Reads from the framebuffer that drawFrame bound; as with any glReadPixels, the first row
        // in the buffer is the bottom of the image.
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        callback.yuvDataCreated(toYuv444(rgba, w, h));
    }

    /**
     * BT.601 RGB转YUV，结果为Y平面、U平面、V平面依次排列
     */
    static byte[] toYuv444(ByteBuffer rgba, int w, int h) {
        int size = w * h;
        byte[] yuv = new byte[size * 3];
        for (int i = 0; i < size; i++) {
            // Absolute gets are used, so the buffer's position has no effect, and alpha is
            // skipped.
            int r = rgba.get(i * 4) & 0xff;
            int g = rgba.get(i * 4 + 1) & 0xff;
            int b = rgba.get(i * 4 + 2) & 0xff;
            // Example: white gives Y 235, U 128, V 128, and black gives Y 16, U 128, V 128.
            int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
            int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
            int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
            yuv[i] = (byte) clamp(y);
            yuv[size + i] = (byte) clamp(u);
            yuv[size * 2 + i] = (byte) clamp(v);
        }
        return yuv;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
