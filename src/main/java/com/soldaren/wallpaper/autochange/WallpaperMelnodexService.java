/*
 * Runs in the background and does two jobs: rotating the wallpaper on a timer, and keeping an
 * ongoing notification that offers a random picture with buttons to swap it, set it as wallpaper,
 * add it to favorites or close the notification. onStartCommand sends notification button actions
 * to the onNotif handlers, and every other start goes to oldOnStart, which reads int extras and
 * preferences to decide whether to start the timer, reload the source lists or post the
 * notification. List callbacks, timer ticks and reload requests from the config broadcast are all
 * posted to one main-looper Handler. Rotation has two phases: reloadSourceLists fetches lists,
 * loadNextPicture picks a picture and saves its path in PREF_NEXT_WALLPAPER_URL, and the next
 * timer tick's autoChangeWallpaper applies that path and reloads. Preferences keep the next
 * picture, the interval and the last change time, and onDestroy starts the service again.
 */
package com.soldaren.wallpaper.autochange;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.list.AutoChangeWallpaperList;
import com.soldaren.wallpaper.list.UserWallpaperList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as listener on the lists it creates, so their updates arrive in onListUpdate
 * and then reach the handler.
 */
public class WallpaperMelnodexService extends Service implements IMelnodexListListener{
	private static final String TAG = WallpaperMelnodexService.class.getSimpleName();
	/**
	 * Holds a local file path when loadNextPicture found the file on disk, or else the picture's
	 * http(s) URL; autoChangeWallpaper clears it on each use.
	 */
	public static final String PREF_NEXT_WALLPAPER_URL = "pref_next_wallpaper_url";	///< 下次切换的图片路径
	public static final String PREF_CHANGE_WHEN_UNLOCK = "pref_change_when_unlock"; ///< 解锁时换壁纸
	/**
	 * Interval in minutes, read as an int with default 60; the value 1 is treated as a 15-second
	 * period by startAutoChangeTimer.
	 */
	public static final String PREF_AUTO_CHANGE_INTERVAL = "pref_auto_change_interval";  ///< 自动换壁纸的时间间隔
	/**
	 * Epoch milliseconds of the last wallpaper set that succeeded; startAutoChangeTimer uses it to
	 * choose the first delay.
	 */
	public static final String PREF_LAST_AUTO_CHANGE_TIME = "pref_last_auto_change_time";  ///< 上次自动换壁纸的时间
	/**
	 * Stored as an int; any nonzero value counts as enabled.
	 */
	public static final String PREF_AUTO_CHANGE_ENABLE = "pref_auto_change_enable";  ///< 是否自动换壁纸
	public static final String PREF_ONE_CLICK_CHANGE_ENABLE = "pref_one_click_change_enable";
	/**
	 * Int flag; the default 1 means pictures are only fetched ahead of time on Wi-Fi.
	 */
	public static final String PREF_ONLY_DOWNLOAD_AUTOUPDATE_PICTURE_WITH_WIFI = "pref_only_download_autoupdate_picture_with_wifi";
	/**
	 * Int flag with default 0; only the value 1 lets oldOnStart build the notification.
	 */
	public static final String PREF_NOTIFICATION_CHANGE_WALLPAPER_ENABLE = "pref_notification_change_enable";
	/**
	 * Epoch milliseconds of the last non-empty refresh of notifList, checked against a 4-hour
	 * limit in oldOnStart.
	 */
	private static final String PREF_TIME_UPDATE_NOTIF_LIST = "pref_time_update_notif_list";
	/**
	 * Comma-separated list id string; reloadSourceLists replaces an empty value with a default and
	 * saves it back.
	 */
	public static final String PREF_AUTO_CHANGE_SOURCE_LIST = "pref_auto_change_source_list"; ///< 自动换壁纸的列表id
	public static final String PREF_NOTIF_PIC_URL = "pref_notif_pic_url";				///< 状态栏的缩略图
	public static final String PREF_NOTIF_PIC_NAME = "pref_notif_pic_name";
	/**
	 * Thumbnail shown in the notification; showNotification reuses it when called with a null
	 * bitmap and recycles it when a new one replaces it.
	 */
	private Bitmap notifPicture;
	
	private NotificationManager notificationManager;
	private MsgReceiver msgReceiver;
	private ScreenReceiver screenReceiver = new ScreenReceiver();
	
	/**
	 * Message codes for the handler; only their being distinct matters.
	 */
	private final int NOTIF_MSG_LIST_UPDATE = 0x10b;
	private final int NOTIF_MSG_TIMER_TRIGGER = 0x10c;
	private final int NOTIF_MSG_RELOAD_SOURCES= 0x10d;
	private final int NOTIF_MSG_CHANGE_PICTURE_DONE = 0x10e;
	private final int NOTIF_MSG_CHANGE_PICTURE = 0x10f;
	private final int NOTIF_MSG_SET_WALLPAPER = 0x110;
	private final int NOTIF_MSG_ADD_FAVORITE = 0x111;
	private final int NOTIF_MSG_CLOSE = 0x112;
	
