/*
 * Checks the ringtone component's list screens against a test server and a fake media store. The
 * first test hosts the component's list fragment in a bare activity and reads its first ring. The
 * second walks from the current-ring settings to the system ring tab. It then drags past the end
 * of that list to show that device rings are counted in the footer rather than paged further.
 */
package com.soldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.changering.CurrentRingSettingActivity;
import com.soldaren.util.SetRingToneTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RingListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the online ring list in the first test comes from it.
        TestServer.start();
    }

    /** The wallpaper's ringtone tab: a "list" fragment from the ringtone service shows the server's ring list. */
    @Test
    public void ringtoneTabShowsRingList() throws Exception {
        RingtoneEntry.init();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DDListFragmentConfig config = new DDListFragmentConfig.Builder().setFrom("wallpaper")
                .setKeyword("20").setListType("list").build();
        // The fragment comes from the component's service, so RingtoneEntry.init() has to run
        // first.
        Fragment fragment = RingtoneComponent.Ins.service().newDDListFragment(host, config);
        // commitNow attaches the fragment at once, so getView() is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getView().findViewById(R.id.list_view);
        assertTrue(TestLooper.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getFooterViewsCount()));
        // Position getHeaderViewsCount() is the first ring past any header rows; the expected name
        // is the first ring the server lists.
        RingData first = (RingData) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("清晨鸟鸣", first.name);
    }

    /** The phone's media store, which lists 30 rings of the device's own. */
    public static class DeviceRings extends SetRingToneTest.MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rings = new MatrixCursor(new String[]{"_id", "_data", "title", "duration"});
            // The URI check sits in the loop condition: only the internal audio URI gets the 30
            // rows, and any other URI gets an empty cursor with the same four columns.
            for (int i = 1; MediaStore.Audio.Media.INTERNAL_CONTENT_URI.equals(uri) && i <= 30; i++) {
                rings.addRow(new Object[]{i, "/system/media/audio/ringtones/ring" + i + ".ogg", "系统铃声" + i, 3000});
            }
            return rings;
        }
    }

    /** 来电铃声 → 更换 → 系统铃声 lists the device's rings; scrolled to their end, it counts them and loads no more. */
    @Test
    public void systemRingtonesScrolledToTheEndAreCountedNotLoadedFurther() throws Exception {
        RingtoneEntry.init();
        // Registers DeviceRings under the media store authority, so the app's media queries reach
        // it.
        Robolectric.setupContentProvider(DeviceRings.class, MediaStore.AUTHORITY);
        CurrentRingSettingActivity activity = Robolectric.buildActivity(CurrentRingSettingActivity.class).setup().get();
        ListView settings = activity.findViewById(R.id.my_ringtone_setting_list);
        assertTrue(TestLooper.waitFor(() -> settings.getAdapter() != null));
        // Row 0 is built straight through the adapter and its change button clicked; the idle then
        // runs the posted screen switch.
        settings.getAdapter().getView(0, null, settings).findViewById(R.id.changeRing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_system).performClick();
        ViewPager pager = activity.findViewById(R.id.vp_myring_setting_pager);
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.list_view);
        // 31 is the 30 rows DeviceRings returns plus the load-more footer.
        assertTrue(TestLooper.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 31));

        // the user scrolls to the last ring, drags on and lets go
        list.setSelection(30);
        shadowOf(Looper.getMainLooper()).idle();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Seven events 200 ms apart: down at y 300, five moves, up at y 60, so the finger
            // travels 240 px upward past the list's end.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 200, action, 100, 300 - i * 40, 0));
        }
        TextView footer = list.findViewById(R.id.get_more_text);
        // The wait's result is ignored; either outcome is judged by the asserts below, which
        // expect no extra rows and a footer ending in the count 30.
        TestLooper.waitFor(() -> list.getAdapter().getCount() > 31 || footer.getText().toString().endsWith("首铃声"));
        assertEquals(31, list.getAdapter().getCount());
        assertTrue(footer.getText().toString(), footer.getText().toString().endsWith("30首铃声"));
    }
}
