/*
 * Callbacks for a live chat view: show a message, report send success, report failure with code
 * and description, and send text.
 */
package com.belrolia.mengliao.im.interfaces;

import com.belrolia.mengliao.im.model.ChatLiveMessage;

public interface LiveChatView {
    void showMessage(ChatLiveMessage timChatMessage);
    void onSendMessageSuccess(ChatLiveMessage timChatMessage);
    void onSendMessageFail(int code, String desc, ChatLiveMessage timChatMessage);
    void sendText();
}
