/*
 * Turns app actions into analytics calls. Every field is a static final String: some are event IDs
 * and some are parameter keys. Each static log method builds a fresh HashMap of string parameters,
 * or none, and passes it with an event ID and an application Context to StatisticsHelper.onEvent.
 * Nothing mutable is shared, so calls can come in any order, and each call makes at most one
 * onEvent call. Numbers and booleans are turned into text first because the map holds only
 * strings.
 */
package com.soldaren.wallpaper.kernel;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.wallpaper.di.AppDepend;

import java.util.HashMap;

/**
 * wallpaper项目的统计事件。
 */
public class UmengEvent extends BaseUmengEvent {
	/**
	 * The string value, not the constant name, is the ID passed to onEvent. Renaming a constant
	 * changes nothing that is sent, but editing its text changes the event ID.
	 */
	public static final String GET_SERVER_CONFIG = "GET_SERVER_CONFIG";
	/**
	 * This parameter key goes with GET_SERVER_CONFIG by name only; nothing in this class links the
	 * two.
	 */
	public static final String GET_SERVER_CONFIG_PARAMS_IP = "server_ip";
	public static final String FORCE_EXIT_SPLASH_ACTIVITY = "FORCE_EXIT_SPLASH_ACTIVITY";
	public static final String SHOW_SPLASH_ACTIVITY = "SHOW_SPLASH_ACTIVITY";
	public static final String SPLASH_AD_PRESENTED = "SPLASH_AD_PRESENTED";
	public static final String SPLASH_AD_FAILED = "SPLASH_AD_FAILED";
	public static final String SPLASH_AD_DISMISSED = "SPLASH_AD_DISMISSED";
	public static final String SPLASH_AD_CLICKED = "SPLASH_AD_CLICKED";
	/**
	 * logAgreePrivacy sends this ID and stores its argument under KEY_ACTION.
	 */
	public static final String EVENT_AGREE_PRIVACY_DIALOG = "EVENT_AGREE_PRIVACY_DIALOG";
	private static final String KEY_ACTION_AGREE_PRIVACY = "action";
	public static final String EVENT_CHECK_SERVER_BY_CONTENT = "EVENT_CHECK_SERVER_BY_CONTENT";
	public static final String EVENT_DEFAULT_CDN_SUCCESS = "EVENT_DEFAULT_CDN_SUCCESS";
	public static final String EVENT_CDN_TEST = "EVENT_CDN_TEST";
	public static final String EVENT_DEFAULT_CDN_FAILED = "EVENT_DEFAULT_CDN_FAILED";
	public static final String EVENT_SERVER_NAME_ERROR = "EVENT_SERVER_NAME_ERROR";
	public static final String EVENT_SERVER_NAME_CHECK_RESULT = "EVENT_SERVER_NAME_CHECK_RESULT";
	public static final String EVENT_CHECK_CDN_BY_CONTENT = "EVENT_CHECK_CDN_BY_CONTENT";
	public static final String EVENT_REWARD_VIDEO_AD_SHOW = "EVENT_REWARD_VIDEO_AD_SHOW";
	public static final String EVENT_BIND_PHONE_SUCCESS = "EVENT_BIND_PHONE_SUCCESS"; // 绑定手机成功
	
	// push消息接收
	public static final String EVENT_MIPUSH_RECEIVED = "EVENT_MIPUSH_RECEIVED";
	public static final String EVENT_UMENG_PUSH_RECEIVED = "EVENT_UMENG_PUSH_RECEIVED";
	public static final String EVENT_HOT_LAUNCHER = "EVENT_HOT_LAUNCHER";

	// push消息点击
	public static final String EVENT_UMENG_PUSH_CLICKED = "EVENT_UMENG_PUSH_CLICKED";
	public static final String EVENT_MIPUSH_CLICKED = "EVENT_MIPUSH_CLICKED";
	public static final String MARKET_INSTALL_MARKET = "MARKET_INSTALL_MARKET";
	public static final String MARKET_INSTALL_NOT_MATCH_MARKET = "MARKET_INSTALL_NOT_MATCH_MARKET";
	public static final String MARKET_INSTALL_NOT_MATCH_BRAND = "MARKET_INSTALL_NOT_MATCH_BRAND";
	
	public static final String EVENT_SHOW_DAILY_SPLASH = "EVENT_SHOW_DAILY_SPLASH";
	public static final String EVENT_SHOW_TAB = "EVENT_SHOW_TAB";

	
	// 壁纸设置相关
	public static final String EVENT_CLICK_BUTTON_SET_SINGLE = "CLICK_BUTTON_SET_SINGLE";
	/**
	 * These values drop the EVENT_ prefix of their constant names: EVENT_CLICK_BUTTON_SET_BY_SYS
	 * sends "CLICK_BUTTON_SET_BY_SYS".
	 */
	public static final String EVENT_CLICK_BUTTON_SET_BY_SYS = "CLICK_BUTTON_SET_BY_SYS";

	public static final String EVENT_CLICK_SIMILAR_PIC = "CLICK_SIMILAR_PIC";
	public static final String EVENT_CLICK_SET_SINGLE = "CLICK_SET_SINGLE";
	/**
	 * Its text is the same as the literal that logWallpaperDetailSystemSettingWallpaper passes
	 * straight to onEvent, so both point at one event ID and must be edited together.
	 */
	private static final String EVENT_CLICK_SET_BY_SYS = "CLICK_SET_BY_SYS";

