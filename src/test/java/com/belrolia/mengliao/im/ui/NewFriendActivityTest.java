package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrolia.mengliao.ApplicationInit;
import com.belrolia.mengliao.ChatServer;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.login.model.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {

    @Test
    public void requestsAreListedAndAcceptingOneMakesAFriend() throws Exception {
        ApplicationInit.init(RuntimeEnvironment.getApplication());
        UserManager.getInstance().deleteUsers();
        try (ChatServer server = new ChatServer()) {
            server.useAsApiConfig("user", "requestlist", "follownew");
            server.answer("/requestlist", "{\"result\":{\"users\":[{\"uid\":55,\"nickname\":\"小红\",\"gender\":\"1\",\"status\":\"接受\"}]}}");
            server.answer("/follownew", "{\"result\":\"ok\"}");

            NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
            ChatServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            assertEquals("小红", ((TextView) row.itemView.findViewById(R.id.friends_name)).getText().toString());
            final TextView state = (TextView) row.itemView.findViewById(R.id.add_friends_state);
            assertEquals("接受", state.getText().toString());

            state.performClick();
            ChatServer.waitFor(() -> "已添加".equals(state.getText().toString()));
            assertNotNull(UserManager.getInstance().getUserInfoById("55"));
        }
    }
}
