/*
 * Confirmation dialog asking whether to take a user off the blacklist. Pressing OK calls the
 * registered ClickListenerInterface and then closes the dialog, while cancel only closes it. After
 * inflating the layout, onCreate sets the window width to 70% of the screen width.
 */
package com.belrolia.mengliao.meinfo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.login.model.User;

public class DelBlackUserDialog extends Dialog {

    private Context context;
    /**
     * When this is null, the layout still shows, but the name text is left unset and neither
     * button gets a click listener.
     */
    private User user;

    public interface ClickListenerInterface {
        public void delBlackUser();
    }

    /**
     * This is not null-checked when OK is pressed, so it must be set before the dialog is shown.
     */
    private ClickListenerInterface clickListenerInterface;

    public void setClickListenerInterface(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public DelBlackUserDialog(Context context, int themeResId, User user) {
        super(context, themeResId);
        this.context = context;
        this.user = user;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        WindowManager.LayoutParams layoutJsonParams = getWindow().getAttributes();
        // The cast truncates toward zero: a screen 1080 pixels wide gives 756, and 1081 also gives
        // 756.
        layoutJsonParams.width = (int) (UiUtils.getScreenWidthPixels() * 0.7);
        getWindow().setAttributes(layoutJsonParams);
    }

    private void init() {
        // 引用自定义的那个布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.del_black_user_dialog, null);
        setContentView(view);

        if (user != null) {
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText("确定将 " + user.getNickname() + " 移出黑名单？");

            view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The listener runs before dismiss, so it acts while the dialog is still
                    // showing.
                    clickListenerInterface.delBlackUser();
                    dismiss();
                }
            });

            view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
