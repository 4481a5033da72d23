/*
 * Opens the logged-in user's follow list. It checks login, reads the user's id and token from the
 * login helper, and places a UserAttentionFragment built from them into the content frame. When
 * nobody is logged in, it shows a toast and closes at once.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

@StatisticsPage("用户关注页面")
public class UserAttentionActivity extends BaseActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, UserAttentionActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_user_attention);

		((TextView)findViewById(R.id.title_name_tv)).setText("我的关注");

		// Without a login there is no id or token to query with, so the activity closes before it
		// reads any user data.
		boolean isLogin = WallpaperLoginUtils.getInstance().isLogin();
		if (!isLogin) {
			ToastUtil.showShort("还没有登录！");
			finish();
			return;
		}

		UserData userData = WallpaperLoginUtils.getInstance().getUserData();
		// An id of zero or below counts as no usable account: a toast is shown, no fragment is
		// added, and onCreate returns early.
		if (userData.getSuid() > 0) {
			UserAttentionFragment fragment = UserAttentionFragment.newInstance(userData.getSuid(),
					userData.getUtoken());
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_fl, fragment, UserAttentionFragment.class.getName());
			// commitAllowingStateLoss lets the transaction go through even if the activity state
			// was already saved.
			transaction.commitAllowingStateLoss();
		} else {
			ToastUtil.showShort("未获取到关注信息，请重新登录");
			return;
		}

		findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
