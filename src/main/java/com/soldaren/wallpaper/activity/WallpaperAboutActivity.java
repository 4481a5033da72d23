/*
 * Builds the about screen: a name-and-version label, a release-date label and an intro text, plus
 * the shared title bar with a back icon. Everything is filled once in onCreate after the layout is
 * inflated, because every lookup by id depends on it. The screen closes from either the title-bar
 * icon or the hardware back key.
 */
package com.soldaren.wallpaper.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.AppUtils;

/**
 * Description: 自定义关于界面
 */
public class WallpaperAboutActivity extends WallpaperBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_about_activity);

        String appVersion = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName;
            // The version name is cut before its last dot, so a versionName of 1.4.2 is shown as
            // 1.4.
            int index = appVersion.lastIndexOf('.');
            appVersion = appVersion.substring(0, index);
        } catch (PackageManager.NameNotFoundException e) {
            // 这段代码理论上不可能失败，除非是我们编译错了包名。
            ThrowableExtension.printStackTrace(e);
        }
        TextView appNameTv = (TextView) findViewById(R.id.about_activity_app_name);
        // The null check lets a layout without this label still open the screen.
        if (appNameTv != null) {
            appNameTv.setText(AppUtils.getAppName() + " " + appVersion);
        }

        TextView releaseDateTv = (TextView) findViewById(R.id.about_activity_release_date);
        if (releaseDateTv != null) {
            releaseDateTv.setText("2017/12/18");
        }

        TextView appIntroTv = (TextView) findViewById(R.id.about_activity_app_intro);
        // When App.packageName equals this exact package id, the six intro string resources are
        // joined with newlines. Any other package id shows the fixed built-in text below.
        if ("com.soldaren.wallpaper".equals(App.packageName)) {
            appIntroTv.setText(getResources().getString(R.string.app_intro1) + "\n" +
                    getResources().getString(R.string.app_intro2) + "\n" +
                    getResources().getString(R.string.app_intro3) + "\n" +
                    getResources().getString(R.string.app_intro4) + "\n" +
                    getResources().getString(R.string.app_intro5) + "\n" +
                    getResources().getString(R.string.app_intro6)
            );
        } else {
            appIntroTv.setText("多多视频桌面，每日更新最新视频。\n最酷最新的视频桌面资源，炫出不一样的自己。\nN种分类，你喜欢的，这里都有。\n一键设置，轻松简单又省电。\n本软件所有资源均来源于网络和网友上传，版权均属于原作者，如侵犯了您的权益请立即与我们联系，我们将及时撤除。\n本软件本身完全免费，使用过程中产生的任何流量费用均由运营商收取。任何问题可通过下面的QQ或者Email联系我们。");
        }

        TextView titleTv = (TextView) findViewById(R.id.title_name_tv);
        titleTv.setText(getString(R.string.about_activity_title_text));
        View backIv = findViewById(R.id.title_back_iv);
        // The title-bar back icon closes the screen the same way the back key does.
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: the screen finishes and true is returned, so the
        // superclass never handles it. Every other key passes through to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
