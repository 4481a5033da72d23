package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.belrolia.mengliao.ApplicationInit;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.timchat.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    @Test
    public void unreadConversationOfAFriendIsListedAndItsChatSendsText() {
        ApplicationInit.init(RuntimeEnvironment.getApplication());
        UserManager.getInstance().deleteUsers();
        UserManager.getInstance().insertOrReplaceUser(new User(7L, "小李", null, "0", "已添加", null, null));
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "7");
        TIMMessage hello = new TIMMessage();
        hello.setText("你好");
        conversation.saveMessage(hello, "7", false);
        // a conversation with someone who is no friend stays out of the list
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "999").saveMessage(new TIMMessage(), "999", false);

        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("小李", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("你好", ((TextView) row.findViewById(R.id.last_message)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.unread_num)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, conversation.getUnreadMessageNum());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        ((EditText) chat.findViewById(R.id.input)).setText("晚上一起吃饭");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("晚上一起吃饭", conversation.getLastMsg().getText());
        assertEquals(2, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
    }
}