	/**
	 * Rotation sources: the network list and the user's own list; reloadSourceLists sets each or
	 * nulls it based on PREF_AUTO_CHANGE_SOURCE_LIST.
	 */
	private AutoChangeWallpaperList autoChangeList = null;
	private UserWallpaperList userList = null;
	/**
	 * notifList feeds the notification; notifList2 is a refresh in flight that replaces notifList
	 * once it arrives non-empty.
	 */
	private WallpaperList notifList = null;
	private WallpaperList notifList2 = null;  //更新状态栏壁纸的第2个list
	private Timer autoChangeTimer = null;
	/**
	 * Cached copy of the interval pref; MsgReceiver compares the broadcast interval against it to
	 * detect a change.
	 */
	private int changeInterval = 60;
	private Timer spareTimer = null;
	/**
	 * Expanded notification views need API 16; without them the notification list code does
	 * nothing.
	 */
	private boolean bigNotifSupported = Build.VERSION.SDK_INT >= 16;

	/**
	 * Separate ids so a tip message never replaces the ongoing notification.
	 */
	private final int mainNotifId = 38723;
	private final int tipNotifId = 38724;
	
	/**
	 * Matched case-insensitively in onStartCommand; showNotification aims intents with these
	 * actions straight at this service.
	 */
	private final String closeNotifAction = "com.soldaren.wallpaper.wallpaperMelnodexService.intent_close_notification";
	private final String setWallpaperAction = "com.soldaren.wallpaper.wallpaperMelnodexService.intent_set_as_wallpaper";
	private final String addFavoriteAction = "com.soldaren.wallppaer.wallpaperMelnodexService.intent_add_to_favotate";
	private final String changePictureAction = "com.soldaren.wallppaer.wallpaperMelnodexService.intent_change_picture";
	
	/**
	 * Index into notifList of the picture on screen; set before its thumbnail loads and
	 * bounds-checked by the handlers because notifList can be swapped.
	 */
	private int notifPicPos = 0;  // 状态栏图片在列表中的位置

