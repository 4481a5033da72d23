/*
 * Gathers string keys that name app events, such as logins, ring changes, ad displays and clicks,
 * SDK start-up results, sharing, and ring recording or editing, as public constants on a subclass
 * of BaseUmengEvent so callers can refer to them through this one class. Every constant's value is
 * the same text as its name, except DD_SPLASH_AD_CLICK, which holds the same string as
 * DD_SPLASH_AD.
 */
package com.soldaren.util;

import com.soldaren.common.statistics.BaseUmengEvent;

/**
 * Declares no methods or constructors of its own; anything beyond these constants comes from
 * BaseUmengEvent.
 */
public class UmengEvent extends BaseUmengEvent {
	public static final String USER_LOGIN = "USER_LOGIN";
	public static final String USER_LOGOUT = "USER_LOGOUT";
	public static final String CHANGE_RING = "CHANGE_RING";
	public static final String HOT_LIST_CHANGE_BATCH = "HOT_LIST_CHANGE_BATCH";
	public static final String LOAD_SO_ERROR = "LOAD_SO_ERROR";
	public static final String MODMGR_ERROR = "MODMGR_ERROR";
	public static final String USER_RING_UPLOAD = "USER_RING_UPLOAD";	// 用户录制上传铃声数量
	public static final String USER_CLICK_UPLOAD = "USER_CLICK_UPLOAD";	// 用户点击上传按钮的次数
	public static final String USER_ACCOUNT_INFO = "USER_ACCOUNT_INFO";	// 用户账户信息
	public static final String CONNECTION_ERROR = "CONNECTION_ERROR";
	public static final String DUAL_SIM_CARD_CMCC = "DUAL_SIM_CARD_CMCC";	// 存在双卡，且有一张移动卡
    public static final String DNS_CHANGE_RETRY = "DNS_CHANGE_RETRY";	// 用于记录DNS切换重试时，切换成功的次数
    public static final String COLLECT_RING_NUM = "COLLECT_RING_NUM";
    public static final String USER_SEE_EBUSINESS_WALL = "USER_SEE_EBUSINESS_WALL"; // 用于记录用户查看商业联盟强插的次数
    public static final String USER_SEE_APPWALL = "USER_SEE_APPWALL";       // 用于记录用户查看app推广强插的次数
    public static final String USER_SEE_GAME = "USER_SEE_GAME";             // 用于记录用户查看游戏强插的次数
	public static final String CT_BUY_CAILING = "CT_BUY_CAILING";       // 用户记录电信用户购买彩铃的次数
    public static final String START_AD_SHOW = "START_AD_SHOW";         // 用于记录开屏广告的展示情况
	public static final String CONTINUOUS_PLAY_ENABLE = "CONTINUOUS_PLAY_ENABLE"; // 记录用户启用连续播放
	public static final String CONTINUOUS_PLAY_DISABLE = "CONTINUOUS_PLAY_DISABLE"; // 记录用户禁用连续播放
	public static final String CONTINUOUS_PLAY_PLAY_IN_NOTIF = "CONTINUOUS_PLAY_PLAY_IN_NOTIF"; // 记录用户在通知栏中播放铃声
	public static final String CONTINUOUS_PLAY_PAUSE_IN_NOTIF = "CONTINUOUS_PLAY_PAUSE_IN_NOTIF"; // 记录用户在通知栏中暂停播放铃声
	public static final String CONTINUOUS_PLAY_RESUME_IN_NOTIF = "CONTINUOUS_PLAY_RESUME_IN_NOTIF"; // 记录用户在通知栏中恢复播放铃声
	public static final String RANDOM_CAILING = "RANDOM_CAILING"; // 记录随机彩铃开关状态
    public static final String CLICK_WALLPAPER_SHORTCUT = "CLICK_WALLPAPER_SHORTCUT"; // 记录点击壁纸快捷方式的次数
    public static final String DD_SPLASH_AD = "DD_SPLASH_AD";       // 记录开屏广告的展示和点击次数

    /**
     * Five related keys share the CM_SDK_INIT prefix; the SUC and FAIL suffixes, with or without
     * PHONE_NUM, keep success and failure of each step apart.
     */
    public static final String CM_SDK_INIT_SUC = "CM_SDK_INIT_SUC";
	public static final String CM_SDK_INIT_FAIL = "CM_SDK_INIT_FAIL";
	public static final String CM_SDK_INIT_PHONE_NUM_FAIL = "CM_SDK_INIT_PHONE_NUM_FAIL";
	public static final String CM_SDK_INIT_PHONE_NUM_SUC = "CM_SDK_INIT_PHONE_NUM_SUC";
	public static final String CM_SDK_INIT = "CM_SDK_INIT";
	public static final String CLICK_BANNER_AD = "CLICK_BANNER_AD";       // 记录banner广告的点击次数

	public static final String CLICK_SEARCH_AD_DOWN = "CLICK_SEARCH_AD_DOWN";   // 点击搜索推广APP下载按钮
	public static final String CLICK_SPLASH_APK_DOWN = "CLICK_SPLASH_APK_DOWN"; 	// 点击闪屏广告APK下载按钮
	/**
	 * Holds the same string as DD_SPLASH_AD, so an event sent under either constant arrives under
	 * one name and the two can't be told apart by key.
	 */
	public static final String DD_SPLASH_AD_CLICK = "DD_SPLASH_AD";			// 点击闪屏广告

	public static final String APK_DOWN_DIALOG_CLICK = "APK_DOWN_DIALOG_CLICK";	// 用户点击apk下载提示的点击量

	/**
	 * The three EVENT_ keys together cover each step from playing a ring, through tapping the
	 * list's set-ring button, to a successful set.
	 */
	public static final String EVENT_RING_PLAY = "EVENT_RING_PLAY";				// 点击铃声播放按钮
	public static final String EVENT_CLICK_LIST_SETTING_RING = "EVENT_CLICK_LIST_SETTING_RING";	// 点击设置铃声按钮
	public static final String EVENT_SET_RING_SUCCESS = "EVENT_SET_RING_SUCCESS";				// 设置铃声成功


	/**
	 * A single generic share key; the platform and the content shared are not part of the string.
	 */
	public static final String SHARE = "SHARE";

    // 录音相关
	public static final String MAKE_RING_NUM = "MAKE_RING_NUM";
    /**
     * Recording and editing each have a plain key and a _SAVE key, which keeps started actions
     * apart from saved ones.
     */
    public static final String RECORD_RING = "RECORD_RING";
	public static final String RECORD_RING_SAVE = "RECORD_RING_SAVE";
	public static final String EDIT_RING = "EDIT_RING";
	public static final String EDIT_RING_SAVE = "EDIT_RING_SAVE";
}
