/*
 * Builds and drives the "my ringtones" screen inside a host activity. The screen has a tabbed
 * ViewPager of list fragments with a tab indicator, a user header whose content depends on login
 * and VIP state, and a share-the-app panel the user can close. initScene must run before the other
 * methods: it looks up the views, builds the fragment list and attaches three observers to
 * MessageManager, which destroy later detaches. The fragments list and cailingTabShown are shared
 * state: updateCailingTab inserts or removes a ringback-tone tab at index 1, and the pager adapter
 * reads both for page count and titles. The delete button and back key turn edit mode on or off
 * for the fragment at the current pager position, and hide or restore the share panel.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.ISceneObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.CailingListAdapter;
import com.soldaren.ui.settings.SharePopupWindow;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.pageindicator.TabPageIndicator;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SharedPref;
import com.soldaren.util.UmengSocialUtils;
import com.soldaren.util.cmcc.ChinaMobileUtils;

import java.util.ArrayList;

/**
 * Serves as the single click listener for the user header, the share button and the close button,
 * told apart by view id in onClick.
 */
public class MyRingtoneScene implements View.OnClickListener {
	private static final String TAG = "MyRingtoneScene";
	private Activity activity;
	private RelativeLayout userLayout;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private TabPageIndicator pageIndicator;

	/**
	 * Created in the constructor rather than in initScene, so the scene observer and key handling
	 * can reach them whatever the order of calls.
	 */
	private FavoriteRingFragment favoriteFragment;
	private MakeRingFragment makeRingFragment;
	private UserCollectFragment collectFragment;

	private RelativeLayout logoutView;
	private RelativeLayout loginView;
	private RelativeLayout noLoginView;
	private RelativeLayout vipLoginView;
	/**
	 * Picks the title array in the adapter, so it has to agree with whether fragments holds the
	 * extra tab at index 1; initScene and updateCailingTab keep the two in step.
	 */
	private boolean cailingTabShown; // 彩铃tab页面是否显示


	private RelativeLayout shareAppLayout;
	private TextView shareTipsText;
	private Button shareButton;
	private ImageButton closeButton;

	// 是否关闭分享面板
	private boolean shareAppClosed;

	// 是否显示分享面板
	private boolean shareAppVisible;

	/**
	 * Indexed by pager position: with the ringback tab the list is favorite, ringback, collect,
	 * which lines up with three titles; without it, favorite and collect line up with two.
	 */
	private String[] vipPageTitles = new String[]{"收藏", "彩铃", "精选集"};
	private String[] normalPageTitles = new String[]{"收藏", "精选集"};

	/**
	 * All three callbacks are empty, so this observer is attached and detached with the others but
	 * reacts to nothing.
	 */
	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
		@Override
		public void onLogin(int loginType, boolean success, String loginInfo, String token) {
		}

		@Override
		public void onLogout(int loginType) {
		}

