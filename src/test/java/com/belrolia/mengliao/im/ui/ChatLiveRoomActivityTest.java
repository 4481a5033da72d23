package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tencent.TIMManager;
import com.belrolia.mengliao.ApplicationInit;
import com.belrolia.mengliao.ChatServer;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.im.ui.fragment.TopicFragment;
import com.belrolia.mengliao.meinfo.ui.ReportActivity;
import com.belrolia.mengliao.mina.push.ClientReceivedMessage;
import com.belrolia.mengliao.mina.service.ChatLiveService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatLiveRoomActivityTest {

    @Test
    public void aTopicOfTheChatHomeOpensItsRoomWhichLogsInShowsCommentsAndItsDialogsReportAndLeave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInit.init(app);
        ApplicationInit.getInstance().initWorkerThread("appid", app);
        GlobalConfig.setUserID(app, "10086");
        TIMManager.getInstance().login("10086", "sig", null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent intent;
        try (ChatServer server = new ChatServer()) {
            server.useAsApiConfig("live", "get_room_list", "live_login", "friends_room");
            server.answer("/get_room_list", "{\"result\":[{\"rid\":\"r1\",\"count\":\"7\",\"topic\":{\"topic_id\":\"t1\","
                    + "\"title\":\"周末去哪玩\",\"cover\":\"\"},\"room_owner\":{\"uid\":\"9\",\"nickname\":\"小明\",\"gender\":\"1\"}}]}");
            server.answer("/live_login", "{\"result\":{\"sig\":\"sig2\",\"server\":{\"ip\":\"localhost\",\"port\":1}}}");
            TopicFragment topics = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TopicFragment) {
                    topics = (TopicFragment) f;
                }
            }
            topics.refresh();
            final RecyclerView list = ((SuperRecyclerView) home.findViewById(R.id.rv_content)).getRecyclerView();
            ChatServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topic_layout).performClick();
            ChatServer.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
            intent = Shadows.shadowOf(home).getNextStartedActivity();
        }
        assertEquals(ChatLiveRoomActivity.class.getName(), intent.getComponent().getClassName());

        ChatLiveRoomActivity activity = Robolectric.buildActivity(ChatLiveRoomActivity.class, intent).setup().get();
        assertEquals("周末去哪玩", ((TextView) activity.findViewById(R.id.chat_title)).getText().toString());
        RecyclerView messages = (RecyclerView) activity.findViewById(R.id.chat_recyclerView);
        assertEquals(1, messages.getAdapter().getItemCount());
        Intent login = Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(ChatLiveService.class.getName(), login.getComponent().getClassName());
        assertEquals("com.belrolia.mengliaoSocket_live_login_action", login.getAction());
        assertEquals("localhost", login.getStringExtra("HOSTNAME"));

        StringBuilder seats = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            seats.append(i == 0 ? "" : ",").append("{\"uid\":0}");
        }
        EventBus.getDefault().post(new ClientReceivedMessage("{\"type\":\"live_login\",\"errmsg\":\"success\",\"hbtime\":30,"
                + "\"audience_count\":7,\"room_info\":{\"owner\":9,\"live_params\":{\"channel_key\":\"k\",\"channel_name\":\"room1\"},"
                + "\"video_info\":[" + seats + "]}}"));
        EventBus.getDefault().post(new ClientReceivedMessage("{\"type\":\"comment_notify\",\"live_comment\":"
                + "{\"uid\":9,\"nickname\":\"小明\",\"avatar\":\"\",\"content\":\"你好\",\"gender\":1}}"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", activity.getChat_audience_count().getText().toString());
        assertEquals("room1", ApplicationInit.getInstance().getWorkerThread().getEngineConfig().mChannel);
        assertEquals(2, messages.getAdapter().getItemCount());

        // a comment of one's own shows at once and goes to the room through the service
        activity.findViewById(R.id.chat_message_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input)).setText("大家好");
        input.findViewById(R.id.btn_send).performClick();
        assertEquals(3, messages.getAdapter().getItemCount());
        Intent comment = Shadows.shadowOf(activity).getNextStartedService();
        assertEquals("com.belrolia.mengliaoSocket_live_comment_action", comment.getAction());
        assertEquals("大家好", comment.getStringExtra("content"));
        input.dismiss();

        // not the owner: the report button shows and its dialog opens the report screen for the room
        assertEquals(View.VISIBLE, activity.getToolbar_set().getVisibility());
        activity.getToolbar_set().performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.ok_button).performClick();
        Intent reportScreen = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), reportScreen.getComponent().getClassName());
        assertEquals("r1", reportScreen.getStringExtra("target"));

        activity.findViewById(R.id.return_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
