package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.belrolia.mengliao.ApplicationInit;
import com.belrolia.mengliao.ChatHome;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.StartedServices;
import com.belrolia.mengliao.im.ui.fragment.TopicFragment;
import com.soldaren.wallpaper.ui.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

/**
 * Creating a topic from the chat home (创建话题, logged in): a nameless topic is refused; a named one is made by the
 * chat server, which opens its live room at the server's socket, and the home's topic list then holds it; in the
 * room its owner sees no report button.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomActivityTest {
    private final StartedServices services = new StartedServices();

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void asGuest() {
        // Services stop before the home drops to guest, so the next test starts logged out with no
        // service running.
        services.stopAll();
        ChatHome.asGuest();
    }

    @Test
    public void aNamedTopicOpensItsRoomAndJoinsTheTopicList() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        // Creating a topic needs the login's worker thread; run() sits in the condition so started
        // services keep working while polled, up to the limit of 20.
        assertTrue(Screens.waitFor(() -> services.run() && ApplicationInit.getInstance().getWorkerThread() != null, 20));
        home.findViewById(R.id.to_create_topic).performClick();
        CreateRoomActivity create = Screens.openNext(home, CreateRoomActivity.class);
        create.findViewById(R.id.create_topic_btn).performClick();
        // With no name the click only toasts this text and opens no room.
        assertEquals("请输入话题名称", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.topic_card_edit)).setText("今晚看球");
        create.findViewById(R.id.create_topic_btn).performClick();
        // The room opens only after the server answers, so the started activity is polled for
        // rather than read at once.
        assertTrue(Screens.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null, 20));
        Intent room = shadowOf(create).getNextStartedActivity();
        assertEquals(ChatLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("今晚看球", room.getStringExtra("title"));
        assertEquals("socket.chatapp.example", room.getStringExtra("ip"));
        assertEquals(9100, room.getIntExtra("port", 0));
        assertEquals(1, room.getIntExtra("role", 0));

        // The topic list does not pick up the new topic by itself; each TopicFragment is
        // refreshed.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicFragment) {
                ((TopicFragment) f).refresh();
            }
        }
        assertTrue(Screens.waitFor(() -> {
            // Rows are bound only after layout, so each poll lays the list out at 1080x1920 before
            // reading its texts.
            ChatHome.topics(home).getRecyclerView().layout(0, 0, 1080, 1920);
            return Screens.textsOf(ChatHome.topics(home).getRecyclerView()).contains("今晚看球");
        }, 20));

        // the owner enters his room and leaves it, which ends it
        ActivityController<ChatLiveRoomActivity> entered = Robolectric.buildActivity(ChatLiveRoomActivity.class, room).setup();
        ChatLiveRoomActivity owned = entered.get();
        // once the live service has logged in at the socket, the room names its owner: this user
        assertTrue(Screens.waitFor(() -> services.run() && "1".equals(owned.getChat_audience_count().getText().toString()), 20));
        assertEquals(View.GONE, owned.getToolbar_set().getVisibility());
        owned.findViewById(R.id.return_btn).performClick();
        // Return asks for confirmation; only the dialog's ok leaves the room.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        entered.destroy();
        // One last run lets the services handle the leave before @After stops them.
        services.run();
    }
}
