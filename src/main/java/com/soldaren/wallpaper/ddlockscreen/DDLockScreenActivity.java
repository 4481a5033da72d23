/*
 * Runs a full-screen lock screen drawn as system overlay windows rather than as the activity's own
 * content. setupWindows inflates the main view and a thin status bar, and adds both through the
 * window manager. initSlideView wires the swipe gestures and the shortcut buttons, and these all
 * end in unlockScreen, which either finishes at once or shows a sudoku or number password view.
 * Battery and connectivity receivers, plus the calendar's time callback, keep the status bar text
 * current. onDestroy removes every overlay and restarts DDLockScreenService, passing along any
 * pendingAction chosen before unlocking.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ddlockscreen.unlockcontrol.DDLockSudokuUnlockControl;
import com.soldaren.wallpaper.utils.BrightnessTools;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the time listener for the calendar control and as the drag listener for the two shortcut
 * DragButtons; most state lives in fields shared between the gesture handlers and onDestroy.
 */
public class DDLockScreenActivity extends Activity implements DDLockCalenderControl.onUpdateTimeListener,
		DragButton.IDragListener {
	/**
	 * TAG for debug
	 */
	private static final String TAG = DDLockScreenActivity.class.getSimpleName();
	/**
	 * Preference key holding the wallpaper image URL that initSlideView loads into the background
	 * ImageView.
	 */
	public static final String PREF_CURRENT_DDLOCK_PICTURE = "pref_current_ddlock_picture";
	private Button actionButton;
	private ViewGroup rootView;
	private DragButton cameraButton, changeLockButton;
	private WindowManager windowManager;
	/**
	 * Action string handed to DDLockScreenService in onDestroy. Only onDestroy resets it to empty,
	 * so a value set before a password prompt stays set if the user cancels.
	 */
	private String pendingAction = "";
	private IntentFilter batteryFilter, networkFilter;
	private ViewGroup statusBarView;
	private LockScreenButtonPanel buttonPanel;
	/**
	 * Overlay views below are added to windowManager directly, not to the activity's window;
	 * non-null means currently attached, and every removal nulls the field so onDestroy does not
	 * remove a view twice.
	 */
	private ViewGroup brightnessDialog = null;
	private ImageView slideGifView;
	/**
	 * Refers to the same R.id.calender_control view as calenderControl; this one is only used to
	 * call init with this activity, which implements its update-time listener.
	 */
	private DDLockCalenderControl calendarControl;
	private customViewGroup overlayView;
	/**
	 * Raw screen coordinates of the last touch down and up, compared in the root view's touch
	 * listener to classify a swipe.
	 */
	private float downX, upX, downY, upY;
	private CallStateListener phoneStateListener;

	/**
	 * Registered in onResume and unregistered in onPause; every connectivity change re-runs
	 * getNetworkType, which also refreshes the status bar label.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				getNetworkType();
			}
		}
	};

	/**
	 * Shows the charge state followed by the level on the status bar; for example, charging at
	 * level 73 gives "充电中73", and discharging at level 73 gives just "73".
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				String info = "";

				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					info += "充电中";
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					info += "充电已满";
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					break;
				default:
					break;
				}
				// The level is appended raw; the scale extra is not used to turn it into a
				// percentage.
				info += String.valueOf(level);
				int current_plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
				if (null != statusBarView) {
					((TextView) statusBarView.findViewById(R.id.lockscreen_status_bar_battery_text)).setText(info);
				}
			}
		}
	};
	private Window window;

	/**
	 * Must stay paired with registerNetworkReceiver, because unregistering a receiver that is not
	 * registered throws IllegalArgumentException; onPause and onResume keep that pairing.
	 */
	private void unregisterNetworkReceiver() {
		unregisterReceiver(networkReceiver);
		networkFilter = null;
	}

	/**
	 * Bypasses super.dispatchKeyEvent for every key. HOME is reported as consumed, and all other
	 * keys, volume and power included, are reported as not handled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			return false;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @return: 2G/3G/4G/WIFI/火星网络/无网络, or the mobile subtype name
	 */
	public String getNetworkType() {
		// Classifies the active network and, as a side effect, writes the label into the status
		// bar view when one exists.
		String netType;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// A missing or disconnected active network gives "无网络" before any type checks.
		if (networkInfo == null || !networkInfo.isConnected()) {
			netType = "无网络";
		} else {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = "WIFI";
			} else {
				// For mobile data the subtype name is the starting label, and the switch replaces
				// it with a generation; for example, NETWORK_TYPE_LTE gives "4G" and HSPA gives
				// "3G".
				if (nType == ConnectivityManager.TYPE_MOBILE) {
					netType = networkInfo.getSubtypeName();
					DDLog.d("cocos2d-x", "Network getSubtypeName : " + netType);

					switch (networkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						netType = "2G";
						break;

					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						netType = "3G";
						break;

					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = "4G";
						break;

					// For unlisted subtypes the subtype name is kept, except that TD-SCDMA, WCDMA
					// and CDMA2000 (compared ignoring case) are folded into "3G".
					default:
						if (netType.equalsIgnoreCase("TD-SCDMA") || netType.equalsIgnoreCase("WCDMA")
								|| netType.equalsIgnoreCase("CDMA2000"))
							netType = "3G";
						break;
					}

					// Logs nType, the connection type, not the subtype value.
					DDLog.d("cocos2d-x", "Network getSubtype : " + Integer.valueOf(nType).toString());
				} else {
					// Any connected type that is neither Wi-Fi nor mobile gets this fixed label.
					netType = "火星网络";
				}
			}
		}
		DDLog.d("cocos2d-x", "Network Type : " + netType);
		if (null != statusBarView) {
			((TextView) statusBarView.findViewById(R.id.lockscreen_status_bar_network_text)).setText(netType);
		}

		return netType;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * setupWindows must run before initSlideView, since initSlideView reads rootView. rootView is
	 * inflated before the addView that might fail, so the later lookups still find their views
	 * even when setupWindows has already called finish.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DDLog.d(TAG, toString() + "onCreate");
		super.onCreate(savedInstanceState);
		setupWindows();

		initSlideView();

		// The service is stopped while the lock screen is up; onDestroy starts it again.
		this.stopService(new Intent(this, DDLockScreenService.class));
		// An intent carrying kill == 1 finishes immediately through a forced unlock, skipping any
		// password view and the call-state listener.
		if (null != getIntent() && getIntent().hasExtra("kill")
				&& getIntent().getExtras().getInt("kill") == 1) {
			DDLog.d(TAG, "unlock screen in case of app killed by system.");
			unlockScreen(true);
		} else {
			// Subscribes to call state so that an incoming ring can force an unlock; onDestroy
			// unsubscribes with LISTEN_NONE.
			try {
				// Listens to call state changes.
				phoneStateListener = new CallStateListener();

				((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE))
						.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Exception e) {
				DDLog.d(TAG, "get Exception.");
				DDLog.printStackTrace(e);
			}

		}
	}

	/**
	 * Tears down in a fixed order: hand the pending action to the service, stop call listening,
	 * then remove each overlay window. Each removal nulls its field, so later touch or button
	 * callbacks find nothing to remove.
	 */
	@Override
	public void onDestroy() {
		DDLog.d(TAG, toString() + "onDestroy");
		try {
			// Start Action
			Intent handleActionIntent = new Intent(this, DDLockScreenService.class);
			// An empty or null pendingAction starts the service without an "action" extra.
			if (pendingAction != null && pendingAction.length() > 0) {
				handleActionIntent.putExtra("action", pendingAction);
			}
			this.startService(handleActionIntent);
			if (null != phoneStateListener) {
				((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE))
						.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
				phoneStateListener = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		pendingAction = "";

		// Failures while removing overlays are swallowed, so a view that was never attached does
		// not stop the remaining removals.
		try {
			if (null != windowManager && null != rootView) {
				windowManager.removeView(rootView);
				container = null;
				calenderControl = null;
				controlLayout = null;
				rootView = null;
			}
			if (null != windowManager && null != buttonPanel) {
				windowManager.removeView(buttonPanel);
				buttonPanel = null;
			}
			if (null != windowManager && null != brightnessDialog) {
				windowManager.removeView(brightnessDialog);
				brightnessDialog = null;
			}
			if (null != windowManager && null != statusBarView) {
				windowManager.removeView(statusBarView);
				statusBarView = null;
			}
		} catch (Exception e) {

		}

		System.gc();
	}

	/**
	 * Calendar screen updates are paused while a shortcut button is being dragged and resumed when
	 * the drag ends.
	 */
	@Override
	public void onDragBegin(DragButton button) {
		if (calenderControl != null) {
			calenderControl.enableUpdateScreen(false);
		}
	}

	@Override
	public void onDragEnd(DragButton button) {
		if (calenderControl != null) {
			calenderControl.enableUpdateScreen(true);
		}

		// Either shortcut records its action and takes the normal unlock path, so a configured
		// password is still required before finish, and the action is only delivered from
		// onDestroy.
		if (button == cameraButton) {
			HashMap<String, String> map = new HashMap<>();
			map.put("click_button", "camera");
			StatisticsHelper.onEvent(this, "DDLOCK_SCREEN_CLICK_TOOLS", map);
			pendingAction = "start_camera";
			unlockScreen(false);
		} else if (button == changeLockButton) {
			HashMap<String, String> map = new HashMap<>();
			map.put("click_button", "more_lockscreen");
			StatisticsHelper.onEvent(this, "DDLOCK_SCREEN_CLICK_TOOLS", map);
			pendingAction = "start_app_from_lockscreen";
			unlockScreen(false);
		}
	}

	/**
	 * Receivers are only live between onResume and onPause, so the status bar stops updating while
	 * the activity is paused.
	 */
	@Override
	public void onPause() {
		DDLog.d(TAG, toString() + "onPause");
		super.onPause();
		unregisterBatteryReceiver();
		unregisterNetworkReceiver();
	}

	@Override
	protected void onPostResume() {
		DDLog.d(TAG, toString() + "onPostResume");
		super.onPostResume();
	}

	@Override
	protected void onResume() {
		DDLog.d(TAG, toString() + "onResume");
		super.onResume();
		if ((this.getWindow().getAttributes().type | 2009) == 0) {
			this.getWindow().setType(2009);
		}

		// Registering again refreshes the labels: ACTION_BATTERY_CHANGED is a sticky broadcast, so
		// batteryReceiver gets the current state right away, and the explicit getNetworkType call
		// fills in the network label.
		registerBatteryReceiver();
		registerNetworkReceiver();
		StatisticsHelper.onEvent(this, "DDLOCKSCREEN_SHOW");
		getNetworkType();
	}

	@Override
	protected void onStop() {
		DDLog.d(TAG, toString() + "onStop");
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Called back with the current time; writes it into the status bar only while that overlay
	 * exists.
	 */
	@Override
	public void onUpdateTime(Date date) {
		if (null != date && null != statusBarView) {
			TextView textView = (TextView) (statusBarView.findViewById(R.id.lockscreen_status_bar_time_text));
			if (textView != null) {
				// Uses a 12-hour clock with the AM/PM marker first in the default locale; for
				// example, 14:05 becomes "PM 02:05" in an English locale.
				SimpleDateFormat format = new SimpleDateFormat("a hh:mm");
				String dateStr = format.format(date);
				textView.setText(dateStr);
			}
		}

	}

	/**
	 * Picks the overlay window type by API level: TYPE_PHONE from N, TYPE_TOAST from KitKat to
	 * before N, and TYPE_SYSTEM_ERROR below KitKat. All overlays in this class share this choice.
	 */
	private final int getWindowType() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return WindowManager.LayoutParams.TYPE_PHONE;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}
	}

	/**
	 * Set in initSlideView from rootView, and nulled in onDestroy once rootView is removed.
	 */
	ViewGroup container;
	DDLockCalenderControl calenderControl;
	ViewGroup controlLayout;
	ImageView wallpaperImage;
	/**
	 * The wallpaper is cached on disk but not in memory, and decoded as RGB_565 at 2 bytes per
	 * pixel instead of 4, which halves a full-screen bitmap's memory.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Hides the container, plays a 100 ms fade-out on it, then runs the normal, non-forced unlock
	 * when the animation ends.
	 */
	private void fadeOutContainer() {
		if (null != rootView) {
			Animation fadeout = AnimationUtils.loadAnimation(rootView.getContext(), android.R.anim.fade_out);
			fadeout.setDuration(100);
			fadeout.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					unlockScreen(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			container.setVisibility(View.GONE);
			container.startAnimation(fadeout);
		}
	}

	boolean flag = false;
	/**
	 * Looks up the child views of rootView, starts the arrow animation, loads the saved wallpaper
	 * and installs the swipe handler; it assumes rootView is already inflated.
	 */
	private void initSlideView() {
		slideGifView = (ImageView) rootView.findViewById(R.id.ddlock_slide_gif);
		calendarControl = (DDLockCalenderControl) rootView.findViewById(R.id.calender_control);
		calendarControl.init(this);

		slideGifView.setBackgroundResource(R.drawable.wallpaperdd_anim_ddlock_slide_arrow);
		// The background set above is cast to AnimationDrawable, so the drawable resource must be
		// an animation-list.
		AnimationDrawable arrowGifAnimation = (AnimationDrawable) slideGifView.getBackground();
		arrowGifAnimation.start();

		wallpaperImage = (ImageView) rootView.findViewById(R.id.ddlock_wallpaper_image);
		// With no saved URL the ImageView keeps its layout default and only a log line is written.
		String imageUrl = SPUtil.loadPrefString(this, PREF_CURRENT_DDLOCK_PICTURE);
		if (null != imageUrl && imageUrl.length() > 0) {
			DDLog.d(TAG, "ready to display image. picURL = " + imageUrl);
			ImageLoader.getInstance().displayImage(imageUrl, wallpaperImage,imageOptions);
			if(wallpaperImage.isShown()){
				DDLog.d(TAG,"image ishown");
			}
			else{
				DDLog.d(TAG,"image not show.");
			}
			
		}
		else{
			DDLog.d(TAG,"IMAGE URL IS NULL OR EMPTY!");
		}
		
		// Reset here because this is the single setup point; the show methods set it to true, and
		// only the number-password cancel sets it back.
		unlockViewShown = false;
		container = (ViewGroup) rootView.findViewById(R.id.ddlock_container);
		calenderControl = (DDLockCalenderControl) rootView.findViewById(R.id.calender_control);
		controlLayout = (ViewGroup) rootView.findViewById(R.id.wallppaerdd_lock_control_layout);
		
		// swipe right unlocks, swipe left shows the tool panel, a short swipe moves the calendar back
		rootView.setOnTouchListener(new View.OnTouchListener() {
			// Position of the calendar at touch down, so that a move can offset it and a short
			// swipe can snap it back.
			int startLeft;
			int startTop;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down records raw coordinates and pauses calendar redraws, so that the manual
				// layout calls during the gesture are not overwritten.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getRawX();
					downY = event.getRawY();

					if (calenderControl != null) {
						startLeft = calenderControl.getLeft();
						startTop = calenderControl.getTop();
						
						calenderControl.enableUpdateScreen(false);
					}
					DDLog.d(TAG, "onTouchEvent keydown. x1 = " + downX + ", y1 = " + downY);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float newX = event.getRawX();
					// The calendar follows the finger horizontally only; for example, down at
					// x=100 and move to x=160 shifts it 60 px right.
					int distance = (int) (newX - downX);
					if (calenderControl != null)
						calenderControl.layout(startLeft + distance, startTop, startLeft + distance
								+ calenderControl.getWidth(), startTop + calenderControl.getHeight());
					DDLog.d(TAG, "onTouchEvent move. new x = " + newX);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = event.getRawX();
					upY = event.getRawY();
					DDLog.d(TAG, "x2 = " + upX + ", y2 = " + upY);
					if (calenderControl != null) {
						calenderControl.enableUpdateScreen(true);
					}

					// Any touch-up first dismisses an open tool panel or brightness dialog,
					// whatever the swipe direction.
					if (null != buttonPanel) {
						windowManager.removeView(buttonPanel);
						buttonPanel = null;
					}

					if (null != brightnessDialog) {
						windowManager.removeView(brightnessDialog);
						brightnessDialog = null;
					}

					// More than 200 px to the right unlocks according to pref_password_setting: 0
					// or an unknown value finishes, 1 shows the sudoku view and 2 the number pad.
					// For example, down 100 and up 350 gives 250, so it unlocks.
					if (upX - downX > 200) {
						int passwordType = SPUtil.loadPrefInt(DDLockScreenActivity.this,
								"pref_password_setting", 0);
						switch (passwordType) {
						case 0:
							finish();
							break;
						case 1:
							if (!unlockViewShown) {
								showSudokuUnlock();
							}
							break;
						case 2:
							if (!unlockViewShown) {
								showNumberPassword();
							}
							break;
						default:
							finish();
						}
					} else if (downX - upX > 200) {
						DDLog.d(TAG, "push down status bar.");
						if (!unlockViewShown) {
							showButtonPanel((int) (upY));
						}
					} else {
						// Any smaller horizontal swipe, such as 100 to 250, returns the calendar
						// to where the touch began.
						if (calenderControl != null)
							calenderControl.layout(startLeft, startTop, startLeft + calenderControl.getWidth(),
									startTop + calenderControl.getHeight());
					}
				}
				// Always consuming the event keeps the down, move and up events flowing to this
				// listener.
				return true;
			}
		});
	}

	/**
	 * A new filter is built on each resume; batteryFilter is nulled again on pause.
	 */
	private void registerBatteryReceiver() {
		batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, batteryFilter);
	}

	private void registerNetworkReceiver() {
		networkFilter = new IntentFilter();
		networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, networkFilter);
	}

	/**
	 * Opens a centered overlay that temporarily forces the brightness to 50, lets a slider set any
	 * value from 0 to 255, and on cancel restores the brightness read before the change.
	 */
	private void showBrightnessDialog() {
		brightnessDialog = (ViewGroup) LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.wallpaperdd_ddlock_brightness_dialog, null);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = getWindowType();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;

		// Auto brightness is turned off first so that the manual values written below take effect;
		// cancel does not turn it back on.
		BrightnessTools.stopAutoBrightness(this);
		final int originalBrightness = BrightnessTools.getScreenBrightness(this);
		BrightnessTools.setBrightness(this, 50);

		// The value is both applied and saved through the content resolver, so it outlasts this
		// dialog.
		BrightnessTools.saveBrightness(getContentResolver(), 50);

		Button confirmBtn = (Button) brightnessDialog.findViewById(R.id.wallpaperdd_brightness_button_ok);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm keeps whatever the slider last applied, since every change has already
				// been saved.
				windowManager.removeView(brightnessDialog);
				brightnessDialog = null;
			}
		});

		Button cancelBtn = (Button) brightnessDialog.findViewById(R.id.wallpaperdd_brightness_button_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrightnessTools.setBrightness(DDLockScreenActivity.this, originalBrightness);
				BrightnessTools.saveBrightness(getContentResolver(), originalBrightness);
				windowManager.removeView(brightnessDialog);
				brightnessDialog = null;
			}
		});

		SeekBar brightnessSlider = (SeekBar) brightnessDialog.findViewById(R.id.wallpaperdd_brightness_slider);
		// The 0..255 range matches the system brightness scale; the start value of 50 matches the
		// brightness forced above.
		brightnessSlider.setMax(255);
		brightnessSlider.setProgress(50);
		brightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				DDLog.d(TAG, "progress = " + progress);
				// Applies and saves on every change, including the programmatic setProgress(50) if
				// it fires after the listener is set.
				BrightnessTools.setBrightness(DDLockScreenActivity.this, progress);
				BrightnessTools.saveBrightness(getContentResolver(), seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				DDLog.d(TAG, "onStartTrackingTouch");
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				DDLog.d(TAG, "onStopTrackingTouch");
			}
		});

		try {
			windowManager.addView(brightnessDialog, layoutParams);
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the number pad at the bottom of the container, 80 dp above the edge. A correct entry
	 * finishes, a wrong one vibrates, shows a toast and resets, and cancel takes the pad away
	 * again.
	 */
	private void showNumberPassword() {
		final ViewGroup container = (ViewGroup) rootView.findViewById(R.id.ddlock_container);
		container.setVisibility(View.VISIBLE);
		final NumberPasswordControl numberPasswordView = (NumberPasswordControl) LayoutInflater.from(this
				.getApplicationContext()).inflate(R.layout.wallpaperdd_number_password_control, null);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams1.setMargins(0, 0, 0, CommonUtils.dip2px(80.0F));
		try {
			container.addView(numberPasswordView, layoutParams1);
		} catch (Exception e) {

		}
		numberPasswordView.setListener(new NumberPasswordControl.PasswordListener() {
			@Override
			public void onPasswordComplete(String inputPassword) {
				String savePwd = SPUtil.loadPrefString(DDLockScreenActivity.this, "pref_sudoku_password", "");
				DDLog.d(TAG, "number password entered");
				// Checked against the same pref_sudoku_password key as the sudoku view, so both
				// unlock modes share one stored secret.
				if (null != savePwd && savePwd.equals(inputPassword)) {
					finish();
				} else {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					if (null != vibrator) {
						// The pattern waits 10 ms, vibrates for 200 ms, and the -1 means it does
						// not repeat.
						vibrator.vibrate(new long[] { 10, 200 }, -1);
					}
					ToastUtil.showShort("密码错误,请重试");
					numberPasswordView.reset();
				}
			}

			@Override
			public void onPasswordCancel() {
				// Cancel is the only path shown that clears unlockViewShown, which allows a later
				// swipe to show a password view again.
				container.removeView(numberPasswordView);
				container.setVisibility(View.GONE);
				unlockViewShown = false;
			}
		});
		// unlockViewShown is set last, so later swipes and shortcuts skip adding a second password
		// view.
		numberPasswordView.init();
		unlockViewShown = true;
	}

	/**
	 * Adds a full-size sudoku unlock view over a translucent black background; a match finishes
	 * and a mismatch vibrates and clears the pattern.
	 */
	private void showSudokuUnlock() {
		ViewGroup container = (ViewGroup) rootView.findViewById(R.id.ddlock_container);
		container.setVisibility(View.VISIBLE);
		final DDLockSudokuUnlockControl unlockView = new DDLockSudokuUnlockControl(this.getApplicationContext());
		int padding = 55;
		unlockView.setPadding(padding, padding);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		try {
			container.addView(unlockView, layoutParams1);
		} catch (Exception e) {

		}

		// An alpha of 48 out of 255, roughly 19% black, dims the wallpaper behind the grid.
		int bgColor = Color.argb(48, 0, 0, 0);
		unlockView.setBackgroundColor(bgColor);
		unlockView.setOnCompleteListener(new DDLockSudokuUnlockControl.OnCompleteListener() {
			@Override
			public void onComplete(String inputPassword) {
				String savePwd = SPUtil.loadPrefString(DDLockScreenActivity.this, "pref_sudoku_password", "");
				DDLog.d(TAG, "sudoku password entered");
				if (null != savePwd && savePwd.equals(inputPassword)) {
					finish();
				} else {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					if (null != vibrator) {
						vibrator.vibrate(new long[] { 10, 200 }, -1);
					}
					unlockView.clearPassword();
				}
			}
		});
		// Nothing here clears this flag, so the sudoku view stays up until the activity finishes.
		unlockViewShown = true;
	}

	/**
	 * True while a password view is in the container; it guards the unlock paths and the
	 * tool-panel swipe against stacking views.
	 */
	private boolean unlockViewShown = false;

	private void unregisterBatteryReceiver() {
		unregisterReceiver(batteryReceiver);
		batteryFilter = null;
	}

	/**
	 * Each call asks KeyguardManager for a new KeyguardLock tagged "IN" and acts on that object.
	 */
	private void disableKeyguard2() {
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("IN");
		keyguardLock.disableKeyguard();
	}

	private void reenableKeyguard2() {
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("IN");
		keyguardLock.reenableKeyguard();
	}

	/**
	 * On KitKat and later, flags the activity window to show over and dismiss the system keyguard,
	 * and hides the system bars in sticky immersive mode. It then adds the lock view and a
	 * status-bar strip as separate overlay windows.
	 */
	private void setupWindows() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window = getWindow();
			if (window != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

				View decorView = getWindow().getDecorView();
				int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				decorView.setSystemUiVisibility(uiOptions);
			}
		}

		// The application context's window manager is used, so the overlays are not tied to this
		// activity's window token and must be removed explicitly in onDestroy.
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
		rootView = (RelativeLayout) layoutInflater.inflate(R.layout.wallpaperdd_ddlockscreen_activity_layout, null);
		changeLockButton = (DragButton) rootView.findViewById(R.id.ddlock_change_lock_shortcut_button);
		changeLockButton.setListener(this);
		cameraButton = (DragButton) rootView.findViewById(R.id.ddlock_camera_shortcut_button);
		cameraButton.setListener(this);

		int windowType = getWindowType();

		// Default LayoutParams are full-screen, and FLAG_NOT_FOCUSABLE keeps key input away from
		// the overlay, so keys still reach this activity.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(); // 系统级的
		params.type = windowType;
		params.gravity = Gravity.TOP;
		params.format = PixelFormat.RGBX_8888;
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// If the main overlay cannot be added, the activity finishes and the status bar overlay is
		// never created.
		try {
			windowManager.addView(rootView, params);
		} catch (Exception e) {
			DDLog.d(TAG, "add lock screen view failed.");
			DDLog.printStackTrace(e);
			finish();
			return;
		}

		// statusbar
		params = new WindowManager.LayoutParams();
		params.type = windowType;
		params.gravity = Gravity.TOP;
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// The status bar height is 25 scaled pixels; for example, a scaledDensity of 3.0 gives 75
		// px.
		int height = (int) (25 * getResources().getDisplayMetrics().scaledDensity);
		params.height = height;
		params.format = PixelFormat.TRANSLUCENT;

		LayoutInflater statusBarInflater = LayoutInflater.from(getApplicationContext());
		statusBarView = (RelativeLayout) statusBarInflater.inflate(
				R.layout.wallpaperdd_ddlock_activity_status_bar_layout, null);
		// Zero alpha makes the strip fully transparent, so only its text shows over the wallpaper.
		statusBarView.setBackgroundColor(0x00ff0000);
		try {
			windowManager.addView(statusBarView, params);
		} catch (Exception e) {

		}
	}

	/**
	 * Only RINGING acts; idle and off-hook are just logged.
	 */
	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				DDLog.d(TAG, "state_idle event caught in PhoneStateListener.");
				break;
			// An incoming call forces an unlock that skips any password, so the call screen is not
			// covered.
			case TelephonyManager.CALL_STATE_RINGING:
				DDLog.d(TAG, "ringing event caught in PhoneStateListener.");
				unlockScreen(true);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				DDLog.d(TAG, "offhook event caught in PhoneStateListener.");
			}
		}
	}

	/**
	 * Back is swallowed so the lock screen cannot be dismissed with it.
	 */
	@Override
	public void onBackPressed() {
		// do nothing when back pressed.
		return;
	}

	/**
	 * Consumes volume, camera, power and HOME and reports every other key as unhandled; the super
	 * call is never made.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				|| (keyCode == KeyEvent.KEYCODE_CAMERA) || (keyCode == KeyEvent.KEYCODE_POWER)) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return false;
	}

	/**
	 * The tool panel is placed at a fixed 55% of the screen height; ypos is only logged. For
	 * example, a 1920 px screen puts its top at y = 1056.
	 */
	private void showButtonPanel(int ypos) {
		DDLog.d(TAG, "ypos = " + ypos);
		buttonPanel = (LockScreenButtonPanel) LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.wallpaperdd_ddlock_lockscreen_button_panel_layout, null);
		WindowManager.LayoutParams params1 = new WindowManager.LayoutParams();
		params1.type = getWindowType();
		params1.gravity = Gravity.TOP;
		params1.x = 0;
		int screen_height = ScreenUtil.getScreenHeight();
		params1.y = (int) (screen_height * 0.55F);
		buttonPanel.getHeight();
		params1.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params1.width = WindowManager.LayoutParams.MATCH_PARENT;
		params1.height = WindowManager.LayoutParams.WRAP_CONTENT;

		params1.format = PixelFormat.TRANSLUCENT;
		((ImageButton) buttonPanel.findViewById(R.id.btn_camera)).setOnClickListener(new View.OnClickListener() {
			// Camera, torch and more-lockscreen each remove the panel, log a statistics event,
			// record pendingAction and then go through the normal unlock.
			@Override
			public void onClick(View v) {
				windowManager.removeView(buttonPanel);
				buttonPanel = null;
				HashMap<String, String> map = new HashMap<>();
				map.put("click_button", "camera");
				StatisticsHelper.onEvent(DDLockScreenActivity.this, "DDLOCK_SCREEN_CLICK_TOOLS", map);
				pendingAction = "start_camera";
				unlockScreen(false);
			}
		});
		((ImageButton) buttonPanel.findViewById(R.id.btn_lighter)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DDLog.d(TAG, "startTorch on clicked!");
				windowManager.removeView(buttonPanel);
				buttonPanel = null;
				HashMap<String, String> map = new HashMap<>();
				map.put("click_button", "torch");
				StatisticsHelper.onEvent(DDLockScreenActivity.this, "DDLOCK_SCREEN_CLICK_TOOLS", map);
				pendingAction = "start_torch";
				unlockScreen(false);
			}
		});
		((ImageButton) buttonPanel.findViewById(R.id.btn_night_mode)).setOnClickListener(new View.OnClickListener() {
			// Night mode opens the brightness dialog before removing the panel and sets no pending
			// action, so the screen stays locked.
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<>();
				map.put("click_button", "night_mode");
				StatisticsHelper.onEvent(DDLockScreenActivity.this, "DDLOCK_SCREEN_CLICK_TOOLS", map);
				showBrightnessDialog();
				windowManager.removeView(buttonPanel);
				buttonPanel = null;
			}
		});
		((ImageButton) buttonPanel.findViewById(R.id.btn_open_app)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				windowManager.removeView(buttonPanel);
				buttonPanel = null;
				HashMap<String, String> map = new HashMap<>();
				map.put("click_button", "more_lockscreen");
				StatisticsHelper.onEvent(DDLockScreenActivity.this, "DDLOCK_SCREEN_CLICK_TOOLS", map);
				pendingAction = "start_app_from_lockscreen";
				unlockScreen(false);
			}
		});
		// Failures to add the panel are swallowed, but buttonPanel stays non-null, so later
		// removals will try to remove it.
		try {
			windowManager.addView(buttonPanel, params1);
		} catch (Exception e) {

		}
		StatisticsHelper.onEvent(this, "DDLOCKSCREEN_ACTION_BAR_SHOW");
	}

	/**
	 * A forced unlock always finishes. Otherwise pref_password_setting chooses: 0 or an unknown
	 * value finishes, 1 shows the sudoku view and 2 the number pad, each only if no password view
	 * is already shown.
	 */
	private void unlockScreen(boolean forceFlag) {
		if (forceFlag) {
			finish();
			return;
		}
		int passwordType = SPUtil.loadPrefInt(DDLockScreenActivity.this, "pref_password_setting", 0);
		switch (passwordType) {
		case 0:
			finish();
			break;
		case 1:
			if (!unlockViewShown) {
				showSudokuUnlock();
			}
			break;
		case 2:
			if (!unlockViewShown) {
				showNumberPassword();
			}
			break;
		default:
			finish();
		}
	}

	public void lockHomeButton() {

	}
}