	/***********************************/
	public static final String EVENT_CLICK_DDLOCK = "CLICK_DDLOCK";
	public static final String DDLOCKSCREEN_SHOW = "DDLOCKSCREEN_SHOW";
	public static final String DDLOCKSCREEN_ACTION_BAR_SHOW = "DDLOCKSCREEN_ACTION_BAR_SHOW";
	public static final String DDLOCK_SCREEN_CLICK_TOOLS = "DDLOCK_SCREEN_CLICK_TOOLS";
	// 收藏
	public static final String EVENT_CLICK_FAVORATE = "CLICK_FAVORATE";

	/***********************************/
	private static final String EVENT_CLICK_SET_MULTI = "CLICK_SET_MULTI";
	/**
	 * EVENT_CLICK_SET_MULTI, EVENT_CLICK_SET_AS and EVENT_CLICK_PREVIEW hold the same text as the
	 * literals sent by logWallpaperDetailSetScrollScreenWallpaper,
	 * logWallpaperDetailTitleSettingClick and logWallpaperDetailShowPreview.
	 */
	private static final String EVENT_CLICK_SET_AS = "CLICK_SET_AS";
	private static final String EVENT_CLICK_PREVIEW = "CLICK_PREVIEW";

	/***********************************/
	public static final String EVENT_SLIDE_RESOLUTION_SELECT = "EVENT_SLIDE_RESOLUTION_SELECT";
	
	/***********************************/
	// 视频广告事件
	public static final String EVENT_TEMP_REWARD_VIDEO_AD_SHOW = "EVENT_TEMP_REWARD_VIDEO_AD_SHOW";
	public static final String EVENT_SLIDE_REWARD_VIDEO_AD_SHOW = "EVENT_SLIDE_REWARD_VIDEO_AD_SHOW";
	public static final String EVENT_REWARD_VIDEO_AD_DIALOG = "EVENT_REWARD_VIDEO_AD_DIALOG";
	/**
	 * logDownloadVideoDialog sends this ID, with the caller's action under KEY_ACTION.
	 */
	private static final String EVENT_DOWNLOAD_VIDEO_DIALOG = "EVENT_DOWNLOAD_VIDEO_DIALOG";
	/***********************************/

	public static final String EVENT_AUTO_UPDATE = "EVENT_AUTO_UPDATE";   // 自动检测更新
	public static final String EVENT_APP_UPDATE = "EVENT_APP_UPDATE";  // 应用更新
	/**
	 * KEY_ACTION_AGREE_PRIVACY, KEY_ACTION_APP_UPDATE, KEY_ACTION_SETTING_WARNING, KEY_ACTION, the
	 * plugin KEY_ACTION_* constants, KEY_ACTION_PERMISSION and EVENT_PLUGIN_MESSAGE_PARAMS_ACTION
	 * all hold "action". A map built with any of them carries the same key. Editing one constant's
	 * text changes the key only in the methods that use that constant.
	 */
	private static final String KEY_ACTION_APP_UPDATE = "action";
	public static final String EVENT_HOT_LAUNCHER_SPLASH_AD_SHOW = "EVENT_HOT_LAUNCHER_SPLASH_AD_SHOW";
	private static final String EVENT_SETTING_WARNING_DIALOG = "EVENT_SETTING_WARNING_DIALOG";
	private static final String KEY_ACTION_SETTING_WARNING = "action";
	/**
	 * logDownloadVideoDialog, logAppUpdate, logAgreePrivacy, logSettingWarningDialog,
	 * logPluginUpdate and logInstallPlugin all use this key.
	 */
	private static final String KEY_ACTION = "action";
	
	public static final String EVENT_CLICK_BANNER_LIST= "EVENT_CLICK_BANNER_LIST";
	public static final String EVENT_DOWNLOAD_APP = "EVENT_DOWNLOAD_APP";

	

