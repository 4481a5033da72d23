/*
 * Shows one chat conversation as a plain list of message texts and sends typed text into it.
 * initExtraData resolves the conversation from the Intent extras; doBusiness marks it read,
 * registers this activity with MessageEvent and loads the latest messages into the adapter's list.
 * Every update call from MessageEvent reloads the whole list on the UI thread, and onDestroy
 * removes the registration.
 */
package com.belrolia.mengliao.timchat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.timchat.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 单聊界面：Intent带identify(对方id)和type(会话类型)；显示会话中的消息，发送文字消息
 */
public class ChatActivity extends BaseActivity implements Observer, View.OnClickListener {

    private String identify;
    private TIMConversation conversation;
    /**
     * Backing list of the adapter; showMessages refills it in place, so the adapter has to be
     * notified after every change.
     */
    private final List<String> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText input;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {
        identify = getIntent().getStringExtra("identify");
        TIMConversationType type = (TIMConversationType) getIntent().getSerializableExtra("type");
        // A missing "type" extra means a one-to-one conversation with the identify id.
        conversation = TIMManager.getInstance().getConversation(type == null ? TIMConversationType.C2C : type, identify);
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView title = (TextView) findViewById(R.id.chat_title);
        User user = UserManager.getInstance().getUserInfoById(identify);
        // Falls back to the raw id as the title when no local user record exists for it.
        title.setText(user != null ? user.getNickname() : identify);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        input = (EditText) findViewById(R.id.input);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.return_btn).setOnClickListener(this);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        conversation.setReadMessage();
        MessageEvent.getInstance().addObserver(this);
        showMessages();
    }

    private void showMessages() {
        messages.clear();
        // Rebuilds the list from at most the last 100 messages each time instead of appending only
        // new ones.
        for (TIMMessage m : conversation.getLastMsgs(100)) {
            messages.add(m.getText());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            String text = input.getText().toString();
            // Whitespace-only input is ignored, but non-blank text is sent untrimmed.
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            TIMMessage message = new TIMMessage();
            message.setText(text);
            // Send errors are ignored; on success the sent message goes to
            // MessageEvent.onNewMessage, and the list refreshes when MessageEvent calls update on
            // this activity.
            conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(TIMMessage msg) {
                    MessageEvent.getInstance().onNewMessage(msg);
                }
            });
            // The field is cleared as soon as sending is requested, before the result arrives.
            input.setText("");
        } else if (id == R.id.return_btn) {
            finish();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // update may arrive off the main thread, so both the read mark and the list rebuild are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                conversation.setReadMessage();
                showMessages();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this, MessageEvent would keep a reference to the destroyed activity and keep
        // calling update on it.
        MessageEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
