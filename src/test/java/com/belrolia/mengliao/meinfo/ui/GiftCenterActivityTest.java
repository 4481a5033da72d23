package com.belrolia.mengliao.meinfo.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.meinfo.ui.fragment.ObtainGiftFragment;
import com.belrolia.mengliao.meinfo.ui.fragment.SendGiftFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftCenterActivityTest {

    @Test
    public void tabsNameReceivedAndSentGiftsAndATapTurnsThePage() {
        GiftCenterActivity activity = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
        ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(ObtainGiftFragment.class, ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(0).getClass());
        assertEquals(SendGiftFragment.class, ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(1).getClass());

        ViewGroup root = (ViewGroup) activity.findViewById(R.id.navigation_root);
        TextView sentTab = (TextView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        assertEquals(activity.getString(R.string.gift_center_send), sentTab.getText().toString());
        sentTab.performClick();
        assertEquals(1, vp.getCurrentItem());
    }
}
