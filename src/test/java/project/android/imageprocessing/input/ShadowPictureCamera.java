package project.android.imageprocessing.input;

import android.app.Application;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Test-only stand-in for what a camera sees, in the place of Robolectric's ShadowCamera (whose cameras, parameters
 * and preview state it keeps): while a camera previews, it shows the picture given to {@link #shows}, which the
 * GPU stand-in (ShadowGLES20Readback) reads back as the frame of the camera screens' image chain. With no picture
 * given, or no camera previewing, it shows nothing. What it sees belongs to the test it was given in (Robolectric
 * calls no resetter of a shadow of the project's own): a new test's application starts it afresh.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    /**
     * Static because glReadPixels reads the picture without a camera at hand. thisTest clears it
     * when a new test's application appears.
     */
    private static int[] picture;
    private static int pictureWidth;
    private static int pictureHeight;
    private static ShadowPictureCamera previewing;
    private static Application test;

    /** What the camera sees from now on: ARGB colours, row by row. */
    public static void shows(int[] argb, int width, int height) {
        thisTest();
        picture = argb;
        pictureWidth = width;
        pictureHeight = height;
    }

    /** What the previewing camera shows, stretched to width x height (ARGB, row by row), or null. */
    public static int[] frame(int width, int height) {
        thisTest();
        if (picture == null || previewing == null) {
            return null;
        }
        int[] frame = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Nearest-neighbour stretch using integer division. For a 4x2 picture stretched to
                // 8x4, frame row 3, col 5 reads source row 3*2/4=1, col 5*4/8=2, so index 1*4+2=6.
                frame[row * width + col] = picture[row * pictureHeight / height * pictureWidth + col * pictureWidth / width];
            }
        }
        return frame;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        thisTest();
        // The camera that started previewing last is the one shown.
        previewing = this;
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        // Stopping a camera that is no longer the shown one leaves the newer preview in place.
        if (previewing == this) {
            previewing = null;
        }
    }

    private static void thisTest() {
        // Each test gets a new application, so a change of identity marks a new test.
        if (test != RuntimeEnvironment.getApplication()) {
            test = RuntimeEnvironment.getApplication();
            picture = null;
            previewing = null;
        }
    }
}
