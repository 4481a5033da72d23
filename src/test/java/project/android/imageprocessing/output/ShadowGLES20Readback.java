package project.android.imageprocessing.output;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import project.android.imageprocessing.input.ShadowPictureCamera;

/**
 * Test-only stand-in for the GPU's read-back (GLES20.glReadPixels), in the place of Robolectric's ShadowGLES20,
 * whose names it goes on handing out. The host draws nothing and runs no shader, so the frame the camera screens'
 * image chain reads back (YUVOutput) is what the camera shows (ShadowPictureCamera), stretched to the rectangle
 * read, as RGBA row by row as the screen shows it; the chain's crop, rotation and filters are not drawn. While the
 * camera shows nothing, nothing is read, as before.
 */
@Implements(GLES20.class)
public class ShadowGLES20Readback extends ShadowGLES20 {

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        int[] frame = ShadowPictureCamera.frame(width, height);
        if (frame == null) {
            // The buffer is left untouched.
            return;
        }
        // Assumes a ByteBuffer of at least width*height*4 bytes. The puts are absolute, so its
        // position does not move; x, y, format and type are ignored.
        ByteBuffer rgba = (ByteBuffer) pixels;
        for (int i = 0; i < frame.length; i++) {
            // ARGB becomes RGBA: 0xFF102030 is written as 0x10, 0x20, 0x30, 0xFF. Each byte cast
            // keeps only the low 8 bits.
            rgba.put(i * 4, (byte) (frame[i] >> 16));
            rgba.put(i * 4 + 1, (byte) (frame[i] >> 8));
            rgba.put(i * 4 + 2, (byte) frame[i]);
            rgba.put(i * 4 + 3, (byte) (frame[i] >>> 24));
        }
    }
}