	//AE模板小视频事件
	private static final String EVENT_AE_TEMP_MAIN_BOTTOM_CLICK= "EVENT_AE_TEMP_MAIN_BOTTOM_CLICK";
	private static final String EVENT_AE_TEMP_RECOMMEND_CLICK= "EVENT_AE_TEMP_RECOMMEND_CLICK";
	private static final String EVENT_VIDEO_FINISH_LOOK_CLICK = "EVENT_VIDEO_FINISH_LOOK_CLICK";//小视频制作完成，查看弹窗查看的点击
	private static final String EVENT_VIDEO_FINISH_CLOSE_CLICK = "EVENT_VIDEO_FINISH_CLOSE_CLICK";//小视频制作完成，查看弹窗取消的点击
	private static final String EVENT_VIDEO_FINISH_UPLOAD_CLICK= "EVENT_VIDEO_FINISH_UPLOAD_CLICK";//小视频制作完成，查看弹窗上传的点击
	private static final String EVENT_VIDEO_FINISH_SHARE_CLICK= "EVENT_VIDEO_FINISH_SHARE_CLICK";//小视频制作完成，查看弹窗分享的点击
	private static final String EVENT_VIDEO_PLAY= "EVENT_VIDEO_PLAY";//视频播放
	/**
	 * The sent text has no EVENT_ prefix, unlike the constant name.
	 */
	private static final String EVENT_VIDEO_PLAY_FAILED = "VIDEO_PLAY_FAILED";//视频播放错误
	public static final String EVENT_ADD_RING_SHORTCUT = "EVENT_ADD_RING_SHORTCUT";
	public static final String EVENT_CLICK_RING_SHORTCUT= "EVENT_CLICK_RING_SHORTCUT";
	public static final String EVENT_PLUGIN_UPDATE = "EVENT_PLUGIN_UPDATE";//插件更新
	private static final String KEY_ACTION_PLUGIN_UPDATE = "action";
	private static final String EVENT_INSTALL_PLUGIN = "EVENT_INSTALL_PLUGIN";//安装插件
	private static final String KEY_ACTION_INSTALL_PLUGIN = "action";
	private static final String EVENT_ACTIVATE_PLUGIN_DIALOG = "EVENT_ACTIVATE_PLUGIN_DIALOG";//插件激活弹窗
	private static final String KEY_ACTION_ACTIVATE_PLUGIN = "action";
	private static final String EVENT_INSTALL_PLUGIN_DIALOG = "EVENT_INSTALL_PLUGIN_DIALOG";//插件安装弹窗
	private static final String KEY_ACTION_INSTALL_PLUGIN_DIALOG = "action";
	public static final String EVENT_PLUGIN_MESSAGE = "EVENT_PLUGIN_MESSAGE";//插件消息
	/**
	 * This public key goes with EVENT_PLUGIN_MESSAGE by name only.
	 */
	public static final String EVENT_PLUGIN_MESSAGE_PARAMS_ACTION = "action";
	private static final String KEY_KEYWORD = "keyword";
	/**
	 * KEY_FROM, KEY_FROM_PREVIEW and KEY_SOURCE all hold "from". So logSlidePreviewRecordFinish,
	 * logSlidePreviewCreate and logSlidePreviewBack report their source under one key name, even
	 * though each uses a different constant.
	 */
	private static final String KEY_FROM = "from";
	/**
	 * KEY_STATUS, KEY_STATUS_PREVIEW, KEY_STATUS_SERVICE and KEY_STATUS_SO all hold "status".
	 * logSlidePreviewBack and logLiveWallpaperServiceChangeVoice use this one.
	 */
	private static final String KEY_STATUS = "status";
	private static final String KEY_FROM_NAME = "fromName";
	private static final String KEY_FROM_ID = "fromId";
	private static final String KEY_MESSAGE = "msg";// 错误的信息
	private static final String KEY_ERROR_CODE = "error_code";

	public static final String EVENT_CLICK_BAIDU_FEED = "EVENT_CLICK_BAIDU_FEED"; // 信息流事件
	private static final String KEY_ACT = "act";
	private static final String KEY_APP = "app";
	private static final String KEY_DATA_ID = "dataid";
	private static final String KEY_DESC = "desc";
	private static final String KEY_DOWNLOAD_FAILED_MESSAGE = "download_failed_message";
	private static final String KEY_FROM_PREVIEW = "from";
	private static final String KEY_MUSIC_URL = "music_url";
	/**
	 * KEY_NAME and the six KEY_NAME_* constants all hold "name", so every name-carrying event here
	 * uses the same key text.
	 */
	private static final String KEY_NAME = "name";
	private static final String KEY_NAME_SEXY_ALBUM = "name";
	private static final String KEY_NAME_MAIN = "name";
	private static final String KEY_NAME_PREVIEW = "name";
	private static final String KEY_NAME_RECOMMEND = "name";
	private static final String KEY_NAME_RETENTION = "name";
	private static final String KEY_NAME_USER_ALBUM = "name";
	private static final String KEY_PIC_NUM = "pic_num";
	private static final String KEY_RESOLUTION = "resolution";
	private static final String KEY_STATUS_PREVIEW = "status";
	private static final String KEY_STATUS_SERVICE = "status";
	private static final String KEY_STATUS_SO = "status";
	private static final String KEY_TIME = "time";
	private static final String KEY_TOTAL_TIME = "total_time";
	private static final String KEY_TYPE_SERVICE = "type";
	private static final String KEY_UNZIP_FAILED_MESSAGE = "unzip_failed_message";
	private static final String KEY_VISIBLE = "visible";
	/**
	 * KEY_ID, KEY_ID_FINISH and KEY_ID_VIDEO all hold "id".
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_ID_FINISH = "id";
	private static final String KEY_ID_VIDEO = "id";
	private static final String KEY_KEYWORD_MUSIC = "keyword";
	private static final String KEY_MEDIA = "media";
	private static final String KEY_SOURCE = "from";
	/**
	 * KEY_ACT and KEY_ACT_VIDEO hold "act". That is a different key from the "action" used by the
	 * dialog and plugin methods.
	 */
	private static final String KEY_ACT_VIDEO = "act";
	private static final String KEY_ACTION_PERMISSION = "action";
	private static final String KEY_TYPE_SHARE = "type";

