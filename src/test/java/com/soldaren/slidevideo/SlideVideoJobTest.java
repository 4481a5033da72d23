/*
 * Checks the slide-video flows under Robolectric against a content server started once for the
 * class. The first test writes two PNG pictures and asks the component to open the slide preview,
 * then builds that activity from the recorded intent. It waits for loading, clicks record and
 * waits for the encode-finish local broadcast before checking the recorded file and its total
 * time. The second test clears the made-video list and the stored module version, then walks from
 * the main screen to the empty works screen. There it confirms the download dialog and expects the
 * slide recording screen, which in turn asks for pictures.
 */
package com.soldaren.slidevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.TestLooper;
import com.soldaren.slidevideo.slide.SlidePreviewActivity;
import com.soldaren.slidevideo.slide.SlideRecordVideoService;
import com.soldaren.wallpaper.kernel.MVideoTemplateConfig;
import com.soldaren.wallpaper.list.DBList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.Screens;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.user.SlideRecordActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SlideVideoJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Fills a 64 by 48 bitmap with one ARGB colour, writes it to dir as a PNG and returns its
     * absolute path; 0xFFFF0000 is opaque red.
     */
    private static String writePicture(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Pictures from an album open the slide preview, which loads them and records a video file. */
    @Test
    public void picturesArePreviewedAndRecordedAsSlideVideo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(writePicture(app.getFilesDir(), "slide1.png", 0xFFFF0000));
        paths.add(writePicture(app.getFilesDir(), "slide2.png", 0xFF0000FF));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SlideVideoComponent.Ins.service().startSlidePreviewActivity(host, "album", "风景", 7, paths);
        // Robolectric does not launch started activities by itself, so the intent is taken from
        // the host's shadow and built into the preview below.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SlidePreviewActivity.class.getName(), started.getComponent().getClassName());

        SlidePreviewActivity preview = Robolectric.buildActivity(SlidePreviewActivity.class, started).setup().get();
        View record = preview.findViewById(R.id.record_btn);
        // The record button is expected to stay disabled until the pictures are loaded, so its
        // enabling marks the end of loading.
        assertTrue("pictures loaded", TestLooper.waitFor(record::isEnabled));
        RecyclerView pictures = preview.findViewById(R.id.preview_pic_rv);
        // One adapter item per picture path passed in.
        assertEquals(2, pictures.getAdapter().getItemCount());

        final boolean[] finished = {false};
        // The receiver is registered before the click, so the finish broadcast cannot arrive
        // before anything listens; the flag array lets the anonymous receiver write to it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0] = true;
            }
        }, new IntentFilter(SlideRecordVideoService.ACTION_ENCODE_FINISH));
        record.performClick();
        assertTrue("recording finished", TestLooper.waitFor(() -> finished[0]));

        SlideRecordVideoService.SlideRecordData data = SlideRecordVideoService.Ins.getSlideRecordData();
        assertTrue(new File(data.getVideoDir() + data.getVideoName()).isFile());
        // two pictures of 3 s each, plus the 40 ms the recorder adds
        assertEquals(6040, data.getAllTime());
    }

    /** 我的 → 我的制作 → 去制作: after the slide module's download the slide recording screen opens. */
    @Test
    public void goMakeInMyVideosReachesTheSlideRecordScreenAfterTheModuleDownload() throws Exception {
        // as on a first use, nothing is made yet (the app's lists outlive a test: other tests record videos)
        ((DBList) WallpaperListManager.getInstance().getWallpaperList(999999988)).removeAll();
        MainActivity main = Screens.openMain();
        main.findViewById(com.soldaren.wallpaper.R.id.mycenter_rl).performClick();
        assertTrue(Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5));
        // The works entry lives in the current page's view, which exists only after the wait
        // above.
        main.getCurrentPage().getInstance().getView().findViewById(com.soldaren.wallpaper.R.id.user_made_rl).performClick();
        UserMadeActivity made = Screens.openNext(main, UserMadeActivity.class);
        // On an empty works list, this empty view serves as the 去制作 button.
        View goMake = made.findViewById(com.soldaren.wallpaper.R.id.empty_tv);
        assertTrue("no video made yet: 去制作 shows", Screens.waitFor(goMake::isShown, 10));

        // as on a first use, the module is not there yet (the app's preferences outlive a test)
        new MVideoTemplateConfig().setAETempSOVersion(0);
        goMake.performClick();
        // 继续下载: the module zip downloads and unzips
        ShadowDialog.getLatestDialog().findViewById(com.soldaren.wallpaper.R.id.rightButton).performClick();
        Intent[] next = new Intent[1];
        assertTrue("the slide recording screen opens", Screens.waitFor(() -> {
            // getNextStartedActivity removes the intent from the shadow's queue, so it is kept in
            // next[0] for the checks after the wait.
            next[0] = shadowOf(made).getNextStartedActivity();
            return next[0] != null;
        }, 20));
        assertEquals(SlideRecordActivity.class.getName(), next[0].getComponent().getClassName());
        SlideRecordActivity record = Robolectric.buildActivity(SlideRecordActivity.class, next[0]).setup().get();
        // Runs the main looper's pending tasks, so work the recording screen posted during setup,
        // such as asking for pictures, has happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // the recording screen first asks for the pictures
        assertEquals(LocalDataActivity.class.getName(),
                shadowOf(record).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