	/**
	 * Bound to the main looper so list callbacks and Timer-thread ticks all run their work on the
	 * main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg){
			switch(msg.what){
			case NOTIF_MSG_LIST_UPDATE:
			{
				DDLog.d(TAG, "get MSG_AUTO_CHANGE_LIST_UPDATE");
				// The list is matched by reference, so a null obj only reaches loadNextPicture,
				// never the notification branches.
				WallpaperList list = (WallpaperList)msg.obj;
				if(list == notifList && notifList != null){
					DDLog.d(TAG, "list == mNotifList");
					if(bigNotifSupported){
						// An empty result drops notifList, so the next notification start creates
						// and retrieves a fresh list.
						if(notifList != null && notifList.getListSize() > 0){
							SPUtil.savePrefLong(WallpaperMelnodexService.this, PREF_TIME_UPDATE_NOTIF_LIST, System.currentTimeMillis());
							updateNotifView();
						}
						else{
							if(notifList != null){
								notifList.setListener(null);
								notifList = null;
							}
						}
					}
				}
				else if(list == notifList2 && notifList2 != null){
					DDLog.d(TAG, "list == mNotifList2");
					if(bigNotifSupported){
						if(notifList2 != null && notifList2.getListSize() > 0){
							// A successful refresh replaces notifList with notifList2. The old
							// list's listener is detached first so its late callbacks no longer
							// arrive here. The notification is redrawn from the new list so
							// notifPicPos matches the shown picture.
							notifList.setListener(null);
							notifList = notifList2;
							SPUtil.savePrefLong(WallpaperMelnodexService.this, PREF_TIME_UPDATE_NOTIF_LIST, System.currentTimeMillis());
							changingPicture = true;
							updateNotifView();
						}
						else{
							if(notifList2 != null){
								notifList2.setListener(null);
								notifList2 = null;
							}
						}
						// Cleared in both outcomes so a later start can schedule another 4-hour
						// refresh.
						notifList2 = null;
					}
				}
				else{
					// Covers autoChangeList updates and the null-obj message reloadSourceLists
					// sends when only the user list is chosen.
					DDLog.d(TAG, "getNextPic");
					loadNextPicture();
				}
				break;
			}
			case NOTIF_MSG_TIMER_TRIGGER:
			{
				autoChangeWallpaper();
				break;
			}
			case NOTIF_MSG_RELOAD_SOURCES:
			{
				reloadSourceLists();
				break;
			}
			case NOTIF_MSG_CHANGE_PICTURE_DONE:
			{
				refreshNothing();
				break;
			}
			case NOTIF_MSG_CHANGE_PICTURE:
			{
				DDLog.d(TAG, "MSG_NOTIF_CHANGE_PICTURE received.");
				onNotifChangePicture();
				break;
			}
			case NOTIF_MSG_SET_WALLPAPER:
			{
				DDLog.d(TAG, "MSG_NOTIF_SET_WALLPAPER received.");
				onNotifSetWallpaper();
				break;
			}
			case NOTIF_MSG_ADD_FAVORITE:
			{
				DDLog.d(TAG, "MSG_NOTIF_ADD_TO_FAVORATE received.");
				onNotifAddFavorite();
				break;
			}
			case NOTIF_MSG_CLOSE:
			{
				DDLog.d(TAG, "MSG_NOTIF_CLOSE_NOTIFICATION received.");
				onNotifClose();
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Start-only service; binding is refused.
	 */
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	/**
	 * Runs for every start intent without a notification action, including the null intent a
	 * sticky restart delivers, in which case only preferences decide.
	 */
	public void oldOnStart(Intent intent) {
		DDLog.d(TAG, "WallpaperMelnodexService oldonStart.");
		if(intent != null){
			// Default 1, so only an explicit 0 closes the notification.
			int changeWallpaperNow = intent.getIntExtra("notification_change_enable", 1);
			if(changeWallpaperNow == 0){
				onNotifClose();
				return;
			}
			changeWallpaperNow = intent.getIntExtra("change_wallpaper_now", 0);
			if(changeWallpaperNow == 1){
				DDLog.d(TAG, "receive intent to change wallpaper immediately!");
				autoChangeWallpaper();
				refreshNothing();
				return;
			}
			int createShortcut = intent.getIntExtra("add_change_wallpaper_shortcut", 0);
			// Shortcut and unlock starts do not change the wallpaper now; they only make sure a
			// next picture is being prepared.
			if(createShortcut == 1 || intent.getIntExtra("change_wallpaper_when_screen_unlock", 0) == 1){
				String nextWallpaperPic = SPUtil.loadPrefString(this, PREF_NEXT_WALLPAPER_URL, "");
				DDLog.d(TAG, "receive intent to add auto_change_wallpaper shortcut!");
				if(nextWallpaperPic == null || nextWallpaperPic.length() == 0){  //现在没有图片可以更换
					DDLog.d(TAG, "no pic to change. read user selected lists.");
					reloadSourceLists();
				}
				refreshNothing();
				return;
			}
		}

		boolean mAutoChangeEnable = (SPUtil.loadPrefInt(this, PREF_AUTO_CHANGE_ENABLE, 0) != 0);
		DDLog.d(TAG, "mAutoChangeEnable = " + mAutoChangeEnable);

		if(mAutoChangeEnable) {
			// Only started when no timer exists, so repeated starts don't stack timers.
			if(autoChangeTimer == null){
				String nextWallpaperPic = SPUtil.loadPrefString(this, PREF_NEXT_WALLPAPER_URL, "");
				DDLog.d(TAG, "onStart and no timer!. read PREF_NEXT_WALLPAPER_URL. picURL = " + nextWallpaperPic);
				//如果没有下次切换的链接，则重新读取列表
				if(nextWallpaperPic == null || nextWallpaperPic.length() == 0){  //现在没有图片可以更换
					reloadSourceLists();
				}
				startAutoChangeTimer();
			}
		}

		refreshNothing();

		boolean bShowNotification = false;
		if(intent != null){
			// Restarts after a network change or after onDestroy stop here, so the notification
			// isn't posted again.
			int changeWallpaperNow = intent.getIntExtra("start_from_network_change", 0);
			if(changeWallpaperNow == 1){
				return;
			}
			changeWallpaperNow = intent.getIntExtra("start_from_service_restart", 0);
			if(changeWallpaperNow == 1){
				return;
			}

			changeWallpaperNow = intent.getIntExtra("start_service_with_splash_screen", 0);
			if(changeWallpaperNow == 1){
				bShowNotification = true;
			}

			changeWallpaperNow = intent.getIntExtra("start_from_device_boot", 0);
			if(changeWallpaperNow == 1){
				bShowNotification = true;
			}

			changeWallpaperNow = intent.getIntExtra("notification_change_enable", 0);
			if(changeWallpaperNow == 1){
				bShowNotification = true;
			}
		}

		if(!bShowNotification){
			return;
		}

		DDLog.d(TAG, "oldOnStart, begin to show notification.");

		int notificationChangeEnable = SPUtil.loadPrefInt(this, PREF_NOTIFICATION_CHANGE_WALLPAPER_ENABLE, 0);  //默认关闭
		if(notificationChangeEnable == 1 && bigNotifSupported){
			// The notification list is always built from the single list id 1.
			ArrayList<Integer> listIDList = new ArrayList<Integer>();
			listIDList.add(1);

			// The notification is drawn later, when the list's update reaches the handler.
			if(notifList == null){  //如果notiflist是空的，则先retrieve
				DDLog.d("notification", "mNotifList is null! getAEZipParser mNotifList now!");
				notifList = new AutoChangeWallpaperList(listIDList);
				notifList.setListener(this);
				notifList.retrieveData();
			}
			else{  //如果notiflist已经存在了，则update
				updateNotifView();

				if(notifList2 == null){   //但是为了保持监听数据的时效性，需要定时刷新
					//每4个小时重新拉取一下
					long lastUpdateTime = SPUtil.loadPrefLong(this, PREF_TIME_UPDATE_NOTIF_LIST, 0);
					long
							now = System.currentTimeMillis();
					// 4*60*60*1000 = 14,400,000 ms; with no saved time the default 0 makes the
					// first check pass.
					if(now - lastUpdateTime > 4*60*60*1000){
						notifList2 = new AutoChangeWallpaperList(listIDList);
						notifList2.setListener(this);
						notifList2.retrieveData();
					}
				}
			}
		}
	}
	
