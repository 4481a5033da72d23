package com.belrolia.mengliao.match.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrolia.mengliao.ApplicationInit;
import com.belrolia.mengliao.ChatServer;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.mina.push.ClientReceivedMessage;
import com.belrolia.mengliao.mina.service.MatchService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PublicRoomActivityTest {

    @Test
    public void matchingAsksTheServiceAMatchJoinsItsChannelAGiftGoesToThePeerAndHangsUp() throws Exception {
        ApplicationInit.init(RuntimeEnvironment.getApplication());
        ApplicationInit.getInstance().initWorkerThread("appid", RuntimeEnvironment.getApplication());
        GlobalConfig.setUserID(RuntimeEnvironment.getApplication(), "10086");
        try (ChatServer server = new ChatServer()) {
            server.useAsApiConfigs(new String[]{"pay", "giftlist", "buygift"}, new String[]{"common", "face_config"});
            server.answer("/giftlist", "{\"result\":[{\"gid\":\"g1\",\"name\":\"玫瑰\",\"price\":\"10\",\"image\":\""
                    + server.url("/g1.png") + "\"}]}");
            server.answer("/buygift", "{\"result\":\"ok\"}");
            matchAndGive(server);
        }
    }

    private void matchAndGive(ChatServer server) throws Exception {
        PublicRoomActivity activity = Robolectric.buildActivity(PublicRoomActivity.class).setup().get();
        Intent service = Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(MatchService.class.getName(), service.getComponent().getClassName());
        assertEquals(MatchConstants.Socket_apply_match_action, service.getAction());
        TextView status = (TextView) activity.findViewById(R.id.match_status);
        assertEquals(activity.getString(R.string.match_matching), status.getText().toString());
        // no one to give to before a match
        activity.findViewById(R.id.send_gift).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.gift_bottom_sheets).getVisibility());

        EventBus.getDefault().post(new ClientReceivedMessage("{\"type\":\"match_succ\",\"channel\":\"room9\",\"channel_key\":\"k\",\"peer_id\":\"9\"}"));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("room9", ApplicationInit.getInstance().getWorkerThread().getEngineConfig().mChannel);
        assertTrue(MatchConstants.isMatching.get());
        assertEquals(activity.getString(R.string.match_connected), status.getText().toString());

        activity.findViewById(R.id.send_gift).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_bottom_sheets).getVisibility());
        final RecyclerView gifts = (RecyclerView) activity.findViewById(R.id.gift_recycler_view);
        ChatServer.waitFor(() -> gifts.getAdapter().getItemCount() == 1);
        gifts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        gifts.layout(0, 0, 480, 300);
        gifts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();
        ChatServer.waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/buygift ")));
        String buy = server.requests.stream().filter(r -> r.startsWith("/buygift ")).findFirst().get();
        assertTrue(buy, buy.contains("gid=g1") && buy.contains("touid=9"));
        activity.findViewById(R.id.blackview).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.gift_bottom_sheets).getVisibility());

        activity.findViewById(R.id.hang_up_btn).performClick();
        assertFalse(MatchConstants.isMatching.get());
        assertTrue(activity.isFinishing());
    }
}
