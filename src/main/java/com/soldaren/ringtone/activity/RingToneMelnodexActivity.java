/*
 * Main screen of the ringtone app. It hosts three scenes in a SceneContainer: home (0), category
 * (1) and my ringtones (2). It shares one header whose buttons each tab shows or hides. onCreate
 * binds the player service, builds the views and scenes, selects the home tab and attaches
 * MessageManager observers, which react to config updates, VIP changes, app exit, ring making and
 * logout. onDestroy detaches those observers and tears the rest down. Work from background
 * threads, push intents and update checks is posted to a main-thread Handler, which shows the
 * dialogs and starts the activities. While the activity is started, a local broadcast receiver
 * offers to install APKs.
 */
package com.soldaren.ringtone.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.log.DDLog;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IAppObserver;
import com.soldaren.core.observers.IConfigObserver;
import com.soldaren.core.observers.IMakeRingObserver;
import com.soldaren.core.observers.ISceneObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.adwall.WallAdView;
import com.soldaren.ui.category.CategoryScene;
import com.soldaren.ui.home.HomepageScene;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.ui.mine.MyRingtoneScene;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.settings.SettingMenu;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.SceneContainer;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.SetRingTone;
import com.soldaren.util.SharedPref;
import com.soldaren.util.UmengSocialUtils;
import com.soldaren.util.UpdateTask;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.soldaren.util.widget.WebViewActivity;

import java.io.File;

public class RingToneMelnodexActivity extends BaseFragmentActivity implements CategoryScene.ICategoryChangeListener {
	private static final String TAG = RingToneMelnodexActivity.class.getSimpleName();

	/**
	 * Message codes for the handler. They must stay distinct because handleMessage dispatches on
	 * msg.what alone.
	 */
	private static final int MSG_UPDATE_DIALOG = 1100;
	private static final int MSG_INSTALL_APK = 1101;
	private static final int MSG_UPDATE_ERROR = 1102;
	private static final int MSG_CLEAN_CACHE_DONE = 1130;
	private static final int MSG_PUSH_SEARCH = 1131;
	private static final int MSG_PUSH_PLAY = 1132;
	private static final int MSG_PUSH_WEBVIEW = 1133;
	private static final int MSG_DELAYED_INIT = 1134;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at the activity being
	 * destroyed, so a newer instance is not wiped by an older one's teardown.
	 */
	private static RingToneMelnodexActivity instance;
	/**
	 * Static, so it outlives activity recreation within the process; checkUpdate therefore
	 * compares versions at most once per process, however often the config observer fires.
	 */
	private static boolean updateChecked = false;

	private InstallApkReceiver installReceiver;

	private SceneContainer sceneContainer;
	private CategoryScene categoryScene;
	private HomepageScene homepageScene;
	private MyRingtoneScene myRingtoneScene;
	private WallAdView wallAdView;
	private boolean adShown;

	private PlayerService mPlayService; // 播放服务
	/**
	 * These keys end with the install source value, so counters and timestamps are stored
	 * separately for each install source.
	 */
	private static final String KEY_USER_CLICK_AD = "user_click_ad:" + CommonUtils.getInstallSrc();
	private static final String KEY_START_TIME = "start_time:" + CommonUtils.getInstallSrc();
	private static final String KEY_USER_CLICK_AD_TIME = "user_click_ad_time:" + CommonUtils.getInstallSrc();
	private static final String KEY_CLICK_WALLPAPER_BTN = "pref_click_wallpaper_btn";
	private static final String KEY_OTHER_SHORTCUT_CREATE = "pred_other_shortcut_create";

	/**
	 * Filled only by updateRecordIcon; recordIconEmpty is left unchanged when the wall-ad branch
	 * is not taken.
	 */
	private boolean recordIconEmpty;
	private Drawable recordIcon;
	private Button recordButton;
	private Button wallpaperButton;
	private RadioButton homepageButton;
	private RadioButton myRingtoneButton;
	private ImageButton settingButton;
	private TextView headerText;
	private ImageButton deleteButton;
	private ImageButton backButton;
	private RelativeLayout header;
	private RelativeLayout searchLayout;
	private LinearLayout searchEntrance;
	private ProgressDialog cleanCacheDialog;

