/*
 * Shared constants for the main app and the live wallpaper plugin: extra keys, request and message
 * action codes, permission and broadcast action strings, older "compatibility V2" parameter names,
 * playback mode codes and a load status enum. Fields declared in an interface are implicitly
 * public, static and final, so the modifiers written on some of them change nothing.
 */
package com.soldaren.wallpaper.kernel;

import java.util.ArrayList;
import java.util.List;

public interface Constant {

    public static final String KEY_DATA = "key_data";
    public static final String KEY_COMMENT_ID = "key_comment_id";
    public static final String KEY_COMMENT_TYPE = "key_comment_type";
    /**
     * The constant name and its string value differ ("hot" against "preview"), so search for both
     * when tracing where this extra is read.
     */
    public static final String KEY_COMMENT_HOT_DATA  = "key_comment_preview_data";
    public static final String KEY_PRAISEANDDISS_ID = "key_praiseanddiss_id";
    public static final String KEY_DATA_POSITION   = "key_data_position";
    public static final String KEY_LIST_ID  = "key_list_id";
    public static final String KEY_MESSAGE_ALL  = "key_message_all";

    //MESSAGE
    public static final List<String> COMMENTS = new ArrayList<>();

    /**
     * The request code 101 lies outside the 110–129 range used by the action codes below.
     */
    public static final int REQUEST_SET_LIVE_WALLPAPER = 101;

    //动态壁纸相关
    String PLUGIN_PACKAGENAME = "com.soldaren.wpplugin";
    /**
     * The service name is a class inside PLUGIN_PACKAGENAME, so renaming the plugin package means
     * changing both strings together.
     */
    String PLUGIN_SERVICE_NAME = "com.soldaren.wpplugin.LiveWallpaperService";
    String VIDEODESK_PACKAGENAME = "com.soldaren.videodesk";

    /**
     * These three strings are tag values, not keys; the key named for an owner is
     * KEY_PARAMS_PLUGIN_OWNER below.
     */
    String PLUGIN_OWNER_UNKNOWN = "plugin_owner_unknown";
    String PLUGIN_OWNER_VIDEODESK = "plugin_owner_videodesk";
    String PLUGIN_OWNER_WALLPAPER = "plugin_owner_wallpaper";

    /**
     * 主进程接收消息权限
     */
    String WALLPAPER_MESSAGE_HANDING_PERMISSION = "com.soldaren.wpplugin.permission.WALLPAPERMESSAGEHANDING";

    /**
     * 主进程接收消息 Action
     */
    String WALLPAPER_MESSAGE_HANDING_ACTION = "com.soldaren.wpplugin.action.WALLPAPERMESSAGEHANDING";

    /**
     * 插件进程接收消息权限
     */
    String PLUGIN_MESSAGE_HANDING_PERMISSION = "com.soldaren.wallpaper.permission.PLUGINMESSAGEHANDING";

    /**
     * 插件进程接收消息 Action
     */
    String PLUGIN_MESSAGE_HANDLING_ACTION = "com.soldaren.wallpaper.action.PLUGINMESSAGEHANDING";

    //动态壁纸参数配置
    String COMPATIBILITY_V2_VIDEO_PARAMS_CONTROL_ACTION = "com.soldaren.action.LIVEWALLPAPERPARAMS";

    //接收消息
    int ACTION_CHANGE_VIDEO = 112;

    //接收消息
    int ACTION_CHANGE_MODE = 113;

    //接收消息
    int ACTION_CHANGE_VOICE = 114;

    //接收消息
    int ACTION_REQUEST_LAST = 115;

    //接收消息
    int ACTION_REQUEST_ADD = 116;

    //接收消息
    int ACTION_REQUEST_NEXT = 117;

    //接收消息
    int ACTION_REQUEST_OPEN_VIDEO_LOCK_SCREEN_PAGE = 118;

    //接收消息
    int ACTION_CHANGE_LOCK_SCREEN_STATUS = 119;

    //接收消息
    int ACTION_CHANGE_LOCK_SCREEN_ENABLE = 120;

    //接收消息
    int ACTION_CHANGE_VIDEO_RATIO = 121;

    //接收消息
    int ACTION_USER_LOGIN = 122;

    //接收消息
    int ACTION_SHOW_GUIDE = 123;

    //发送消息
    int ACTION_START_VIDEO_CONTROL = 124;

    //发送消息
    int ACTION_BROUGHT_TO_FRONT = 125;

    //发送消息
    int ACTION_OPEN_RECOMMEND_VIDEO_LIST = 126;

