/*
 * Hosts the match screen: it shows a PublicRoomFragment with typeUI 4 over an animated background
 * and asks MatchService to apply for a match when the network is up. A reapply_match string event
 * triggers another apply. During a match, a confirmed leave is forwarded as a close_talk event
 * rather than finishing here. Destroying the screen stops matching in MatchService, clears the
 * first-match flag and resets isMatching.
 */
package com.belrolia.mengliao.match.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.ui.dialog.LeaveRoomDialog;
import com.belrolia.mengliao.match.ui.fragment.PublicRoomFragment;
import com.belrolia.mengliao.mina.service.MatchService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublicRoomActivity extends BaseActivity {

    private RelativeLayout layout_2;
    private PublicRoomFragment publicRoomFragment;
    private FragmentManager mFragmentManager;

    public static void actionStart(Activity activity, boolean isGuide) {
        Intent intent = new Intent(activity, PublicRoomActivity.class);
        intent.putExtra("isGuide", isGuide);
        activity.startActivity(intent);
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        // Sets the shared MatchConstants output size and profile before the fragment is created;
        // FriendRoomActivity writes the same values.
        MatchConstants.OUTPUT_H = 640;
        MatchConstants.OUTPUT_W = 360;

        MatchConstants.VIDEO_PROFILE = 33;

        layout_2 = (RelativeLayout) findViewById(R.id.layout);
        publicRoomFragment = PublicRoomFragment.newInstance();
        Bundle bundle = new Bundle();
        // typeUI 4 selects this screen's layout in the fragment; unlike the call screen, no Call
        // argument is passed.
        bundle.putInt("typeUI", 4);
        publicRoomFragment.setArguments(bundle);
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The tag publicRoomFragment allows lookup by findFragmentByTag.
        transaction.replace(R.id.fragment, publicRoomFragment, "publicRoomFragment");
        transaction.commit();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_down_in, R.anim.push_no_anim);
        // Fades between two ARGB colours; ArgbEvaluator blends each channel instead of the raw
        // ints.
        final ValueAnimator bgAnim = ObjectAnimator.ofInt(layout_2, "backgroundColor",
                0xff429bf9, 0xff8631fc);
        bgAnim.setDuration(2500);
        bgAnim.setEvaluator(new ArgbEvaluator());
        // The repeat count is infinite; with REVERSE the colour swings back and forth every
        // 2.5 s.
        bgAnim.setRepeatCount(ValueAnimator.INFINITE);
        bgAnim.setRepeatMode(ValueAnimator.REVERSE);
        bgAnim.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-down exit whenever the screen closes, matching the push_down_in entry
        // used in initViews.
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press counts: without a match the screen closes at once; during a
        // match a dialog asks, and confirming posts close_talk for whichever subscriber ends the
        // talk.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!MatchConstants.isMatching.get()) {
                finish();
                return true;
            }
            final LeaveRoomDialog leaveRoomDialog = new LeaveRoomDialog(this, R.style.HangUpDialog, "matchroom");
            leaveRoomDialog.show();
            leaveRoomDialog.setClicklistener(new LeaveRoomDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    EventBus.getDefault().post("close_talk");
                }
            });
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_public_room;
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Without network, only a toast is shown; the screen stays open and no apply is sent.
        if (NetWorkUtils.isNetworkAvailable(this)) {
            startService(new Intent(this, MatchService.class).setAction("com.belrolia.mengliaoSocket_apply_match_action"));
        } else {
            Toast toast = Toast.makeText(this, R.string.net_unavailable, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Receives every String posted on EventBus, on a background thread; only reapply_match
     * restarts the apply.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void reapply_match(String result) {
        if (result.equals("reapply_match")) {
            startService(new Intent(this, MatchService.class).setAction("com.belrolia.mengliaoSocket_apply_match_action"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Always sends stop_match to MatchService, marks the first match done through GlobalConfig
        // and clears isMatching so the next screen starts unmatched.
        startService(new Intent(this, MatchService.class)
                .setAction("com.belrolia.mengliaoSocket_stop_match_action"));
        GlobalConfig.setFirstMatch(this,false);
        MatchConstants.isMatching.set(false);
    }
}