	public void onCreate(){
		super.onCreate();
		DDLog.d(TAG, "WallpaperMelnodexService onCreate.");
		// 注册接收配置改变的广播接收器
		msgReceiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.soldaren.wallpaper.autochangeconfig");
        registerReceiver(msgReceiver, filter);

		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction(closeNotifAction);
		actionFilter.addAction(setWallpaperAction);
		actionFilter.addAction(addFavoriteAction);
		actionFilter.addAction(changePictureAction);
		screenReceiver.registerScreenActionReceiver(this);

        // Disk caching keeps downloaded pictures on disk, memory caching is off, and RGB_565 takes
        // 2 bytes per pixel against 4 for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
	    .cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * Listeners are detached first so late list callbacks no longer post to this service's
	 * handler.
	 */
	public void onDestroy(){
		DDLog.d(TAG, "WallpaperMelnodexService onDestroy.");
		if(bigNotifSupported){
			if(notificationManager != null){
				notificationManager.cancel(tipNotifId);
				notificationManager.cancel(mainNotifId);
				notificationManager = null;
			}

			if(notifList != null){
				notifList.setListener(null);
				notifList = null;
			}
			if(notifList2 != null){
				notifList2.setListener(null);
				notifList2 = null;
			}

			if(notifPicture != null){
				notifPicture.recycle();
				notifPicture = null;
				System.gc();
			}
		}
		if(autoChangeList != null)
		{
			autoChangeList.setListener(null);  // service结束时解注册listener
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver not registered; the
		// catch keeps onDestroy going.
		try{
			unregisterReceiver(msgReceiver);
			screenReceiver.unRegisterScreenActionReceiver(this);
		}
		catch(RuntimeException e){
			DDLog.d(TAG, "failed to unregister receiver");
		}
		// Cancelling stops further AutoChangeTask runs; purge drops the cancelled tasks from the
		// timer queue.
		if(autoChangeTimer != null){
			autoChangeTimer.cancel();
			autoChangeTimer.purge();
			autoChangeTimer = null;
		}
		if(spareTimer != null){
			spareTimer.cancel();
			spareTimer.purge();
			spareTimer = null;
		}

		msgReceiver = null;
		screenReceiver = null;

		super.onDestroy();

		// The restart flag makes oldOnStart return before re-posting the notification.
		try{
			Intent startService = new Intent(this, WallpaperMelnodexService.class);
			startService.putExtra("start_from_service_restart", 1);
			DDLog.d(TAG, "startService in service onDettroy.");
			startService(startService);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onListUpdate(MelnodexList list, int state)
	{
		// Updates with state 31 are dropped; all others go to the handler, which decides by list
		// reference.
		if(state != 31){
			DDLog.d(TAG, "onListUpdate");
			Message hMsg = handler.obtainMessage(NOTIF_MSG_LIST_UPDATE, list);
			handler.sendMessage(hMsg);
		}
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed, which later calls
	 * this with a null intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		DDLog.d(TAG, "onStartCommand");
		if(intent != null){
			String action = intent.getAction();
			// Each button action runs its handler and returns without the general start logic in
			// oldOnStart.
			if(action != null && action.equalsIgnoreCase(closeNotifAction)){
				DDLog.d(TAG, "INTENT_CLOSE_NOTIFICATION");
				onNotifClose();
				super.onStartCommand(intent, flags, startId);
				return Service.START_STICKY;
			}
			else if(action != null && action.equalsIgnoreCase(setWallpaperAction)){
				DDLog.d(TAG, "INTENT_SET_AS_WALLPAPER");
				onNotifSetWallpaper();
				super.onStartCommand(intent, flags, startId);
				return Service.START_STICKY;
			}
			else if(action != null && action.equalsIgnoreCase(changePictureAction)){
				DDLog.d(TAG, "INTENT_CHANGE_PICTURE");
				onNotifChangePicture();
				super.onStartCommand(intent, flags, startId);
				return Service.START_STICKY;
			}
			else if(action != null && action.equalsIgnoreCase(addFavoriteAction)){
				DDLog.d(TAG, "INTENT_ADD_TO_FAVORATE");
				onNotifAddFavorite();
				super.onStartCommand(intent, flags, startId);
				return Service.START_STICKY;
			}
		}
		oldOnStart(intent);
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}
	
	/**
	 * Each extra is independent: switch, interval and source lists can change in one broadcast.
	 */
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			boolean enableAutoChange = intent.getBooleanExtra("enable_autochange", true);
			if(!enableAutoChange){
				DDLog.d(TAG, "MsgReceiver: receive autochange switch off.");

				if(autoChangeTimer != null){
					autoChangeTimer.cancel();
					autoChangeTimer.purge();
					autoChangeTimer = null;
				 }
			}
			// Defaults to the current interval, so a missing extra means no change.
			int newTimeInterval = intent.getIntExtra("new_time_interval", changeInterval);
			if(newTimeInterval != changeInterval){
				DDLog.d(TAG, "MsgReceiver: receive time interval changed.");

				if(autoChangeTimer != null){
					autoChangeTimer.cancel();
					autoChangeTimer.purge();
					autoChangeTimer = null;
				}
				
				// startAutoChangeTimer rereads PREF_AUTO_CHANGE_INTERVAL instead of using the
				// extra, so the sender must save the new interval before broadcasting.
				if(enableAutoChange && SPUtil.loadPrefInt(WallpaperMelnodexService.this, PREF_AUTO_CHANGE_ENABLE, 0) != 0){
					startAutoChangeTimer();
				}
			}
			// Any non-null string triggers a reload; it is posted so it runs on the main looper.
			if(intent.getStringExtra("source_list_change") != null){
				if(handler != null){
					handler.sendEmptyMessage(NOTIF_MSG_RELOAD_SOURCES);
				}
			}
		}
	}
	
	/**
	 * Runs on the Timer's own thread and only posts a message, so autoChangeWallpaper runs on the
	 * main looper.
	 */
	public class AutoChangeTask extends TimerTask
	{
		@Override
		public void run() {
			DDLog.d(TAG, "AutoChangeTask is running, and send MSG_AUTO_CHANGE_TIMER_TRIGGED!");
			handler.sendEmptyMessage(NOTIF_MSG_TIMER_TRIGGER);
		}		
	}

	// 根据load用户列表与auto-change-list获取下一张图片
	// 图片路径保存在PREF_NEXT_WALLPAPER_URL中， 该url可能是可用于wallpaperManager设置的本地url或者是一个
	// 图片url链接，通过ImageLoader加载
	private void loadNextPicture(){
		// Picks evenly across both lists joined: with 3 user pictures and 5 network ones, total is
		// 8 and pos 0–7; pos 2 takes user item 2, pos 6 takes network item 6-3 = 3.
		int userListSize = 0, autoChangeListSize = 0, totalSize = 0;
		if(userList != null){
			userListSize = userList.getListSize();
		}
		if(autoChangeList != null){
			autoChangeListSize = autoChangeList.getListSize();
		}

		totalSize = userListSize + autoChangeListSize;
		DDLog.d(TAG, "user-list: " + userListSize + ", auto-change-list:" + autoChangeListSize);
		
		if(totalSize == 0){  //没有列表
			return;
		}
		
		Random random = new Random();
		int pos = random.nextInt(totalSize);
		WallpaperData data;
		if(pos < userListSize){  // load from user list
			data = (WallpaperData)userList.getListData(pos);
			DDLog.d(TAG, "next pic from user list. data = " + data.getDataid());
		}
		else{  //load from api list
			data = (WallpaperData)autoChangeList.getListData(pos - userListSize);
			DDLog.d(TAG, "next pic from net list. data = " + data.getDataid());
		}

		//本地文件存在则直接使用本地路径
		File fPic = null;
		// A local file that exists wins, so downloaded user pictures need no network.
		if(data.localPath != null && data.localPath.length() > 0){
			fPic = new File(data.localPath);
		}
		if(fPic != null && fPic.exists()){
			String picPath = data.localPath;
			DDLog.d(TAG, "next pic url = " + picPath);
			SPUtil.savePrefString(this, PREF_NEXT_WALLPAPER_URL, picPath);
		}
		else{
			String picURL = data.url;
			DDLog.d(TAG, "next pic url = " + picURL);
			SPUtil.savePrefString(this, PREF_NEXT_WALLPAPER_URL, picURL);
			// Remote pictures are prefetched now so the next timer tick can find them without
			// waiting on the network.
			fPic = ImageLoaderUtil.findInCache(picURL);
			DDLog.d(TAG, "find pic in cache result. fPic = " + fPic);
			if(fPic == null){
				DDLog.d(TAG, "load next pic from network.");
				boolean bAutoDownloadWithWifiOnly = (SPUtil.loadPrefInt(this, PREF_ONLY_DOWNLOAD_AUTOUPDATE_PICTURE_WITH_WIFI, 1) == 1);
				// Nothing is fetched, but the URL stays saved; if it is still not cached at the
				// next tick, autoChangeWallpaper skips setting the wallpaper.
				if(bAutoDownloadWithWifiOnly && !CommonUtils.isWifi()){
					// 非wifi环境, 且用户壁纸不存在
				}
				else{
					// The listener only logs; the point of the load is the copy kept on disk by
					// displayOptions.
					ImageLoader.getInstance().loadImage(picURL, displayOptions, 
						new ImageLoadingListener(){
							@Override
							public void onLoadingCancelled(String imgUrl, View view) {
							}

							@Override
							public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
								DDLog.d(TAG, "next pic load success.");
							}

							@Override
							public void onLoadingFailed(String imgUrl, View view, FailReason failReason) {
								DDLog.d(TAG, "next pic load failed.");
							}

							@Override
							public void onLoadingStarted(String imgUrl, View view) {
							}
						});
				}
			}
		}
	}
	
	
	/**
	 * Runs on each timer tick and for change_wallpaper_now starts.
	 */
	private void autoChangeWallpaper(){
		DDLog.d(TAG, "auto change timer task begins!");
		StatisticsHelper.onEvent(this, "EVENT_AUTO_UPDATE");
		// 如果下次设置的url是链接地址，需要先判断对应的文件是否存在，如果存在，则copy到指定目录
		String picPath = SPUtil.loadPrefString(this, PREF_NEXT_WALLPAPER_URL, "");
		DDLog.d(TAG, "load from sharedpreference. next pic url = " + picPath);
		// Cleared before use so a failed apply does not retry the same picture; the reload at the
		// end prepares a new one.
		SPUtil.savePrefString(this, PREF_NEXT_WALLPAPER_URL, "");  //清除下次更换的图片url
		if(picPath == null || picPath.length() == 0)
		{
			picPath = emptyPicPath();
		}
		else if(picPath.startsWith("http://") || picPath.startsWith("https://")){
			File fPic = ImageLoaderUtil.findInCache(picPath);
			DDLog.d(TAG, "find pic in cache. fPic = " + fPic);
			if(fPic == null){  // 缓存中没找到
				picPath = emptyPicPath();  // 使用空图片
			}
			else{
				picPath =
						DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AUTO_CHANGE) +
								fPic.getName() + ".jpg";
				File fDepot = new File(picPath);
				if(!FileUtil.fileCopy(fPic, fDepot)){
					picPath = emptyPicPath();
				}
			}
		}
		DDLog.d(TAG, "pic path = " + picPath);
		// With no usable path the wallpaper stays as it is, yet the lists are still reloaded
		// below.
		if(picPath.length() > 0)
		{
			WallpaperManager wManager = WallpaperManager.getInstance(this);
			// use InputStream
			File fPic = new File(picPath);
			try {
				wManager.setStream(new FileInputStream(fPic));
				// The change time is saved only on success, so startAutoChangeTimer sees the last
				// change that succeeded.
				SPUtil.savePrefLong(this, PREF_LAST_AUTO_CHANGE_TIME, System.currentTimeMillis());
				DDLog.d(TAG, "change wallpaper success!");
			} catch (FileNotFoundException e) {
				DDLog.d(TAG, "change wallpaper failed! FileNotFoundException!");
				DDLog.printStackTrace(e);
				e.printStackTrace();
			} catch (IOException e) {
				DDLog.d(TAG, "change wallpaper failed! IOException!");
				DDLog.printStackTrace(e);
				e.printStackTrace();
			} catch(Exception e){
				DDLog.d(TAG, "change wallpaper failed! unknown exception.");
				DDLog.printStackTrace(e);
			}
		}
		DDLog.d(TAG, "readUserSelectLists again!");
		// Fetching again leads through the handler to loadNextPicture, which stores the picture
		// for the next tick.
		reloadSourceLists();
	}

