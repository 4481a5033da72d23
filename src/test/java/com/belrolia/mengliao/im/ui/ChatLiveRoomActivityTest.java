package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrolia.mengliao.ApplicationInit;
import com.belrolia.mengliao.ChatHome;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.StartedServices;
import com.belrolia.mengliao.commonUtils.AESEncoder;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.ui.fragment.TopicFragment;
import com.belrolia.mengliao.login.LoginApi;
import com.belrolia.mengliao.meinfo.ui.BlackListActivity;
import com.belrolia.mengliao.meinfo.ui.ReportActivity;
import com.belrolia.mengliao.mina.service.ChatLiveService;
import com.soldaren.wallpaper.ui.Screens;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import okhttp3.Call;

import contentserver.ContentServer;

/**
 * A topic of the chat home opens its live room, which logs in at the content server's socket through the live
 * service: the room's channel, audience and the comments said there so far come from the socket, a comment of
 * one's own goes to the room; the report dialog opens the report screen, which sends a report once a reason is
 * chosen, and leaving quits the room, which the topic list's audience count shows; its audience marks only who is
 * on a seat as on video. A commenter's card in the room reports him at once and puts him on the blacklist. The
 * owner of a room made from the home takes another user of one's own (on a phone of his own) off his seat and out
 * of the room from the seat's 更多, and his topic leaves the list when he leaves. Who only watches a room where
 * others talk stays in it; a connection that neither sends nor is sent anything is closed after twice the heartbeat
 * time.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLiveRoomActivityTest {
    private final StartedServices services = new StartedServices();

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void stopServicesAndLogOut() {
        services.stopAll();
        ChatHome.asGuest();
    }

    @Test
    public void aTopicOfTheChatHomeOpensItsRoomWhichLogsInShowsCommentsAndItsDialogsReportAndLeave() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        ApplicationInit.getInstance().deInitWorkerThread();
        assertTrue(Screens.waitFor(() -> services.run() && ApplicationInit.getInstance().getWorkerThread() != null, 20));
        RecyclerView topics = ChatHome.topics(home).getRecyclerView();
        View topic = firstTopic(topics);
        String title = ((TextView) topic.findViewById(R.id.topic_title)).getText().toString();
        String audience = audienceOf(topics);
        topic.findViewById(R.id.topic_layout).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 20));
        ActivityController<ChatLiveRoomActivity> room = Robolectric.buildActivity(ChatLiveRoomActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ChatLiveRoomActivity activity = room.get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.chat_title)).getText().toString());
        RecyclerView messages = (RecyclerView) activity.findViewById(R.id.chat_recyclerView);
        assertEquals(1, messages.getAdapter().getItemCount());

        // the live service logs in at the socket: the room's channel, its audience (this user) and what was said
        assertTrue(Screens.waitFor(() -> services.run() && messages.getAdapter().getItemCount() > 1, 20));
        assertEquals("1", activity.getChat_audience_count().getText().toString());
        assertTrue(ApplicationInit.getInstance().getWorkerThread().getEngineConfig().mChannel != null);
        int said = messages.getAdapter().getItemCount();
        topicTab(home).refresh();
        assertTrue(Screens.waitFor(() -> !audienceOf(topics).isEmpty() && !audience.equals(audienceOf(topics)), 20));

        // a tap on a free video seat takes it through the socket; a tap on one's own seat enlarges it with its
        // toolbar, the size button makes it small again
        View seat = activity.findViewById(R.id.viedo_layout_1);
        seat.performClick();
        assertTrue(Screens.waitFor(() -> services.run() && !Integer.valueOf(0).equals(seat.getTag()), 20));
        seat.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_video_toolbar).getVisibility());
        activity.findViewById(R.id.chat_video_change_size).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.chat_video_toolbar).getVisibility());

        // the audience: only who is on a seat (this user) is marked on video, not 老李, who only listens
        activity.findViewById(R.id.chat_panel_users).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        assertTrue(Screens.waitFor(() -> audienceRows(users).split("\n").length == 2, 20));
        assertTrue(audienceRows(users), audienceRows(users).matches("老李\n[^\n]+ 正在视频中...\n"));
        users.dismiss();

        // a comment of one's own shows at once and goes to the room through the service
        activity.findViewById(R.id.chat_message_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // its 表情 shows the emoticons, and the text field stays in view beside them
        assertFalse(input.findViewById(R.id.emoticonPanel).isShown());
        input.findViewById(R.id.btnEmoticon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.findViewById(R.id.emoticon_vp).isShown());
        Rect field = new Rect();
        assertTrue(input.findViewById(R.id.input).getGlobalVisibleRect(field) && field.height() > 0);
        ((EditText) input.findViewById(R.id.input)).setText("大家好");
        input.findViewById(R.id.btn_send).performClick();
        assertEquals(said + 1, messages.getAdapter().getItemCount());
        Intent comment = shadowOf(activity).peekNextStartedService();
        assertEquals("com.belrolia.mengliaoSocket_live_comment_action", comment.getAction());
        services.run();
        input.dismiss();

        // not the owner: the report button shows and its dialog opens the report screen for the room
        assertEquals(View.VISIBLE, activity.getToolbar_set().getVisibility());
        activity.getToolbar_set().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent reportScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), reportScreen.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, reportScreen).setup().get();
        report.findViewById(R.id.report_submit).performClick();
        assertEquals(report.getString(R.string.report_choose_reason), ShadowToast.getTextOfLatestToast());
        ((RadioGroup) report.findViewById(R.id.report_reasons)).check(R.id.report_reason_1);
        report.findViewById(R.id.report_submit).performClick();
        assertTrue(Screens.waitFor(report::isFinishing, 20));
        assertEquals(report.getString(R.string.report_done), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.return_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
        room.destroy();
        Intent quit = shadowOf(activity).peekNextStartedService();
        assertEquals(ChatLiveService.class.getName(), quit.getComponent().getClassName());
        assertEquals("com.belrolia.mengliaoSocket_live_quit_room_action", quit.getAction());
        services.run();
        // the socket took the user out of the room: the topic list counts its audience as before he came (the quit
        // travels on the service's socket while the list is asked over HTTP, so the list is asked again until then)
        boolean back = false;
        for (int i = 0; i < 20 && !back; i++) {
            topicTab(home).refresh();
            back = Screens.waitFor(() -> audience.equals(audienceOf(topics)), 1);
        }
        assertTrue(back);
    }

    @Test
    public void aCommentersCardInTheRoomPutsHimOnTheBlacklistWhichMyInfoLists() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        ActivityController<ChatLiveRoomActivity> room = enterFirstTopic(home);
        ChatLiveRoomActivity activity = room.get();
        RecyclerView messages = (RecyclerView) activity.findViewById(R.id.chat_recyclerView);
        messages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 480, 1600);
        View said = messages.findViewHolderForAdapterPosition(2).itemView;
        String name = ((TextView) said.findViewById(R.id.chat_user_name)).getText().toString();
        said.findViewById(R.id.chat_user_photo).performClick();

        // his card's 更多 → 举报 at once, before the server's record of him came: the report screen for him
        View first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        first.findViewById(R.id.more).performClick();
        first.findViewById(R.id.report).performClick();
        Intent reportScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), reportScreen.getComponent().getClassName());
        String info = ((TextView) first.findViewById(R.id.info)).getText().toString();
        assertTrue(info, info.contains(":" + reportScreen.getStringExtra("target") + " "));
        said.findViewById(R.id.chat_user_photo).performClick();

        // his card: once the server's record of him came, 更多 → 拉黑 → confirm
        View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView relation = (TextView) card.findViewById(R.id.friends_status_text);
        assertTrue(Screens.waitFor(() -> relation.getText().length() > 0, 20));
        card.findViewById(R.id.more).performClick();
        card.findViewById(R.id.defriend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();

        home.findViewById(R.id.to_me).performClick();
        Screens.waitFor(() -> home.findViewById(R.id.me_black_list) != null, 5);
        home.findViewById(R.id.me_black_list).performClick();
        BlackListActivity blacklist = Screens.openNext(home, BlackListActivity.class);
        assertTrue(Screens.waitFor(() -> Screens.textsOf(blacklist.findViewById(R.id.recyclerView)).contains(name), 20));
        room.destroy();
    }

    @Test
    public void theOwnersMoreOnASeatTakesItsUserOffItAndOutOfTheRoomAndHisTopicGoesWhenHeLeaves() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        assertTrue(Screens.waitFor(() -> services.run() && ApplicationInit.getInstance().getWorkerThread() != null, 20));
        home.findViewById(R.id.to_create_topic).performClick();
        CreateRoomActivity create = Screens.openNext(home, CreateRoomActivity.class);
        ((EditText) create.findViewById(R.id.topic_card_edit)).setText("周五踢球");
        create.findViewById(R.id.create_topic_btn).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null, 20));
        ActivityController<ChatLiveRoomActivity> room = Robolectric.buildActivity(ChatLiveRoomActivity.class,
                shadowOf(create).getNextStartedActivity()).setup();
        ChatLiveRoomActivity activity = room.get();
        View seat = activity.findViewById(R.id.viedo_layout_1);
        assertTrue(Screens.waitFor(() -> services.run() && seat.isEnabled(), 20));
        topicTab(home).refresh();
        assertTrue(Screens.waitFor(() -> topicTitles(home).contains("周五踢球"), 20));

        // another user of one's own, on a phone of his own, comes in and takes seat 1
        Phone other = new Phone(activity.getRid(), activity.getTopic_id());
        other.send("cmd=video_on&position=1");
        assertTrue(Screens.waitFor(() -> services.run() && other.uid.equals(seat.getTag() + ""), 20));
        assertEquals("2", activity.getChat_audience_count().getText().toString());

        // the owner's 更多 on that seat: 踢下麦 frees it on both phones
        seat.performClick();
        activity.findViewById(R.id.chat_video_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_off_btn).performClick();
        assertTrue(Screens.waitFor(() -> services.run() && Integer.valueOf(0).equals(seat.getTag()), 20));
        other.next("video_closed_notify");
        assertEquals(0, other.next("video_notify").getJSONObject("room_info").getJSONArray("video_info")
                .getJSONObject(1).getInt("uid"));
        // the owner makes the seat small himself before the room does it two seconds after the answer
        activity.findViewById(R.id.chat_video_change_size).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.chat_video_toolbar).getVisibility());

        // back on the seat, 拉黑 takes him out of the room
        other.send("cmd=video_on&position=1");
        assertTrue(Screens.waitFor(() -> other.uid.equals(seat.getTag() + ""), 20));
        seat.performClick();
        activity.findViewById(R.id.chat_video_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.defriend_btn).performClick();
        assertTrue(Screens.waitFor(() -> services.run() && Integer.valueOf(0).equals(seat.getTag()), 20));
        other.next("blocked_notify");
        assertEquals("1", activity.getChat_audience_count().getText().toString());
        other.socket.close();

        // the owner leaves: his topic is gone from the list
        activity.findViewById(R.id.return_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        room.destroy();
        services.run();
        assertTrue(Screens.waitFor(() -> !topicTitles(home).contains("周五踢球"), 20));
        // and the server ended his room: a reloaded list has it no more
        topicTab(home).refresh();
        assertTrue(Screens.waitFor(() -> ChatHome.topics(home).getAdapter().getItemCount() > 1, 20));
        assertFalse(topicTitles(home).contains("周五踢球"));
    }

    @Test
    public void aWatcherOfABusyRoomStaysPastTwiceTheHeartbeatTimeWhileAConnectionQuietBothWaysIsClosed() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        ActivityController<ChatLiveRoomActivity> room = enterFirstTopic(home);
        ChatLiveRoomActivity activity = room.get();
        RecyclerView messages = (RecyclerView) activity.findViewById(R.id.chat_recyclerView);

        // another user talks in the room every two seconds, so the app (always reading) sends no heartbeat; a third,
        // alone in the data's other room, neither talks nor hears anything
        Phone talker = new Phone(activity.getRid(), activity.getTopic_id());
        Phone quiet = new Phone("10087", "502");
        int said = messages.getAdapter().getItemCount();
        long end = System.currentTimeMillis() + 2000L * talker.hbtime + 3000;
        int comments = 0;
        for (; System.currentTimeMillis() < end; comments++) {
            talker.send("cmd=comment&content=" + comments);
            Screens.waitFor(() -> false, 2);
        }
        int heard = said + comments;
        assertTrue(Screens.waitFor(() -> messages.getAdapter().getItemCount() == heard, 20));
        assertFalse(activity.isFinishing());
        quiet.next("heartbeat_timeout_notify");
        assertNull(quiet.in.readLine());
        talker.socket.close();
        room.destroy();
        services.run();
    }

    /** The user logged in on the chat home opens the first topic; its room shows the messages it has had. */
    private ActivityController<ChatLiveRoomActivity> enterFirstTopic(HomeActivity home) throws InterruptedException {
        assertTrue(Screens.waitFor(() -> services.run() && ApplicationInit.getInstance().getWorkerThread() != null, 20));
        firstTopic(ChatHome.topics(home).getRecyclerView()).findViewById(R.id.topic_layout).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 20));
        ActivityController<ChatLiveRoomActivity> room = Robolectric.buildActivity(ChatLiveRoomActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView messages = (RecyclerView) room.get().findViewById(R.id.chat_recyclerView);
        assertTrue(Screens.waitFor(() -> services.run() && messages.getAdapter().getItemCount() > 2, 20));
        return room;
    }

    /** Another user's phone: his chat account (made as the app makes it), the room's HTTP and socket login. */
    static final class Phone {
        final String uid;
        final Socket socket;
        final BufferedReader in;
        final int hbtime;

        Phone(String rid, String topicId) throws Exception {
            JSONObject account = new JSONObject(answer(cb -> LoginApi.getInstance().registerMelnoDex(cb, "小张", "",
                    "phone-" + rid, "", ""))).getJSONObject("result");
            uid = account.getString("uid");
            answer(cb -> ImApi.getInstance().live_login(cb, account.getString("sig"), topicId, rid, uid));
            socket = new Socket("socket.chatapp.example", 9100);
            socket.setSoTimeout(20000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            send("cmd=live_login&sig=" + account.getString("sig"));
            JSONObject login = next("live_login");
            assertEquals("success", login.getString("errmsg"));
            hbtime = login.getInt("hbtime");
        }

        void send(String line) throws Exception {
            String sent = AESEncoder.getAESEncodeStrWithClearString(line) + "\n";
            socket.getOutputStream().write(sent.getBytes(StandardCharsets.UTF_8));
        }

        /** The next message of this type that the socket sends him. */
        JSONObject next(String type) throws Exception {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (new JSONObject(line).getString("type").equals(type)) {
                    return new JSONObject(line);
                }
            }
            throw new AssertionError("no " + type);
        }

        interface Request {
            void send(StringCallback callback) throws Exception;
        }

        static String answer(Request request) throws Exception {
            String[] answer = new String[1];
            request.send(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    answer[0] = "{}";
                }

                @Override
                public void onResponse(String response, int id) {
                    answer[0] = response;
                }
            });
            assertTrue(Screens.waitFor(() -> answer[0] != null, 20));
            return answer[0];
        }
    }

    /** The titles of the home's topic list, laid out tall enough for every topic. */
    private static String topicTitles(HomeActivity home) {
        RecyclerView topics = ChatHome.topics(home).getRecyclerView();
        topics.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        topics.layout(0, 0, 480, 20000);
        return Screens.textsOf(topics);
    }

    /** The audience dialog's rows, laid out: each listener's name, and the mark where it shows. */
    private static String audienceRows(Dialog users) {
        RecyclerView list = (RecyclerView) users.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView state = (TextView) list.getChildAt(i).findViewById(R.id.friends_ID);
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.friends_name)).getText())
                    .append(state.getVisibility() == View.VISIBLE ? " " + state.getText() : "").append('\n');
        }
        return rows.toString();
    }

    private static TopicFragment topicTab(HomeActivity home) {
        TopicFragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            tab = f instanceof TopicFragment ? (TopicFragment) f : tab;
        }
        return tab;
    }

    /** The first topic's item, laid out (under the banner when there is one); null while the list is reloaded. */
    private static View firstTopic(RecyclerView topics) {
        topics.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        topics.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder first = topics.findViewHolderForAdapterPosition(0);
        if (first != null && first.itemView.findViewById(R.id.topic_title) == null) {
            first = topics.findViewHolderForAdapterPosition(1);
        }
        return first == null ? null : first.itemView;
    }

    private static String audienceOf(RecyclerView topics) {
        View topic = firstTopic(topics);
        return topic == null ? "" : ((TextView) topic.findViewById(R.id.topic_audience_count)).getText().toString();
    }
}
