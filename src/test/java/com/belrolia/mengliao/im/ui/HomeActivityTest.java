package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.tencent.TIMManager;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.meinfo.ui.fragment.MeInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void showsTopicAndFriendTabsAndMyInfoAsksForLoginFirst() {
        TIMManager.getInstance().logout(null);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.toolbar_nb);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.topic), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.friends), tabs.getTabAt(1).getText().toString());

        activity.findViewById(R.id.to_me).performClick();
        Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("soldaren.wallpaper.UserLoginActivity", login.getAction());

        TIMManager.getInstance().login("10086", "sig", null);
        activity.findViewById(R.id.to_me).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("meInfoFragment") instanceof MeInfoFragment);
    }
}