	/**
	 * Adds the notification's current picture to the user list and posts a tip.
	 */
	private void onNotifAddFavorite(){
		notificationManager.cancel(tipNotifId);
		StatisticsHelper.onEvent(this, "EVENT_NOTIF_FAVORATE");
		// notifPicPos can point past a list swapped in by a refresh, so it is checked against the
		// current list size.
		if(notifList == null || notifPicPos < 0 || notifPicPos >= notifList.getListSize()){
			return;
		}
		if(userList == null){
			userList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
		}
		userList.addData(notifList.getListData(notifPicPos), true);
		showTipNotification("收藏成功，您可以打开" + CommonUtils.getAppName() + "，在“我的”场景中查看。");
	}

	private void onNotifChangePicture(){
		// Both flags block this while a thumbnail load or a wallpaper set is in flight;
		// updateNotifView clears changingPicture on every exit.
		if(changingPicture || settingWallpaper){
			return;
		}
		changingPicture = true;
		DDLog.d("notification", "enter onNotifChangePicture.");
		StatisticsHelper.onEvent(this, "EVENT_NOTIF_CHANGE");
		notificationManager.cancel(tipNotifId); // 取消tip消息
		updateNotifView();
		DDLog.d("notification", "leave onNotifChangePicture.");
	}

	/**
	 * After this, a showNotification with a null bitmap shows the stub image, since notifPicture
	 * is gone.
	 */
	private void onNotifClose(){
		notificationManager.cancel(tipNotifId);
		notificationManager.cancel(mainNotifId);
		if(notifPicture != null){
			notifPicture.recycle();
			notifPicture = null;
			System.gc();
		}
		StatisticsHelper.onEvent(this, "EVENT_NOTIF_CLOSE");
	}