	public enum HEADER {
		HEADER_HOMEPAGE,
		HEADER_CATEGORY,
		HEADER_MY_RINGTONE,
		HEADER_MORE_OPTIONS,
		HEADER_MELNODEX_FAMILY,
		HEADER_USER_FEEDBACK,
		HEADER_ABOUT_INFO,
		HEADER_SEARCH,
		HEADER_UMENG_AD
	}

	// 监听制作铃声的动作，以跳转到铃声的个人中心
	private IMakeRingObserver makeRingObserver = new IMakeRingObserver() {
		@Override
		public void lookUserRing() {
			if (myRingtoneScene == null) {
				myRingtoneScene = new MyRingtoneScene(RingToneMelnodexActivity.this);
				myRingtoneScene.initScene();
			}
			myRingtoneButton.performClick();
			myRingtoneScene.switchPanel(2);
		}
	};

	/**
	 * Only a successful config refresh triggers checkUpdate, because checkUpdate reads
	 * update_version and update_url from ServerConfig.
	 */
	private IConfigObserver configObserver = new IConfigObserver() {
		@Override
		public void onConfigUpdateFinish(boolean success) {
			if (success)
				checkUpdate();
		}
	};

	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
		@Override
		public void onLogin(int type, boolean bLoginSucess, String info1, String info2) {
		}

		@Override
		public void onLogout(int userExit) {
			// On logout the tab icon goes back to the plain drawable, whatever the VIP state was.
			Drawable myringDrawable = getResources().getDrawable(R.drawable.btn_navi_myring);
			myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(null, myringDrawable, null, null);
		}

