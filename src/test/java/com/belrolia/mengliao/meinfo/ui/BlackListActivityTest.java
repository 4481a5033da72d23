package com.belrolia.mengliao.meinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrolia.mengliao.ChatServer;
import com.belrolia.mengliao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    @Test
    public void blockedUsersAreListedAndConfirmingRemovesOne() throws Exception {
        try (ChatServer server = new ChatServer()) {
            server.useAsApiConfig("user", "blacklist", "blacklistdel");
            server.answer("/blacklist", "{\"result\":{\"page_count\":1,\"users\":[{\"uid\":321,\"nickname\":\"路人甲\",\"face\":\""
                    + server.url("/f.png") + "\",\"gender\":\"0\"}]}}");
            server.answer("/blacklistdel", "{\"result\":\"OK\"}");

            BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
            ChatServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            assertEquals("路人甲", ((TextView) row.itemView.findViewById(R.id.friends_name)).getText().toString());

            row.itemView.findViewById(R.id.friends_item_layout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.ok_button).performClick();

            ChatServer.waitFor(() -> list.getAdapter().getItemCount() == 0);
            boolean sent = false;
            for (String r : server.requests) {
                sent |= r.startsWith("/blacklistdel") && r.contains("touid=321");
            }
            assertTrue(server.requests.toString(), sent);
        }
    }
}
