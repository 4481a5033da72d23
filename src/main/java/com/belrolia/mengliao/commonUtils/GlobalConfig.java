/*
 * Persists login identity, account flags, onboarding flags, image settings and logging settings as
 * key/value pairs in one private SharedPreferences file. Each getter opens that file by name on
 * every call and reads one key with a fixed default, and each setter writes that key through
 * SharedPreferencesCompat.apply. clearConfig calls the setters with the getters' own defaults, so
 * afterwards the stored values read the same as on a fresh install; it then asks UserManager,
 * CallManager and FaceZipManager to delete their stored data. The first_start, first_match and
 * first_video flags are not touched by clearConfig.
 */
package com.belrolia.mengliao.commonUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.TIMLogLevel;
import com.belrolia.mengliao.entities.CallManager;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.match.model.FaceZipManager;

/**
 * 全局配置工具类，保存于sharedpreferences中
 */

public class GlobalConfig {

    /**
     * Every accessor below opens this same file name in MODE_PRIVATE, so all keys share one store;
     * changing the name would leave values already written under the old name unread.
     */
    private static final String PREFS_FILE = "global_config";

    /*用于判断是否是首次启动应用*/
    public static boolean getFirstStart(Context context){
        // An absent key reads as true, so a fresh install counts as a first start until
        // setFirstStart(context, false) is called.
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getBoolean("first_start", true);
    }