	public static final String EVENT_GET_AUTO_UPDATE_LIST = "EVENT_GET_AUTO_UPDATE_LIST";
	public static final String EVENT_NOTIF_CHANGE= "EVENT_NOTIF_CHANGE"; // 通知栏壁纸更换
	public static final String EVENT_NOTIF_FAVORATE= "EVENT_NOTIF_FAVORATE";   // 通知栏收藏
	public static final String EVENT_NOTIF_SET_WALLPAPER= "EVENT_NOTIF_SET_WALLPAPER";   // 通知栏设置壁纸
	public static final String EVENT_NOTIF_CLOSE= "EVENT_NOTIF_CLOSE";   // 通知栏关闭

	private static final String EVENT_SLIDE_PREVIEW_BACK= "SLIDE_PREVIEW_BACK";//滑动壁纸返回
	private static final String EVENT_SLIDE_PREVIEW_CREATE= "SLIDE_PREVIEW_CREATE";//滑动壁纸创建
	private static final String EVENT_SLIDE_RETENTION= "SLIDE_RETENTION";//滑动壁纸用户行为
	private static final String EVENT_SLIDE_PREVIEW_RESOLUTION_SELECT= "SLIDE_PREVIEW_RESOLUTION_SELECT";//滑动壁纸选择分辨率
	private static final String EVENT_SLIDE_PREVIEW_TOTALTIME_SELECT= "SLIDE_PREVIEW_TOTALTIME_SELECT";//滑动壁纸选择动画时间
	private static final String EVENT_SLIDE_PREVIEW_RECORD_FINISH= "SLIDE_PREVIEW_RECORD_FINISH";//滑动壁纸录制完成
	private static final String EVENT_SLIDE_SO_DOWNLOAD= "SLIDE_SO_DOWNLOAD";//滑动壁纸so库下载
	private static final String EVENT_SLIDE_PREVIEW_ENCODE_ERROR= "SLIDE_PREVIEW_ENCODE_ERROR";//滑动壁纸视频生成异常
	private static final String EVENT_SLIDE_PREVIEW_STATUS= "SLIDE_PREVIEW_STATUS";//滑动壁纸录制过程中的状态
	private static final String EVENT_SLIDE_PREVIEW_CLICK= "SLIDE_PREVIEW_CLICK";//点击底部按钮

	// 图片滑动到首张/末张时的提示
	private static final String EVENT_TOAST_FINAL_PIC = "TOAST_FINAL_PIC";
	private static final String EVENT_TOAST_FIRST_PIC = "TOAST_FIRST_PIC";

	//专辑入口click
	private static final String EVENT_ALBUM_CLICK = "ALBUM_CLICK";
	//用户专辑入口click
	private static final String EVENT_USER_ALBUM_CLICK = "USER_ALBUM_CLICK";
	//性感专辑入口click
	private static final String EVENT_SEXY_ALBUM_CLICK = "SEXY_ALBUM_CLICK";
	//精选列表点击
	private static final String EVENT_MAIN_CLICK = "MAIN_CLICK";
	//启动权限弹窗
	private static final String EVENT_SPLASH_BOOT_PERMISSION = "EVENT_SPLASH_BOOT_PERMISSION";
	//分享事件
	private static final String EVENT_SHARE = "SHARE";

	/**
	 * logSearchResultItemClick sends this ID with the keyword and the data ID as text.
	 */
	private static final String EVENT_SEARCH_RESULT_ITEM_CLICK = "SEARCH_RESULT_ITEM_CLICK";
	private static final String EVENT_SEARCH_RESULT_RECOMMEND_APP_CLICK = "SEARCH_RESULT_RECOMMEND_APP_CLICK";

	/**
	 * The logLiveWallpaper* methods send these IDs. The download and set-video events carry no
	 * parameters.
	 */
	private static final String EVENT_LIVE_WALLPAPER_DOWNLOAD = "LIVE_WALLPAPER_DOWNLOAD";
	private static final String EVENT_LIVE_WALLPAPER_SERVICE_SETVIDEO = "LIVE_WALLPAPER_SERVICE_SETVIDEO";
	private static final String EVENT_LIVE_WALLPAPER_SERVICE_CHANGEVOICE = "LIVE_WALLPAPER_SERVICE_CHANGEVOICE";
	private static final String EVENT_LIVE_WALLPAPER_SERVICE_VISIBILITY = "LIVE_WALLPAPER_SERVICE_VISIBILITY";
	private static final String EVENT_LIVE_WALLPAPER_SERVICE_EXCEPTION = "LIVE_WALLPAPER_SERVICE_EXCEPTION";

	private static final String EVENT_SELECT_MUSIC_SEARCH_CLICK = "SELECT_MUSIC_SEARCH_CLICK";

	private static final String EVENT_USER_LIVE_WALLPAPER_RECOMMEND_APP_CLICK = "USER_LIVE_WALLPAPER_RECOMMEND_APP_CLICK";
	private static final String EVENT_RECOMMEND_APP_CLICK = "EVENT_RECOMMEND_APP_CLICK";

	public static final String USER_LIST_CLICK = "USER_LIST_CLICK";
	/**
	 * This key goes with USER_LIST_CLICK by name only.
	 */
	public static final String USER_LIST_CLICK_PARAMS_NAME = "name";


