/*
 * Checks three outward paths of the common module: sharing text by SMS, statistics events, and
 * sharing a local file through the system chooser. Recorder logs each ShareListener callback with
 * its media, so a sequence compares as one string. The SMS share first runs with no SMS app
 * registered and is expected to fail. A fake SMS activity is then registered with a matching
 * intent filter, and the same share is expected to succeed.
 */
package com.soldaren.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.soldaren.common.statistics.StatisticsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareAndStatisticsTest {

    private static class Recorder implements ShareListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStart(ShareMedia media) {
            calls.add("start " + media);
        }

        @Override
        public void onError(ShareMedia media, ShareException exception) {
            calls.add("error " + media);
        }

        @Override
        public void onCancel(ShareMedia media) {
            calls.add("cancel " + media);
        }

        @Override
        public void onResult(ShareMedia shareMedia) {
            calls.add("result " + shareMedia);
        }
    }

    @Test
    public void shareTextReachesTheSmsAppOrReportsItMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();

        ShareHelper.shareText(activity, ShareMedia.SMS, recorder, "好看的壁纸");
        // With no SMS activity registered, start is followed by error and no result.
        assertEquals("[start SMS, error SMS]", recorder.calls.toString());

        // An SMS app is installed: the text goes to it.
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("smsto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter declares the SENDTO action, the smsto scheme and the default category, the
        // parts an implicit SMS intent is matched against.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sms, filter);
        // Cleared so the second share's callbacks are checked on their own.
        recorder.calls.clear();

        ShareHelper.shareText(activity, ShareMedia.SMS, recorder, "好看的壁纸");

        assertEquals("[start SMS, result SMS]", recorder.calls.toString());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        // The text travels in the sms_body extra.
        assertEquals("好看的壁纸", sent.getStringExtra("sms_body"));
    }

    @Test
    public void statisticsEventsGoToTheStatisticsEngine() {
        ShadowLog.clear();
        Map<String, String> params = new HashMap<>();
        params.put("type", "pic");
        StatisticsHelper.onEvent(Robolectric.buildActivity(Activity.class).setup().get(), "SHARE_CLICK", params);

        boolean logged = false;
        // Scans every log entry for the event id, so the check does not depend on the tag or the
        // level used.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("SHARE_CLICK")) {
                logged = true;
            }
        }
        assertTrue(logged);
    }

    @Test
    public void localFileGoesToTheSystemShareSheetThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file is placed under the image folder of the external cache, which the file provider
        // is expected to serve.
        java.io.File file = new java.io.File(activity.getExternalCacheDir(), "image/pic_1.jpg");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});

        // Shares one image through a content URI from FileProviderUtil. shareBySystem returns
        // whether the chooser was started.
        boolean opened = new LocalShare.Builder(activity)
                .setContentType(EFileContentType.IMAGE)
                .setShareFileUri(com.soldaren.common.utils.FileProviderUtil.getUriForFile(file))
                .setTitle("分享到")
                .build()
                .shareBySystem();

        assertTrue(opened);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The authority is the package name plus .common.fileprovider, so the file goes out as a
        // content URI and not as a file path.
        assertEquals(activity.getPackageName() + ".common.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/image/pic_1.jpg"));
    }
}
