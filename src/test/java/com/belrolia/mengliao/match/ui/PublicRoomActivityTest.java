/*
 * Drives the chat home's match and a direct call under Robolectric, with the match service and the
 * content server's socket doing the real exchange. Each test logs a guest in and drops the video
 * worker thread, then polls the started services until the socket login builds it again. Progress
 * is read from the shared MatchConstants.isMatching flag and the room's match_status text. The
 * after-each step stops every service and returns to guest, so no test inherits another's state.
 */
package com.belrolia.mengliao.match.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrolia.mengliao.ApplicationInit;
import com.belrolia.mengliao.ChatHome;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.StartedServices;
import com.belrolia.mengliao.entities.Call;
import com.belrolia.mengliao.im.ui.HomeActivity;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.meinfo.ui.GiftCenterActivity;
import com.belrolia.mengliao.mina.service.MatchService;
import com.soldaren.wallpaper.ui.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import contentserver.ContentServer;

/**
 * The chat home's match, through the match service and the content server's socket: the login at the socket
 * starts the video engine with the appid it answers, matching finds a user of the server, the room joins the
 * channel it names, a gift goes to that user and hanging up leaves; a call to a user is answered the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicRoomActivityTest {
    /**
     * Holds the services the app starts during a test; run() is called inside each wait condition
     * so they advance on every poll, and the second half of a condition is only checked when run()
     * returns true.
     */
    private final StartedServices services = new StartedServices();

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Runs after every test so the next one's openAsGuest and logIn start with no services running
     * and no user logged in.
     */
    @After
    public void stopServicesAndLogOut() {
        services.stopAll();
        ChatHome.asGuest();
    }

    @Test
    public void theHomesMatchFindsAUserJoinsItsChannelAGiftGoesToThePeerAndHangsUp() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        // Dropping the worker thread first gives the wait below its meaning: a thread left from an
        // earlier login would make getWorkerThread() non-null at once, before the socket answered.
        ApplicationInit.getInstance().deInitWorkerThread();
        // the match service logs in at the socket; its answer (agora_appid) starts the video engine's thread
        assertTrue(Screens.waitFor(() -> services.run() && ApplicationInit.getInstance().getWorkerThread() != null, 20));

        home.findViewById(R.id.to_match).performClick();
        // The room is built from the intent the click started, read off the home's shadow, so it
        // gets the extras a real launch would.
        ActivityController<PublicRoomActivity> room = Robolectric.buildActivity(PublicRoomActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        PublicRoomActivity activity = room.get();
        TextView status = (TextView) activity.findViewById(R.id.match_status);
        assertEquals(activity.getString(R.string.match_matching), status.getText().toString());
        // no one to give to before a match
        activity.findViewById(R.id.send_gift).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.gift_bottom_sheets).getVisibility());

        // isMatching turning true marks the match; the status text and a non-null channel in the
        // engine config then show the room acted on it.
        assertTrue(Screens.waitFor(() -> services.run() && MatchConstants.isMatching.get(), 20));
        assertEquals(activity.getString(R.string.match_connected), status.getText().toString());
        assertTrue(ApplicationInit.getInstance().getWorkerThread().getEngineConfig().mChannel != null);

        activity.findViewById(R.id.send_gift).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_bottom_sheets).getVisibility());
        final RecyclerView gifts = (RecyclerView) activity.findViewById(R.id.gift_recycler_view);
        assertTrue(Screens.waitFor(() -> gifts.getAdapter().getItemCount() > 0, 20));
        // A RecyclerView makes no view holders until laid out, and nothing lays it out here, so it
        // is measured and laid out by hand at 480 by 300; without this the lookup of position 0
        // returns null.
        gifts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        gifts.layout(0, 0, 480, 300);
        View first = gifts.findViewHolderForAdapterPosition(0).itemView;
        // Read before sending: the first gift's title plus " x1" is the text later searched for in
        // the gift center.
        String gift = ((TextView) first.findViewById(R.id.gift_item_title)).getText() + " x1";
        first.findViewById(R.id.item_layout).performClick();
        activity.findViewById(R.id.blackview).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.gift_bottom_sheets).getVisibility());

        activity.findViewById(R.id.hang_up_btn).performClick();
        assertFalse(MatchConstants.isMatching.get());
        assertTrue(activity.isFinishing());
        // One more run() after destroying the room lets the services handle what the hang-up
        // started before the gift center asks the server.
        room.destroy();
        services.run();

        // the gift reached the server for the matched user: it is among the user's sent gifts
        GiftCenterActivity center = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
        ((ViewPager) center.findViewById(R.id.vp)).setCurrentItem(1);
        // Only page 1 of the gift center pager is searched, polled until its texts include the
        // string built from the sent gift.
        assertTrue(Screens.waitFor(() -> Screens.textsOf(center.findViewById(R.id.vp)).contains(gift), 20));
    }

    @Test
    public void aCallToAUserIsAnsweredThroughTheSocketAndHangingUpQuitsTheTalk() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        ApplicationInit.getInstance().deInitWorkerThread();
        assertTrue(Screens.waitFor(() -> services.run() && ApplicationInit.getInstance().getWorkerThread() != null, 20));
        // Places a call to peer "10087" as a user's card does; the room shows the calling text
        // until the socket and the peer answer.
        ActivityController<FriendRoomActivity> room = callTo(home, "10087");
        FriendRoomActivity activity = room.get();
        TextView status = (TextView) activity.findViewById(R.id.match_status);
        assertEquals(activity.getString(R.string.match_calling), status.getText().toString());

        // apply_call: the socket answers the call id, then the user answers (call_build with the channel)
        assertTrue(Screens.waitFor(() -> services.run() && MatchConstants.isMatching.get(), 20));
        assertEquals(activity.getString(R.string.match_connected), status.getText().toString());

        activity.findViewById(R.id.hang_up_btn).performClick();
        // Hang-up leaves VIDEO_STATUSCODE_2 as the room's result and starts a service with the
        // quit-talk action; the intent is only peeked, so it stays queued.
        assertEquals(FriendRoomActivity.VIDEO_STATUSCODE_2, shadowOf(activity).getResultCode());
        Intent quit = shadowOf(home).peekNextStartedService();
        assertEquals(MatchConstants.Socket_quit_talk_action, quit.getAction());
        room.destroy();
        services.run();
    }

    @Test
    public void aCallRoomTurnedWithThePhoneKeepsItsCall() throws Exception {
        // No wait for the worker thread or the socket here: only the calling status kept across
        // recreation is checked.
        ActivityController<FriendRoomActivity> room = callTo(ChatHome.logIn(ChatHome.openAsGuest()), "10087");
        // the phone turns: the room is made again from its saved state
        room.recreate();
        FriendRoomActivity activity = room.get();
        TextView status = (TextView) activity.findViewById(R.id.match_status);
        assertEquals(activity.getString(R.string.match_calling), status.getText().toString());
        room.destroy();
    }

    @Test
    public void theMatchServiceStartedAgainByTheSystemWithoutAnIntentKeepsRunning() {
        ServiceController<MatchService> service = Robolectric.buildService(MatchService.class).create();
        // a sticky service whose process was killed is started again with a null intent
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        service.destroy();
    }

    /** The room of the call a user's card (FriendSetPopwindow) places. */
    private static ActivityController<FriendRoomActivity> callTo(HomeActivity home, String peer) {
        Call call = new Call();
        call.setIsCall(true);
        call.setPeerID(peer);
        call.setCallTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        // The call goes in under the key "call" as a Serializable; setup() then takes the room
        // through create, start and resume.
        extras.putSerializable("call", call);
        return Robolectric.buildActivity(FriendRoomActivity.class,
                new Intent(home, FriendRoomActivity.class).putExtras(extras)).setup();
    }
}
