/*
 * An action dialog for a chat room that inflates its layout in onCreate, sizes itself to 70% of
 * the screen width, and forwards button taps to a ClickListenerInterface supplied by the caller.
 * The video-off button is shown and wired only when the stored user ID matches the owner passed to
 * the constructor. Each action button calls its listener method and then dismisses the dialog,
 * while cancel only dismisses it. setClicklistener must be called before the user taps an action
 * button, because onClick calls the listener directly.
 */
package com.belrolia.mengliao.im.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.UiUtils;

/**
 * 聊天室更多（拉黑，举报，关闭直播）
 */
public class ChatLiveRoomMoreDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    /**
     * Holds the owner's numeric user ID, which is compared as text against the stored user ID, so
     * owner 1024 matches "1024".
     */
    private int owner = 0;

    public interface ClickListenerInterface {

        public void defriend();

        public void report();

        public void video_off();

    }

    public ChatLiveRoomMoreDialog(Context context, @StyleRes int themeResId, int owner) {
        super(context, themeResId);
        this.context = context;
        this.owner = owner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The width is 70% of the screen: on a screen 1080 pixels wide, (int) 756.0 gives 756
        // pixels.
        p.width = (int) (UiUtils.getScreenWidthPixels() * 0.7);
        dialogWindow.setAttributes(p);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_live_room_more_dialog, null);
        setContentView(view);

        // owner + "" turns the int into its decimal text so it can be compared with the string
        // user ID, which means only the owner gets a visible, clickable video-off button.
        if (GlobalConfig.getUserID(context).equals(owner + "")) {
            view.findViewById(R.id.video_off_btn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.video_off_btn).setOnClickListener(this);
        } else {
            view.findViewById(R.id.video_off_btn).setVisibility(View.GONE);
        }

        view.findViewById(R.id.defriend_btn).setOnClickListener(this);
        view.findViewById(R.id.report_btn).setOnClickListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each action notifies the listener before dismissing. For non-owners the video-off button
        // is hidden and has no listener, so its case is never reached.
        switch (view.getId()) {
            case R.id.defriend_btn:
                clickListenerInterface.defriend();
                this.dismiss();
                break;
            case R.id.report_btn:
                clickListenerInterface.report();
                this.dismiss();
                break;
            case R.id.video_off_btn:
                clickListenerInterface.video_off();
                this.dismiss();
                break;
            case R.id.cancel_btn:
                this.dismiss();
                break;
        }
    }
}
