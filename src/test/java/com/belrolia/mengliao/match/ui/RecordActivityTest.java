/*
 * Exercises the record screen opened from the chat home: taking photos with a short tap, choosing
 * a downloadable mask, and video recording with a long press. setUp gives every test mounted
 * external storage and a back and a front camera. The photo test feeds a two-colour picture
 * through ShadowPictureCamera and draws the GL frame by hand. It then decodes the saved JPEGs and
 * checks their size and the colour of each half. Private fields of the fragment, the camera and
 * the studio are reached with ReflectionHelpers, because the screen does not expose them.
 */
package com.belrolia.mengliao.match.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bralefen.ACDrawEff2;
import com.garretra.songstudio.BaseSongStudio;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.FileUtils;
import com.belrolia.mengliao.im.ui.HomeActivity;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.ui.fragment.RecordFragment;
import com.soldaren.wallpaper.ui.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.input.EffectCameraInput;
import project.android.imageprocessing.input.ShadowPictureCamera;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Runs before each test, so every RecordActivity finds storage and cameras ready.
     */
    @Before
    public void setUp() {
        // external storage writable, so the captures go to the app's cache, not the working folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's cameras: 0 the back one, 1 the front one
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // The facing constant doubles as the camera id, so ids 0 and 1 both exist.
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The chat home's 自拍 opens the record screen. */
    private static ActivityController<RecordActivity> openRecord() {
        // setup() runs the activity through create, start and resume, so its buttons are live.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.head_record_btn).performClick();
        // Building RecordActivity from the intent that the home actually started gives it the same
        // extras a real launch would.
        return Robolectric.buildActivity(RecordActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static RecordFragment fragmentOf(RecordActivity activity) {
        // The cast of a missing fragment yields null, and the callers then fail on their first use
        // of it.
        return (RecordFragment) activity.getSupportFragmentManager().findFragmentByTag("recordFragment");
    }

    @Test
    public void photosTakenWithTheShutterAreSavedAsJpegsOfTheCamerasFrame() throws Exception {
        ActivityController<RecordActivity> screen = openRecord();
        RecordActivity activity = screen.get();
        RecordFragment fragment = fragmentOf(activity);
        // The list is filled from onSaveSuccess, one path per saved photo, and is compared with
        // the two captures at the end.
        final List<String> saved = new ArrayList<>();
        fragment.setShareInterface(new RecordFragment.IShareRecord() {
            @Override
            public void share(String path, String thumbPath) {
            }

            @Override
            public void onSaveSuccess(String path, String thumb, long videoLength) {
                saved.add(path);
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_layout).getVisibility());

        // The first capture is red on the left and blue on the right.
        takeAndSave(activity, fragment, 0xffd02020, 0xff2040c0);
        // back to the shutter; another app comes in front and goes, and a second photo a moment later
        activity.findViewById(R.id.record_close).performClick();
        // Lets the delayed work from closing the share view finish before the lifecycle changes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Stopping and restarting the activity checks that the camera still delivers frames after
        // the screen comes back.
        screen.pause().stop().restart().start().resume();
        takeAndSave(activity, fragment, 0xff30b030, 0xffe0e0e0);

        // Exactly two saves show that each record_save tap wrote one file.
        assertEquals(2, saved.size());
        assertShows(saved.get(0), 0xffd02020, 0xff2040c0);
        assertShows(saved.get(1), 0xff30b030, 0xffe0e0e0);
    }

    @Test
    public void aMaskChosenOnTheSheetIsDownloadedAndSetOnTheCamera() throws Exception {
        // This test alone needs the server, for the list of faces and their zips, so it starts the
        // server itself.
        ContentServer.start();
        RecordActivity activity = openRecord().get();
        // mEffectCamera and its m_draw_eff are private, and GetUseEff on that effect shows whether
        // a mask is being drawn.
        EffectCameraInput camera = ReflectionHelpers.getField(fragmentOf(activity), "mEffectCamera");
        ACDrawEff2 effect = ReflectionHelpers.getField(camera, "m_draw_eff");
        activity.findViewById(R.id.mask_changing).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.face_bottom_sheets).getVisibility());
        // "no face" and the two faces of the server's data
        RecyclerView faces = (RecyclerView) activity.findViewById(R.id.face_recycler_view);
        assertTrue(Screens.waitFor(() -> faces.getAdapter().getItemCount() == 3, 20));
        // Lays out the face list so that the holder at position 1 exists for the click.
        faces.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        faces.layout(0, 0, 480, 200);
        // No mask is in use before a face is chosen.
        assertFalse(effect.GetUseEff());

        // the first face: its zip is downloaded, checked and unpacked, and the camera draws it
        faces.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_layout).performClick();
        assertTrue(Screens.waitFor(effect::GetUseEff, 20));
        // The unpacked mask is checked through its config file in the app's temporary cache
        // folder.
        assertTrue(new File(FileUtils.getTmpCacheDir(activity), "1001/config").isFile());
    }

    /** The camera sees a picture, left half and right half in two colours; the shutter is tapped, then 保存. */
    private static void takeAndSave(RecordActivity activity, RecordFragment fragment, int left, int right)
            throws InterruptedException {
        // The picture is 90 wide and 160 tall; i % 90 is the column, so columns 0 to 44 take the
        // left colour and 45 to 89 the right. For example, i = 135 is column 45, which is right.
        int[] picture = new int[90 * 160];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = i % 90 < 45 ? left : right;
        }
        ShadowPictureCamera.shows(picture, 90, 160);
        View shutter = activity.findViewById(R.id.record);
        // The down and up events are only 50 ms apart, shorter than the long-press timeout, so the
        // button takes a photo instead of starting a recording. Dispatching touch events rather
        // than calling performClick goes through the button's touch handling.
        long down = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // the photo is the next frame the GL thread draws; Robolectric runs none, so the frame is drawn here
        FastImageProcessingView preview = ReflectionHelpers.getField(fragment, "mRecorderView");
        // onDrawFrame(null) runs one pipeline frame on the test thread, and that frame carries the
        // picture set above.
        preview.getPipeline().onDrawFrame(null);
        // The share layout appears once the photo is ready, so the save button is only tapped
        // after that.
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.share_layout).getVisibility() == View.VISIBLE, 10));
        activity.findViewById(R.id.record_save).performClick();
        assertEquals("已保存至\"壁纸多多自拍\"目录", ShadowToast.getTextOfLatestToast());
    }

    /** A JPEG of the screen's output size in the folder the toast names, showing the camera's two halves. */
    private static void assertShows(String path, int left, int right) throws IOException {
        File photo = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "壁纸多多自拍"), photo.getParentFile());
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // FF D8 is the JPEG start-of-image marker.
        assertTrue((bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The saved photo has the screen's output size, not the 90 by 160 of the camera picture.
        assertEquals(MatchConstants.OUTPUT_W, bitmap.getWidth());
        assertEquals(MatchConstants.OUTPUT_H, bitmap.getHeight());
        // Sampling at a quarter and three quarters of the width, at mid-height, stays away from
        // the seam, where compression blends the two colours.
        assertColour(left, bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2));
        assertColour(right, bitmap.getPixel(bitmap.getWidth() * 3 / 4, bitmap.getHeight() / 2));
    }

    /** Within what the JPEG's video-range YUV leaves of the colour. */
    private static void assertColour(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red, and alpha is not checked. Each channel may
        // differ by up to 24; for example, a red of 0xd0 (208) accepts 184 to 232.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >> shift & 0xff, actual >> shift & 0xff, 24);
        }
    }

    @Test
    public void holdingTheButtonRecordsThroughTheStudioAndReleasingStopsIt() {
        // Built directly rather than from the home, since this test needs no extras from it.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        RecordFragment fragment = (RecordFragment) activity.getSupportFragmentManager().findFragmentByTag("recordFragment");
        View record = activity.findViewById(R.id.record);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling past the long-press and tap timeouts, plus 100 ms, lets the button's long-press
        // handling fire while the finger is still down.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100, TimeUnit.MILLISECONDS);
        // The studio's status is read from the private mLocalSongStudio.
        BaseSongStudio studio = ReflectionHelpers.getField(fragment, "mLocalSongStudio");
        assertEquals(BaseSongStudio.SongStudioStatus.Recording, studio.status);

        long up = SystemClock.uptimeMillis();
        // The up event keeps the down event's start time, so the view sees one continuous press.
        record.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 1, 1, 0));
        // Gives the stop handling 400 ms to run before the flags and layouts are checked.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // After release, the startRecorder flag is cleared and the screen switches from the record
        // layout to the share layout.
        assertFalse((Boolean) ReflectionHelpers.getField(fragment, "startRecorder"));
        assertEquals(View.GONE, activity.findViewById(R.id.record_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_layout).getVisibility());
    }
}
