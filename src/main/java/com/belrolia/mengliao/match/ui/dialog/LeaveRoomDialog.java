/*
 * Confirm dialog for leaving a room. onCreate inflates leave_room_dialog, picks the title from
 * type and sets the window to 70% of the screen width. Both buttons dismiss it, and OK first calls
 * doConfirm on the listener if setClicklistener has supplied one by the time of the click.
 */
package com.belrolia.mengliao.match.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.UiUtils;

/**
 * 离开房间确认dialog，type为"topicroom"(话题房间)或"matchroom"(匹配房间)
 */
public class LeaveRoomDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String type;
    private ClickListenerInterface clickListenerInterface;

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public LeaveRoomDialog(Context context, int theme, String type) {
        super(context, theme);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the window width is set explicitly below instead of coming
        // from the layout.
        View view = LayoutInflater.from(context).inflate(R.layout.leave_room_dialog, null);
        setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        // Only the exact string "topicroom" picks leave_topic_room; any other type, null included,
        // shows leave_match_room.
        title.setText("topicroom".equals(type) ? R.string.leave_topic_room : R.string.leave_match_room);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.ok_button).setOnClickListener(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // E.g. a 1080 px wide screen gives 756 px; the window height keeps its current attribute
        // value.
        params.width = (int) (UiUtils.getScreenWidthPixels() * 0.7);
        getWindow().setAttributes(params);
    }

    public interface ClickListenerInterface {
        public void doConfirm();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With no listener set, OK behaves like Cancel and only dismisses.
        if (id == R.id.ok_button && clickListenerInterface != null) {
            clickListenerInterface.doConfirm();
        }
        dismiss();
    }
}
