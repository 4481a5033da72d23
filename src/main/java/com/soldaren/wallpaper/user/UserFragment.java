/*
 * Builds the user page: it inflates the layout, binds the profile header, counters and menu rows,
 * and attaches click handlers that open the user screens. Rows that need an account send a
 * logged-out user to the login screen instead. Counts stay current in three ways: listeners on the
 * user's wallpaper lists, a recount in onResume, and the "event_user_status_changed" event, which
 * calls update and then refreshUserInfo. The view fields are set in onCreateView and several are
 * nulled in onDestroyView, so the callbacks check those fields for null before touching them.
 * Event registration and list listeners are added in onCreateView and removed in onDestroyView,
 * and these two places must stay paired.
 */
package com.soldaren.wallpaper.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.autochange.AutoChangeSettingsActivity;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.FeedbackActivity;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.WallpaperAboutActivity;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.LiveWallpaperSettingsActivity;

import java.util.HashMap;

/**
 * Registers itself with EventManager as an Observer, so update runs whenever the user status event
 * fires while the view exists.
 */
public class UserFragment extends BaseFragment implements Observer {
    private View rootView;
    private ImageView headImage;
	private TextView detailPromptText;
	private TextView nicknameText;
	private TextView loginHintText;
	private TextView messageNumText;
    private View messageDotView;
	private TextView commentNumText;
	private TextView attentionNumText;
	private TextView fansNumText;

	private TextView liveWallpaperNumText;
	private TextView imageNumText;
	private TextView albumNumText;
	private TextView postNumText;
	private View logoutLayout;

	/**
	 * Kept as fields so onDestroyView can detach the same listener instances from the same list
	 * objects.
	 */
	private MelnodexList liveWallpaperList;
	private MelnodexList imageList;
	private MelnodexList albumList;
	private MelnodexList favoratePostList;
	/**
	 * Each listener is non-null only if its list existed and had at least one item when
	 * setupListListeners ran.
	 */
	private IMelnodexListListener liveWallpaperListListener;
	private IMelnodexListListener imageListListener;
	private IMelnodexListListener albumListListener;
	private IMelnodexListListener postListListener;

	private MainTitleViewController titleViewController;

