/*
 * Follows a finished video from the edit-complete popup to the works list, its detail screen and
 * the live wallpaper setup. Before any screen opens, the test grants storage permissions, writes a
 * placeholder video file and registers an activity for the change-live-wallpaper intent. The final
 * checks expect that intent to name VideoLiveWallpaperService and the shared live wallpaper params
 * to hold the video's path.
 */
package com.soldaren.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.soldaren.TestLooper;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SetLiveWallpaperJobTest {

    /** A finished video opens from the finish dialog among the user's works and is set as the live wallpaper. */
    @Test
    public void finishedVideoIsSetAsLiveWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The file goes into the configured record folder, which the works list is expected to
        // show; mkdirs covers a run where the folder does not exist yet.
        File video = new File(App.getConfig().config().getVideoEditRecordDir(), "clip_1.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The 2048 zero bytes only give the file a size; they hold no real video.
            out.write(new byte[2048]);
        }
        Intent change = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.wallpaper.livepicker";
        picker.activityInfo.name = "com.android.wallpaper.livepicker.LiveWallpaperChange";
        // Lets the shadow package manager resolve the change-live-wallpaper intent to an activity,
        // since the test environment has no such activity otherwise.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(change, picker);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        App.getConfig().config().onVideoEditComplete(host, 3, 12, "clip", video.getAbsolutePath(), 8000, true, 720, 1280);
        // The latest popup is taken to be the finish dialog that onVideoEditComplete shows.
        PopupWindow finish = shadowOf(app).getLatestPopupWindow();
        finish.getContentView().findViewById(R.id.look_fl).performClick();
        Intent works = shadowOf(host).getNextStartedActivity();
        assertEquals(UserMadeActivity.class.getName(), works.getComponent().getClassName());

        UserMadeActivity made = Robolectric.buildActivity(UserMadeActivity.class, works).setup().get();
        RecyclerView list = made.findViewById(R.id.list_rv);
        assertTrue("the video is among the works", TestLooper.waitFor(() -> list.getChildCount() > 0));
        // The first row is taken to be the video written above.
        list.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(made).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), detailIntent.getComponent().getClassName());

        WallpaperActivity detail = Robolectric.buildActivity(WallpaperActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.btn_one_click_set).performClick();
        // no wallpaper plugin installed: the user tries the app's own live wallpaper
        ShadowDialog.getLatestDialog().findViewById(R.id.try_set_up_tv).performClick();
        // Each click looks up the latest dialog again, so the second click reaches whichever
        // dialog the first click left showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.try_set_up_tv).performClick();

        Intent started = shadowOf(detail).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
        ComponentName component = started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(VideoLiveWallpaperService.class.getName(), component.getClassName());
        // Besides the intent, the video path is expected in the shared live wallpaper params
        // singleton.
        assertEquals(video.getAbsolutePath(), CurrentLiveWallpaperParamsData.getInstance().getPath());
    }
}