	/***********列表图片点击事件**********/
	public static final String EVENT_CLICK_PIC_IN_LIST_SEARCH = "CLICKPIC_IN_LIST_SEARCH";
	/**
	 * The values start with "CLICKPIC_IN_LIST_" and have no EVENT_ prefix:
	 * EVENT_CLICK_PIC_IN_LIST_SEARCH sends "CLICKPIC_IN_LIST_SEARCH".
	 */
	public static final String EVENT_CLICK_PIC_IN_LIST_MINE = "CLICKPIC_IN_LIST_MINE";
	public static final String EVENT_CLICK_PIC_IN_LIST_ALBUM = "CLICKPIC_IN_LIST_ALBUM";
	public static final String EVENT_CLICK_PIC_IN_LIST_SHARE = "CLICKPIC_IN_LIST_SHARE";
	public static final String EVENT_CLICK_PIC_IN_LIST_BAIDU = "CLICKPIC_IN_LIST_BAIDU";
	public static final String EVENT_CLICK_PIC_IN_LIST_HOT = "CLICKPIC_IN_LIST_HOT";
	public static final String EVENT_CLICK_PIC_IN_LIST_NEW = "CLICKPIC_IN_LIST_NEW";
	public static final String EVENT_CLICK_PIC_IN_LIST_CHENGSHI = "CLICKPIC_IN_LIST_CHENGSHI";
	public static final String EVENT_CLICK_PIC_IN_LIST_SEXY = "CLICKPIC_IN_LIST_SEXY";
	public static final String EVENT_CLICK_PIC_IN_LIST_DONGMAN = "CLICKPIC_IN_LIST_DONGMAN";
	public static final String EVENT_CLICK_PIC_IN_LIST_DONGWU = "CLICKPIC_IN_LIST_DONGWU";
	public static final String EVENT_CLICK_PIC_IN_LIST_HIGHRESOLUTION = "CLICKPIC_IN_LIST_HIGHRESOLUTION";
	public static final String EVENT_CLICK_PIC_IN_LIST_QINGGAN = "CLICKPIC_IN_LIST_QINGGAN";
	public static final String EVENT_CLICK_PIC_IN_LIST_QICHE = "CLICKPIC_IN_LIST_QICHE";
	public static final String EVENT_CLICK_PIC_IN_LIST_MINGXING = "CLICKPIC_IN_LIST_MINGXING";
	public static final String EVENT_CLICK_PIC_IN_LIST_WUYU = "CLICKPIC_IN_LIST_WUYU";
	public static final String EVENT_CLICK_PIC_IN_LIST_PINPAI = "CLICKPIC_IN_LIST_PINPAI";
	public static final String EVENT_CLICK_PIC_IN_LIST_ZIRAN = "CLICKPIC_IN_LIST_ZIRAN";
	public static final String EVENT_CLICK_PIC_IN_LIST_YINGSHI = "CLICKPIC_IN_LIST_YINGSHI";
	public static final String EVENT_CLICK_PIC_IN_LIST_MEINV = "CLICKPIC_IN_LIST_MEINV";
	public static final String EVENT_CLICK_PIC_IN_LIST_KEJI = "CLICKPIC_IN_LIST_KEJI";
	public static final String EVENT_CLICK_PIC_IN_LIST_WENZI = "CLICKPIC_IN_LIST_WENZI";
	public static final String EVENT_CLICK_PIC_IN_LIST_SHEJI = "CLICKPIC_IN_LIST_SHEJI";
	public static final String EVENT_CLICK_PIC_IN_LIST_QITA = "CLICKPIC_IN_LIST_QITA";
	public static final String EVENT_CLICK_PIC_IN_LIST_YUNDONG = "CLICKPIC_IN_LIST_YUNDONG";
	/**
	 * The _PARAMS_ keys are named for the search event. "keyword" and "dataid" have the same text
	 * as KEY_KEYWORD and KEY_DATA_ID.
	 */
	public static final String EVENT_CLICK_PIC_IN_LIST_SEARCH_PARAMS_KEYWORD = "keyword";
	public static final String EVENT_CLICK_PIC_IN_LIST_SEARCH_PARAMS_DATAID = "dataid";
	public static final String EVENT_CLICK_PIC_IN_LIST_SEARCH_PARAMS_TYPE = "type";
	/***********列表图片点击事件**********/

	public static final String UPLOAD_CLICK_UPLOAD = "UPLOAD_CLICK_UPLOAD";
	public static final String UPLOAD_CLICK_UPLOAD_LOGIN = "UPLOAD_CLICK_UPLOAD_LOGIN";
	public static final String UPLOAD_CLICK_UPLOAD_UNLOGIN = "UPLOAD_CLICK_UPLOAD_UNLOGIN";
	public static final String UPLOAD_LOGIN_SUCCESS = "UPLOAD_LOGIN_SUCCESS";
	public static final String UPLOAD_COMMUNITY_PAGE_CLICK = "UPLOAD_COMMUNITY_PAGE_CLICK";

	public static final String CLICK_USER_HEAD = "CLICK_USER_HEAD";
	/**
	 * This key goes with CLICK_USER_HEAD by name only.
	 */
	public static final String CLICK_USER_HEAD_PARAMS_PAGE = "page";


