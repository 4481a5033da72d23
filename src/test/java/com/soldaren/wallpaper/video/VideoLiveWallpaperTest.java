package com.soldaren.wallpaper.video;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.user.UserLiveWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
 * 视频动态壁纸: 在"我的视频桌面"里点开已下载的视频, 一键设置(不装插件, 直接试用)打开系统的动态壁纸设置页,
 * 壁纸引擎在画面上循环播放该视频, 静音命令经广播到达引擎.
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
        VideoData data = new VideoData();
        data.setDataid(42);
        data.url = video.getAbsolutePath();
        data.path = video.getAbsolutePath();
        ((UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(999999993)).addData(data, false);

        Intent change = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.wallpaper.livepicker";
        picker.activityInfo.name = "com.android.wallpaper.livepicker.LiveWallpaperChange";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(change, picker);

        // 我的视频桌面 -> 视频详情 -> 一键设置 -> 试用 -> 试用设置
        UserLiveWallpaperActivity mine = Robolectric.buildActivity(UserLiveWallpaperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = mine.findViewById(R.id.list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), next.getComponent().getClassName());
        WallpaperActivity detail = Robolectric.buildActivity(WallpaperActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.btn_one_click_set).performClick();
        Dialog install = ShadowDialog.getLatestDialog();
        install.findViewById(R.id.try_set_up_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.try_set_up_tv).performClick();

        Intent started = shadowOf(detail).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.getAction());
        ComponentName component = started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(VideoLiveWallpaperService.class.getName(), component.getClassName());

        // 系统选中后, 壁纸服务建引擎, 画面就绪时播放视频
        VideoLiveWallpaperService service = Robolectric.setupService(VideoLiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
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
