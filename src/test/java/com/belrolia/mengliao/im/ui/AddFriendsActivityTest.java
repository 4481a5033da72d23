package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolia.mengliao.ChatServer;
import com.belrolia.mengliao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest {

    @Test
    public void searchShowsTheUserAndAddFriendSendsARequestForHim() throws Exception {
        try (ChatServer server = new ChatServer()) {
            server.useAsApiConfig("user", "searchuser", "addrequest");
            server.answer("/searchuser", "{\"result\":{\"uid\":10086,\"nickname\":\"阿强\",\"face\":\"" + server.url("/face.png") + "\",\"gender\":\"0\",\"friend_status\":\"未加好友\"}}");
            server.answer("/addrequest", "{\"result\":\"ok\"}");

            final AddFriendsActivity activity = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
            EditText search = (EditText) activity.findViewById(R.id.searchView);
            search.setText("10086");
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

            final TextView name = (TextView) activity.findViewById(R.id.search_name);
            ChatServer.waitFor(() -> "阿强".equals(name.getText().toString()));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.search_item_layout).getVisibility());
            final TextView status = (TextView) activity.findViewById(R.id.friends_status);
            assertEquals("加好友", status.getText().toString());

            status.performClick();
            ChatServer.waitFor(() -> "等待验证".equals(status.getText().toString()));
            boolean sent = false;
            for (String r : server.requests) {
                sent |= r.startsWith("/addrequest") && r.contains("touid=10086");
            }
            assertTrue(server.requests.toString(), sent);
        }
    }
}