	/**
	 * Guard for the set-wallpaper flow; each ImageLoader callback and the out-of-range branch
	 * reset it.
	 */
	boolean settingWallpaper = false;
	private void onNotifSetWallpaper(){
		if(!changingPicture && !settingWallpaper){ // 防止快速点击生成设置多份壁纸
			settingWallpaper = true;

			DDLog.d("notification", "enter onNotifSetWallpaper");
			StatisticsHelper.onEvent(this, "EVENT_NOTIF_SET_WALLPAPER");
			notificationManager.cancel(tipNotifId);
			if(notifList != null && notifPicPos >= 0 && notifPicPos < notifList.getListSize()){
				// Passing null keeps the current thumbnail while the text reads as setting in
				// progress.
				showNotification("正在设置...", null);
				if(userList == null){
					userList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
				}
				// The picture is added to the user list before the full image loads, so it stays
				// there even if setting fails.
				userList.addData(notifList.getListData(notifPicPos), true);
				String url = ((WallpaperData)notifList.getListData(notifPicPos)).url;
				final String name = notifList.getListData(notifPicPos).getName();
	
				// Loads the full-size url rather than the thumbnail, then sets it with
				// WallpaperManager.setBitmap.
				ImageLoader.getInstance().loadImage(url, displayOptions, 
					new ImageLoadingListener(){
						@Override
						public void onLoadingCancelled(String imgUrl, View view) {
							DDLog.d("notification", "onLoadingCancelled in onNotifSetWallpaper");
							showTipNotification("很抱歉，设置壁纸失败了。");
							showNotification(name, null);
							settingWallpaper = false;
						}

						@Override
						public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
							DDLog.d("notification", "onLoadingComplete in onNotifSetWallpaper");
							try {
								WallpaperManager.getInstance(WallpaperMelnodexService.this).setBitmap(bitmap);
							} catch (IOException e) {
								showTipNotification("很抱歉，设置壁纸失败了。");
								showNotification(name, null);
								e.printStackTrace();
								settingWallpaper = false;
								return;
							}
							showTipNotification("设置壁纸已成功！您可以回到主界面查看。");
							showNotification(name, null);
							settingWallpaper = false;
						}

						@Override
						public void onLoadingFailed(String imgUrl, View view, FailReason failReason) {
							DDLog.d("notification", "onLoadingComplete in onLoadingFailed");
							showTipNotification("设置壁纸失败，请检查您是否有可用网络。");
							showNotification(name, null);
							settingWallpaper = false;
						}

						@Override
						public void onLoadingStarted(String imgUrl, View view) {
						}
				});
			}
			else{
				settingWallpaper = false;
			}
			DDLog.d("notification", "leave onNotifSetWallpaper2");
		}
	}
	
	/**
	 * Retrieves the chosen lists; their updates reach the handler, which leads to loadNextPicture.
	 */
	private void reloadSourceLists(){
		String srcListID = SPUtil.loadPrefString(this, PREF_AUTO_CHANGE_SOURCE_LIST, "");
		DDLog.d(TAG, "src list id string = " + srcListID);
		StatisticsHelper.onEvent(this, "EVENT_GET_AUTO_UPDATE_LIST", srcListID);
		// An empty setting becomes lists 0 and 1 plus the user list, and is saved so later reads
		// see it.
		if("".equals(srcListID)){  //默认使用0、1和用户列表
			srcListID = "0,1," + Integer.toString(WallpaperListManager.LID_USER_IMAGE_LIST);
			SPUtil.savePrefString(this, PREF_AUTO_CHANGE_SOURCE_LIST, srcListID);
		}
		// Plain substring test on the id string; a match loads the user list from the database.
		if(srcListID.contains(Integer.toString(WallpaperListManager.LID_USER_IMAGE_LIST))){
			DDLog.d(TAG, "load user list.");
			userList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
			userList.loadAllFromDatabase();
		}
		else{
			userList = null;
		}
		
		// Any setting other than exactly the user-list id also fetches the network list, which
		// calls back asynchronously.
		if(!srcListID.equalsIgnoreCase(Integer.toString(WallpaperListManager.LID_USER_IMAGE_LIST))){
			DDLog.d(TAG, "load auto-change-wallpaper-list.");
			autoChangeList = new AutoChangeWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIST);
			autoChangeList.setListener(this);
			autoChangeList.retrieveData();
		}
		else {
			autoChangeList = null;
			// With no network list there is no callback to wait for, so a null-obj message goes
			// straight to loadNextPicture.
			handler.sendEmptyMessage(NOTIF_MSG_LIST_UPDATE);  // 只有用户列表时，直接选取下一张图片
		}
	}
	/**
	 * 开始自动壁纸更换的timer
	 */
	private void startAutoChangeTimer(){
		//使用上次换壁纸的时间来确定切片的时间长度
        long lastChangeTime = SPUtil.loadPrefLong(this, PREF_LAST_AUTO_CHANGE_TIME, 0);
        // Always creates a new Timer; callers cancel or null-check autoChangeTimer before calling.
        long now = System.currentTimeMillis();

		changeInterval = SPUtil.loadPrefInt(this, PREF_AUTO_CHANGE_INTERVAL, 60);
		DDLog.d(TAG, "mInterval = " + changeInterval);
        // First delay is the time since the last change, clamped: with 60 minutes, a change 20
        // minutes ago gives a first tick in 1,200,000 ms, then one every 3,600,000 ms; no saved
        // time (0) or a clock set back gives the full interval.
        long sliceTime = now - lastChangeTime;
        if((sliceTime <= 0) ||( sliceTime > changeInterval*60*1000L))
        	sliceTime = changeInterval*60*1000L;
		
    	autoChangeTimer = new Timer();
        // An interval of 1 uses a fixed 15,000 ms delay and period instead of minutes.
        if(changeInterval != 1){
    		autoChangeTimer.scheduleAtFixedRate(new AutoChangeTask(), sliceTime, changeInterval*60*1000L);
        }
        else{
            autoChangeTimer.scheduleAtFixedRate(new AutoChangeTask(), 15000, 15000);
        }
	}
	
	private void refreshNothing(){
	}
	
	private String emptyPicPath(){
		return "";
	}

	DisplayImageOptions displayOptions;
	/**
	 * Guard against overlapping thumbnail loads; also blocks onNotifSetWallpaper meanwhile.
	 */
	boolean changingPicture = false; // 正在切换状态栏图片
	/**
	 * Picks a random picture from notifList and shows its thumbnail once loaded; every exit except
	 * onLoadingStarted clears changingPicture.
	 */
	private void updateNotifView(){
		DDLog.d("notification", "enter updateNotifView.");
		if(notifList == null || notifList.getListSize() == 0){  //如果列表是空的
			DDLog.d("notification", "leave updateNotifView 1.");
			changingPicture = false;
			return;
		}

		Random random = new Random(); // 随机位置
		// notifPicPos is set before the thumbnail arrives, so the button handlers act on this
		// index right away.
		notifPicPos = random.nextInt(notifList.getListSize());
		DDLog.d(TAG, "updateNotifView: picture pos in list: " + notifPicPos);
		
		WallpaperData data = (WallpaperData)notifList.getListData(notifPicPos);
		if(data == null) {
			DDLog.d("notification", "enter updateNotifView 2.");
			changingPicture = false;
			return;
		}
		final String name = data.getName();
		final String url = data.url;
		String thbUrl = data.thumblink;
		ImageLoader.getInstance().loadImage(thbUrl, displayOptions, 
		new ImageLoadingListener(){
			@Override
			public void onLoadingCancelled(String imgUrl, View view) {
				DDLog.d("notification", "onLoadingCancelled in updateNotifView");
				changingPicture = false;
			}
			@Override
			public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
				DDLog.d("notification", "onLoadingComplete in updateNotifView");
				// Name and URL are saved only when the thumbnail loads.
				SPUtil.savePrefString(WallpaperMelnodexService.this, PREF_NOTIF_PIC_NAME, name);
				SPUtil.savePrefString(WallpaperMelnodexService.this, PREF_NOTIF_PIC_URL, url);
				showNotification(name, bitmap);
				changingPicture = false;
			}

			@Override
			public void onLoadingFailed(String imgUrl, View view, FailReason failReason) {
				DDLog.d("notification", "onLoadingFailed in updateNotifViews");
				// On failure the previous notification stays up and only a tip is posted.
				showTipNotification("很抱歉，加载图片失败。请检查是否有可用网络。");
				changingPicture = false;
			}

			@Override
			public void onLoadingStarted(String imgUrl, View view) {
			}
		});
		DDLog.d("notification", "leave updateNotifView3.");
	}

	/**
	 * Builds the collapsed and expanded layouts with the same four buttons; each button starts
	 * this service with its action, which onStartCommand dispatches.
	 */
	private void showNotification(String name, Bitmap bitmap){
		if(notificationManager == null){
			return;
		}
		
		Intent jumpIntent = new Intent(this, MainActivity.class);
		jumpIntent.putExtra("start_from", "notif_click");
		jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT keeps one pending intent per request code and intent, refreshing its
		// extras each time.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, jumpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this);
		
		ComponentName myComponent = new ComponentName(this, WallpaperMelnodexService.class);
		Intent closeIntent = new Intent(closeNotifAction);
		closeIntent.setComponent(myComponent);
		Intent setWallpaperIntent = new Intent(setWallpaperAction);
		setWallpaperIntent.setComponent(myComponent);
		Intent addFavoriteIntent = new Intent(addFavoriteAction);
		addFavoriteIntent.setComponent(myComponent);
		Intent changePictureIntent = new Intent(changePictureAction);
		changePictureIntent.setComponent(myComponent);
		
		RemoteViews smallNotifContentView = new RemoteViews(getPackageName(), R.layout.wallpaperdd_notif_small_layout);
		smallNotifContentView.setImageViewResource(R.id.wallpaperdd_smallnotif_img1, R.drawable.wallpaperdd_ic_stub);
		// All use request code 0, but their actions differ, so the system keeps them as separate
		// pending intents.
		smallNotifContentView.setOnClickPendingIntent(R.id.wallpaperdd_smallnotif_close, PendingIntent.getService(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		smallNotifContentView.setOnClickPendingIntent(R.id.wallpaperdd_smallnotif_set_wallpaper, PendingIntent.getService(this, 0, setWallpaperIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		smallNotifContentView.setOnClickPendingIntent(R.id.wallpaperdd_smallnotif_add_to_favorate, PendingIntent.getService(this, 0, addFavoriteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		smallNotifContentView.setOnClickPendingIntent(R.id.wallpaperdd_smallnotif_change_pic, PendingIntent.getService(this, 0, changePictureIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		RemoteViews bigNotifContentView = new RemoteViews(getPackageName(), R.layout.wallpaperdd_notif_layout);
		bigNotifContentView.setImageViewResource(R.id.wallpaperdd_notif_img1, R.drawable.wallpaperdd_ic_stub);
		bigNotifContentView.setOnClickPendingIntent(R.id.wallpaperdd_notif_close, PendingIntent.getService(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		bigNotifContentView.setOnClickPendingIntent(R.id.wallpaperdd_notif_set_wallpaper, PendingIntent.getService(this, 0, setWallpaperIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		bigNotifContentView.setOnClickPendingIntent(R.id.wallpaperdd_notif_add_to_favorate, PendingIntent.getService(this, 0, addFavoriteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		bigNotifContentView.setOnClickPendingIntent(R.id.wallpaperdd_notif_change_pic, PendingIntent.getService(this, 0, changePictureIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		// A new bitmap replaces and recycles the stored one; null reuses the stored one; with
		// neither, the stub drawable set above stays.
		if(bitmap != null){
			smallNotifContentView.setImageViewBitmap(R.id.wallpaperdd_smallnotif_img1, bitmap);
			bigNotifContentView.setImageViewBitmap(R.id.wallpaperdd_notif_img1, bitmap);
			if(notifPicture != null){
				notifPicture.recycle();
				System.gc();
			}
			notifPicture = bitmap;
		}
		else if(notifPicture != null){
			smallNotifContentView.setImageViewBitmap(R.id.wallpaperdd_smallnotif_img1, notifPicture);
			bigNotifContentView.setImageViewBitmap(R.id.wallpaperdd_notif_img1, notifPicture);
		}
		
		smallNotifContentView.setTextViewText(R.id.wallpaperdd_smallnotif_name, name);
		bigNotifContentView.setTextViewText(R.id.wallpaperdd_notif_image_name, name);
		Notification notif = builder
				.setSmallIcon(CommonUtils.getLuancherIconId())
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), CommonUtils.getLuancherIconId()))
				.setContentTitle("一键换壁纸")
				.setAutoCancel(false)
				.setOngoing(true)
				.setContentIntent(contentIntent)
				.setContent(smallNotifContentView)
                .setTicker("一键换壁纸")
                .build();
        // bigContentView is set only on API 16 and later, which have expanded notifications.
        if (Build.VERSION.SDK_INT >= 16)
        {
            notif.bigContentView = bigNotifContentView;
        }
        // Reusing mainNotifId updates the ongoing notification in place instead of adding another.
        notificationManager.notify(mainNotifId, notif);
	}
	
	/**
	 * Auto-cancel tip under its own id; the button handlers cancel it first so an old tip does not
	 * linger.
	 */
	private void showTipNotification(String msg){
		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this);

		Notification tipNotif = builder
				.setSmallIcon(CommonUtils.getLuancherIconId())
				.setContentTitle("温馨提示")
				.setAutoCancel(true)
	            .setContentText(msg)
	            .setTicker(msg)
	            .build();
		if(notificationManager != null && tipNotif != null){
			notificationManager.notify(tipNotifId, tipNotif);
		}
	}
}
