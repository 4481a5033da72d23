package com.belrolia.mengliao.match.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garretra.songstudio.BaseSongStudio;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.im.ui.HomeActivity;
import com.belrolia.mengliao.match.ui.fragment.RecordFragment;
import com.soldaren.wallpaper.ui.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Before
    public void setUp() {
        // external storage writable, so the captures go to the app's cache, not the working folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void savingATakenPhotoCopiesItToTheSaveFolderAndReportsIt() throws Exception {
        // the chat home's 自拍 opens the record screen
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.head_record_btn).performClick();
        RecordActivity activity = Screens.openNext(home, RecordActivity.class);
        RecordFragment fragment = (RecordFragment) activity.getSupportFragmentManager().findFragmentByTag("recordFragment");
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

        // where the camera's capture lands (the fragment fixes the path when its class loads)
        File pic = new File((String) ReflectionHelpers.getStaticField(RecordFragment.class, "picFile"));
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[]{1, 2, 3});
        }
        activity.findViewById(R.id.record_save).performClick();

        assertEquals(1, saved.size());
        File copy = new File(saved.get(0));
        assertTrue(copy.getName().startsWith("ML_") && copy.getName().endsWith(".jpg"));
        // in the folder the save toast names, on the shared storage
        assertEquals(new File(Environment.getExternalStorageDirectory(), "壁纸多多自拍"), copy.getParentFile());
        assertEquals(3, copy.length());
    }

    @Test
    public void holdingTheButtonRecordsThroughTheStudioAndReleasingStopsIt() {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        RecordFragment fragment = (RecordFragment) activity.getSupportFragmentManager().findFragmentByTag("recordFragment");
        View record = activity.findViewById(R.id.record);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100, TimeUnit.MILLISECONDS);
        BaseSongStudio studio = ReflectionHelpers.getField(fragment, "mLocalSongStudio");
        assertEquals(BaseSongStudio.SongStudioStatus.Recording, studio.status);

        long up = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse((Boolean) ReflectionHelpers.getField(fragment, "startRecorder"));
        assertEquals(View.GONE, activity.findViewById(R.id.record_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_layout).getVisibility());
    }
}
