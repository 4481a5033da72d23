package com.belrolia.mengliao.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.im.constants.ImConstants;
import com.belrolia.mengliao.meinfo.ui.fragment.MeInfoFragment;
import com.belrolia.mengliao.mina.push.ClientReceivedMessage;
import com.belrolia.mengliao.timchat.ui.ConversationFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity {

    private Toolbar toolBar;
    private TextView toolbar_chat;
    private ConversationFragment conversationFragment;
    private FragmentManager mFragmentManager;
    private MeInfoFragment meInfoFragment;
    private ImageView conversationUnread;

    public TextView getToolbar_chat() {
        return toolbar_chat;
    }

    public void setToolbar_chat(TextView toolbar_chat) {
        this.toolbar_chat = toolbar_chat;
    }

    /*
    * 打开会话界面
    * */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, ConversationActivity.class);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {

        toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_chat = (TextView) findViewById(R.id.toolbar_chat);
        conversationUnread = (ImageView) findViewById(R.id.conversationUnread);

        findViewById(R.id.toolbar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isFinishing check keeps repeated taps from calling finish again.
                if (!isFinishing()) ConversationActivity.this.finish();
            }
        });
/*
* 打开联系人界面
* */
        findViewById(R.id.toolbar_contact_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactActivity.actionStart(ConversationActivity.this);
            }
        });

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar(toolBar);

        showConversationFragment();

    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The dot is refreshed on every resume from the shared flag, because ContactActivity may
        // have cleared it meanwhile.
        if (ImConstants.unRead) {
            conversationUnread.setVisibility(View.VISIBLE);
        } else {
            conversationUnread.setVisibility(View.GONE);
        }
    }

    private void showConversationFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // The fragment instance is reused if present and put in place with a tag so it can be
        // looked up later.
        if (conversationFragment == null) {
            conversationFragment = ConversationFragment.newInstance();
        }

        transaction.replace(R.id.fragment, conversationFragment, "conversationFragment");

        transaction.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void add_friend(ClientReceivedMessage msg) {

        try {
            // The push payload is expected to be JSON; ctype 1 turns on the unread dot, and a
            // missing ctype or bad JSON lands in the catch, leaving the dot unchanged.
            JSONObject jsonObject = new JSONObject(msg.getMessage());

            if (jsonObject.getInt("ctype") == 1) {
                conversationUnread.setVisibility(View.VISIBLE);

            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
