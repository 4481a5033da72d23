/*
 * Shows a full-width dialog with a live-chat message list above a ChatLiveInput panel, using the
 * message list and adapter that its creator passes in. Because the list and adapter are shared, a
 * comment sent here is appended to the creator's list and appears in both places. Sending builds a
 * local ChatLiveMessage from the stored profile, shows it right away, and then hands the text to
 * ChatLiveService. Attach and detach events are forwarded to an optional listener.
 */
package com.belrolia.mengliao.im.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.im.interfaces.LiveChatView;
import com.belrolia.mengliao.im.model.ChatLiveMessage;
import com.belrolia.mengliao.im.ui.adapter.ChatLiveMessageAdapter;
import com.belrolia.mengliao.im.ui.widgit.ChatLiveInput;
import com.belrolia.mengliao.mina.service.ChatLiveService;

import java.util.ArrayList;

public class MessageInputDialog extends Dialog implements LiveChatView {

    /**
     * Raw list shared with the caller and installed in the adapter in onCreate; sendText appends
     * to it directly.
     */
    private ArrayList chatMessages;

    private RecyclerView recyclerView;

    private ChatLiveMessageAdapter chatLiveMessageAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Always overwritten by the constructor argument.
     */
    private ChatLiveInput.InputMode inputMode = ChatLiveInput.InputMode.NONE;
    private OnMessageInputDialogListener onMessageInputDialogListener;
    private ChatLiveInput input;

    private Context context;

    public void setOnMessageInputDialogListener(OnMessageInputDialogListener onMessageInputDialogListener) {
        this.onMessageInputDialogListener = onMessageInputDialogListener;
    }

    /**
     * Only stores its arguments; views are built in onCreate, so comment_notify must not run
     * before the dialog is created.
     */
    public MessageInputDialog(Context context, int theme,ArrayList chatMessages,ChatLiveInput.InputMode inputMode,ChatLiveMessageAdapter chatLiveMessageAdapter) {
        super(context, theme);
        this.context = context;
        this.chatMessages = chatMessages;
        this.inputMode = inputMode;
        this.chatLiveMessageAdapter = chatLiveMessageAdapter;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(context).inflate(R.layout.message_input_dialog, null);
        setContentView(view);


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        input = (ChatLiveInput) view.findViewById(R.id.input_panel);
        input.setChatView(this);
        input.setInputMode(ChatLiveInput.InputMode.TEXT);

        linearLayoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps the newest message at the bottom, and the scroll shows the
        // last item when the dialog opens.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.scrollToPositionWithOffset(chatLiveMessageAdapter.getItemCount() - 1, 0);

        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(chatLiveMessageAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // A touch on the message list closes the dialog. Returning false leaves
                        // the event unconsumed, so the list still handles it.
                        dismiss();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
        chatLiveMessageAdapter.setMessageList(chatMessages);
        // Replaces the TEXT mode set above with the requested one; for example, passing NONE ends
        // with NONE.
        switch (inputMode){
            case TEXT:
                input.setInputMode(ChatLiveInput.InputMode.TEXT);
                break;
            case EMOTICON:
                input.setInputMode(ChatLiveInput.InputMode.EMOTICON);
                break;
            case NONE:
                input.setInputMode(ChatLiveInput.InputMode.NONE);
                break;
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the dialog window to the full screen width.
        lp.width= UiUtils.getScreenWidthPixels();
        getWindow().setAttributes(lp);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(onMessageInputDialogListener!=null){
            onMessageInputDialogListener.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(onMessageInputDialogListener!=null){
            onMessageInputDialogListener.onDetachedFromWindow();
        }
    }

    @Override
    public void showMessage(ChatLiveMessage msg) {

    }

    @Override
    public void onSendMessageSuccess(ChatLiveMessage msg) {

    }

    @Override
    public void onSendMessageFail(int code, String desc, ChatLiveMessage msg) {

    }

    @Override
    public void sendText() {
        //发送直播间评论
        if(!NetWorkUtils.isNetworkAvailable(context)){
            Toast toast = Toast.makeText(context, "网路异常，请稍后再试", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else {
            // Built from the stored user ID, nickname, face and gender. Integer.parseInt throws if
            // the stored ID or gender is not numeric.
            ChatLiveMessage chatLiveMessage = new ChatLiveMessage(Integer.parseInt(GlobalConfig.getUserID(context)),GlobalConfig.getNickName(context),GlobalConfig.getFace(context),input.getText().toString(),Integer.parseInt(GlobalConfig.getGender(context)));
            // Added and shown before the service sends it, so the comment appears locally even if
            // delivery later fails.
            chatMessages.add(chatLiveMessage);
            linearLayoutManager.scrollToPositionWithOffset(chatLiveMessageAdapter.getItemCount() - 1, 0);
            chatLiveMessageAdapter.notifyDataSetChanged();
            Intent intent = new Intent(context,ChatLiveService.class);
            // ChatLiveService receives the comment text under this action.
            intent.setAction("com.belrolia.mengliaoSocket_live_comment_action");
            intent.putExtra("content",input.getText().toString());
            context.startService(intent);
            // Cleared only after the text has been read for both the local message and the intent.
            input.setText("");
        }

    }

    /**
     * Only scrolls to the last item; any adapter refresh has to happen elsewhere.
     */
    public void comment_notify(){
        linearLayoutManager.scrollToPositionWithOffset(chatLiveMessageAdapter.getItemCount() - 1, 0);
    }

    public interface OnMessageInputDialogListener{
        void onAttachedToWindow();
        void onDetachedFromWindow();
    }
}