		@Override
		public void onUserInfoUpdate(int result) {
		}
	};

	/**
	 * A VIP state change rebuilds the header first and then adds or removes the ringback tab to
	 * match the new state.
	 */
	private IVipObserver vipObserver = new IVipObserver() {
		@Override
		public void onStateChange() {
			updateUserLayout();
			updateCailingTab();
		}
	};


	private ISceneObserver sceneObserver = new ISceneObserver() {
		@Override
		public void onSwitchTo(int currentScene) {
			// Switching to any scene other than 2 leaves edit mode in all three fragments and puts
			// the share panel back to its shareAppVisible state, unless the user has closed it.
			if (currentScene != 2) {
				favoriteFragment.setEditMode(false);
				makeRingFragment.setEditMode(false);
				collectFragment.setEditMode(false);

				if (!shareAppClosed) {
					shareAppLayout.setVisibility(
							!shareAppVisible ? View.GONE : View.VISIBLE);
				}
			}
		}
	};

	public MyRingtoneScene(Activity activity) {
		this.activity = activity;
		favoriteFragment = new FavoriteRingFragment();
		makeRingFragment = new MakeRingFragment();
		collectFragment = new UserCollectFragment();
	}

	public void destroy() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_SCENE, sceneObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
	}

	/**
	 * With a null activity nothing is looked up and no observer is attached.
	 */
	public void initScene() {
		DDLog.i(TAG, "MyRingtoneScene initScene in");
		if (activity == null) {
			return;
		}

		userLayout = (RelativeLayout) activity.findViewById(R.id.user_layout);
		userLayout.setOnClickListener(this);

		// Order matters: favorite is always at position 0 and collect is always last, with the
		// optional ringback tab between them.
		fragments = new ArrayList<>();
		fragments.add(favoriteFragment);

		SharedPref.loadPrefString(App.getContext(), "pref_phone_num", "");

		boolean showCailing =  CommonUtils.canShowCMCailing();
		// The tab is added only when CommonUtils allows it and the China Mobile init state is
		// success; for example, any other init state leaves two tabs titled 收藏 and 精选集.
		if(showCailing && ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.success){
			cailingTabShown = true;
			RingList tmpList = new RingList(ListType.LIST_TYPE.list_ring_cmcc, "", false, "");
			DDListFragment cailingFragment = new DDListFragment();
			cailingFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(activity));
			cailingFragment.setListAndAdapter(tmpList, new CailingListAdapter(activity));
			fragments.add(cailingFragment);
		}else {
			cailingTabShown = false;
			DDLog.w(TAG, "not support cailing fragment");
		}

		fragments.add(collectFragment);

		viewPager = (ViewPager) activity.findViewById(R.id.vp_myring_pager);
		// The cast requires the host activity to be a FragmentActivity and throws
		// ClassCastException otherwise.
		viewPager.setAdapter(new RingtonePagerAdapter(((FragmentActivity) activity).getSupportFragmentManager()));
		// Keeping two pages on each side alive means that with at most three tabs every page stays
		// created while the user swipes.
		viewPager.setOffscreenPageLimit(2);
		pageIndicator = (TabPageIndicator) activity.findViewById(R.id.my_ring_indicator);
		pageIndicator.setViewPager(viewPager);

		// Reset here so the panel starts hidden on every init.
		shareAppVisible = false;
		shareAppLayout = (RelativeLayout) activity.findViewById(R.id.share_app_layout);
		shareTipsText = (TextView) shareAppLayout.findViewById(R.id.share_tips);

		shareButton = (Button)shareAppLayout.findViewById(R.id.share_btn);
		shareButton.setOnClickListener(this);
		closeButton = (ImageButton)shareAppLayout.findViewById(R.id.close_btn);
		closeButton.setOnClickListener(this);

		// 页面默认时是不显示分享有礼面板的
		shareAppLayout.setVisibility(!shareAppVisible ? View.GONE : View.VISIBLE);

		// Attached only after every view is looked up, because the callbacks touch userLayout,
		// pageIndicator, viewPager and shareAppLayout.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_SCENE, sceneObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		DDLog.i(TAG, "MyRingtoneScene initScene out");
	}

	/**
	 * Reads the outer fragments list and flag on each call, so changing the list and calling
	 * notifyDataSetChanged is enough to change the pages.
	 */
	private class RingtonePagerAdapter extends FragmentStatePagerAdapter {
		public RingtonePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			if (fragments != null) {
				return fragments.size();
			} else {
				return 0;
			}
		}

		@Override
		public Fragment getItem(int position) {
			if (fragments != null) {
				return fragments.get(position);
			} else {
				return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return cailingTabShown ? vipPageTitles[position] : normalPageTitles[position];
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged;
			// this is needed because inserting or removing at index 1 shifts the collect
			// fragment's position.
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_btn) {
			// 分享应用给好友
			SharePopupWindow.showShareAppDialog(activity);
		} else if(v.getId() == R.id.close_btn) {
			// Stays true for the life of this object, so the later restores in the scene observer
			// and onKeyDown leave the panel hidden.
			shareAppClosed = true;
			shareAppLayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.user_layout) {
			// Header clicks open the login screen only when logged out; for a logged-in user the
			// click does nothing here.
			if (!ModMgr.getUserInfoMgr().isLogin()) {
				Intent it = new Intent(activity, UserLoginActivity.class);
				activity.startActivity(it);
			}

		}
	}

	/**
	 * Stops playback and hides the share panel, then turns on edit mode for the current page only
	 * when its backing user list is non-empty.
	 */
	public void onClickDeleteBtn() {
		PlayerService ps = PlayerServiceUtil.getInstance().getService();
		if(ps != null){
			ps.stop();
		}
		shareAppLayout.setVisibility(View.GONE);
		int currentVPPos = viewPager.getCurrentItem();
		// Pager position maps to lists as follows: 0 to favorite_ring_list, 1 to
		// collect_ring_list, 2 to make_ring_list.
		switch (currentVPPos) {
			case 0: // 收藏的铃声
				if(ModMgr.getUserListMgr().getRingList("favorite_ring_list").size() > 0) {
					favoriteFragment.setEditMode(true);
				}
				break;
			case 1:
				if(ModMgr.getUserListMgr().getRingList("collect_ring_list").size() > 0){
					collectFragment.setEditMode(true);
				}
				break;
			case 2:
				if(ModMgr.getUserListMgr().getRingList("make_ring_list").size() > 0){
					makeRingFragment.setEditMode(true);
				}
				break;
		}
	}

	/**
	 * Returns true only when a back press was used to leave edit mode; false lets the caller
	 * handle the key as usual. Only ACTION_DOWN events count.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			int currentVPPos = viewPager.getCurrentItem();
			switch (currentVPPos) {
				case 0:
					if (favoriteFragment.getEditMode()) {
						favoriteFragment.setEditMode(false);
						if (!shareAppClosed) {
							shareAppLayout.setVisibility(shareAppVisible ? View.VISIBLE : View.GONE);
						}
						return true;
					}
					break;
				case 1:
					if (collectFragment.getEditMode()) {
						collectFragment.setEditMode(false);
						if (!shareAppClosed) {
							shareAppLayout.setVisibility(shareAppVisible ? View.VISIBLE : View.GONE);
						}
						return true;
					}
					break;
				case 2:
					if (makeRingFragment.getEditMode()) {
						makeRingFragment.setEditMode(false);
						if (!shareAppClosed) {
							shareAppLayout.setVisibility(shareAppVisible ? View.VISIBLE : View.GONE);
						}
						return true;
					}
					break;
			}
		}
		return false;
	}

	public void switchPanel(int index) {
		// The index is applied only when the indicator has more than index children. Otherwise the
		// call is ignored, and it is also ignored before initScene, while the indicator is still
		// null.
		if (pageIndicator != null && pageIndicator.getChildCount() > index) {
			pageIndicator.setCurrentItem(index);
		}
	}

	/**
	 * Each header view is inflated once and cached, but its picture, name and click listener are
	 * filled in again on every call so they follow the current user info.
	 */
	private View createLogoutView() {
		if (logoutView == null) {
			logoutView = (RelativeLayout) LayoutInflater.from(activity).inflate
					(R.layout.layout_userinfo_not_support_vip, null);
		}
		UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
		// 显示用户图像, 状态和名称
		ImageView userHeadPic = (ImageView) logoutView.findViewById(R.id.user_head);
		ImageLoader.getInstance().displayImage(info.getHeadPic(), userHeadPic, ImageLoaderOption.getInstance().getUserHeadPicOptions());

		TextView name = (TextView) logoutView.findViewById(R.id.user_name);
		name.setText(info.getUserName());

		// 登出
		Button logout = (Button) logoutView.findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 登出时，删除授权
				ShareMedia media = null;
				// Login type 2 removes QQ authorization and type 5 removes WEIXIN authorization;
				// any other type skips this step.
				switch (ModMgr.getUserInfoMgr().getLoginType()) {
					case 2:
						media = ShareMedia.QQ;
						break;
					case 5:
						media = ShareMedia.WEIXIN;
						break;
					default:
						break;
				}
				if (media != null) {
					UmengSocialUtils.getInstance().deleteAuth(activity, media);
				}
				StatisticsHelper.onEvent(App.getContext(),"USER_LOGOUT");
				UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
				// The login status is set to 0 and saved before observers are notified
				// synchronously, so they see the logged-out state.
				info.setLoginStatus(0);
				ModMgr.getUserInfoMgr().updateUserInfo(info);
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
					@Override
					public void call() {
						ob.onLogout(ModMgr.getUserInfoMgr().getLoginType());
					}
				});
			}
		});

		return logoutView;
	}

	/**
	 * 用户登录但未开通vip
	 */
	private View createLoginView() {
		if (loginView == null) {
			loginView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_login, null);
		}

		UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
		// 显示用户图像, 状态和名称
		ImageView userHeadPic = (ImageView) loginView.findViewById(R.id.user_head);
		ImageLoader.getInstance().displayImage(info.getHeadPic(), userHeadPic, ImageLoaderOption.getInstance().getUserHeadPicOptions());

		TextView name = (TextView) loginView.findViewById(R.id.user_name);
		name.setText(info.getUserName());

		// 开通VIP
		Button logout = (Button) loginView.findViewById(R.id.open_vip);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands off to the header's click handling, which starts the login screen only
				// when the user is not logged in.
				userLayout.performClick();
			}
		});

		return loginView;
	}

	/**
	 * 未登录页面
	 */
	private View createNoLoginView() {
		if (noLoginView == null) {
			noLoginView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_no_login, null);
		}

		// 登录操作
		Button login = (Button) noLoginView.findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, UserLoginActivity.class);
				activity.startActivity(it);
			}
		});
		return noLoginView;
	}

	/**
	 * 用户登录后，且为CTCC VIP用户的页面
	 */
	private View createVipLoginView() {
		if (vipLoginView == null) {
			vipLoginView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_login_vip, null);
		}

		// 显示用户图像, 状态和名称
		ImageView userHeadPic = (ImageView) vipLoginView.findViewById(R.id.user_head);
		UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
		// An empty head picture URL falls back to a bundled drawable instead of going to
		// ImageLoader.
		if (!TextUtils.isEmpty(info.getHeadPic())) {
			ImageLoader.getInstance().displayImage(info.getHeadPic(), userHeadPic, ImageLoaderOption.getInstance().getUserHeadPicOptions());
		} else {
			userHeadPic.setImageResource(R.drawable.vip_headpic_small);
		}

		TextView name = (TextView) vipLoginView.findViewById(R.id.user_name);
		name.setText(info.getUserName());

		return vipLoginView;
	}

	private void updateUserLayout() {
		// Clears the header and adds exactly one view. Logged out gives the no-login view. Logged
		// in with service type ct gives the VIP view or the login view, depending on isVip. Logged
		// in with any other or null type gives the logout view.
		userLayout.removeAllViews();
		if (ModMgr.getUserInfoMgr().isLogin()) {
			CommonUtils.ServiceType type = CommonUtils.getServiceType();
			if (type != null && type.equals(CommonUtils.ServiceType.ct)) {
				if (ModMgr.getUserInfoMgr().isVip()) {
					userLayout.addView(createVipLoginView(), new TableLayout.LayoutParams
							(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
				} else {
					userLayout.addView(createLoginView(), new TableLayout.LayoutParams
							(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
				}
			} else {
				userLayout.addView(createLogoutView(), new TableLayout.LayoutParams
						(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
			}
		} else {
			userLayout.addView(createNoLoginView(), new TableLayout.LayoutParams
					(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 更新彩铃tab页面
	 */
	private void updateCailingTab() {
		// 判断是否有彩铃 tab 需要添加
		if (ModMgr.getUserInfoMgr().getUserInfo().isVip()) {
			// When VIP, a tab is inserted only if none is shown; this tab uses list_ring_ctcc,
			// while initScene uses list_ring_cmcc.
			if (!cailingTabShown) {
				// vip，没有显示彩铃页面
				RingList tmpList = new RingList(ListType.LIST_TYPE.list_ring_ctcc, "", false, "");
				DDListFragment cailingFragment = new DDListFragment();
				cailingFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(activity));
				cailingFragment.setListAndAdapter(tmpList, new CailingListAdapter(activity));
				fragments.add(1, cailingFragment);
				DDLog.d(TAG, "add cailing frag, now fragsize:" + fragments.size());
				cailingTabShown = true;

				// Both the indicator and the adapter are told, so tab titles and pages refresh
				// together.
				pageIndicator.notifyDataSetChanged();
				viewPager.getAdapter().notifyDataSetChanged();
			}
		} else {
			// 非vip，显示彩铃页面
			if (cailingTabShown) {
				// Index 1 is where both initScene and the branch above place the ringback tab
				// while the flag is true.
				fragments.remove(1);
				DDLog.d(TAG, "remove cailing frag, now fragsize:" + fragments.size());
				cailingTabShown = false;

				pageIndicator.notifyDataSetChanged();
				viewPager.getAdapter().notifyDataSetChanged();
			}
		}
	}
}
