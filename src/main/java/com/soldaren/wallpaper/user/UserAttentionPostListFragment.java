/*
 * Shows a follow feed in the community section, or a login panel when the user is logged out. The
 * panel's WeChat and QQ buttons start a login only after the policy checkbox is ticked. Once
 * logged in, a UserMessageFragment for the user's id is placed in the child content frame. That
 * happens in onActivityCreated and again on each event_login_success notification, which is
 * registered in onCreateView and unregistered in onDestroyView. onResume only toggles which of the
 * two views is visible.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.MyWebViewActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.ProtocolClickableSpan;

@StatisticsPage("社区_关注")
public class UserAttentionPostListFragment extends BaseFragment implements MainActivity.BottomFragmentSwitchInter,
		Observer {
	/**
	 * Child shown while logged in; reClick is passed on to it, and it is replaced on each login
	 * event.
	 */
	private UserMessageFragment messageFragment;
	private FrameLayout contentFrame;
	private View loginView;
	/**
	 * Page name handed to the child fragment.
	 */
	private String pageName = "社区_关注";
	private CheckBox policyCheckBox;
	private TextView policyText;

	public static UserAttentionPostListFragment newInstance() {
		Bundle args = new Bundle();
		UserAttentionPostListFragment fragment = new UserAttentionPostListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views were set in onCreateView. When logged out, the panel is shown, the content is
		// hidden and no child is added.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			loginView.setVisibility(View.VISIBLE);
			contentFrame.setVisibility(View.GONE);
		} else {
			loginView.setVisibility(View.GONE);
			contentFrame.setVisibility(View.VISIBLE);

			int userId = WallpaperLoginUtils.getInstance().getUserData().getSuid();
			FragmentManager fragmentManager = this.getChildFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			messageFragment = UserMessageFragment.newInstance(1,
					userId, 1, pageName);
			// replace swaps out any earlier child in content_fl.
			transaction.replace(R.id.content_fl, messageFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes any login dialog opened by loginWith when the view goes away.
		WallpaperLoginUtils.closeLoginDialog();
		EventManager.getInstance().unregisterEvent("event_login_success", this);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.wallpaperdd_fragment_user_attention_post_list, container, false);

		loginView = rootView.findViewById(R.id.login_view);
		contentFrame = rootView.findViewById(R.id.content_fl);
		policyCheckBox = rootView.findViewById(R.id.policy_check_cb);
		policyText = rootView.findViewById(R.id.policy_tv);
		setupProtocolText();

		// Each login button is blocked with a long toast until the policy checkbox is ticked.
		rootView.findViewById(R.id.weixin_tv).setOnClickListener(v -> {
			if (policyCheckBox.isChecked()) {
				loginWith(ShareMedia.WEIXIN);
			} else {
				ToastUtil.showLong("请阅读并同意用户协议与隐私政策");
			}
		});
		rootView.findViewById(R.id.qq_tv).setOnClickListener(v -> {
			if (policyCheckBox.isChecked()) {
				loginWith(ShareMedia.QQ);
			} else {
				ToastUtil.showLong("请阅读并同意用户协议与隐私政策");
			}
		});

		EventManager.getInstance().registerEvent("event_login_success", this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login can change while the fragment is off screen, so it is checked again on each
		// resume. Only visibility changes here; the child is not rebuilt.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			loginView.setVisibility(View.VISIBLE);
			contentFrame.setVisibility(View.GONE);
		} else {
			loginView.setVisibility(View.GONE);
			contentFrame.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void reClick() {
		// Passed on only when logged in and a child exists.
		if (WallpaperLoginUtils.getInstance().isLogin() && messageFragment != null) {
			messageFragment.reClick();
		}
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		// Ignores events that arrive before onCreateView has set the views.
		if (loginView == null || contentFrame == null) return;

		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			loginView.setVisibility(View.VISIBLE);
			contentFrame.setVisibility(View.GONE);
		} else {
			loginView.setVisibility(View.GONE);
			contentFrame.setVisibility(View.VISIBLE);

			int userId = WallpaperLoginUtils.getInstance().getUserData().getSuid();
			FragmentManager fragmentManager = this.getChildFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			messageFragment = UserMessageFragment.newInstance(1,
					userId, 1, pageName);

			transaction.replace(R.id.content_fl, messageFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	private void loginWith(ShareMedia shareMedia) {
		// Shows the login dialog before starting the login; the success listener closes it again.
		WallpaperLoginUtils.showLoginDialog(mActivity);
		WallpaperLoginUtils.getInstance().login(mActivity, shareMedia, new WallpaperLoginUtils.OnLoginListener() {
			@Override
			protected void onLoginSuccess() {
				WallpaperLoginUtils.closeLoginDialog();
			}
		});
	}

	private void setupProtocolText() {
		String userProtocol = getString(R.string.wallpaperdd_protocol_user);
		String privacyProtocol = getString(R.string.wallpaperdd_protocol_privacy);
		// Both link texts are formatted into one sentence, so their positions can be found with
		// indexOf.
		String fullText = getString(R.string.wallpaperdd_login_protocol_text, userProtocol, privacyProtocol);

		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(fullText);
		// Each span starts one character before the link text and ends one after it. Example: a
		// link at index 10 with length 4 gives a span from 9 to 15.
		spanBuilder.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWebViewActivity.startProtocolUser(mActivity);
			}
		}, false), fullText.indexOf(userProtocol) - 1, fullText.indexOf(userProtocol) + userProtocol.length() + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanBuilder.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWebViewActivity.startProtocolPrivacy(mActivity);
			}
		}, false), fullText.indexOf(privacyProtocol) - 1, fullText.indexOf(privacyProtocol) + privacyProtocol.length() + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		policyText.setText(spanBuilder);
		// The transparent highlight removes the pressed color, and LinkMovementMethod makes the
		// spans respond to taps.
		policyText.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
		policyText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Left empty, so bottom-bar switches do nothing here.
	 */
	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}

}
