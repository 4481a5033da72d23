/*
 * Drives the chat home as a logged-in user through friend requests, contacts, chat and the friends
 * tab, all against the content server that the class starts once. ChatHome puts the home back to a
 * guest after each test, so the next test starts from a fresh login. The test moves through
 * screens in order: Screens.openNext takes the activity that the previous screen started, and the
 * home activity stays alive behind them, so the conversation list and the tabs are read from it at
 * the end. The row helper finds list rows by their visible text.
 */
package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.mengliao.ChatHome;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.im.ui.fragment.FriendsFragment;
import com.belrolia.mengliao.im.ui.fragment.TopicFragment;
import com.belrolia.mengliao.timchat.ui.ChatActivity;
import com.soldaren.wallpaper.ui.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import contentserver.ContentServer;

/**
 * Friends from the chat home: a user of the server's data asks every new account to be friends; the new friends
 * screen (from the contacts) lists the request, accepting it makes her a friend in the contacts and her room shows
 * in the friends tab; her chat sends a text, which the conversation list then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {

    /**
     * Runs once for the class, so the server is up before the first login.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Logging out after each test keeps one test's account from leaking into the next through
     * ChatHome's shared state.
     */
    @After
    public void asGuest() {
        ChatHome.asGuest();
    }

    /**
     * Finds the first laid-out row whose texts contain the name, or returns null. Callers
     * dereference the result directly, so a missing row fails the test with a
     * NullPointerException.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, String name) {
        // An exact 480 by 1600 measure and layout makes the RecyclerView bind holders, because
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && Screens.textsOf(row.itemView).contains(name)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void acceptingARequestMakesAFriendWhoseRoomAndChatFollow() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        home.findViewById(R.id.to_conversation).performClick();
        home.findViewById(R.id.toolbar_contact_layout).performClick();
        ContactActivity contacts = Screens.openNext(home, ContactActivity.class);
        RecyclerView contactList = (RecyclerView) contacts.findViewById(R.id.recyclerView);
        // Tapping apply_friend on the first contact row starts NewFriendActivity, which the next
        // line takes.
        row(contactList, "").itemView.findViewById(R.id.apply_friend).performClick();

        NewFriendActivity requests = Screens.openNext(contacts, NewFriendActivity.class);
        RecyclerView requestList = (RecyclerView) requests.findViewById(R.id.recyclerView);
        // The requests load from the server asynchronously, so the test waits for a non-empty
        // adapter before it looks for 小红.
        assertTrue(Screens.waitFor(() -> requestList.getAdapter().getItemCount() > 0, 20));
        TextView state = (TextView) row(requestList, "小红").itemView.findViewById(R.id.add_friends_state);
        assertEquals("接受", state.getText().toString());
        state.performClick();
        // Accepting is a server round trip, so the test waits for the same TextView to change from
        // 接受 to 已添加.
        assertTrue(Screens.waitFor(() -> "已添加".equals(state.getText().toString()), 20));

        // the contacts list her; her row opens her chat, which sends a text
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper is idled, row lays the contact list out again, so the newly added
        // friend gets a holder.
        RecyclerView.ViewHolder friend = row(contactList, "小红");
        friend.itemView.findViewById(R.id.friends_item_layout).performClick();
        ChatActivity chat = Screens.openNext(contacts, ChatActivity.class);
        assertEquals("10087", chat.getIntent().getStringExtra("identify"));
        ((EditText) chat.findViewById(R.id.input)).setText("晚上一起吃饭");
        chat.findViewById(R.id.btn_send).performClick();

        // The conversation list belongs to the home activity, which is still alive behind the
        // contacts and chat screens.
        ListView conversations = (ListView) home.findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> conversations.getAdapter().getCount() > 0, 5));
        // getView with a null convertView builds a fresh row straight from the adapter, whether or
        // not the ListView has laid that row out.
        String conversation = Screens.textsOf(conversations.getAdapter().getView(0, null, conversations));
        assertTrue(conversation, conversation.contains("小红") && conversation.contains("晚上一起吃饭"));

        // pulling the topics reloads the friends tab, which shows her room
        home.findViewById(R.id.to_topic).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicFragment) {
                ((TopicFragment) f).onRefresh();
            }
        }
        // Runs the refresh work posted with delays of up to three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView rooms = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendsFragment) {
                rooms = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
        }
        // rooms is reassigned inside the loop, so it is not effectively final; this copy lets the
        // lambda below capture it.
        RecyclerView friendRooms = rooms;
        assertTrue(Screens.waitFor(() -> friendRooms.getAdapter().getItemCount() > 0, 20));
        assertTrue(row(friendRooms, "一起听歌") != null);
    }
}
