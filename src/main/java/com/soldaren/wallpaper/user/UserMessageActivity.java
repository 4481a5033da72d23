/*
 * Shows the logged-in user's messages in two tabs. Each tab is a UserMessageFragment created on
 * demand from a factory in TabFragmentData and served by UserMessageTabAdapter. Red dots start
 * from the new-message flags in WallpaperLoginUtils. A fragment hides its tab's dot through
 * showDot once it becomes visible.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserMessageTabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: 互动消息 (type 0) 与系统通知 (type 2) 两个标签, 有未读消息的标签显示红点.
 */
public class UserMessageActivity extends BaseActivity {
	/**
	 * Tab positions and message types differ: tab 1 shows message type 2, so the two constants
	 * must not be swapped.
	 */
	private static final int TAB_INTERACTION = 0;
	private static final int TAB_SYSTEM = 1;
	private static final int MSG_TYPE_INTERACTION = 0;
	private static final int MSG_TYPE_SYSTEM = 2;

	private UserMessageTabAdapter tabAdapter;

	public static void start(Context context) {
		Intent intent = new Intent(context, UserMessageActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_user_message);
		((TextView) findViewById(R.id.title_name_tv)).setText("我的消息");
		findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());

		// Without a login there is no user, so the screen closes before any tab is built.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			ToastUtil.showShort("还没有登录！");
			finish();
			return;
		}
		// The user id is captured as a final local so the tab factories can use it.
		UserData userData = WallpaperLoginUtils.getInstance().getUserData();
		final int userId = userData.getSuid();

		List<TabFragmentData> tabDataList = new ArrayList<>();
		// Each tab stores a factory rather than a fragment instance; tab index, title and message
		// type are passed together so the fragment can later clear the right dot.
		tabDataList.add(new TabFragmentData(TAB_INTERACTION, "消息",
				() -> UserMessageFragment.newInstance(MSG_TYPE_INTERACTION, userId, TAB_INTERACTION, "用户消息")));
		tabDataList.add(new TabFragmentData(TAB_SYSTEM, "通知",
				() -> UserMessageFragment.newInstance(MSG_TYPE_SYSTEM, userId, TAB_SYSTEM, "系统通知")));

		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_view);
		FixViewPager pager = (FixViewPager) findViewById(R.id.pager_vp);
		tabAdapter = new UserMessageTabAdapter(this, getSupportFragmentManager(), tabDataList);
		pager.setAdapter(tabAdapter);
		// setViewPager comes after pager.setAdapter because the strip builds its tabs from the
		// pager's adapter.
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorHeight(4);
		tabStrip.setViewPager(pager);

		// Dots are set only after tabAdapter exists; otherwise showDot would skip them silently.
		showDot(TAB_INTERACTION, WallpaperLoginUtils.getInstance().hasNewMessage(MSG_TYPE_INTERACTION));
		showDot(TAB_SYSTEM, WallpaperLoginUtils.getInstance().hasNewMessage(MSG_TYPE_SYSTEM));
	}

	/**
	 * The null check covers calls made when onCreate returned early for a logged-out user, leaving
	 * tabAdapter unset.
	 */
	void showDot(int tabIndex, boolean show) {
		if (tabAdapter != null) {
			tabAdapter.showDotView(tabIndex, show);
		}
	}
}
