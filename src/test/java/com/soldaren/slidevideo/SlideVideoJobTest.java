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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.TestLooper;
import com.soldaren.slidevideo.slide.SlidePreviewActivity;
import com.soldaren.slidevideo.slide.SlideRecordVideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SlideVideoJobTest {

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
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SlidePreviewActivity.class.getName(), started.getComponent().getClassName());

        SlidePreviewActivity preview = Robolectric.buildActivity(SlidePreviewActivity.class, started).setup().get();
        View record = preview.findViewById(R.id.record_btn);
        assertTrue("pictures loaded", TestLooper.waitFor(record::isEnabled));
        RecyclerView pictures = preview.findViewById(R.id.preview_pic_rv);
        assertEquals(2, pictures.getAdapter().getItemCount());

        final boolean[] finished = {false};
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
}
