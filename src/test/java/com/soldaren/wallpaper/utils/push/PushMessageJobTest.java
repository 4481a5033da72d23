package com.soldaren.wallpaper.utils.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Push messages as the program receives them: the user agrees the privacy dialog on the splash screen, which
 * starts the push module; a pass-through message then reaches MiPushMessageReceiver (declared in the manifest)
 * and PushManager shows it as a notification, once per album.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {

    private static void agreePrivacy() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // App's data singletons outlive a test in Robolectric's sandbox: where an earlier test agreed already,
        // the splash starts the app flow (and the push module) without asking again
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(com.soldaren.common.R.id.sure_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sendPassThrough(Application app, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_PASS_THROUGH);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passThroughMessageShowsNotificationOncePerAlbum() {
        Application app = RuntimeEnvironment.getApplication();
        agreePrivacy();

        String content = "{\"push_album_id\":\"1207\",\"push_title\":\"新专辑\",\"push_desp\":\"快来看看\"}";
        sendPassThrough(app, content);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新专辑", shadowOf(notification).getContentTitle().toString());
        assertEquals(1207, SPUtil.loadPrefInt(app, "PUSH_ALBUM_ID", 0));

        // the same album again is recorded in the history and not shown a second time
        nm.cancelAll();
        sendPassThrough(app, content);
        assertEquals(0, shadowOf(nm).size());

        // a message without the album fields is dropped
        sendPassThrough(app, "{\"push_title\":\"x\"}");
        assertEquals(0, shadowOf(nm).size());
        assertTrue(SPUtil.loadPrefString(app, "push_histroy").startsWith("1207"));
    }
}
