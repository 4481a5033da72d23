/*
 * Shows the app's about screen: a title line made of the app name and a shortened version name, a
 * fixed release text, an intro chosen by which app is running, and three links that open policy
 * documents through MyWebViewActivity. All content is set once in onCreate, and both the back
 * arrow and the Back key just finish the activity.
 */
package com.soldaren.wallpaper.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

@StatisticsPage("关于页面")
public class WallpaperAboutActivity extends BaseActivity {

	/**
	 * Launches the screen with a plain explicit intent and no extras, since onCreate reads nothing
	 * from the intent.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, WallpaperAboutActivity.class));
	}


	private static final String PRIVACY_POLICY_WP_URL = "http://www.wallpaper-app.example/wallpaper/private_policy_wp.html";
	private static final String PRIVACY_POLICY_VD_URL = "http://www.wallpaper-app.example/wallpaper/private_policy_vd.html";

	@Override 		
	public void onCreate(Bundle savedInstanceState) { 		
		super.onCreate(savedInstanceState); 	
		setContentView(R.layout.wallpaperdd_about_activity);

        // Stays empty if the package lookup fails, so the title then shows only the app name and a
        // trailing space.
        String versionName = "";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // Keeps the text before the last dot and drops the final part: a name with three
            // dot-separated parts keeps its first two.
            int index = versionName.lastIndexOf('.');
            versionName = versionName.substring(0, index);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tv = (TextView)findViewById(R.id.about_activity_app_name);
        if (tv != null) {
            tv.setText(CommonUtils.getAppName() + " " + versionName);
        }

        String release = "2021/06/23";
        tv = (TextView)findViewById(R.id.about_activity_release_date);
        if (tv != null) {
            tv.setText(release);
        }

        tv = (TextView)findViewById(R.id.about_activity_app_intro);
        // The wallpaper app builds its intro from six string resources joined by newlines; the
        // other app uses the inline text below, one sentence per line.
        if (BaseApplicatoin.isWallpaperApp()) {
            String s = getResources().getString(R.string.wallpaperdd_app_intro1) + "\n" +
                    getResources().getString(R.string.wallpaperdd_app_intro2) + "\n" +
                    getResources().getString(R.string.wallpaperdd_app_intro3) + "\n" +
                    getResources().getString(R.string.wallpaperdd_app_intro4) + "\n" +
                    getResources().getString(R.string.wallpaperdd_app_intro5) + "\n" +
                    getResources().getString(R.string.wallpaperdd_app_intro6);
            tv.setText(s);
        } else {
            String s = "多多视频桌面，每日更新最新视频。\n" +
                    "最酷最新的视频桌面资源，炫出不一样的自己。\n" +
                    "N种分类，你喜欢的，这里都有。\n" +
                    "一键设置，轻松简单又省电。\n" +
                    "本软件所有资源均来源于网络和网友上传，版权均属于原作者，如侵犯了您的权益请立即与我们联系，我们将及时撤除。\n" +
                    "本软件本身完全免费，使用过程中产生的任何流量费用均由运营商收取。任何问题可通过下面的QQ或者Email联系我们。";
            tv.setText(s);
        }

        // 顶部栏标题文字
		TextView titleTv = (TextView) findViewById(R.id.title_name_tv);
		titleTv.setText(getString(R.string.wallpaperdd_about_activity_title_text));
		// 顶部栏返回键
		View titleBackTv = findViewById(R.id.title_back_iv);
		titleBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WallpaperAboutActivity.this.finish();
			}
		});

		// Each of the three links calls its own MyWebViewActivity starter with this activity as
		// context.
		findViewById(R.id.privacy_tv).setOnClickListener(view -> MyWebViewActivity.startProtocolPrivacy(this));
        findViewById(R.id.privacy_user_tv).setOnClickListener(view -> MyWebViewActivity.startProtocolUser(this));
        findViewById(R.id.privacy_right_tv).setOnClickListener(view -> MyWebViewActivity.startProtocolRight(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly and reports the key as handled; other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
