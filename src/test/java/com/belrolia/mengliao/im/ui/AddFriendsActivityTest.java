/*
 * Robolectric test that drives the add-friend screen against the content server, which is started
 * once for the whole class. Each search types into the field and sends an Enter key down event,
 * then polls with Screens.waitFor for up to 20 until the server's answer shows on screen. After
 * every test the app goes back to guest, so the next test starts logged out.
 */
package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolia.mengliao.ChatHome;
import com.belrolia.mengliao.R;
import com.soldaren.wallpaper.ui.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

/**
 * Adding a friend from the chat home's menu: a number nobody has is refused by the server; a user of the server's
 * data is found, 加好友 sends the request, and a new search shows the request the server kept. Left at once, before
 * its keyboard comes up, the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void asGuest() {
        // @After runs even when a test fails, so a failed step still leaves the next test logged
        // out.
        ChatHome.asGuest();
    }

    @Test
    public void searchFindsAUserOfTheServerAndAddFriendLeavesARequestWaiting() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        home.findViewById(R.id.toolbar_menu).performClick();
        AddFriendsActivity activity = Screens.openNext(home, AddFriendsActivity.class);
        EditText search = (EditText) activity.findViewById(R.id.searchView);
        TextView name = (TextView) activity.findViewById(R.id.search_name);
        TextView status = (TextView) activity.findViewById(R.id.friends_status);

        search.setText("99999");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The search answers asynchronously, so the toast is polled for before its text is
        // checked.
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20));
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

        search.setText("10086");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Screens.waitFor(() -> "阿强".equals(name.getText().toString()), 20));
        assertEquals("加好友", status.getText().toString());
        status.performClick();
        assertTrue(Screens.waitFor(() -> "等待验证".equals(status.getText().toString()), 20));

        // The name is cleared first so that the wait below sees the answer to the repeated search,
        // not the text left by the first one. The field still holds 10086, so Enter searches the
        // same user again.
        name.setText("");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Screens.waitFor(() -> "阿强".equals(name.getText().toString()), 20));
        assertEquals("等待验证", status.getText().toString());
        // Once the request is pending, the status button stays disabled even when the user is
        // found again.
        assertTrue(!status.isEnabled());

        // opened again and left at once, before its keyboard comes up: it closes
        home.findViewById(R.id.toolbar_menu).performClick();
        AddFriendsActivity again = Screens.openNext(home, AddFriendsActivity.class);
        again.findViewById(R.id.return_btn).performClick();
        assertTrue(again.isFinishing());
    }
}