    /**
     * The parameter is a boxed Boolean. Passing null throws NullPointerException when it is
     * unboxed for putBoolean, and the same holds for every Boolean setter here.
     */
    public static void setFirstStart(Context context, Boolean value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putBoolean("first_start", value));
    }

    /*是否已绑定*/
    public static boolean getIsBind(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to false, which is also the value clearConfig writes.
        return preferences.getBoolean("bind", false);
    }

    public static void setBind(Context context, Boolean value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putBoolean("bind", value));
    }

    /*判断是否是首次进入匹配*/
    public static boolean getFirstMatch(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Like first_start, an absent key means true. clearConfig leaves this flag unchanged, so
        // it survives a reset.
        return preferences.getBoolean("first_match", true);
    }

    public static void setFirstMatch(Context context, Boolean value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putBoolean("first_match", value));
    }

    /*判断是否是首次播放视频*/
    public static boolean getFirstVideo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to true and, like the other two first_* flags, is not reset by clearConfig.
        return preferences.getBoolean("first_video", true);
    }

    public static void setFirstVideo(Context context, Boolean value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putBoolean("first_video", value));
    }

    /*保存用户id*/
    public static String getUserID(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // An unset id reads as the literal "default" rather than null, so code checking for a
        // signed-out state has to compare against that text.
        return preferences.getString("user_id", "default");
    }

    public static void setUserID(Context context, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // SharedPreferences treats putString with null as removing the key, after which getUserID
        // returns "default" again.
        SharedPreferencesCompat.apply(preferences.edit().putString("user_id", value));
    }

    /*保存用户名*/
    public static String getUserName(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getString("user_name", "default");
    }

    public static void setUserName(Context context, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putString("user_name", value));
    }

    /*保存昵称*/
    public static String getNickName(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getString("nick_name", "default");
    }

    public static void setNickName(Context context, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putString("nick_name", value));
    }

    /*保存用户性别*/
    public static String getGender(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Gender is the only string entry whose unset value is "0" instead of "default".
        return preferences.getString("gender", "0");
    }

    public static void setGender(Context context, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putString("gender", value));
    }

    /*保存本地缓存的用户头像*/
    public static String getNativeFace(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // native_face and face are separate keys with the same default, and clearConfig resets
        // both.
        return preferences.getString("native_face", "default");
    }

    public static void setNativeFace(Context context, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putString("native_face", value));
    }

    /*保存用户头像*/
    public static String getFace(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getString("face", "default");
    }

    public static void setFace(Context context, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putString("face", value));
    }

    /*保存sig*/
    public static String getSig(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getString("sig", "default");
    }

    public static void setSig(Context context, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putString("sig", value));
    }

    /*保存腾讯IM的Usersig*/
    public static String getTimSig(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // tim_sig is stored apart from sig, and clearConfig resets each one separately to
        // "default".
        return preferences.getString("tim_sig", "default");
    }

    public static void setTimSig(Context context, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putString("tim_sig", value));
    }

    /*保存用户绑定的手机号*/
    public static String getPhoneNumber(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getString("phone_number", "default");
    }

    public static void setPhoneNumber(Context context, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putString("phone_number", value));
    }

    /*用户是否绑定了支付账号*/
    public static boolean getPayBind(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // pay_bind defaults to false, while pay_wx below defaults to true; clearConfig restores
        // both to these values.
        return preferences.getBoolean("pay_bind", false);
    }

    public static void setPayBind(Context context, Boolean value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putBoolean("pay_bind", value));
    }

    /*微信支付标记，默认为是*/
    public static boolean getPayWX(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getBoolean("pay_wx", true);
    }

    public static void setPayWX(Context context, Boolean value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putBoolean("pay_wx", value));
    }

    /*****************************图像处理*****************************/
    public static int getFilterConfiguration(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Image settings are plain ints, with defaults of 1 for filter and 2 for beauty, dayan and
        // shoulian. No range is checked on write, so any int given to a setter is read back
        // unchanged.
        return preferences.getInt("filter", 1);
    }
    public static void setFilterConfiguration(Context context, int value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putInt("filter", value));
    }

    public static int getBeautyConfiguration(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getInt("beauty", 2);
    }
    public static void setBeautyConfiguration(Context context, int value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putInt("beauty", value));
    }

    public static int getDayanConfiguration(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getInt("dayan", 2);
    }
    public static void setDayanConfiguration(Context context, int value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putInt("dayan", value));
    }

    public static int getShoulianConfiguration(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getInt("shoulian", 2);
    }
    public static void setShoulianConfiguration(Context context, int value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putInt("shoulian", value));
    }

    /*****************************信令及日志相关的配置*****************************/
    public static int getReportCount(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // report_count starts at 0 and clearConfig sets it back to 0. setReportCount overwrites
        // rather than increments, so a caller must read the count, add to it and write it back.
        return preferences.getInt("report_count", 0);
    }

    public static void setReportCount(Context context, int value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putInt("report_count", value));
    }

    public static int getLoglvl(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // The level is stored as a TIMLogLevel ordinal, so the meaning of a stored int depends on
        // the enum's declaration order; the default is the ordinal of DEBUG.
        return preferences.getInt("loglvl", TIMLogLevel.DEBUG.ordinal());
    }

    public static void setLoglvl(Context context, int value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(preferences.edit().putInt("loglvl", value));
    }

    /**
     * Eighteen keys are rewritten one at a time, each through its own editor and apply call. The
     * values written match the getters' defaults, for example filter 1, beauty 2 and gender "0".
     */
    public static void clearConfig(Context context){
        setUserID(context, "default");
        setUserName(context, "default");
        setNickName(context, "default");
        setGender(context, "0");
        setFace(context, "default");
        setNativeFace(context, "default");
        setSig(context, "default");
        setTimSig(context, "default");
        setPhoneNumber(context, "default");
        setPayBind(context, false);
        setPayWX(context, true);
        setFilterConfiguration(context, 1);
        setBeautyConfiguration(context, 2);
        setShoulianConfiguration(context, 2);
        setDayanConfiguration(context, 2);
        setReportCount(context, 0);
        setLoglvl(context, TIMLogLevel.DEBUG.ordinal());
        setBind(context, false);

        // 清除存储
        UserManager.getInstance().deleteUsers();
        // The deletions run in order after UserManager has deleted its users. If one of these
        // calls throws, the later ones do not run, while the preference writes above have already
        // been issued.
        CallManager.getInstance().deleteCalls();
        FaceZipManager.getInstance().deleteFaces();
    }

}
