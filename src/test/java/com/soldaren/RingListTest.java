package com.soldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RingListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class.
        TestServer.start();
    }

    /** The wallpaper's ringtone tab: a "list" fragment from the ringtone service shows the server's ring list. */
    @Test
    public void ringtoneTabShowsRingList() throws Exception {
        // Set up before the ringtone service is asked for a fragment.
        RingtoneEntry.init();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DDListFragmentConfig config = new DDListFragmentConfig.Builder().setFrom("wallpaper")
                .setKeyword("20").setListType("list").build();
        Fragment fragment = RingtoneComponent.Ins.service().newDDListFragment(host, config);
        // commitNow makes getView non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getView().findViewById(R.id.list_view);
        // A count above the footers means at least one ring row has loaded.
        assertTrue(TestLooper.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getFooterViewsCount()));
        // Header views come first, so the first ring sits at the header count.
        RingData first = (RingData) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("清晨鸟鸣", first.name);
    }
}
