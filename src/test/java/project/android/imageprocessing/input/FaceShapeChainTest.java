package project.android.imageprocessing.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;
import android.hardware.Camera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.acface.ACFaceResourceHelper;
import project.android.imageprocessing.acface.FaceShapeFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

/**
 * A face-shape package (glsl + config) is loaded the way the camera screen's ChangeFaceTask does,
 * put into the chain the camera screen builds (camera, face filter, crop, screen and YUV output),
 * and one frame is drawn: the filter gets the detected points mapped through the point tables and
 * the frame reaches the YUV output at the output size.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceShapeChainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String s) throws Exception {
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(s.getBytes("UTF-8"));
        }
    }

    @Test
    public void faceShapePackageIsFedAndFrameReachesOutput() throws Exception {
        File dir = tmp.newFolder("face1");
        write(new File(dir, "glsl"), "precision mediump float;\nvoid main() { gl_FragColor = vec4(1.0); }\n");
        write(new File(dir, "config"),
                "{\"points_index\":[74],\"points_names\":[\"p_chin_right\",\"p_nose\",\"p_unknown\"]}");

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is a back camera, for EffectCameraInput to open.
        ShadowCamera.addCameraInfo(0, back);

        ACFaceResourceHelper helper = new ACFaceResourceHelper();
        assertEquals(ACFaceResourceHelper.FaceResourceType.FaceU_FaceShape, helper.parseType(dir.getPath()));
        FaceShapeFilter face = helper.createFilterByPath(dir.getPath(), false);
        assertNotNull(face);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FastImageProcessingView view = new FastImageProcessingView(activity);
        FastImageProcessingPipeline pipeline = new FastImageProcessingPipeline();
        view.setPipeline(pipeline);
        EffectCameraInput camera = new EffectCameraInput(view, activity);
        ScreenEndpoint screen = new ScreenEndpoint(pipeline);
        final AtomicInteger yuvLength = new AtomicInteger();
        YUVOutput yuv = new YUVOutput(new YUVOutput.YUVOutputCallback() {
            @Override
            public void yuvDataCreated(byte[] data) {
                yuvLength.set(data.length);
            }
        });
        // The YUV output is 360x640. At 3 bytes per pixel, the frame that reaches it is 360*640*3
        // = 691200 bytes.
        yuv.setRenderSize(360, 640);
        // Keeps x from 0.125 to 0.875 at full height, the middle three quarters of the width.
        CropFilter crop = new CropFilter(0.125f, 0.0f, 0.875f, 1.0f);
        crop.addTarget(screen);
        crop.addTarget(yuv);
        camera.addTarget(face);
        face.addTarget(crop);
        // Besides being a target, the filter is registered with the camera, which feeds it the
        // detected points.
        camera.setFaceShapeFilter2(face);

        // 95 detected points in the 120x160 detector frame, point i at (i, 2i)
        PointF[] pts = new PointF[95];
        for (int i = 0; i < pts.length; i++) {
            pts[i] = new PointF(i, 2 * i);
        }
        // stack_lock guards stack_faces.
        synchronized (camera.m_draw_eff.stack_lock) {
            camera.m_draw_eff.stack_faces.push(pts);
        }

        pipeline.addRootRenderer(camera);
        pipeline.startRendering();
        // Marks the camera as having a new frame, so it renders on the draw below.
        camera.markAsDirty();
        // Draws one frame synchronously on the test thread.
        pipeline.onDrawFrame(null);

        // p_chin_right: item 22, 0.2 of the way from point 13 back to point 12
        assertPoint(face.getPoint("p_chin_right"), 12.8f / 120, 25.6f / 160);
        // p_nose: item 46, centre of points 66 and 70
        assertPoint(face.getPoint("p_nose"), 68f / 120, 136f / 160);
        // points_index [74]: item 74, half way between points 42 and 48
        assertPoint(face.getPoint("location0"), 45f / 120, 90f / 160);
        assertEquals(null, face.getPoint("p_unknown"));

        assertEquals(360 * 640 * 3, yuvLength.get());
        assertTrue(camera.getTargets().contains(face));
        // Releases the camera, so it does not stay open after the test.
        camera.destroy();
    }

    private static void assertPoint(PointF p, float x, float y) {
        assertNotNull(p);
        assertEquals(x, p.x, 1e-4);
        assertEquals(y, p.y, 1e-4);
    }
}
