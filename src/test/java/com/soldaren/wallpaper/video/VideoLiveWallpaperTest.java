/*
 * Runs the video live wallpaper flow under Robolectric, from picking a downloaded video to the
 * engine playing it. The helpers act as the system. registerLivePicker makes the
 * change-live-wallpaper action resolvable, setLiveWallpaper marks this app's service as the
 * current wallpaper, and attachEngine binds the service and attaches an engine. The first test
 * walks the list, the detail screen and the two dialogs, hands the plugin to an installer, then
 * checks that the engine loops the video and mutes on broadcast. The other tests check the
 * new-task flag when the Application starts the picker, and that a video set after a preview
 * closes still reaches the running engine.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperColors;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.Screens;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.user.UserLiveWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 视频动态壁纸: 在"我的视频桌面"里点开已下载的视频, 一键设置(不装插件, 直接试用)打开系统的动态壁纸设置页,
 * 壁纸引擎在画面上循环播放该视频, 静音命令经广播到达引擎. 设置成功后弹窗的"开启小助手"把插件(assets 里的替身文件)
 * 复制为 plugin.apk 交给系统安装器.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveWallpaperTest {

    /**
     * The application context through whose shadows the tests register system components and read
     * the activities and services the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void setVideoOpensThePickerAndTheEnginePlaysIt() throws Exception {
        // The bytes are never decoded: the shadow player reports only the media info registered
        // for this path.
        File video = new File(app.getFilesDir(), "wallpaper.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        // Robolectric's MediaInfo takes a duration (3000 ms) and a preparation delay (0), so the
        // shadow player knows this data source and prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoData data = new VideoData();
        data.setDataid(42);
        data.url = video.getAbsolutePath();
        // The same file serves as both url and path, and path is what the engine is later asserted
        // to hold. The entry is added to the list under id 999999993, and the activity's first row
        // is expected to be this video.
        data.path = video.getAbsolutePath();
        ((UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(999999993)).addData(data, false);

        // Registered before any click, so the picker action can be resolved when the app starts
        // it.
        registerLivePicker();

        // 我的视频桌面 -> 视频详情 -> 一键设置 -> 试用 -> 试用设置
        UserLiveWallpaperActivity mine = Robolectric.buildActivity(UserLiveWallpaperActivity.class).setup().get();
        // Runs whatever the activity posted during setup before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = mine.findViewById(R.id.list_rv);
        // A RecyclerView creates no child views until it is measured and laid out; a 1080x1920
        // layout gives it room for the first row, so getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // Robolectric records startActivity instead of performing it, so the detail screen is
        // built by hand from the recorded intent and keeps its extras.
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), next.getComponent().getClassName());
        WallpaperActivity detail = Robolectric.buildActivity(WallpaperActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.btn_one_click_set).performClick();
        // getLatestDialog returns the most recently shown dialog, so each read must follow the
        // click that opened that dialog.
        Dialog install = ShadowDialog.getLatestDialog();
        String asked = Screens.textsOf(install.getWindow().getDecorView());
        // The collected text is passed as the message, so a failure shows what the dialog actually
        // said.
        assertTrue(asked, asked.contains("动态壁纸插件") && asked.contains("直接设置"));
        // The install prompt and the confirm dialog use the same id, try_set_up_tv, for the button
        // that goes ahead without the plugin.
        install.findViewById(R.id.try_set_up_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.try_set_up_tv).performClick();

        // Read from the detail activity's queue, because that activity started the picker; the
        // read also consumes the recorded intent.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.getAction());
        ComponentName component = started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(VideoLiveWallpaperService.class.getName(), component.getClassName());

        // 用户在系统设置页设好后返回: 成功弹窗的"开启小助手"把 plugin.apk 交给系统安装器
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // The installer must resolve ACTION_VIEW for a content: URI of APK type, or the app has no
        // activity to hand plugin.apk to.
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataScheme("content");
        apks.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apks);
        // Marks the app as the live wallpaper before the result is delivered, as the system would
        // have done when the user confirmed.
        setLiveWallpaper();
        // Delivers RESULT_OK for the same intent the detail activity started, which Robolectric
        // matches to that request.
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, null);
        // The success prompt is a PopupWindow, not a Dialog, so it is found through the
        // application's shadow.
        View success = shadowOf(app).getLatestPopupWindow().getContentView();
        Screens.withText(success, "开启小助手").performClick();
        Intent plugin = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", plugin.getType());
        assertTrue(plugin.getData().getPath().endsWith("/plugin.apk"));
        // The path is joined by plain concatenation, so the download folder string from DirManager
        // must already end with a separator.
        File apk = new File(DirManager.getInstance().getExternalFileDir(EExternalFileDir.DOWNLOAD) + "plugin.apk");
        // Reads the copy back to check that its bytes came from the bundled asset, not only that
        // an intent points at the file.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("Stand-in"));

        // 系统选中后, 壁纸服务建引擎, 画面就绪时播放视频
        VideoLiveWallpaperService service = Robolectric.setupService(VideoLiveWallpaperService.class);
        // attachEngine returns the binder-side wrapper, whose mEngine field holds the app's
        // WallpaperService.Engine.
        WallpaperService.Engine engine = ReflectionHelpers.getField(attachEngine(service, false), "mEngine");
        // Reports visibility straight to the engine; the assertions below expect the player to be
        // started by the time this returns.
        engine.onVisibilityChanged(true);
        MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
        assertNotNull(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertEquals(video.getAbsolutePath(), ReflectionHelpers.getField(engine, "path"));

        // The mute command travels as a broadcast, so the looper must be idled before the engine's
        // receiver has run and hasVoice is false.
        VideoLiveWallpaperService.setVoiceSilence(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ReflectionHelpers.<Boolean>getField(engine, "hasVoice"));
    }

    /** Set from the application, not from a screen, the system's live wallpaper page opens in a task of its own. */
    @Test
    public void setVideoFromTheApplicationOpensThePicker() {
        // No activity is built here, so the service method gets the Application as its context.
        registerLivePicker();

        String path = new File(app.getFilesDir(), "wallpaper.mp4").getAbsolutePath();
        VideoLiveWallpaperService.setVideoLiveWallpaper(app, path, false, "42", 0, true, false, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.getAction());
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK on Android,
        // or startActivity throws.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** A preview opened and closed while the video wallpaper runs leaves the next video set to the wallpaper. */
    @Test
    public void newVideoReachesTheRunningWallpaperAfterAPreviewCloses() throws Exception {
        File first = new File(app.getFilesDir(), "wallpaper.mp4");
        File second = new File(app.getFilesDir(), "second.mp4");
        for (File video : new File[] {first, second}) {
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[16]);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        registerLivePicker();
        // The first video is set and the app is made the live wallpaper before any engine exists.
        VideoLiveWallpaperService.setVideoLiveWallpaper(app, first.getAbsolutePath(), false, "42", 0, true, false, false);
        setLiveWallpaper();
        VideoLiveWallpaperService service = Robolectric.setupService(VideoLiveWallpaperService.class);
        IWallpaperEngine running = attachEngine(service, false);
        // A preview engine is attached and destroyed at once; the idle lets the destroy run on the
        // main thread before the next video is set.
        attachEngine(service, true).destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // With the app already the live wallpaper, this call is asserted to start the service with
        // a command rather than open the picker.
        VideoLiveWallpaperService.setVideoLiveWallpaper(app, second.getAbsolutePath(), false, "43", 0, true, false, false);
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(VideoLiveWallpaperService.class.getName(), command.getComponent().getClassName());
        // Robolectric only records startService, so the command is passed to onStartCommand by
        // hand, with start id 1.
        service.onStartCommand(command, 0, 1);
        // The engine attached first, not the destroyed preview, must now hold the second path.
        assertEquals(second.getAbsolutePath(), ReflectionHelpers.getField(ReflectionHelpers.getField(running, "mEngine"), "path"));
    }

    /** The user confirms the system's picker: this app's video wallpaper is the live wallpaper. */
    private void setLiveWallpaper() throws Exception {
        // Writes the live field of the test's shadow wallpaper manager. GET_META_DATA is needed
        // because WallpaperInfo reads the service's wallpaper meta-data and its constructor throws
        // without it, hence throws Exception.
        ShadowWallpaperManagerSdk35 system = Shadow.extract(WallpaperManager.getInstance(app));
        system.live = new WallpaperInfo(app, app.getPackageManager().resolveService(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA));
    }

    /** The system binds the wallpaper service and attaches an engine to it, the wallpaper itself or a preview. */
    private IWallpaperEngine attachEngine(WallpaperService service, boolean preview) throws RemoteException {
        // A one-element array lets the anonymous connection, which can only capture effectively
        // final locals, hand the engine back.
        IWallpaperEngine[] attached = new IWallpaperEngine[1];
        // Only attachEngine records anything; the other callbacks do nothing, and setWallpaper
        // returns null.
        IWallpaperConnection connection = new IWallpaperConnection.Stub() {
            @Override
            public void attachEngine(IWallpaperEngine engine, int displayId) {
                attached[0] = engine;
            }

            @Override
            public void engineShown(IWallpaperEngine engine) {
            }

            @Override
            public ParcelFileDescriptor setWallpaper(String name) {
                return null;
            }

            @Override
            public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
            }

            @Override
            public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
            }
        };
        // Binds as the system would and attaches with a 1080x1920 size, empty padding, the default
        // display and the system wallpaper flag. The preview argument chooses between the
        // wallpaper itself and a preview.
        IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE))).attach(connection,
                new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920, new Rect(),
                Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // The engine is created through messages on the main looper, so attached[0] is set only
        // after this idle and is null if that never happened.
        shadowOf(Looper.getMainLooper()).idle();
        return attached[0];
    }

    /** The system's live wallpaper page, which the service opens to set the video. */
    private void registerLivePicker() {
        // Robolectric resolves no activity for this action unless one is added. The picker's
        // package and class names only give the app a handler to find.
        Intent change = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.wallpaper.livepicker";
        picker.activityInfo.name = "com.android.wallpaper.livepicker.LiveWallpaperChange";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(change, picker);
    }
}
