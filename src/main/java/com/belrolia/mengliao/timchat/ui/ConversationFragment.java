/*
 * Shows the user's one-to-one TIM conversations, newest first, limited to peers UserManager knows.
 * refresh rebuilds conversationList from the SDK, sorts it and tells the adapter; it runs when the
 * view is created, on every resume, and whenever MessageEvent notifies. The fragment registers as
 * an observer in onCreateView, removes itself in onDestroyView, and moves each notification onto
 * the UI thread before touching the list. Tapping a row marks it read and opens ChatActivity for
 * that peer.
 */
package com.belrolia.mengliao.timchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.timchat.adapters.ConversationAdapter;
import com.belrolia.mengliao.timchat.model.Conversation;
import com.belrolia.mengliao.timchat.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 会话列表：本地好友的单聊会话，新消息到来时刷新，点击进入聊天
 */
public class ConversationFragment extends Fragment implements Observer {

    /**
     * The adapter holds this same list, so it is changed in place and never replaced.
     */
    private final List<Conversation> conversationList = new ArrayList<>();
    private ConversationAdapter adapter;
    private ListView listView;

    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty));
        adapter = new ConversationAdapter(getActivity(), R.layout.item_conversation, conversationList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversationList.get(position);
                // Marks the whole conversation read before leaving, so the unread count is already
                // cleared when onResume refreshes on return.
                conversation.readAllMessage();
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("identify", conversation.getIdentify());
                intent.putExtra("type", TIMConversationType.C2C);
                startActivity(intent);
            }
        });
        MessageEvent.getInstance().addObserver(this);
        refresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        MessageEvent.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    /*只显示本地有资料的好友的单聊会话*/
    private void refresh() {
        conversationList.clear();
        for (TIMConversation c : TIMManager.getInstance().getConversionList()) {
            // Group and system conversations, and peers UserManager has no uid for, are left out.
            if (c.getType() == TIMConversationType.C2C && UserManager.getInstance().hasUid(c.getPeer())) {
                conversationList.add(new Conversation(c));
            }
        }
        Collections.sort(conversationList);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // getActivity is null once the fragment is detached, and then the notification is dropped.
        if (getActivity() == null) {
            return;
        }
        // Observers are called on whatever thread fired MessageEvent, so the rebuild is posted to
        // the UI thread, where the adapter reads the list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
}
