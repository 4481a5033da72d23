/*
 * A confirmation dialog for either blocking a user or reporting a room, chosen by the type string
 * given to the constructor. init inflates the layout, wires the cancel and confirm buttons, and
 * sets the title and confirm label for the matching type. Confirm calls the listener's doConfirm
 * and then dismisses, while cancel only dismisses. In onCreate, after init, the window width is
 * set to 70% of the screen width.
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
import android.widget.Button;
import android.widget.TextView;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.UiUtils;

// 拉黑 和 举报 操作弹出框
public class DefriendAndReportDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String nickName;
    /**
     * Expected to be REPORT or DEFRIEND; any other value leaves the layout's default title and
     * button text in place.
     */
    private String type = "";

    private TextView title;

    private Button ok_button;

    private ClickListenerInterface clickListenerInterface;

    /**
     * The type is matched with equals in init, so callers must pass these constants or equal
     * strings.
     */
    public static final String REPORT = "report";
    public static final String DEFRIEND = "defriend";

    public interface ClickListenerInterface {
        public void doConfirm();
    }

    public DefriendAndReportDialog(Context context, @StyleRes int themeResId, String type, String nickName) {
        super(context, themeResId);
        this.context = context;
        this.nickName = nickName;
        this.type = type;
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // On a screen 1080 pixels wide, this gives (int) 756.0, which is 756 pixels.
        p.width = (int) (UiUtils.getScreenWidthPixels() * 0.7);
        dialogWindow.setAttributes(p);
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_defriend, null);
        setContentView(view);
        title = (TextView) view.findViewById(R.id.title);
        ok_button = (Button) view.findViewById(R.id.ok_button);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        ok_button.setOnClickListener(this);

        // DEFRIEND puts the nickname into the question, so nickname Ann gives "确定拉黑 Ann?"; REPORT
        // ignores the nickname.
        if (DEFRIEND.equals(type)) {
            title.setText("确定拉黑 " + nickName + "?");
            ok_button.setText(context.getString(R.string.defriend));
        } else if (REPORT.equals(type)) {
            title.setText("举报该房间");
            ok_button.setText(context.getString(R.string.report));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                this.dismiss();
                break;
            case R.id.ok_button:
                // setClicklistener must have been called before confirm is tapped; the listener
                // runs while the dialog is still showing, and only then is the dialog dismissed.
                clickListenerInterface.doConfirm();
                this.dismiss();
                break;
        }
    }


}
