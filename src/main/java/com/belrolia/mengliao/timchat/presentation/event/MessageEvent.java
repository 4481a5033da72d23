/*
 * Process-wide Observable that relays new TIM messages to observers such as the conversation list;
 * observers run synchronously on the thread that calls onNewMessage or clear.
 */
package com.belrolia.mengliao.timchat.presentation.event;

import com.tencent.TIMMessage;

import java.util.Observable;

/**
 * 新消息通知：观察者收到新消息；clear时收到null，表示刷新
 */
public class MessageEvent extends Observable {

    private static volatile MessageEvent instance;

    private MessageEvent() {
    }

    public static MessageEvent getInstance() {
        // Double-checked lazy creation; the volatile field keeps other threads from seeing a
        // half-built instance.
        if (instance == null) {
            synchronized (MessageEvent.class) {
                if (instance == null) {
                    instance = new MessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(TIMMessage message) {
        // setChanged must come first, because notifyObservers does nothing unless the changed flag
        // is set.
        setChanged();
        notifyObservers(message);
    }

    /*退出登录时清除：通知观察者刷新*/
    public void clear() {
        setChanged();
        notifyObservers(null);
    }
}
