/*
 * Shows a reconnection prompt that cannot be cancelled and has two buttons, and passes each tap to
 * a caller-supplied ClickListenerInterface. The caller builds it with a theme, registers the
 * listener through setClicklistener, then shows it. onCreate inflates the layout, wires both
 * buttons to onClick and widens the window. Each button runs its callback and then dismisses the
 * dialog.
 */
package com.belrolia.mengliao.im.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.UiUtils;

/**
 * 重新建立连接dialog
 */
public class ReconnectionDialog extends Dialog implements View.OnClickListener{

    private Context context;
    /**
     * Set only through setClicklistener. onClick calls it without a null check, so it has to be
     * set before the dialog is shown.
     */
    private ClickListenerInterface clickListenerInterface;

    public void setClicklistener(ClickListenerInterface clickListenerInterface){

        this.clickListenerInterface = clickListenerInterface;
    }

    public ReconnectionDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // The width is 70% of the screen width and the height is left as the theme gives it. For
        // example, a 1080-pixel-wide screen gives (int) 756.0 = 756 pixels.
        params.width = (int) (UiUtils.getScreenWidthPixels() * 0.7);
        this.getWindow().setAttributes(params);

    }

    private void init(){

        View view = LayoutInflater.from(context).inflate(R.layout.reconnection_dialog, null);
        this.setContentView(view);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.ok_button).setOnClickListener(this);

        // The back key and outside taps cannot close it, so the two buttons are the only way out,
        // and each one runs a callback first.
        this.setCancelable(false);

    }


    public interface ClickListenerInterface{

        public void doExit();
        public void doConfirm();
    }


    public void onClick(View view) {

        switch (view.getId()){

            case R.id.cancel_btn:
                clickListenerInterface.doExit();
                this.dismiss();
                break;
            case R.id.ok_button:
                clickListenerInterface.doConfirm();
                this.dismiss();
                break;
        }
    }

}
