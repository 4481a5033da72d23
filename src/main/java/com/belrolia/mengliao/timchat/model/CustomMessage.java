/*
 * Pairs a CustomMessage.Type with a newly built TIM message whose only content is the given text;
 * the type lives on this object, not in the message.
 */
package com.belrolia.mengliao.timchat.model;

import com.tencent.TIMMessage;

/**
 * 自定义消息：类型和文字，包在一条TIM消息里
 */
public class CustomMessage {

    public enum Type {
        TYPING,
        INVALID,
        VIDEO,
    }

    private final Type type;
    private final TIMMessage message;

    public CustomMessage(Type type, String text) {
        this.type = type;
        message = new TIMMessage();
        message.setText(text);
    }

    public Type getType() {
        return type;
    }

    public TIMMessage getMessage() {
        return message;
    }
}
