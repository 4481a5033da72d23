/*
 * Runs in the background to show DDLockScreenActivity each time the screen turns off, but only
 * while the saved PREF_ENABLE_DDLOCKSCREEN value is 1. onCreate reads that preference and
 * registers a screen-off receiver and a command receiver. A broadcast on the command action stops
 * the screen-off handling and re-enables the keyguard. onStartCommand handles an "action" extra
 * that opens the camera, the torch screen or the app's splash screen. onDestroy unregisters the
 * receivers and starts the service again if the preference is still 1.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.ui.SplashActivity;

public class DDLockScreenService extends Service {
	private final static String logTag = DDLockScreenService.class.getSimpleName();
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * These flags record which receivers are registered, so onDestroy unregisters only those.
	 */
	private boolean screenOffReceiverRegistered = false;
	private boolean commandReceiverRegistered = false;

	@Override
	public void onCreate() {
		// With a value of 0 the service stops before it registers any receiver. A value of 1 sets
		// up screen-off handling. Any other value takes the else branch and still reaches the
		// command receiver registration below.
		int isMelnodexLockerEnabled = SPUtil.loadPrefInt(this, "PREF_ENABLE_DDLOCKSCREEN", 0);
		if (isMelnodexLockerEnabled == 0) {
			stopSelf();
			return;
		}
		if (isMelnodexLockerEnabled == 1) {
			try {
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				if (km == null) {
					unregisterReceiver(screenOffReceiver);
					return;
				}

				keyguardLock = km.newKeyguardLock("wpdd_locker");
				IntentFilter UserFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
				UserFilter.setPriority(999);
				registerReceiver(screenOffReceiver, UserFilter);
				screenOffReceiverRegistered = true;
			} catch (Exception e) {
				unregisterReceiver(screenOffReceiver);
			}
		} else {
			try {
				if (screenOffReceiver != null) {
					unregisterReceiver(screenOffReceiver);
				}
				if (keyguardLock != null) {
					keyguardLock.reenableKeyguard();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Later broadcasts on this action reach commandReceiver, which stops the lock screen
			// from being launched without stopping the service.
			IntentFilter commandFilter = new IntentFilter("com.soldaren.wallpaper.ddlockscreen");
			registerReceiver(commandReceiver, commandFilter);
			commandReceiverRegistered = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager == null) {
				return;
			}

			// The lock screen opens only when no call is ringing or in progress, so it never
			// covers the call screen.
			if (telManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
				// context rather than an activity.
				startActivity(new Intent(DDLockScreenService.this, DDLockScreenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	};

	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				unregisterReceiver(screenOffReceiver);
				if (keyguardLock != null) {
					keyguardLock.reenableKeyguard();
				}
			} catch (Exception e) {
				DDLog.e(logTag, "onReceive: " + e.getMessage());
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (commandReceiverRegistered) {
			try {
				unregisterReceiver(commandReceiver);
			} catch (Exception ignored) {
			}
			commandReceiverRegistered = false;
		}

		if (screenOffReceiverRegistered) {
			try {
				unregisterReceiver(screenOffReceiver);
			} catch (Exception ignored) {
			}

			screenOffReceiverRegistered = false;
		}

		try {
			// Because the service starts itself again here, the preference must be changed away
			// from 1 before stopping it, or it will keep coming back.
			int isMelnodexLockerEnabled = SPUtil.loadPrefInt(this, "PREF_ENABLE_DDLOCKSCREEN", 0);
			if (isMelnodexLockerEnabled == 1) {
				startService(new Intent(this, DDLockScreenService.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DDLog.d(logTag, "startTorch onStartCommand.");
		// The default is an empty string, so a null intent, as a sticky restart delivers, skips
		// all commands.
		String doCommand = "";
		if (intent != null) {
			doCommand = intent.getStringExtra("action");
		}
		// Commands are matched case-insensitively, and unknown values are ignored.
		if (doCommand != null && doCommand.length() > 0) {
			if (doCommand.equalsIgnoreCase("start_camera")) {
				DDLog.d(logTag, "start camera.");
				try {
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (Exception e) {
					// eat exception
				}
			} else if (doCommand.equalsIgnoreCase("start_torch")) {
				try {
					Intent i = new Intent(this, CameraFlashActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (doCommand.equalsIgnoreCase("start_app_from_lockscreen")) {
				try {
					Intent i = new Intent(this, SplashActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses a SplashActivity that is already in the
					// task and removes the activities above it, and the extra tells it the launch
					// came from the lock screen.
					i.putExtra("from_lockscreen", 1);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
									Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent.
		return START_STICKY;
	}
}
