package com.soldaren.wallpaper.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 用户页: 登录用户的资料显示在「我的」页, 点击粉丝进入粉丝列表页.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

    /** The app's singletons keep a logged-in user from one test to the next. */
    @After
    public void asGuest() {
        WallpaperLoginUtils.getInstance().logout();
    }

    @Test
    public void loggedInUserPageOpensTheFansList() {
        DataManager dataManager = AppDepend.Ins.provideDataManager();
        dataManager.setUserToken("token-7");
        dataManager.setUserServerId(7);
        dataManager.setUserNickname("小明");
        dataManager.setUserFrom("qq");
        dataManager.setUserFollowerCount(3);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment userFragment = UserFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, userFragment).commitNow();
        View root = userFragment.getView();
        assertEquals("小明", ((TextView) root.findViewById(R.id.wallpaperdd_user_nickname_text)).getText().toString());
        assertEquals("3", ((TextView) root.findViewById(R.id.user_fans_num_tv)).getText().toString());

        root.findViewById(R.id.user_fans_rl).performClick();
        Intent fans = shadowOf(host).getNextStartedActivity();
        assertEquals(UserFansActivity.class.getName(), fans.getComponent().getClassName());
        UserFansActivity fansActivity = Robolectric.buildActivity(UserFansActivity.class, fans).setup().get();
        Fragment list = fansActivity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        assertTrue(list instanceof UserFansFragment);
    }
}