	public static void logDownloadVideoDialog(String action) {
		// Each call builds a new map, so no parameters carry over between events. A null action
		// becomes a null map value, because HashMap accepts nulls; what happens next is up to
		// StatisticsHelper.
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ACTION, action);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_DOWNLOAD_VIDEO_DIALOG, map);
	}

	/**
	 * Sends EVENT_APP_UPDATE. For example, logAppUpdate("ok") sends the map {action=ok}.
	 */
	public static void logAppUpdate(String action) {
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ACTION, action);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_APP_UPDATE, map);
	}

	public static void logAETempMainBottomClick() {
		// Calls the onEvent overload without a map, so the event has no parameters.
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_AE_TEMP_MAIN_BOTTOM_CLICK);
	}

	public static void logAETempRecommendClick() {
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_AE_TEMP_RECOMMEND_CLICK);
	}

	public static void logVideoEditFinishLookClick(int id) {
		// String.valueOf turns id into text under "id": 42 becomes "42". This method and
		// logVideoEditFinishCloseClick get their Context from BaseApplicatoin.getContext() instead
		// of AppDepend.
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ID_FINISH, String.valueOf(id));
		StatisticsHelper.onEvent(BaseApplicatoin.getContext(), EVENT_VIDEO_FINISH_LOOK_CLICK, map);
	}

	public static void logVideoEditFinishCloseClick(int id) {
		// The map has the same shape as in logVideoEditFinishLookClick; only the event ID differs.
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ID_FINISH, String.valueOf(id));
		StatisticsHelper.onEvent(BaseApplicatoin.getContext(), EVENT_VIDEO_FINISH_CLOSE_CLICK, map);
	}

	public static void logVideoEditFinishUploadClick(int id) {
		// This method and the share variant below take their Context from AppDepend, unlike the
		// look and close variants.
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ID_FINISH, String.valueOf(id));
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_VIDEO_FINISH_UPLOAD_CLICK, map);
	}

	public static void logVideoEditFinishShareClick(int id) {
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ID_FINISH, String.valueOf(id));
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_VIDEO_FINISH_SHARE_CLICK, map);
	}

	public static void logVideoPlay(String act) {
		// act is already a String, so String.valueOf(act) only matters for null. A null act is
		// sent as the text "null" rather than as a null value.
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ACT_VIDEO, String.valueOf(act));
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_VIDEO_PLAY, map);
	}

	public static void logVideoPlayFailed(int id,String msg) {
		// Both values go through String.valueOf. For example, id 7 with a null msg gives {id="7",
		// msg="null"}.
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ID_VIDEO, String.valueOf(id));
		map.put(KEY_MESSAGE, String.valueOf(msg));
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_VIDEO_PLAY_FAILED, map);
	}


	public static void logAgreePrivacy(String action) {
		// KEY_ACTION has the same text as KEY_ACTION_AGREE_PRIVACY, so the key is "action" either
		// way.
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ACTION, action);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_AGREE_PRIVACY_DIALOG, map);
	}

	public static void logSettingWarningDialog(String action) {
		// Sends EVENT_SETTING_WARNING_DIALOG, keyed with KEY_ACTION.
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ACTION, action);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SETTING_WARNING_DIALOG, map);
	}

	//插件更新事件
	public static void logPluginUpdate(String action) {
		HashMap<String, String> map = new HashMap<>();
		// Uses KEY_ACTION, whose text equals KEY_ACTION_PLUGIN_UPDATE, so the parameter key is
		// "action".
		map.put(KEY_ACTION, action);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_PLUGIN_UPDATE, map);
	}

	//安装插件
	public static void logInstallPlugin(String action) {
		HashMap<String, String> map = new HashMap<>();
		// Same map shape as logPluginUpdate; only the event ID differs.
		map.put(KEY_ACTION, action);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_INSTALL_PLUGIN, map);
	}

	//插件激活弹窗
	public static void logActivatePluginDialog(String action){
		HashMap<String,String> map= new HashMap<>();
		// Uses KEY_ACTION_ACTIVATE_PLUGIN instead of KEY_ACTION. Both hold "action", so the map
		// looks the same as in the other plugin methods.
		map.put(KEY_ACTION_ACTIVATE_PLUGIN,action);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ACTIVATE_PLUGIN_DIALOG, map);
	}

	//插件安装弹窗
	public static void logInstallPluginDialog(String action){
		HashMap<String,String> map= new HashMap<>();
		// Keyed with KEY_ACTION_INSTALL_PLUGIN_DIALOG, which is also "action".
		map.put(KEY_ACTION_INSTALL_PLUGIN_DIALOG,action);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_INSTALL_PLUGIN_DIALOG, map);
	}

	public static void logImageSliderToastFirstPic(){
		// Sends no parameters. The first-picture and last-picture hints are told apart only by
		// event ID.
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_TOAST_FIRST_PIC);
	}

	public static void logImageSliderToastFinalPic(){
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_TOAST_FINAL_PIC);
	}



	//滑动壁纸返回:
	public static void logSlidePreviewBack(String from, String status) {
		// Both arguments go in unchecked, so a null from or status becomes a null value.
		// logSlidePreviewCreate instead drops the whole event when from is null.
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_SOURCE, from);
		map.put(KEY_STATUS, status);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SLIDE_PREVIEW_BACK, map);
	}

	//滑动壁纸创建
	public static void logSlidePreviewCreate(String from, String fromName, int fromId) {
		// A null from returns before any map is built, so no event is sent at all.
		if(from == null)
			return;

		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_FROM_PREVIEW, from);
		// fromName is optional. When it is null the "fromName" key is left out rather than stored
		// as null, and the map has two entries.
		if (null != fromName) {
			map.put(KEY_FROM_NAME, fromName);
		}
		// fromId is always added. For example, from "album", fromName null and fromId 0 give
		// {from=album, fromId="0"}.
		map.put(KEY_FROM_ID, String.valueOf(fromId));
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SLIDE_PREVIEW_CREATE, map);
	}

	/**
	 * 滑动壁纸用户行为
	 */
	public static void logSlideRetention(String retentionName) {
		HashMap<String, String> map = new HashMap<>();
		// A single "name" parameter carries the behaviour label as given.
		map.put(KEY_NAME_RETENTION, retentionName);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SLIDE_RETENTION, map);
	}

	//滑动壁纸选择分辨率
	public static void logSlidePreviewResolutionSelect(String desc) {
		HashMap<String, String> map = new HashMap<>();
		// desc goes under "desc" unchanged.
		map.put(KEY_DESC, desc);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SLIDE_PREVIEW_RESOLUTION_SELECT, map);
	}

	//滑动壁纸选择动画时间
	public static void logSlidePreviewTotalTimeSelect(int time) {
		HashMap<String, String> map = new HashMap<>();
		// Integer.toString keeps the sign: 15 gives "15" and -1 gives "-1".
		map.put(KEY_TIME, Integer.toString(time));
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SLIDE_PREVIEW_TOTALTIME_SELECT, map);
	}

	//滑动壁纸录制完成
	public static void logSlidePreviewRecordFinish(String from, int pic_num, int total_time, String resolution, String music_url) {
		// Five parameters. The two ints become decimal text, and from, resolution and music_url go
		// in as given, null included. For example, pic_num 6 and total_time 30 give pic_num="6"
		// and total_time="30".
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_FROM, from);
		map.put(KEY_PIC_NUM, Integer.toString(pic_num));
		map.put(KEY_TOTAL_TIME, Integer.toString(total_time));
		map.put(KEY_RESOLUTION, resolution);
		map.put(KEY_MUSIC_URL, music_url);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SLIDE_PREVIEW_RECORD_FINISH, map);
	}

	//滑动壁纸so库下载
	public static void logSlideSoDownload(String status,String download_failed_message,String unzip_failed_message) {
		HashMap<String, String> map = new HashMap<>();
		// All three strings are stored as given, so a success report can carry null failure
		// messages as null values.
		map.put(KEY_STATUS_SO, status);
		map.put(KEY_DOWNLOAD_FAILED_MESSAGE, download_failed_message);
		map.put(KEY_UNZIP_FAILED_MESSAGE, unzip_failed_message);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SLIDE_SO_DOWNLOAD, map);
	}


	//滑动壁纸视频生成异常
	public static void logSlidePreviewEncodeError(int errorCode) {
		HashMap<String, String> map = new HashMap<>();
		// The code goes in as decimal text under "error_code": -3 becomes "-3".
		map.put(KEY_ERROR_CODE, Integer.toString(errorCode));
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SLIDE_PREVIEW_ENCODE_ERROR, map);
	}

	public static void logSlidePreviewStatus(String status) {
		HashMap<String, String> map = new HashMap<>();
		// status goes under "status" unchanged.
		map.put(KEY_STATUS_PREVIEW, status);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SLIDE_PREVIEW_STATUS, map);
	}

	//点击底部按钮
	public static void logSlidePreviewClick(String name) {
		HashMap<String, String> map = new HashMap<>();
		// The button name goes under "name".
		map.put(KEY_NAME_PREVIEW, name);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SLIDE_PREVIEW_CLICK, map);
	}

	public static void logRecommendAppClick(String app, String action) {
		HashMap<String, String> map = new HashMap<>();
		// The action goes under "act", not "action", so it does not line up with the "action" key
		// of the dialog methods.
		map.put(KEY_APP, app);
		map.put(KEY_ACT, action);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_RECOMMEND_APP_CLICK, map);
	}

	public static void logSearchResultItemClick(String keyword, int dataId) {
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_KEYWORD, keyword);
		// dataId becomes decimal text under "dataid": 1001 gives "1001".
		map.put(KEY_DATA_ID, Integer.toString(dataId));
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEARCH_RESULT_ITEM_CLICK, map);
	}

	public static void logSelectMusicSearchClick(String keyword) {// 选择音乐的搜索按钮的点击事件
		HashMap<String, String> map = new HashMap<>();
		// KEY_KEYWORD_MUSIC has the same text as KEY_KEYWORD, so music search and result clicks
		// share the "keyword" key.
		map.put(KEY_KEYWORD_MUSIC, keyword);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SELECT_MUSIC_SEARCH_CLICK, map);
	}

	public static void logSearchResultRecommendAppClick(int dataId, String name) {
		HashMap<String, String> map = new HashMap<>();
		// Here the ID goes under "id" (KEY_ID), while logSearchResultItemClick uses "dataid", so
		// the two search events report their IDs under different keys.
		map.put(KEY_ID, Integer.toString(dataId));
		map.put(KEY_NAME, name);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEARCH_RESULT_RECOMMEND_APP_CLICK, map);
	}

	public static void logUserLiveWallpaperResultRecommendAppClick(int dataId, String name) {
		HashMap<String, String> map = new HashMap<>();
		// Same map shape as logSearchResultRecommendAppClick; only the event ID differs.
		map.put(KEY_ID, Integer.toString(dataId));
		map.put(KEY_NAME, name);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_USER_LIVE_WALLPAPER_RECOMMEND_APP_CLICK, map);
	}

	/**
	 * 功能：点击事件的统计
	 */

	//专辑入口点击
	public static void logAlbumClick(String name){
		HashMap<String,String> map = new HashMap<>();
		// logAlbumClick, logUserAlbumClick and logSexyAlbumClick all key the name with KEY_NAME.
		// logMainClick uses KEY_NAME_MAIN, which has the same text.
		map.put(KEY_NAME,name);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ALBUM_CLICK,map);
	}

	//用户专辑入口点击
	public static void logUserAlbumClick(String name){
		HashMap<String,String> map = new HashMap<>();
		map.put(KEY_NAME,name);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_USER_ALBUM_CLICK,map);
	}

	//性感专辑入口点击
	public static void logSexyAlbumClick(String name){
		HashMap<String,String> map = new HashMap<>();
		map.put(KEY_NAME,name);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEXY_ALBUM_CLICK,map);
	}

	//精选列表点击
	public static void logMainClick(String name){
		HashMap<String,String> map = new HashMap<>();
		// Keyed with KEY_NAME_MAIN, which is "name" like the album methods.
		map.put(KEY_NAME_MAIN,name);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_MAIN_CLICK,map);
	}

	//启动权限弹窗事件
	public static void logSplashBootPermissionShow(){
		HashMap<String,String> map = new HashMap<>();
		// All three splash permission methods send EVENT_SPLASH_BOOT_PERMISSION. They differ only
		// in the fixed action text ("show", "denied" or "granted"), so that value alone tells them
		// apart.
		map.put(KEY_ACTION_PERMISSION,"show");
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SPLASH_BOOT_PERMISSION,map);
	}

	public static void logSplashBootPermissionDenied(){
		HashMap<String,String> map = new HashMap<>();
		// Same event as logSplashBootPermissionShow, with action "denied".
		map.put(KEY_ACTION_PERMISSION,"denied");
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SPLASH_BOOT_PERMISSION,map);
	}

	public static void logSplashBootPermissionGranted(){
		HashMap<String,String> map = new HashMap<>();
		// Same event, with action "granted".
		map.put(KEY_ACTION_PERMISSION,"granted");
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SPLASH_BOOT_PERMISSION,map);
	}

	//分享事件
	public static void logShare(String type,String media){
		HashMap<String,String> map = new HashMap<>();
		// type goes under "type" and media under "media", both unchanged.
		map.put(KEY_TYPE_SHARE,type);
		map.put(KEY_MEDIA,media);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SHARE,map);
	}


	public static void logLiveWallpaperDownload(){
		// Sends no parameters.
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_LIVE_WALLPAPER_DOWNLOAD);
	}

	public static void logLiveWallpaperServiceSetVideo(){
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_LIVE_WALLPAPER_SERVICE_SETVIDEO);
	}

	public static void logLiveWallpaperServiceChangeVoice(boolean mute) {
		HashMap<String, String> map = new HashMap<>();
		// mute true records status "open" and false records "close". This ternary alone decides
		// the mapping, so swapping the two strings reverses every report.
		map.put(KEY_STATUS, mute ? "open" : "close");
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_LIVE_WALLPAPER_SERVICE_CHANGEVOICE, map);
	}

	public static void logLiveWallpaperServiceVisibility(boolean visible) {
		HashMap<String, String> map = new HashMap<>();
		// String.valueOf(boolean) gives "true" or "false" under "visible".
		map.put(KEY_VISIBLE, String.valueOf(visible));
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_LIVE_WALLPAPER_SERVICE_VISIBILITY, map);
	}

	public static void logLiveWallpaperServiceException(String type) {
		HashMap<String, String> map = new HashMap<>();
		// type goes under "type" (KEY_TYPE_SERVICE).
		map.put(KEY_TYPE_SERVICE, type);
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_LIVE_WALLPAPER_SERVICE_EXCEPTION, map);
	}

    /**
     * CLICK_SET_BY_SYS: 系统设置;
     * CLICK_SET_AS:     标题栏的SET设置;
     */
	public static void logWallpaperDetailSystemSettingWallpaper() {
        // Passes a literal rather than EVENT_CLICK_SET_BY_SYS. Both hold "CLICK_SET_BY_SYS", so a
        // change to either must be copied to the other.
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "CLICK_SET_BY_SYS");
    }
    public static void logWallpaperDetailSetScrollScreenWallpaper() {
        // The literal "CLICK_SET_MULTI" has the same text as EVENT_CLICK_SET_MULTI.
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "CLICK_SET_MULTI");
    }
	public static void logWallpaperDetailShowPreview() {
        // The literal "CLICK_PREVIEW" has the same text as EVENT_CLICK_PREVIEW.
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "CLICK_PREVIEW");
    }
	public static void logWallpaperDetailTitleSettingClick() {// 标题栏的SET设置
        // The literal "CLICK_SET_AS" has the same text as EVENT_CLICK_SET_AS.
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "CLICK_SET_AS");
    }

}
