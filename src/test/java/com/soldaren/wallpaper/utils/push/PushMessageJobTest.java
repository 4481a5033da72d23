package com.soldaren.wallpaper.utils.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.common.utils.SPUtil;
import com.soldaren.player.PlayerService;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.Screens;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;

/**
 * Push messages as the program receives them: the user agrees the privacy dialog on the splash screen, which
 * starts the push module; a pass-through message then reaches MiPushMessageReceiver (declared in the manifest)
 * and PushManager shows it as a notification, once per album; back in the app, the 套图 list that was showing opens
 * the pushed album.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    private static void agreePrivacy() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the splash screen's posted work, so that the privacy dialog is showing before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // App's data singletons outlive a test in Robolectric's sandbox: where an earlier test agreed already,
        // the splash starts the app flow (and the push module) without asking again
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            // Agreeing starts the push module. The idle that follows lets that start-up finish
            // before any message is sent.
            privacy.findViewById(com.soldaren.common.R.id.sure_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sendPassThrough(Application app, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        // Limits the broadcast to this package, so it is delivered to the receiver declared in the
        // app's own manifest.
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_PASS_THROUGH);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        app.sendBroadcast(intent);
        // Runs the receiver and PushManager on the main looper, so the notification exists before
        // the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passThroughMessageShowsNotificationOncePerAlbum() {
        Application app = RuntimeEnvironment.getApplication();
        agreePrivacy();

        // The album id is sent as a JSON string; it is stored as the int 1207.
        String content = "{\"push_album_id\":\"1207\",\"push_title\":\"新专辑\",\"push_desp\":\"快来看看\"}";
        sendPassThrough(app, content);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新专辑", shadowOf(notification).getContentTitle().toString());
        // The pushed album is kept here until the app opens it. The second test shows that opening
        // it resets the value to 0.
        assertEquals(1207, SPUtil.loadPrefInt(app, "PUSH_ALBUM_ID", 0));

        // the same album again is recorded in the history and not shown a second time
        nm.cancelAll();
        sendPassThrough(app, content);
        assertEquals(0, shadowOf(nm).size());

        // a message without the album fields is dropped
        sendPassThrough(app, "{\"push_title\":\"x\"}");
        assertEquals(0, shadowOf(nm).size());
        // The key is spelled exactly as the app writes it.
        assertTrue(SPUtil.loadPrefString(app, "push_histroy").startsWith("1207"));
    }

    @Test
    public void pushedAlbumOpensFromTheAlbumTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        agreePrivacy();
        PlayerService player = Robolectric.setupService(PlayerService.class);
        // MainActivity binds to PlayerService. This makes bindService to that component deliver
        // the binder of the service set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                player.onBind(new Intent(app, PlayerService.class)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // the user has the 壁纸 tab's 套图 list showing
        main.findViewById(R.id.category_rl).performClick();
        assertTrue(Screens.waitFor(() -> Screens.withText(main.getCurrentPage().getInstance().getView(), "套图") != null, 5));
        View home = main.getCurrentPage().getInstance().getView();
        View albumTab = Screens.withText(home, "套图");
        // The text itself takes no clicks. Climb to the nearest clickable ancestor, which is the
        // tab.
        while (!albumTab.isClickable()) {
            albumTab = (View) albumTab.getParent();
        }
        albumTab.performClick();
        assertTrue(Screens.waitFor(() -> Screens.withText(home, "四张风景壁纸") != null, 20));
        main.findViewById(R.id.home_rl).performClick();
        main.findViewById(R.id.category_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // away from the app, album 2002 is pushed; back in it, the album's pictures open
        controller.pause().stop();
        sendPassThrough(app, "{\"push_album_id\":\"2002\",\"push_title\":\"新套图\",\"push_desp\":\"猫和狗\"}");
        controller.restart().resume().postResume();
        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 20));
        WallpaperActivity album = Screens.openNext(main, WallpaperActivity.class);
        assertTrue("the album's first picture of two",
                Screens.waitFor(() -> Screens.textsOf(album.getWindow().getDecorView()).contains("猫咪(1/2)"), 20));
        // Opening the album resets the stored id to 0.
        assertEquals(0, SPUtil.loadPrefInt(app, "PUSH_ALBUM_ID", 0));
    }

}
