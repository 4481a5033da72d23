/*
 * Immutable push message that keeps the raw text and reads its JSON "type" once at construction,
 * so receivers can filter by type without parsing again.
 */
package com.belrolia.mengliao.mina.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送连接收到(或本地转发)的一条消息：json文本，type取自其中的"type"字段，
 * 通过EventBus发给各界面
 */
public class ClientReceivedMessage {
    private final String message;
    private final String type;

    public ClientReceivedMessage(String message) {
        this.message = message;
        String t = "";
        try {
            // A missing type, or text that fails to parse as JSON, leaves an empty type instead of
            // throwing.
            t = new JSONObject(message).optString("type", "");
        } catch (JSONException e) {
            t = "";
        }
        this.type = t;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