	/**
	 * Uses an empty argument Bundle, so the fragment reads no arguments.
	 */
	public static UserFragment newInstance() {
		Bundle args = new Bundle();
		UserFragment fragment = new UserFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment returns the view and the container
		// attaches it.
		rootView = inflater.inflate(R.layout.wallpaperdd_user_list_layout, container, false);

		View titleView = rootView.findViewById(R.id.title_view);
		detailPromptText = rootView.findViewById(R.id.wallpaperdd_user_detail_prompt_tv);
		headImage = rootView.findViewById(R.id.wallpaperdd_user_head);
		nicknameText = rootView.findViewById(R.id.wallpaperdd_user_nickname_text);
		loginHintText = rootView.findViewById(R.id.wallpaperdd_user_login_hint);
		messageNumText = rootView.findViewById(R.id.user_message_num_tv);
		messageDotView = rootView.findViewById(R.id.message_dot_view);
		commentNumText = rootView.findViewById(R.id.user_comment_num_tv);
		attentionNumText = rootView.findViewById(R.id.user_attention_num_tv);
		fansNumText = rootView.findViewById(R.id.user_fans_num_tv);

		liveWallpaperNumText = rootView.findViewById(R.id.mylivewallpaper_num_tv);
		imageNumText = rootView.findViewById(R.id.myimage_num_tv);
		albumNumText = rootView.findViewById(R.id.myalbum_num_tv);
		postNumText = rootView.findViewById(R.id.mypost_num_tv);

		logoutLayout = rootView.findViewById(R.id.logout_rl);
		rootView.findViewById(R.id.settings_rl);

		TextView liveWallpaperTv = rootView.findViewById(R.id.mylivewallpaper_tv);

		// 初始化标题栏
		if(titleViewController == null) {
			titleViewController = new MainTitleViewController();
		}
		titleViewController.initView(mActivity, titleView);
		// The title bar is initialised but kept hidden on this page.
		titleView.setVisibility(View.GONE);

		// Only a converted value of exactly 0 selects the "我的视频" label; any other result selects
		// "我的视频桌面".
		if (ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 0){
			liveWallpaperTv.setText("我的视频");
		}else{
			liveWallpaperTv.setText("我的视频桌面");
		}

        // The dot is shown if any of message kinds 0, 1 or 2 has something new. This code only
        // turns it on here; MessageClickListener turns it off.
        if (WallpaperLoginUtils.getInstance().hasNewMessage(0)
                || WallpaperLoginUtils.getInstance().hasNewMessage(1)
                || WallpaperLoginUtils.getInstance().hasNewMessage(2)
                ) {
            messageDotView.setVisibility(View.VISIBLE);
        }

		// Must run after the count text views are bound, because setupListListeners writes to them
		// without null checks. refreshUserInfo returns silently if any header view is still
		// unbound.
		setupListListeners();
		refreshUserInfo();


		rootView.findViewById(R.id.user_comment_rl).setOnClickListener(new CommentClickListener());
		rootView.findViewById(R.id.user_message_rl).setOnClickListener(new MessageClickListener());
		rootView.findViewById(R.id.user_attention_rl).setOnClickListener(new AttentionClickListener());
		rootView.findViewById(R.id.user_fans_rl).setOnClickListener(new FansClickListener());
		rootView.findViewById(R.id.user_detail_top_rl).setOnClickListener(new UserDetailClickListener());

		rootView.findViewById(R.id.mylivewallpaper_rl).setOnClickListener(new LiveWallpaperClickListener());

		rootView.findViewById(R.id.mypost_rl).setOnClickListener(new FavoratePostClickListener());

		rootView.findViewById(R.id.user_made_rl).setOnClickListener(new MadeClickListener());
		rootView.findViewById(R.id.localdata_rl).setOnClickListener(new LocalDataClickListener());

		rootView.findViewById(R.id.settings_rl).setOnClickListener(new SettingsClickListener());
		logoutLayout.setOnClickListener(new LogoutClickListener());

        // The wallpaper variant wires the auto-change, image and album rows. Other variants hide
        // those rows and relabel the local data row for videos.
        if (BaseApplicatoin.isWallpaperApp()) {
            rootView.findViewById(R.id.autochangewallpaper_rl).setOnClickListener(new AutoChangeClickListener());
            rootView.findViewById(R.id.myimage_rl).setOnClickListener(new ImageClickListener());
            rootView.findViewById(R.id.myalbum_rl).setOnClickListener(new AlbumClickListener());
        } else {
            rootView.findViewById(R.id.autochangewallpaper_rl).setVisibility(View.GONE);
            rootView.findViewById(R.id.myimage_rl).setVisibility(View.GONE);
            rootView.findViewById(R.id.myalbum_rl).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.localdata_tv)).setText("本地视频");
        }

		// Paired with the unregister call in onDestroyView. Without that call the fragment would
		// stay registered after its views are released.
		EventManager.getInstance().registerEvent("event_user_status_changed", this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unregistered first, so no status event reaches update while the list listeners and views
		// are being torn down.
		EventManager.getInstance().unregisterEvent("event_user_status_changed", this);

		// Guarded on the listener as well as the list, because a list that was empty at setup
		// never received a listener.
		if (liveWallpaperList != null && liveWallpaperListListener != null) {
			liveWallpaperList.removeListener(liveWallpaperListListener);
		}
		if (imageList != null && imageListListener != null) {
			imageList.removeListener(imageListListener);
		}
		if (albumList != null && albumListListener != null) {
			albumList.removeListener(albumListListener);
		}
		if (favoratePostList != null && postListListener != null) {
			favoratePostList.removeListener(postListListener);
		}

		// 释放标题栏
		if(titleViewController != null) {
			titleViewController.destory();
			titleViewController = null;
		}

		if (null != rootView) {
			rootView = null;
		}

		// Nulling these fields makes refreshUserInfo and the list listeners do nothing if they
		// fire after the view is gone.
		detailPromptText = null;
		headImage = null;
		nicknameText = null;
		loginHintText = null;
		liveWallpaperNumText = null;
		imageNumText = null;
		albumNumText = null;
		postNumText = null;

		System.gc();
	}

	@Override
	public void onResume() {
		// Recounts every list on each resume. This also covers lists that were empty at setup and
		// so have no change listener.
		super.onResume();
		// 每次回到页面时刷新各列表数量
		int imageCount = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST).getListSize();
		// A count of 0 shows an empty label rather than "0". For example, 12 images show "12".
		imageNumText.setText(imageCount > 0 ? String.valueOf(imageCount) : "");
		int albumCount = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST).getListSize();
		albumNumText.setText(albumCount > 0 ? String.valueOf(albumCount) : "");
		// The post count here is read from the favourite post id list, while setupListListeners
		// uses the LID_USER_FAVORATE_POST_LIST wallpaper list.
		int postCount = WallpaperListManager.getInstance().getUserFavoratePostIdList().getListSize();
		postNumText.setText(postCount > 0 ? String.valueOf(postCount) : "");
		int liveCount = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST).getListSize();
		liveWallpaperNumText.setText(liveCount > 0 ? String.valueOf(liveCount) : "");
	}

	@Override
	public void update(Observable eventObservable, EventInfo eventInfo) {
		// The profile is refreshed for every status change. The message dot is rechecked only when
		// the event bundle carries "oper_edit" under "key_user_status_changed".
		if (eventInfo.getEventName().equalsIgnoreCase("event_user_status_changed")) {
			refreshUserInfo();
            // With no bundle there is no operation to inspect, so only the profile refresh
            // happens.
            if (eventInfo.getBundle() == null) {
                return;
            }
            String changedOper = eventInfo.getBundle().getString("key_user_status_changed");
            if (!StringUtils.equalsIgnoreCase(changedOper, "oper_edit")) {
                return;
            }
            if (WallpaperLoginUtils.getInstance().hasNewMessage(0)
                    || WallpaperLoginUtils.getInstance().hasNewMessage(1)
                    || WallpaperLoginUtils.getInstance().hasNewMessage(2)
                    ) {
                // Null-checked because the event can arrive when the view is not present.
                if (messageDotView != null) {
                    messageDotView.setVisibility(View.VISIBLE);
                }
            }
		}
	}

	private void refreshUserInfo() {
		// Returns early if any header or counter view is unbound, for example before onCreateView
		// has bound the views.
		if (headImage == null || nicknameText == null || loginHintText == null
            || detailPromptText == null || messageNumText == null || commentNumText == null
            || attentionNumText == null || fansNumText == null) {
			return;
		}

		if (WallpaperLoginUtils.getInstance().isLogin()) {
			final UserData userData = WallpaperLoginUtils.getInstance().getUserData();
			// If logged in with no user data, the header keeps whatever it showed before.
			if (userData == null) {
				return;
			}
			// Sets a platform icon for "qq" or "wx" accounts before ImageLoader loads the avatar
			// URL. For any other origin the previous image stays until the load replaces it.
			if (userData.getFrom().equalsIgnoreCase("qq")) {
				headImage.setImageResource(R.drawable.wallpaperdd_qq_normal);
			} else if (userData.getFrom().equalsIgnoreCase("wx")) {
				headImage.setImageResource(R.drawable.wallpaperdd_weixin_normal);
			}
			ImageLoader.getInstance().displayImage(userData.getPic(), headImage);
			nicknameText.setText(userData.getName());
			loginHintText.setText("已登录");

			// All four counters come straight from the stored user data, converted with
			// String.valueOf.
			commentNumText.setText(String.valueOf(userData.getCmt_count()));
            messageNumText.setText(String.valueOf(userData.getMsg_count()));
			attentionNumText.setText(String.valueOf(userData.getFollowee_count()));
			fansNumText.setText(String.valueOf(userData.getFollower_count()));
			detailPromptText.setVisibility(View.VISIBLE);

		} else {
			// The logged-out state resets the avatar, prompts and all four counters to "0", and
			// hides the profile detail hint.
			headImage.setImageResource(R.drawable.wallpaperdd_default_user_icon);
			nicknameText.setText("点击登录");
			loginHintText.setText("登录后可以云端收藏美图哦");
			detailPromptText.setVisibility(View.GONE);
			commentNumText.setText("0");
            messageNumText.setText("0");
			attentionNumText.setText("0");
			fansNumText.setText("0");
            // The logout row is hidden only in the non-wallpaper variant. In the wallpaper variant
            // it stays visible, and tapping it shows the "当前未登录" toast.
            if (!BaseApplicatoin.isWallpaperApp()) {
                if (logoutLayout != null) {
                    logoutLayout.setVisibility(View.GONE);
                }
            }
		}
	}

	/**
	 * For each of the four user lists, the count is shown and a change listener attached only if
	 * the list exists and is non-empty. A list that is empty or missing at this point gets
	 * neither, and its count is refreshed only by onResume.
	 */
	private void setupListListeners() {
		liveWallpaperList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
		if (liveWallpaperList != null && liveWallpaperList.getListSize() > 0) {
			liveWallpaperNumText.setText(ConvertUtil.convertToString(liveWallpaperList.getListSize(), ""));
			// The listener rewrites the count on every change and shows an empty label when the
			// list drops to 0 items. It returns if the text view was already nulled in
			// onDestroyView.
			liveWallpaperListListener = (list, operType) -> {
				if (liveWallpaperNumText == null) {
					return;
				}
				if (list.getListSize() == 0) {
					liveWallpaperNumText.setText("");
				} else {
					liveWallpaperNumText.setText(ConvertUtil.convertToString(list.getListSize(), ""));
				}
			};
			liveWallpaperList.addListener(liveWallpaperListListener);
		}
		// Same pattern as above, for the user's image list and its counter.
		imageList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
		if (imageList != null && imageList.getListSize() > 0) {
			imageNumText.setText(ConvertUtil.convertToString(imageList.getListSize(), ""));
			imageListListener = (list, operType) -> {
				if (imageNumText == null) {
					return;
				}
				if (list.getListSize() == 0) {
					imageNumText.setText("");
				} else {
					imageNumText.setText(ConvertUtil.convertToString(list.getListSize(), ""));
				}
			};
			imageList.addListener(imageListListener);
		}
		// Same pattern, for the user's album list.
		albumList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST);
		if (albumList != null && albumList.getListSize() > 0) {
			albumNumText.setText(ConvertUtil.convertToString(albumList.getListSize(), ""));
			albumListListener = (list, operType) -> {
				if (albumNumText == null) {
					return;
				}
				if (list.getListSize() == 0) {
					albumNumText.setText("");
				} else {
					albumNumText.setText(ConvertUtil.convertToString(list.getListSize(), ""));
				}
			};
			albumList.addListener(albumListListener);
		}

		// Same pattern, for the favourite post list and the post counter.
		favoratePostList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_FAVORATE_POST_LIST);
		if (favoratePostList != null && favoratePostList.getListSize() > 0) {
			postNumText.setText(ConvertUtil.convertToString(favoratePostList.getListSize(), ""));
			postListListener = (list, operType) -> {
				if (postNumText == null) {
					return;
				}
				if (list.getListSize() == 0) {
					postNumText.setText("");
				} else {
					postNumText.setText(ConvertUtil.convertToString(list.getListSize(), ""));
				}
			};
			favoratePostList.addListener(postListListener);
		}
	}

	// 按钮事件监听器：跳转评论列表
	private class CommentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) { // 跳转评论列表activity
			// isFastClick suppresses rapid repeat taps, so the target screen is not opened twice.
			if (CommonUtils.isFastClick()) {
				return;
			}

			// A logged-out user goes to login, and no statistics event is sent. Only logged-in
			// taps are counted under "USER_LIST_CLICK".
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
			} else {
				HashMap<String, String> mapEvent = new HashMap<>();
				mapEvent.put("name", "评论");
				StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
				UserCommentActivity.start(mActivity);
			}
		}
	}

    // 按钮事件监听器：跳转消息列表
    private class MessageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) { // 跳转消息列表activity
            if (CommonUtils.isFastClick()) {
                return;
            }

            // Same login gate as the comment row.
            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                UserLoginActivity.start(mActivity);
            } else {
                HashMap<String, String> mapEvent = new HashMap<>();
                mapEvent.put("name", "消息");
                StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
                // Opening the message list clears the new-message dot. The dot shows again only
                // when onCreateView or an "oper_edit" status event finds new messages.
                if (messageDotView != null && messageDotView.getVisibility() == View.VISIBLE) {
                    messageDotView.setVisibility(View.GONE);
                }
                UserMessageActivity.start(mActivity);
            }
        }
    }

	// 按钮事件监听器：跳转关注列表
	private class AttentionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Debounce and login gate, as in CommentClickListener.
			if (CommonUtils.isFastClick()) {
				return;
			}

			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
			} else {
				HashMap<String, String> mapEvent = new HashMap<>();
				mapEvent.put("name", "关注");
				StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
				UserAttentionActivity.start(mActivity);
			}
		}
	}

	// 按钮事件监听器：跳转粉丝列表
	private class FansClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Debounce and login gate, as in CommentClickListener.
			if (CommonUtils.isFastClick()) {
				return;
			}

			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
			} else {
				HashMap<String, String> mapEvent = new HashMap<>();
				mapEvent.put("name", "粉丝");
				StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
				UserFansActivity.start(mActivity);
			}
		}
	}

	// 按钮事件监听器：跳转登录界面或个人主页
	private class UserDetailClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Unlike the other rows there is no fast-click guard; the handler only skips when the
			// host activity is missing.
			if (mActivity == null) {
				return;
			}

			if (WallpaperLoginUtils.getInstance().isLogin()) {
				// 跳转个人主页
				HashMap<String, String> mapEvent = new HashMap<>();
				mapEvent.put("name", "个人主页");
				StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
				// Passes the currently stored user data to the detail screen, which can be null if
				// the login utility holds none.
				UserDetailActivity.start(mActivity, WallpaperLoginUtils.getInstance().getUserData());
			} else {
				UserLoginActivity.start(mActivity);
			}
		}
	}

	private class LiveWallpaperClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Logs the tap and opens the screen with no login or fast-click check. The next few
			// row handlers follow the same pattern.
			HashMap<String, String> mapEvent = new HashMap<>();
			mapEvent.put("name", "视频桌面");
			StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
			UserLiveWallpaperActivity.start(mActivity);

		}
	}

	private class ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only attached in the wallpaper variant, in onCreateView.
			HashMap<String, String> mapEvent = new HashMap<>();
			mapEvent.put("name", "我的图片");
			StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
			UserImageActivity.start(mActivity);

		}
	}

	private class AlbumClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only attached in the wallpaper variant, in onCreateView.
			HashMap<String, String> mapEvent = new HashMap<>();
			mapEvent.put("name", "我的套图");
			StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
			UserAlbumActivity.start(mActivity);
		}
	}

	private class FavoratePostClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			HashMap<String, String> mapEvent = new HashMap<>();
			mapEvent.put("name", "我收藏的帖子");
			StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
			UserFavoratePostActivity.start(mActivity);
		}
	}

	private class SettingsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			HashMap<String, String> mapEvent = new HashMap<>();
			mapEvent.put("name", "设置");
			StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
			SettingsActivity.start(mActivity);
		}
	}

	private class LiveWallpaperSettingsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			HashMap<String, String> mapEvent = new HashMap<>();
			mapEvent.put("name", "视频设置问题");
			StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
			// Starts the settings screen with an explicit Intent rather than a start helper.
			mActivity.startActivity(new Intent(mActivity, LiveWallpaperSettingsActivity.class));
		}
	}

	private class MarketClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the app's store page through a market URI. If no installed app handles that
			// URI, startActivity throws, and the catch shows the "未找到合适的应用商店" toast instead of
			// crashing.
			try {
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.soldaren.videodesk")));    // 在应用商店中打开对应应用。
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showShort("未找到合适的应用商店");
			}

		}
	}

	private class FeedbackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Delegates straight to the feedback screen's start helper, with no statistics event.
			FeedbackActivity.start(mActivity);
		}
	}

	private class AboutClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			WallpaperAboutActivity.start(mActivity);
		}
	}

	private class LogoutClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A logged-out user gets a toast and no dialog.
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				ToastUtil.showShort("当前未登录");
				return;
			}
			// Logout happens only in the positive button callback. The negative button has no
			// listener, so it just closes the dialog.
			new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("确认退出当前账号吗？")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("确定", (dialog, which) -> {
					    WallpaperLoginUtils.getInstance().logout();
                        ToastUtil.showShort("成功退出登录");

                    }).setNegativeButton("取消", null).show();
		}
	}

    private class AutoChangeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
		    HashMap<String, String> mapEvent = new HashMap<>();
		    mapEvent.put("name", "自动换壁纸");
		    StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
            Intent intent = new Intent(mActivity, AutoChangeSettingsActivity.class);
			// Launched through the fragment's own startActivity instead of mActivity, unlike the
			// other rows.
			startActivity(intent);
        }
    }

	private class MadeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			HashMap<String, String> mapEvent = new HashMap<>();
			mapEvent.put("name", "我制作的视频");
			StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
			UserMadeActivity.start(mActivity);
		}
	}

	private class LocalDataClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			HashMap<String, String> mapEvent = new HashMap<>();
			mapEvent.put("name", "本地图片/视频");
			StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", mapEvent);
            // Both variants open the local data list page. The wallpaper variant passes data type
            // 252 and the other variant passes 254.
            if (BaseApplicatoin.isWallpaperApp()) {
                final LocalDataOption option = new LocalDataOption().setPageType(LocalDataOption.EPageType.LIST).
                        setDataType(252);
                LocalDataActivity.start(mActivity, option);
            } else {
                final LocalDataOption option = new LocalDataOption().setPageType(LocalDataOption.EPageType.LIST).
                        setDataType(254);
                LocalDataActivity.start(mActivity, option);
            }
		}
	}
}