    //代码侧-》插件：同步动态视频列表
    int ACTION_SYNC_PLUGIN_VIDEO_LIST = 127;

    //插件-》代码侧：同步动态视频列表角标
    int ACTION_SYNC_PLUGIN_VIDEO_INDEX = 128;

    //代码侧-》插件：将APP带到前台显示开屏广告
    int ACTION_FOREGROUND_SPLASH_AD = 129;

    String KEY_PARAMS_PLUGIN_OWNER = "key_params_plugin_owner";

    //接收消息以及发送消息参数
    String KEY_PARAMS_PATH = "key_params_path";
    String KEY_PARAMS_VIDEO_ID = "key_params_video_id";
    String KEY_PARAMS_VIDEO_DATA = "key_params_video_data";
    String KEY_PARAMS_MODE = "key_params_mode";
    String KEY_PARAMS_HAS_VOICE = "key_params_has_voice";
    String KEY_PARAMS_OPEN_VIDEO_LOCK_SCREEN_PAGE = "key_params_open_video_lock_screen_page";
    String KEY_PARAMS_CHANGE_LOCK_SCREEN_STATUS = "key_params_change_lock_screen_status";
    String KEY_PARAMS_USER_FROM = "key_params_user_from";
    String KEY_PARAMS_CHANGE_LOCK_SCREEN_ENABLE = "key_params_change_lock_screen_enable";
    String KEY_PARAMS_CHANGE_VIDEO_RATIO = "key_params_change_video_ratio";//视频显示比例
    /**
     * The list is sent together with KEY_PARAMS_VIDEO_LIST_VERSION, and the plugin reports its
     * position back under KEY_PARAMS_VIDEO_INDEX.
     */
    String KEY_PARAMS_VIDEO_LIST = "key_params_video_list";//视频列表
    String KEY_PARAMS_VIDEO_LIST_VERSION = "key_params_video_list_version";//视频列表版本
    String KEY_PARAMS_VIDEO_INDEX = "key_params_video_index";//视频列表角标
    String KEY_PARAMS_LOG_URL = "key_params_log_url";
    String KEY_PARAMS_POSITION = "key_params_position";
    String KEY_PARAMS_SUID = "key_params_suid";
    String KEY_PARAMS_UTOKEN = "key_params_utoken";
    String KEY_PARAMS_LOCK_SCREEN_ENABLE = "key_params_lock_screen_enable";

    /**
     * The current action key "key_action" differs from the older COMPATIBILITY_V2_KEY_ACTION
     * "action", so a receiver that handles both formats has to check both keys.
     */
    public static final String KEY_ACTION = "key_action";

    //兼容之前的参数
    String COMPATIBILITY_V2_ACTIVITY_ACTION = "com.soldaren.action.WPPLUGIN";
    /**
     * Keys in the compatibility set are short names without the "key_params_" prefix that the
     * current keys use.
     */
    String COMPATIBILITY_V2_KEY_ACTION = "action";
    /**
     * The older format sends sound on or off as two separate action codes, where the current
     * format uses one action with a KEY_PARAMS_HAS_VOICE value.
     */
    int COMPATIBILITY_V2_ACTION_VOICE_SILENCE = 110;
    int COMPATIBILITY_V2_ACTION_VOICE_NORMAL = 111;
    /**
     * The value 112 is also used by ACTION_CHANGE_VIDEO, so a code can only be read correctly
     * together with the key or action it arrived under.
     */
    int COMPATIBILITY_V2_ACTION_CHANGE_VIDEO_RATIO = 112;
    String COMPATIBILITY_V2_PARAMS_PATH = "path";
    String COMPATIBILITY_V2_PARAMS_VOICE = "voice";
    String COMPATIBILITY_V2_PARAMS_VIDOE_RATIO = "video_ratio";
    String COMPATIBILITY_V2_PARAMS_VIDEOID = "videoId";
    String COMPATIBILITY_V2_PARAMS_LOGURL = "logUrl";

    /**
     * 列表页预览小view最大数
     */
    int SLIDE_PREVIEW_MAX_SIZE = 9;

    //模式：顺序播放
    int MODE_ORDER = 201;

    //模式：循环播放
    int MODE_LOOPER = 202;

    //模式：随机播放
    int MODE_RANDOM = 203;

    /**
     * The three states are declared in the order loading, failed, finished.
     */
    enum WALLPAPER_LOAD_STATUS{
        LOADING,//正在加载
        LOAD_FAILED,//加载失败
        LOAD_FINISHED//加载完成
    }
}
