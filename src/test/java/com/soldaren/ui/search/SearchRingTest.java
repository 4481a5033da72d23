/*
 * Checks the ringtone module's search list as the wallpaper app hosts it, with no screen of the
 * app around it. A config built from the source, keyword and list type goes to the component
 * service, which returns a fragment. That fragment is attached to a bare FragmentActivity, and its
 * ListView adapter fills from the test server in the background. The test polls until real rows
 * appear, then asserts there is exactly one, named 海浪声.
 */
package com.soldaren.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.RingtoneEntry;
import com.soldaren.TestLooper;
import com.soldaren.TestServer;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SearchRingTest {

    /**
     * Runs once before any test in the class, so the server already answers when the fragment's
     * first request goes out.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** The wallpaper's ring search: a "search" list for a keyword shows only the matching rings. */
    @Test
    public void searchListShowsMatchingRings() throws Exception {
        RingtoneEntry.init();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = RingtoneComponent.Ins.service().newDDListFragment(host, new DDListFragmentConfig.Builder()
                .setFrom("wallpaper").setKeyword("海浪").setListType("search").build());
        // commitNow attaches the fragment synchronously, so its view exists when the next line
        // looks up the list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getView().findViewById(R.id.list_view);
        // The adapter fills in the background; this polls until rows beyond headers and footers
        // exist. For example, with one header and one footer, a count of 3 means one ring has
        // arrived.
        assertTrue(TestLooper.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getFooterViewsCount() + list.getHeaderViewsCount()));
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        // In a ListView, headers come before the data rows, so the header count is the index of
        // the first ring.
        assertEquals("海浪声", ((RingData) list.getAdapter().getItem(list.getHeaderViewsCount())).name);
    }
}
