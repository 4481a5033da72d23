package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 视频动态壁纸: 设置视频后打开系统的动态壁纸设置页, 壁纸引擎在画面上循环播放该视频,
 * 静音命令经广播到达引擎.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveWallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void setVideoOpensThePickerAndTheEnginePlaysIt() throws IOException {
        File video = new File(app.getFilesDir(), "wallpaper.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        Intent change = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.wallpaper.livepicker";
        picker.activityInfo.name = "com.android.wallpaper.livepicker.LiveWallpaperChange";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(change, picker);

        Activity activity = Robolectric.buildActivity(LiveWallpaperSettingsActivity.class).setup().get();
        VideoLiveWallpaperService.setVideoLiveWallpaper(activity, video.getAbsolutePath(), true, "42", 0, true, false, false);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.getAction());
        ComponentName component = started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(VideoLiveWallpaperService.class.getName(), component.getClassName());

        VideoLiveWallpaperService service = Robolectric.setupService(VideoLiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
        assertNotNull(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertEquals(video.getAbsolutePath(), ReflectionHelpers.getField(engine, "path"));

        VideoLiveWallpaperService.setVoiceSilence(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ReflectionHelpers.<Boolean>getField(engine, "hasVoice"));
    }
}
