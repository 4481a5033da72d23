package com.soldaren.wallpaper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The quit ad as the program shows it: back on the main screen opens QuitAppDialog, which asks
 * WallpaperddQuitAppNativeAd for an ad through the ad SDK stand-ins. They answer no ad, so the ad
 * area stays empty; cancel keeps the app, OK finishes the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitAppAdJobTest {

    @Test
    public void backShowsQuitDialogWithEmptyAdAreaAndOkFinishes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs the work posted during setup, so the back press meets a fully started screen.
        shadowOf(Looper.getMainLooper()).idle();

        // Calls the activity's own back handling directly; it returns true because it takes the
        // key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QuitAppDialog);
        assertTrue(dialog.isShowing());
        ViewGroup adArea = dialog.findViewById(R.id.wallpaperdd_quit_ad_view);
        assertNotNull(adArea);
        // No ad was answered, so nothing was added to the ad area.
        assertEquals(0, adArea.getChildCount());

        dialog.findViewById(R.id.wallpaperdd_quit_button_cancel).performClick();
        // Cancel only dismisses the dialog; the activity keeps running.
        assertTrue(!dialog.isShowing());
        assertTrue(!activity.isFinishing());

        // Back is pressed again to show the dialog a second time; its OK is the path that finishes
        // the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.wallpaperdd_quit_button_ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
