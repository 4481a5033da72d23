package com.soldaren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.RingtoneEntry;
import com.soldaren.TestLooper;
import com.soldaren.TestServer;
import com.soldaren.ringtone.R;
import com.soldaren.util.PlayerServiceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class PlayerServiceJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** A click on a ring of the ringtone tab plays it through the bound PlayerService; pause and stop reach it. */
    @Test
    public void clickPlaysThenServicePausesAndStops() throws Exception {
        RingtoneEntry.init();
        PlayerService service = RingtoneEntry.playerService();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RingtoneComponent.Ins.service().bindPlayService(host);
        Fragment fragment = RingtoneComponent.Ins.service().newDDListFragment(host, new DDListFragmentConfig.Builder()
                .setFrom("wallpaper").setKeyword("20").setListType("list").build());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.list_view);
        assertTrue(TestLooper.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getFooterViewsCount()));
        assertNotNull(PlayerServiceUtil.getInstance().getService());

        int position = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        assertEquals(1, service.getCurrentPlayIndex());

        RingtoneComponent.Ins.service().servicePause();
        assertEquals(PlayerService.STATUS_PAUSED, service.getStatus());
        RingtoneComponent.Ins.service().serviceStop();
        assertEquals(PlayerService.STATUS_STOPED, service.getStatus());
    }
}
