/*
 * Builds UserAlbumActivity through its full start and checks its title text. It also checks that
 * its content container holds a UserAlbumFragment whose view contains the list_rv list.
 */
package com.soldaren.wallpaper.album;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.user.UserAlbumActivity;
import com.soldaren.wallpaper.user.UserAlbumFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 我的套图: 页面载入用户套图列表.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAlbumTest {

    @Test
    public void userAlbumPageShowsTheAlbumList() {
        UserAlbumActivity activity = Robolectric.buildActivity(UserAlbumActivity.class).setup().get();
        assertEquals("我的套图", ((TextView) activity.findViewById(R.id.title_name_tv)).getText().toString());
        // Found by container id: the fragment that the activity's setup put into content_fl.
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        assertTrue(list instanceof UserAlbumFragment);
        // getView is non-null here because setup has already taken the fragment's view through
        // creation.
        assertTrue(list.getView().findViewById(R.id.list_rv) != null);
    }
}
