/*
 * Drives the ringtone component's player from its list UI under Robolectric. The first test binds
 * the play service to a plain host and shows a ring list fragment. It then clicks the second ring,
 * pauses and stops through the component, and checks each state on the PlayerService. The second
 * test opens the wallpaper app's main screen, moves to the 彩铃 tab of the ring page, clicks a named
 * ring and waits for the service to reach the playing state.
 */
package com.soldaren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.RingtoneEntry;
import com.soldaren.TestLooper;
import com.soldaren.TestServer;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.wallpaper.ui.Screens;
import com.soldaren.wallpaper.ui.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;


@RunWith(RobolectricTestRunner.class)
public class PlayerServiceJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // TestServer is started once for the class, before either test runs.
        TestServer.start();
    }

    /** A click on a ring of the ringtone tab plays it through the bound PlayerService; pause and stop reach it. */
    @Test
    public void clickPlaysThenServicePausesAndStops() throws Exception {
        RingtoneEntry.init();
        PlayerService service = RingtoneEntry.playerService();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The service is bound before the fragment is added; the assertion further down then
        // expects PlayerServiceUtil to hold a service.
        RingtoneComponent.Ins.service().bindPlayService(host);
        Fragment fragment = RingtoneComponent.Ins.service().newDDListFragment(host, new DDListFragmentConfig.Builder()
                .setFrom("wallpaper").setKeyword("20").setListType("list").build());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.list_view);
        // Waits until the adapter holds more rows than footer views, so at least one ring row
        // exists to click.
        assertTrue(TestLooper.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getFooterViewsCount()));
        assertNotNull(PlayerServiceUtil.getInstance().getService());

        // Adapter positions count header views but the play index does not: with one header,
        // position 2 is the second ring and the expected index is 1.
        int position = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        assertEquals(1, service.getCurrentPlayIndex());

        RingtoneComponent.Ins.service().servicePause();
        assertEquals(PlayerService.STATUS_PAUSED, service.getStatus());
        RingtoneComponent.Ins.service().serviceStop();
        assertEquals(PlayerService.STATUS_STOPED, service.getStatus());
    }

    /**
     * The wallpaper app's 铃声 tab, 彩铃: a ring with a ctcid downloads from the address the ring server names for its
     * ctcid and plays.
     */
    @Test
    public void caiLingRingPlaysFromTheAddressOfItsCtcid() throws Exception {
        // the user agreed to the privacy terms on an earlier start, so the app joins the ringtone component
        RingtoneEntry.init();
        // as Android's player plays the file it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        MainActivity main = Screens.openMain();
        main.findViewById(com.soldaren.wallpaper.R.id.ring_rl).performClick();
        assertTrue(Screens.waitFor(() -> Screens.withText(main.getCurrentPage().getInstance().getView(), "彩铃") != null, 10));
        View ringHome = main.getCurrentPage().getInstance().getView();
        View tab = Screens.withText(ringHome, "彩铃");
        // The matched text view may not take clicks itself, so the walk climbs parents to the
        // first clickable ancestor, which is the tab.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        ViewPager pager = ringHome.findViewById(com.soldaren.wallpaper.R.id.pager_vp);
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.list_view);
        // A one-element array lets the lambda below record the position it finds. The value -1
        // means not found yet, and the loop keeps the last match.
        int[] at = {-1};
        assertTrue("the 彩铃 rings arrive", Screens.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object ring = list.getAdapter().getItem(i);
                if (ring instanceof RingData && "晚风彩铃".equals(((RingData) ring).name)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }, 20));
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getAdapter().getItemId(at[0]));

        // Read after the click; the wait then polls this same service until its status becomes
        // STATUS_PLAY.
        PlayerService service = PlayerServiceUtil.getInstance().getService();
        // the download from the ring's address finishes, and the system player plays the file
        assertTrue("the ring plays", Screens.waitFor(() -> service.getStatus() == PlayerService.STATUS_PLAY, 20));
    }
}
