/*
 * Reaches the gift centre the way a user does: logging in, opening 我, and tapping the gift-centre
 * entry, against the content server started once for the class. It checks the pager's two pages by
 * the fragment class at each position, then finds the sent tab by its place in navigation_root and
 * checks that tapping it selects page 1. The home is put back to a guest after each test.
 */
package com.belrolia.mengliao.meinfo.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolia.mengliao.ChatHome;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.im.ui.HomeActivity;
import com.belrolia.mengliao.meinfo.ui.fragment.ObtainGiftFragment;
import com.belrolia.mengliao.meinfo.ui.fragment.SendGiftFragment;
import com.soldaren.wallpaper.ui.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/** The gift centre from my info (我, logged in): received and sent gifts as tabs, and a tap on a tab turns the page. */
@RunWith(RobolectricTestRunner.class)
public class GiftCenterActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void asGuest() {
        ChatHome.asGuest();
    }

    @Test
    public void tabsNameReceivedAndSentGiftsAndATapTurnsThePage() throws Exception {
        // A logged-in user is needed for the gift-centre entry in my info.
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        home.findViewById(R.id.to_me).performClick();
        // The me fragment is added asynchronously, so the test waits until its gift-centre view
        // exists before clicking it.
        Screens.waitFor(() -> home.findViewById(R.id.me_gift_center) != null, 5);
        home.findViewById(R.id.me_gift_center).performClick();
        GiftCenterActivity activity = Screens.openNext(home, GiftCenterActivity.class);
        ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
        assertEquals(2, vp.getAdapter().getCount());
        // Position 0 is received gifts and position 1 is sent gifts, as the tab order expects.
        assertEquals(ObtainGiftFragment.class, ((FragmentPagerAdapter) vp.getAdapter()).getItem(0).getClass());
        assertEquals(SendGiftFragment.class, ((FragmentPagerAdapter) vp.getAdapter()).getItem(1).getClass());

        ViewGroup root = (ViewGroup) activity.findViewById(R.id.navigation_root);
        // Each tab is the first TextView inside a child of navigation_root, and index 1 is the
        // sent tab.
        TextView sentTab = (TextView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        assertEquals(activity.getString(R.string.gift_center_send), sentTab.getText().toString());
        sentTab.performClick();
        // The tap moves the pager straight to page 1.
        assertEquals(1, vp.getCurrentItem());
    }
}