		@Override
		public void onUserInfoUpdate(int result) {
		}
	};

	private IVipObserver vipObserver = new IVipObserver() {
		@Override
		public void onStateChange() {
			// Picks the tab icon from the VIP flag alone; initViews additionally requires the user
			// to be logged in.
			if (ModMgr.getUserInfoMgr().isVip()) {
				Drawable myringDrawable = getResources().getDrawable(R.drawable.btn_navi_myring_vip);
				myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(null, myringDrawable, null, null);
			} else {
				Drawable myringDrawable = getResources().getDrawable(R.drawable.btn_navi_myring);
				myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(null, myringDrawable, null, null);
			}
		}
	};

	private IAppObserver appObserver = new IAppObserver() {
		@Override
		public void IAppObserver_PrepareExitApp() {
			// Playback is stopped before finish so audio does not continue after the screen
			// closes.
			stopPlayerService();
			finish();
		}
	};

	private View.OnClickListener recordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// 停止音乐播放
			if (mPlayService != null) {
				// mPlayService stays null until the service connection completes, so the stop is
				// skipped on very early clicks.
				mPlayService.stop();
			}

			Intent intent = new Intent();
			intent.setClass(RingToneMelnodexActivity.this, MakeRingActivity.class);
			// SINGLE_TOP reuses a MakeRingActivity already at the top of the task instead of
			// stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	};

	private View.OnClickListener wallpaperClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaves the main screen with no enter animation and the slide-left exit animation.
			finish();
			overridePendingTransition(0, R.anim.slide_left_out);
		}
	};

	public static RingToneMelnodexActivity getInstance() {
		return instance;
	}


	/**
	 * Binding is asynchronous; onServiceConnected stores the service both here and in the
	 * PlayerServiceUtil singleton, and stopPlayerService reaches it through the singleton.
	 * onServiceDisconnected only logs, so both references keep the old service.
	 */
	private ServiceConnection sc = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			DDLog.d("ServiceConnection", "ServiceConnection: onServiceConnected.");
			// getService()为自己建立的服务类PlayService中的方法返回当前的服务。

			mPlayService = ((PlayerService.MyBinder) service).getService();
			PlayerServiceUtil.getInstance().setService(mPlayService);
			DDLog.d(TAG, "ServiceConnection: mPlayService = " + mPlayService);
		}

		// 与服务失去连接时会被调用。
		public void onServiceDisconnected(ComponentName name) {
			DDLog.d("ServiceConnection", "ServiceConnection: onServiceDisconnected.");
		}

	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete button is made visible only on the my-ringtones tab, where
			// myRingtoneScene already exists.
			myRingtoneScene.onClickDeleteBtn();
		}
	};

	private View.OnClickListener settingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new menu is built on each click and anchored below the header, offset 5 px right
			// and 5 px down.
			SettingMenu settingMenu = new SettingMenu(RingToneMelnodexActivity.this, false);
			settingMenu.showAsDropDown(header, 5, 5);
		}
	};

	/**
	 * Shows a spinner that the user cannot cancel, clears the DownloadManager cache on a pool
	 * thread, then posts MSG_CLEAN_CACHE_DONE. The handler cancels the spinner and shows a toast
	 * on the main thread, so the dialog stays up until that message arrives.
	 */
	public void clearCache() {
		cleanCacheDialog = new ProgressDialog(this);
		cleanCacheDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		cleanCacheDialog.setIndeterminate(true);
		cleanCacheDialog.setTitle("");
		cleanCacheDialog.setMessage(getResources().getString(R.string.cleaning_cache));
		cleanCacheDialog.setCancelable(false);
		cleanCacheDialog.show();
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				DownloadManager.getInstance(getApplicationContext()).clearCacheInfo();
				handler.sendEmptyMessage(MSG_CLEAN_CACHE_DONE);
			}
		});
	}

	/**
	 * Created during field initialisation on the UI thread, so messages run on the main looper.
	 * onDestroy removes every pending message and callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_UPDATE_DIALOG:
					// Every sender puts a String in msg.obj for these codes, so the casts rely on
					// that.
					String downUrl = (String) msg.obj;
					RingToneMelnodexActivity.this.showUpdateDialog(downUrl);
					break;
				case MSG_INSTALL_APK:
					// Opens the downloaded APK through an ACTION_VIEW intent carrying the
					// package-archive MIME type; FileProviderUtil fills in the data URI and type.
					Intent i = new Intent(Intent.ACTION_VIEW);
					String apkPath = (String) msg.obj;
					File file = new File(apkPath);
					FileProviderUtil.setIntentDataAndType(i, "application/vnd.android.package-archive", file, true);
					RingToneMelnodexActivity.this.startActivity(i);
					break;
				case MSG_UPDATE_ERROR:
					Toast.makeText(RingToneMelnodexActivity.this, R.string.down_update_apk_error, Toast.LENGTH_SHORT).show();
					break;
				case MSG_CLEAN_CACHE_DONE:
					if (cleanCacheDialog != null)
						cleanCacheDialog.cancel();
					Toast.makeText(RingToneMelnodexActivity.this, R.string.clean_cache_suc, Toast.LENGTH_SHORT).show();
					break;
				case MSG_PUSH_SEARCH:
					String keyword = (String) msg.obj;
					// Marks the search as coming from a push so SearchActivity can tell it apart
					// from a user search; the keyword travels as the "key" extra.
					Intent intent1 = new Intent(RingToneMelnodexActivity.this, SearchActivity.class);
					intent1.putExtra("from", "push");
					intent1.putExtra("key", keyword);
					startActivity(intent1);
					break;
				case MSG_PUSH_WEBVIEW:
					final String webUrl = (String) msg.obj;
					Intent intent3 = new Intent(RingToneMelnodexActivity.this, WebViewActivity.class);
					intent3.putExtra("url", webUrl);
					DDLog.d(TAG, "url:" + webUrl);
					startActivity(intent3);
					break;
			}
		}
	};

	/**
	 * The super call runs first; share results are then forwarded so ShareHelper can finish
	 * pending share flows.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 分享相关的回调
		ShareHelper.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		DDLog.d(TAG, "RingToneMelnodexActivity:onCreate");
		super.onCreate(savedInstanceState);
		// The layout must be inflated before the findViewById calls below and in initViews.
		setContentView(R.layout.activity_main);
		setTheme(R.style.StyledIndicators);

		instance = this;

		HttpRequest.checkNetwork();
		//UmengSocialUtils初始化
		UmengSocialUtils.getInstance(this);

		//DownloadManager初始化
		DownloadManager.getInstance(getApplicationContext());
		SetRingTone.getInstance(getApplicationContext());

		// BIND_AUTO_CREATE starts PlayerService if it is not running; the matching unbind happens
		// in onDestroy.
		bindService(new Intent(this, PlayerService.class), sc, Context.BIND_AUTO_CREATE);

		sceneContainer = (SceneContainer) findViewById(R.id.sceneGroup);
		sceneContainer.initFramework(this);

		// 初始化界面相关数据
		int startTime = SharedPref.loadPrefInt(this, KEY_START_TIME, 0);
		SharedPref.savePrefInt(this, KEY_START_TIME, startTime + 1);
		initViews();

		DDLog.d(TAG, "RingToneMelnodexActivity:onCreate 1");

		//初始化各个场景
		homepageScene = new HomepageScene(this);
		homepageScene.initScene();
		categoryScene = new CategoryScene(this);
		categoryScene.initScene();
		myRingtoneScene = new MyRingtoneScene(this);
		myRingtoneScene.initScene();
		DDLog.d(TAG, "RingToneMelnodexActivity:onCreate 2");

		// Routes the hardware volume keys to the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // 音量键调节音乐音量

		// Runs the home tab's click handling as if the user had tapped it, which selects scene 0
		// and sets up the header.
		homepageButton.performClick();

		// Observers are attached only after the views exist, because their callbacks touch
		// myRingtoneButton and the scenes; each attach has a matching detach in onDestroy.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONFIG, configObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, appObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MAKE_RING, makeRingObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);

		// Handles push or shortcut extras on the launch intent; onNewIntent repeats this for later
		// intents.
		handleIntentAction();

		handler.sendEmptyMessageDelayed(MSG_DELAYED_INIT, 200);

		DDLog.d(TAG, "RingToneMelnodexActivity:onCreate:end");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DDLog.d(TAG, "RingToneMelnodexActivity:onDestroy");
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, appObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MAKE_RING, makeRingObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONFIG, configObserver);

		if (homepageScene != null) {
			homepageScene.destroy();
		}
		if (categoryScene != null) {
			categoryScene.destroy();
		}
		if (myRingtoneScene != null) {
			myRingtoneScene.destroy();
		}
		if (wallAdView != null) {
			wallAdView.destroy();
		}

		if (UmengSocialUtils.getInstance() != null) {
			UmengSocialUtils.getInstance().onDestroy();
		}

		SetRingTone.getInstance(this).onDestroy();

		// remove所有handler的处理
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		if (this == instance) {
			instance = null;
		}

		stopPlayerService();
		unbindService(sc);

		DDThreadPool.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backButton.isShown()) {
				if (sceneContainer.getCurrentScene() == 1) //正在查看某个分类的列表
				{
					categoryScene.onClickBackButton();
				}
				return true;
			} else { // 按退出键的逻辑
				if (sceneContainer.getCurrentScene() == 2) // 我的铃声场景
				{
					if (myRingtoneScene.onKeyDown(keyCode, event))
						return true;
				} else if (sceneContainer.getCurrentScene() == 3) {
					if (CommonUtils.canShowWallAd() && wallAdView.onKeydown(keyCode, event))
						return true;
				}
				finish();
				overridePendingTransition(0, R.anim.slide_left_out);
				return super.onKeyDown(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		DDLog.d(TAG, "RingToneMelnodexActivity:onNewIntent");
		super.onNewIntent(intent);
		// 在一些启动模式下，singleTop, singleTask时，如果activity被启动过，onNewIntent方法会被调用
		setIntent(intent);

		handleIntentAction();
	}

	@Override
	protected void onPause() {
		DDLog.d(TAG, "RingToneMelnodexActivity:onPause");
		super.onPause();
	}

	/**
	 * Maps the tab id to a scene index (home 0, category 1, my ringtones 2), switches the
	 * container and sets header widget visibility. It then notifies ISceneObserver listeners
	 * asynchronously with that index. An unchecked button or unknown id leaves the index at 0.
	 */
	public void onRadioButtonClicked(View view) {
		int scene = 0;
		boolean checked = ((RadioButton) view).isChecked();
		if (view.getId() == R.id.buttonHomepage) {
			if (checked) {
				scene = 0;
				sceneContainer.switchTo(scene);
				backButton.setVisibility(View.INVISIBLE);
				if (!CommonUtils.canShowWallPaper())
					wallpaperButton.setVisibility(View.INVISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				headerText.setVisibility(View.INVISIBLE);
				settingButton.setVisibility(View.INVISIBLE);
				deleteButton.setVisibility(View.INVISIBLE);
				header.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == R.id.buttonCategory) {
			if (checked) {
				scene = 1;
				//如果主页场景或我的铃声场景跳过来时，categoryScene还没有初始化
				if (categoryScene == null) {
					categoryScene = new CategoryScene(this);
					categoryScene.initScene();
				}

				sceneContainer.switchTo(scene);
				// The category scene receives the back button, header text and search layout so it
				// can switch them itself between its list and detail views.
				categoryScene.setViews(backButton, headerText, searchLayout);
				settingButton.setVisibility(View.INVISIBLE);
				deleteButton.setVisibility(View.INVISIBLE);
				if (!CommonUtils.canShowWallPaper())
					wallpaperButton.setVisibility(View.INVISIBLE);
				header.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == R.id.buttonMyRingtone) {
			if (checked) {
				scene = 2;
				//如果主页场景或分类场景跳过来时，myRingtoneScene还没有初始化
				if (myRingtoneScene == null) {
					myRingtoneScene = new MyRingtoneScene(this);
					myRingtoneScene.initScene();
				}
				sceneContainer.switchTo(scene);
				setHeaderText(HEADER.HEADER_MY_RINGTONE);
				backButton.setVisibility(View.INVISIBLE);
				settingButton.setVisibility(View.INVISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.INVISIBLE);
				headerText.setVisibility(View.VISIBLE);
				header.setVisibility(View.VISIBLE);
			}
		}
		// Copied to a final local so the anonymous Caller can capture it.
		final int tmpScene = scene;
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_SCENE, new MessageManager.Caller<ISceneObserver>() {
			@Override
			public void call() {
				ob.onSwitchTo(tmpScene);
			}
		});
	}

	@Override
	protected void onRestart() {
		DDLog.d(TAG, "RingToneMelnodexActivity:onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		DDLog.d(TAG, "RingToneMelnodexActivity:onResume");
		super.onResume();

		// 处理升级结果
		Intent intent = getIntent();
		if (intent != null) {
			String updateFail = intent.getStringExtra("update_fail");
			if (updateFail != null && "yes".equals(updateFail)) {
				Toast.makeText(this, R.string.update_error, Toast.LENGTH_LONG).show();
				return;
			}

			intent.getStringExtra("down_finish");
		}
	}

	@Override
	protected void onStart() {
		DDLog.d(TAG, "RingToneMelnodexActivity:onStart");
		super.onStart();
		//注册广播接收者,接收来自启动广告的安装请求
		installReceiver = new InstallApkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("install_apk_from_start_ad");
		LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver, filter);
	}

	@Override
	protected void onStop() {
		DDLog.d(TAG, "RingToneMelnodexActivity:onStop");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
		super.onStop();
	}

	/**
	 * Sets the header title for the given section; any value without a case leaves the text
	 * unchanged.
	 */
	public void setHeaderText(HEADER header) {
		switch (header) {
			case HEADER_HOMEPAGE:
				headerText.setText(R.string.homepage_header);
				break;
			case HEADER_CATEGORY:
				headerText.setText(R.string.category_header);
				break;
			case HEADER_MY_RINGTONE:
				headerText.setText(R.string.my_ringtone_header);
				break;
			case HEADER_MORE_OPTIONS:
				headerText.setText(R.string.more_options_header);
				break;
			case HEADER_USER_FEEDBACK:
				headerText.setText(R.string.user_feedback_header);
				break;
			case HEADER_ABOUT_INFO:
				headerText.setText(R.string.about_info_header);
				break;
			case HEADER_SEARCH:
				headerText.setText(R.string.search_header);
				break;
			case HEADER_UMENG_AD:
				headerText.setText(R.string.umeng_ad_header);
				break;
			case HEADER_MELNODEX_FAMILY:
				headerText.setText(R.string.melnodex_family_header);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs through MessageManager.asyncRun and reads the extras "action" and "para". For search
	 * and play, a short thread posts a message that fires 1000 ms later; webview posts directly
	 * with the same delay; ad and update do nothing; other actions are logged. Any non-null action
	 * returns before the shortcut check.
	 */
	private void handleIntentAction() {
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				Intent intent = getIntent();
				if (intent == null)
					return;
				String action = intent.getStringExtra("action");
				DDLog.d(TAG, "action = " + action);
				if (action != null) {
					if (action.equalsIgnoreCase("search")) {
						final String keyword = intent.getStringExtra("para");
						DDLog.d(TAG, "push task: search, keyword = " + keyword);
						// A search push without a keyword is dropped.
						if (keyword == null)
							return;

						Thread startSearch = new Thread() {
							@Override
							public void run() {
								try {
									Message m = handler.obtainMessage(MSG_PUSH_SEARCH, keyword);
									// The one-second delay gives the freshly built home screen
									// time to settle before SearchActivity opens.
									handler.sendMessageDelayed(m, 1000);
								} catch (Exception e) {

								}

							}
						};
						startSearch.start();

					} else if (action.equalsIgnoreCase("play")) {
						final String ringkey = intent.getStringExtra("para");

						DDLog.d(TAG, "push task: play, keyword = " + ringkey);
						if (ringkey == null)
							return;

						Thread playRing = new Thread() {
							@Override
							public void run() {
								try {
									Message m = handler.obtainMessage(MSG_PUSH_PLAY, ringkey);
									handler.sendMessageDelayed(m, 1000);
								} catch (Exception e) {

								}
							}
						};
						playRing.start();
					} else if (action.equalsIgnoreCase("webview")) {
						final String url = intent.getStringExtra("para");

						Message m = handler.obtainMessage(MSG_PUSH_WEBVIEW, url);
						handler.sendMessageDelayed(m, 1000);

					} else if (action.equalsIgnoreCase("ad")) {
						// 启动广告
					} else if (action.equalsIgnoreCase("update")) {
						// 自动升级
					} else {
						DDLog.e(TAG, "not support action");
					}
					return;
				}

				// Defaults to -1 when the extra is absent, and only positive values count as a
				// shortcut launch.
				int from_shortcut = intent.getIntExtra(CommonUtils.shortcut_action, -1);
				if (from_shortcut > 0) {
					if (from_shortcut == CommonUtils.shortcut_action_to_wallpaper) {
						DDLog.d(TAG, "click wallpaper shortcut");
						StatisticsHelper.onEvent(getApplicationContext(), "CLICK_WALLPAPER_SHORTCUT");
						// Only the wallpaper shortcut gets a statistics event and the
						// slide-in-left/slide-out-right transition; other positive shortcut values
						// just end processing.
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
					return;
				}
			}
		});
	}

	// 检查升级 ////////////////////////////////////////////////////////////////////////
	private void checkUpdate() {
		// The flag is set before the comparison, so even a config without an update URL consumes
		// the single check.
		if (!updateChecked) {
			updateChecked = true;
			String updateVersion = ServerConfig.getInstance().getConfig("update_version");
			DDLog.d(TAG, "onConfigListener: update version: " + updateVersion);
			DDLog.d(TAG, "onConfigListener: cur version: " + CommonUtils.getVersionName());
			// Plain string comparison, ignoring case: "2.1.0" against a current "2.0.9" gives a
			// positive result, so the update URL is read.
			if (updateVersion.compareToIgnoreCase(CommonUtils.getVersionName()) > 0) {
				String downUrl = ServerConfig.getInstance().getConfig("update_url");
				if (null != downUrl && downUrl.length() > 0) {
					Message m = handler.obtainMessage(MSG_UPDATE_DIALOG, downUrl);
					DDLog.d(TAG, "onConfigListener: update url: " + downUrl);
					handler.sendMessage(m); // 需要在主线程弹出对话框
				}
			}
		}
	}

	/**
	 * 根据 wallad是否在线，3天内是否有过点击广告行为，启动次数判断，空集还是满集
	 */
	private void updateRecordIcon() {
		// Chooses the record-button icon. With wall ads allowed, a recorded ad click less than
		// three days old gives the full icon and an older one the empty icon. Without a recorded
		// click, a launch count above 3 (from the fourth launch on) gives the full icon and stores
		// the click flag as 1.
		if (CommonUtils.canShowWallAd()) // 显示广告墙
		{
			int userClickedAD = SharedPref.loadPrefInt(this, KEY_USER_CLICK_AD, 0);
			if (userClickedAD != 0) {
				long userClickADTime = SharedPref.loadPrefLong(this, KEY_USER_CLICK_AD_TIME, 0);
				long curTime = System.currentTimeMillis();
				// 24 * 3 * 3600 * 1000 = 259,200,000 ms, which still fits in an int before being
				// widened to long.
				long THREE_DAYS = 24 * 3 * 3600 * 1000;
				if (curTime - userClickADTime > THREE_DAYS) { // 点击广告超过3天
					recordIcon = getResources().getDrawable(R.drawable.btn_navi_rec_emp);
					recordIconEmpty = true;
				} else {
					recordIcon = getResources().getDrawable(R.drawable.btn_navi_rec);
					recordIconEmpty = false;
				}
			} else {
				int iStartTime = SharedPref.loadPrefInt(this, KEY_START_TIME, 1);
				if (iStartTime > 3) {
					recordIcon = getResources().getDrawable(R.drawable.btn_navi_rec);
					recordIconEmpty = false;

					SharedPref.savePrefInt(this, KEY_USER_CLICK_AD, 1);
				} else {
					recordIcon = getResources().getDrawable(R.drawable.btn_navi_rec_emp);
					recordIconEmpty = true;
				}
			}
		} else // 显示“更多”
		{
			recordIcon = getResources().getDrawable(R.drawable.btn_navi_more);
		}
	}

	private void initViews() {
		header = (RelativeLayout) findViewById(R.id.header);

		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);

		homepageButton = (RadioButton) findViewById(R.id.buttonHomepage);

		myRingtoneButton = (RadioButton) findViewById(R.id.buttonMyRingtone);
		// The VIP icon is shown only when the user is both VIP and logged in.
		if (ModMgr.getUserInfoMgr().isVip() && ModMgr.getUserInfoMgr().isLogin()) {
			Drawable myringDrawable = getResources().getDrawable(R.drawable.btn_navi_myring_vip);
			myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(null, myringDrawable, null, null);
		}

		headerText = (TextView) findViewById(R.id.header_text);
		backButton = (ImageButton) findViewById(R.id.backButton);
		settingButton = (ImageButton) findViewById(R.id.startSettingButton);
		settingButton.setOnClickListener(settingClickListener);
		deleteButton = (ImageButton) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(deleteClickListener);

		//searchLayout中包括录音按钮、壁纸按钮和搜索框部分
		recordButton = (Button) searchLayout.findViewById(R.id.btn_record);
		recordButton.setOnClickListener(recordClickListener);
		wallpaperButton = (Button) searchLayout.findViewById(R.id.wallpaperButton);
		wallpaperButton.setOnClickListener(wallpaperClickListener);
		int clickWallpaperBtn = SharedPref.loadPrefInt(this, KEY_CLICK_WALLPAPER_BTN, 0);
		// A stored value of 1 swaps in the alternate wallpaper drawable on the left side of the
		// button.
		if (clickWallpaperBtn == 1) {
			wallpaperButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_header_wallpaper), null, null, null);
		}
		if (CommonUtils.canShowWallPaper() == false) {
			wallpaperButton.setVisibility(View.INVISIBLE);
		}

		searchEntrance = (LinearLayout) searchLayout.findViewById(R.id.search_entrance);
		searchEntrance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingToneMelnodexActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	// 释放播放服务
	private void stopPlayerService() {
		// Uses the service registered in PlayerServiceUtil, so nothing happens before the
		// connection completes.
		if (PlayerServiceUtil.getInstance().getService() != null) {
			PlayerServiceUtil.getInstance().getService().stop();
		}
	}

	private void showUpdateDialog(String downUrl) {
		// No dialog is shown for a null or empty URL. The OK button reads update_url from
		// ServerConfig again at click time, then starts UpdateTask with that value.
		if (downUrl != null && downUrl.length() > 0) {
			new MelnodexAlertDialog.Builder(RingToneMelnodexActivity.this)
					.setTitle(R.string.update_hint)
					.setMessage(R.string.has_update_hint)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									KwToast.show("新版本已开始下载");
									final String KEY_UPDATE_URL = "update_url";
									String downUrl = ServerConfig
											.getInstance()
											.getConfig(KEY_UPDATE_URL);
									new UpdateTask(RingToneMelnodexActivity.this, downUrl).execute();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	@Override
	public void onCatetoryChange(String category) {

	}


	/**
	 * Handles the local "install_apk_from_start_ad" broadcast. Both PackagePath and PackageName
	 * must be non-empty; the dialog shows the package name followed by the hint text, and OK hands
	 * the path to CommonUtils.installPackage.
	 */
	private class InstallApkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			DDLog.d(TAG, "receive broadcast");
			String action = intent.getAction();
			if (action.equals("install_apk_from_start_ad")) {
				final String apkPath = intent.getStringExtra("PackagePath");
				final String apkPackageName = intent.getStringExtra("PackageName");
				if (!TextUtils.isEmpty(apkPackageName) && !TextUtils.isEmpty(apkPath)) {
					String tips = RingToneMelnodexActivity.this.getResources().getString(R.string.start_ad_down_apk_hint);
					new MelnodexAlertDialog.Builder(RingToneMelnodexActivity.this).setTitle(R.string.hint)
							.setMessage(apkPackageName + tips)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CommonUtils.installPackage(apkPath);
									dialog.dismiss();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create().show();
				}
			}
		}

	}

}
