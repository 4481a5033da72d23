/*
 * A dialog for leaving the app: its confirm button finishes the hosting activity and then closes
 * the dialog, its cancel button only closes the dialog, and a container in its layout gets a
 * native ad loaded on each show.
 */
package com.soldaren.wallpaper.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddQuitAppNativeAd;

public class QuitAppDialog extends Dialog {
    private Activity activity;// 需要进行弹窗的activity
    private RelativeLayout adContainer;

    public QuitAppDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public QuitAppDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义布局文件，决定了这个Dialog悬浮窗的样式
        setContentView(R.layout.wallpaperdd_dialog_quit_app);
        Button btnOK = (Button) findViewById(R.id.wallpaperdd_quit_button_ok);
        Button btnCancel = (Button) findViewById(R.id.wallpaperdd_quit_button_cancel);
        btnCancel.setOnClickListener((view) -> QuitAppDialog.this.dismiss());
        btnOK.setOnClickListener((view) -> {
            activity.finish();
            QuitAppDialog.this.dismiss();
        });

        adContainer = (RelativeLayout) findViewById(R.id.wallpaperdd_quit_ad_view);
    }

    @Override
    public void show() {
        // super.show() comes first because Dialog runs onCreate on its first show, and that is
        // where adContainer is looked up; loading the ad earlier would pass a null container.
        super.show();
        new WallpaperddQuitAppNativeAd("退出App").showNativeAd(activity, adContainer, 0);
    }
}
