/*
 * Confirm dialog that can't be cancelled, for stopping a match or going back to a topic. onCreate
 * inflates stop_match_dialog, picks the title by type, turns off cancelling and sets the window to
 * 70% of the screen width. Each button reports to the optional listener, OK through doConfirm and
 * Cancel through doCancel, and then dismisses.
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
 * 结束确认dialog：type为"stoptopic"时提示是否回到未结束的话题title
 */
public class StopMatchDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String type;
    private String title;
    private ClickListenerInterface clickListenerInterface;

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public StopMatchDialog(Context context, int theme, String type, String title) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.stop_match_dialog, null);
        setContentView(view);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        if ("stoptopic".equals(type)) {
            // back_to_topic is a format string and title fills its placeholder; any type other
            // than "stoptopic", null included, falls to stop_match below.
            titleView.setText(context.getString(R.string.back_to_topic, title));
        } else {
            titleView.setText(R.string.stop_match);
        }
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.ok_button).setOnClickListener(this);
        // The back key and taps outside no longer close the dialog, so the user leaves it through
        // a button and a set listener always hears doConfirm or doCancel.
        setCancelable(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // E.g. a 720 px wide screen gives 504 px.
        params.width = (int) (UiUtils.getScreenWidthPixels() * 0.7);
        getWindow().setAttributes(params);
    }

    public interface ClickListenerInterface {
        public void doConfirm();

        public void doCancel();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With no listener both buttons only dismiss.
        if (clickListenerInterface != null) {
            if (id == R.id.ok_button) {
                clickListenerInterface.doConfirm();
            } else if (id == R.id.cancel_btn) {
                clickListenerInterface.doCancel();
            }
        }
        dismiss();
    }
}
