/*
 * Keeps the app's settings and user-session values in one private SharedPreferences file and
 * exposes each value through a typed getter and setter pair. The constructor's argument names the
 * file. Every setter opens an editor, writes one key and calls apply(): later reads see the new
 * value at once, while the disk write runs in the background. Several boolean flags are stored as
 * strings and decoded through ConvertUtil, reward counters fall back to configured counts, and
 * upload tags fall back to ServerConfig and then to a built-in list. The only in-memory state, the
 * previous open time, is loaded by openApp and must be loaded before isFirstOpenAppToday gives a
 * meaningful answer.
 */
package com.soldaren.wallpaper.data.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements PreferencesHelper on top of a single SharedPreferences object. Apart from
 * lastOpenAppTime it caches nothing, so every getter reads straight from that object.
 */
public class AppPreferencesHelper implements PreferencesHelper {
    private SharedPreferences preferences;

    public AppPreferencesHelper(Context context, String spName) {
        // MODE_PRIVATE limits the file to this app. Android returns the same SharedPreferences
        // object for the same name within a process, so two helpers built with the same spName see
        // each other's writes at once.
        preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * The string values below are the stored identities of the data. Renaming a value loses
     * whatever an installed app already saved under the old string, while the Java constant names
     * can change freely.
     */
    private static final String keyLiveWallpaperVideoId = "pref_live_wallpaper_video_id";
    private static final String keyLiveWallpaperPath = "pref_live_wallpaper_path";
    private static final String keyLiveWallpaperVoice = "pref_live_wallpaper_voice";
    private static final String keyLiveWallpaperKeepRatio = "pref_live_wallpaper_keep_ratio";
    private static final String keyLiveWallpaperLogurl = "pref_live_wallpaper_logurl";
    private static final String keyLiveWallpaperMode = "pref_live_wallpaper_mode";
    private static final String keyLiveWallpaperIsVideo = "pref_live_wallpaper_isvideo";
    private static final String keyLiveWallpaperLockScreenEnable = "pref_live_wallpaper_lock_screen_enable";
    private static final String keyReportUserApp = "shared_pref_report_user_app";
    private static final String keyAppStartTimes = "shared_pref_app_start_times";
    private static final String keyFirstStartVersion = "pref_first_start_version";
    private static final String keyFirstStartTime = "pref_first_start_time";
    private static final String keyOpenAppTime = "pref_open_app_time";
    private static final String keyNeedMobilDataAlert = "pref_need_mobil_data_alert";
    private static final String keyUploadTags = "pref_upload_tags";
    private static final String keyLastCommentTime = "shared_pref_last_comment_time";
    private static final String keyLastOperCommentTime = "pref_last_oper_comment_time";
    /**
     * Holds the concatenated share records that setShare appends to and hasShare searches.
     */
    private static final String keyShareFlag = "pref_share_flag";
    private static final String keyOpenTest = "pref_open_test";
    private static final String keyUploadPath = "pref_upload_path";
    private static final String keyLastGoBackgroundTime = "pref_last_go_background_time";
    /**
     * These three counters are reached only through getRewardSettingKey, which maps a reward type
     * to one of them.
     */
    private static final String keyRewardSettingCount = "pref_reward_setting_count"; // 免费设置广告剩余次数
    private static final String keySlideRewardSettingCount = "pref_slide_reward_setting_count"; // 免费滑屏设置剩余次数
    private static final String keyTempRewardSettingCount = "pref_temp_reward_setting_count"; // 临时解锁剩余次数
    private static final String keyBindPhoneNumber = "pref_bind_phone_number";
    private static final String keyBindPhoneVerifyCode = "pref_bind_phone_verify_code";
    private static final String keyBindPhoneSendTime = "pref_bind_phone_send_time";
    private static final String keyIsAgreePrivacy = "pref_is_agree_privacy";
    private static final String keyUpdatePluginCode = "pref_update_plugin_code";
    private static final String keyUpdatePluginShowTime = "pref_update_plugin_show_time";
    private static final String keyUpdatePluginShowCount = "pref_update_plugin_show_count";
    private static final String keyUpdatePluginCancelCount = "pref_update_plugin_cancel_count"; // 点击了取消更新插件的次数
    private static final String keyAetempSoVersion = "pref_aetemp_so_version";
    private static final String keyUserToken = "pref_wallpaperduoduo_user_token";
    private static final String keyUserNickname = "pref_wallpaperdudouo_user_nickname";
    private static final String keyUserPhone = "pref_wallpaperdudouo_user_phone";
    private static final String keyUserProfileImage = "pref_wallpaperduoduo_user_profile_image_url"; // 头像
    private static final String keyUserBackgroundImage = "shared_pref_user_bg_img_url"; // 背景图
    private static final String keyUserDescribe = "shared_pref_user_desp"; // 描述
    private static final String keyUserFrom = "pref_wallpaperduoduo_user_from"; // 用户来源
    private static final String keyUserFirstLogin = "shared_pref_user_first_login"; // 首次登录
    private static final String keyUserLastLogin = "shared_pref_user_last_login"; // 上次登录时间
    private static final String keyUserLoginCount = "shared_pref_user_login_count"; // 登录次数
    private static final String keyUserServerId = "pref_wallpaperduoduo_user_serverid";
    private static final String keyUserFollowerCount = "shared_pref_user_follower_count"; // 全部粉丝
    private static final String keyUserFolloweeCount = "shared_pref_user_followee_count"; // 所有关注
    private static final String keyUserCommentCount = "shared_pref_user_cmt_count"; // 所有评论
    private static final String keyUserMessageCount = "shared_pref_user_msg_count"; // 所有消息数
    private static final String keyUserNewestMessageId = "shared_pref_user_newest_msg_id";
    private static final String keyUserUsedMessageId = "shared_pref_user_used_msg_id";
    private static final String keyUserNewestPostMessageId = "shared_pref_user_newest_post_msg_id";
    private static final String keyUserUsedPostMessageId = "shared_pref_user_used_post_msg_id";
    private static final String keyUserNewestSystemMessageId = "shared_pref_user_newest_sys_msg_id";
    private static final String keyUserUsedSystemMessageId = "shared_pref_user_used_sys_msg_id";
    private static final String keyUserAdmin = "shared_pref_user_admin";
    private static final String keyPersonalRecommendEnable = "pref_personal_recommend_enable";


    @Override
    public void agreeSplashPrivacy() {
        // Only ever writes true, and nothing in this class clears the flag. isAgreeSplashPrivacy
        // reads false until this has run once.
        preferences.edit().putBoolean(keyIsAgreePrivacy, true).apply();
    }

    @Override
    public int getAETempSOVersion() {
        return preferences.getInt(keyAetempSoVersion, 0);
    }

    @Override
    public long getAppGoBackgroundTime() {
        // Zero means saveAppGoBackgroundTime has never run; any other value is a
        // System.currentTimeMillis timestamp.
        return preferences.getLong(keyLastGoBackgroundTime, 0);
    }

    @Override
    public int getAppStartCount() {
        return preferences.getInt(keyAppStartTimes, 0);
    }

    @Override
    public long getFirstOpenAppTimeForCurrentVersion() {
        return preferences.getLong(keyFirstStartTime, 0);
    }

    @Override
    public String getLastBindPhone() {
        return preferences.getString(keyBindPhoneNumber, "");
    }

    @Override
    public long getLastCommentTime() {
        // The two comment timestamps are kept apart. This one holds any value passed to
        // setLastCommentTime, while the oper timestamp is only ever stamped with the current time
        // by updateLastOperCommentTime.
        return preferences.getLong(keyLastCommentTime, 0);
    }

    @Override
    public int getLastOpenAppVersion() {
        // Reads the key named for the first start version. setLastOpenAppVersion writes the same
        // key, so the value is whatever version code was passed to that setter last.
        return preferences.getInt(keyFirstStartVersion, 0);
    }

    @Override
    public long getLastOperCommentTime() {
        return preferences.getLong(keyLastOperCommentTime, 0);
    }

    @Override
    public long getLastPluginUpdateTime() {
        // The getter and setter names differ, but this reads the key that setPluginUpdateTime
        // writes.
        return preferences.getLong(keyUpdatePluginShowTime, 0);
    }

    @Override
    public String getLastVerifyCode() {
        return preferences.getString(keyBindPhoneVerifyCode,"");
    }

    @Override
    public long getLastVerifyCodeTime() {
        // The code and its send time are saved by two separate calls. This time therefore reflects
        // the last saveVerifyCodeTime call and is not tied to saveVerifyCode.
        return preferences.getLong(keyBindPhoneSendTime, 0);
    }

    @Override
    public boolean getLiveWallpaperIsVideo() {
        // The setter stores this flag as the text of a boolean, so it is read back with getString.
        // When the key was never written, the null result goes to ConvertUtil with true as the
        // fallback argument.
        return ConvertUtil.convertToBoolean(preferences.getString(keyLiveWallpaperIsVideo, null), true);
    }

    @Override
    public boolean getLiveWallpaperKeepRatio() {
        return ConvertUtil.convertToBoolean(preferences.getString(keyLiveWallpaperKeepRatio, null), true);
    }

    @Override
    public boolean getLiveWallpaperLockScreenEnable() {
        return ConvertUtil.convertToBoolean(preferences.getString(keyLiveWallpaperLockScreenEnable, null), true);
    }

    @Override
    public String getLiveWallpaperLogurl() {
        return preferences.getString(keyLiveWallpaperLogurl, "");
    }

    @Override
    public int getLiveWallpaperMode() {
        // An unset mode reads as the fixed default written in this call, not as zero.
        return preferences.getInt(keyLiveWallpaperMode, 202);
    }

    @Override
    public String getLiveWallpaperPath() {
        return preferences.getString(keyLiveWallpaperPath, "");
    }

    @Override
    public String getLiveWallpaperVideoId() {
        return preferences.getString(keyLiveWallpaperVideoId, "");
    }

    @Override
    public boolean getLiveWallpaperVoice() {
        // Unlike the other live-wallpaper flags, this one passes false rather than true as the
        // fallback argument.
        return ConvertUtil.convertToBoolean(preferences.getString(keyLiveWallpaperVoice, null), false);
    }

    @Override
    public boolean getNeedMobilDataAlert() {
        return ConvertUtil.convertToBoolean(preferences.getString(keyNeedMobilDataAlert, null), true);
    }

    @Override
    public boolean getOpenTest() {
        // This flag and the personal-recommend flag are stored as real booleans, unlike the
        // string-encoded flags above. Reading one key in the other style throws
        // ClassCastException, so each key must keep its own style.
        return preferences.getBoolean(keyOpenTest, false);
    }

    @Override
    public boolean getPersonalRecommendEnable() {
        return preferences.getBoolean(keyPersonalRecommendEnable, true);
    }

    @Override
    public int getPluginUpdateCancelCount() {
        return preferences.getInt(keyUpdatePluginCancelCount, 0);
    }

    @Override
    public int getPluginUpdateShowCount() {
        return preferences.getInt(keyUpdatePluginShowCount, 0);
    }

    @Override
    public boolean getReportUserApp() {
        // Stored as text like the live-wallpaper flags, and read back with false as the fallback
        // argument.
        return ConvertUtil.convertToBoolean(preferences.getString(keyReportUserApp, null), false);
    }

    @Override
    public int getRewardSettingCount(@WallpaperddRewardAd.RewardType int rewardType) {
        // Until a reset or decrement has written the key, the count follows the configured value
        // for the type. After the first write the stored number wins, and config changes only take
        // effect through resetRewardSettingCount.
        return preferences.getInt(getRewardSettingKey(rewardType),
                WallpaperddRewardAd.getConfigRewardCount(rewardType));
    }

    @Override
    public int getUpdatePluginCode() {
        return preferences.getInt(keyUpdatePluginCode, 0);
    }

    @Override
    public String getUploadPath() {
        return preferences.getString(keyUploadPath, "");
    }

    @Override
    public List<String> getUploadTags() {
        // Null here means setUploadTags has never run. An empty string stored from an empty list
        // is kept as it is and yields an empty result, not the defaults.
        String tagStrings = preferences.getString(keyUploadTags, null);
        if (tagStrings == null) {
            // The server config value and the built-in pipe-separated list are both handed to
            // ConvertUtil, whose result must be non-null for the isEmpty check below.
            tagStrings = ConvertUtil.convertToString(ServerConfig.getInstance()
                            .getConfig("upload_tags"),
                    "壁纸|自拍|文字|随手拍|明星|二次元|王者荣耀|萌宠|花|爱情|鹿晗|TFBoys|汽车|头像|搞怪|美女|高清|游戏|性感|风景");
        }

        if (!tagStrings.isEmpty()) {
            // The pipe is a regex metacharacter, hence the escape. split drops trailing empty
            // pieces, so "a|b|" gives two tags. Arrays.asList gives a fixed-size list, so adding
            // or removing tags throws UnsupportedOperationException, unlike the ArrayList returned
            // for the empty case.
            return Arrays.asList(tagStrings.split("\\|"));
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public int getUserAdmin() {
        return preferences.getInt(keyUserAdmin, 0);
    }

    @Override
    public String getUserBackgroundImage() {
        return preferences.getString(keyUserBackgroundImage, "");
    }

    @Override
    public int getUserCommentCount() {
        return preferences.getInt(keyUserCommentCount, 0);
    }

    @Override
    public String getUserDescribe() {
        return preferences.getString(keyUserDescribe, "");
    }

    @Override
    public long getUserFirstLogin() {
        return preferences.getLong(keyUserFirstLogin, 0);
    }

    @Override
    public int getUserFolloweeCount() {
        return preferences.getInt(keyUserFolloweeCount, 0);
    }

    @Override
    public int getUserFollowerCount() {
        return preferences.getInt(keyUserFollowerCount, 0);
    }

    @Override
    public String getUserFrom() {
        return preferences.getString(keyUserFrom, "");
    }

    @Override
    public long getUserLastLogin() {
        return preferences.getLong(keyUserLastLogin, 0);
    }

    @Override
    public int getUserLoginCount() {
        return preferences.getInt(keyUserLoginCount, 0);
    }

    @Override
    public int getUserMessageCount() {
        return preferences.getInt(keyUserMessageCount, 0);
    }

    @Override
    public long getUserNewestMessageId() {
        // Each message stream keeps a newest id and a used id as separate longs. This class never
        // compares them; it only stores what callers set.
        return preferences.getLong(keyUserNewestMessageId, 0);
    }

    @Override
    public long getUserNewestPostMessageId() {
        return preferences.getLong(keyUserNewestPostMessageId, 0);
    }

    @Override
    public long getUserNewestSystemMessageId() {
        return preferences.getLong(keyUserNewestSystemMessageId, 0);
    }

    @Override
    public String getUserNickname() {
        return preferences.getString(keyUserNickname, "");
    }

    @Override
    public String getUserPhone() {
        return preferences.getString(keyUserPhone, "");
    }

    @Override
    public String getUserProfileImage() {
        return preferences.getString(keyUserProfileImage, "");
    }

    @Override
    public int getUserServerId() {
        return preferences.getInt(keyUserServerId, 0);
    }

    @NonNull
    @Override
    public String getUserToken() {
        // The empty default keeps the @NonNull promise when no token is stored. putString with
        // null removes a key in SharedPreferences, so a null passed to setUserToken also reads
        // back as empty.
        return preferences.getString(keyUserToken, "");
    }

    @Override
    public long getUserUsedMessageId() {
        return preferences.getLong(keyUserUsedMessageId, 0);
    }

    @Override
    public long getUserUsedPostMessageId() {
        return preferences.getLong(keyUserUsedPostMessageId, 0);
    }

    @Override
    public long getUserUsedSystemMessageId() {
        return preferences.getLong(keyUserUsedSystemMessageId, 0);
    }

    @Override
    public boolean hasShare(String uniqueId, int type) {
        // Shared records are one growing string of "$" + id + type entries, such as "$ab1$cd2".
        // The check looks for a whole "$" + id + type entry, bounded by "$" or the end of the
        // string, so the pair must be built exactly as setShare builds it.
        String shareString = preferences.getString(keyShareFlag, "");
        // Appending "$" lets the last entry match. Stored "$ab1$cd2" becomes "$ab1$cd2$", which
        // contains "$cd2$" for id "cd" and type 2, while id "c" with type 2 looks for "$c2$" and
        // is not found.
        return (shareString + "$")
                .contains("$" + uniqueId + type + "$");
    }

    @Override
    public boolean isAgreeSplashPrivacy() {
        return preferences.getBoolean(keyIsAgreePrivacy, false);
    }

    @Override
    public boolean isFirstOpenAppToday() {
        // Zero means openApp has not loaded a previous time in this process, or no open was ever
        // recorded; both count as a first open.
        if (lastOpenAppTime == 0) {
            return true;
        }

        // Both instants go through Calendar in the device's default time zone, so a day is a local
        // calendar day. In the same year the day-of-year decides: day 40 then day 41 gives true,
        // while two opens on day 41 give false.
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTime(new Date(lastOpenAppTime));

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());

        // 年份不同，一定是打开
        if (nowCalendar.get(Calendar.YEAR) > lastCalendar.get(Calendar.YEAR)) {
            // For example, a last open on 31 December and a current time on 1 January of the next
            // year returns here, even though the day-of-year drops from 365 to 1.
            return true;
        } else {
            // 年份相同，判断日子
            return nowCalendar.get(Calendar.DAY_OF_YEAR) > lastCalendar.get(Calendar.DAY_OF_YEAR);
        }
    }

    @Override
    public void openApp() {
        // The previous timestamp must be captured before the new one is written. With the two
        // lines swapped, isFirstOpenAppToday would compare the current open with itself and return
        // false every time.
        lastOpenAppTime = preferences.getLong(keyOpenAppTime, 0);
        preferences.edit().putLong(keyOpenAppTime, System.currentTimeMillis()).apply();
    }

    /**
     * Writes the configured count for the type back to its key, discarding every decrement made by
     * subRewardSettingCount since the last reset.
     */
    @Override
    public void resetRewardSettingCount(@WallpaperddRewardAd.RewardType int rewardType) {
        // 重置免费次数
        preferences.edit().putInt(getRewardSettingKey(rewardType),
                WallpaperddRewardAd.getConfigRewardCount(rewardType)).apply();
    }

    @Override
    public void saveAppGoBackgroundTime() {
        preferences.edit().putLong(keyLastGoBackgroundTime, System.currentTimeMillis()).apply();
    }

    @Override
    public void saveBindPhone(String phoneNumber) {
        preferences.edit().putString(keyBindPhoneNumber, phoneNumber).apply();
    }

    @Override
    public void saveVerifyCode(String verifyCode) {
        preferences.edit().putString(keyBindPhoneVerifyCode, verifyCode).apply();
    }

    @Override
    public void saveVerifyCodeTime() {
        // The stored time is the moment of this call, not a value passed in.
        preferences.edit().putLong(keyBindPhoneSendTime, System.currentTimeMillis()).apply();
    }

    @Override
    public void setAETempSOVersion(int newVersion) {
        preferences.edit().putInt(keyAetempSoVersion, newVersion).apply();
    }

    @Override
    public void setAppStartCount(int appStartTimes) {
        // A plain overwrite with no increment here, so counting starts means reading
        // getAppStartCount first and writing the new total back.
        preferences.edit().putInt(keyAppStartTimes, appStartTimes).apply();
    }

    @Override
    public void setFirstOpenAppTimeForCurrentVersion(long firstStartTime) {
        preferences.edit().putLong(keyFirstStartTime, firstStartTime).apply();
    }

    @Override
    public void setLastCommentTime(long lastCommentTime) {
        preferences.edit().putLong(keyLastCommentTime, lastCommentTime).apply();
    }

    @Override
    public void setLastOpenAppVersion(int versionCode) {
        preferences.edit().putInt(keyFirstStartVersion, versionCode).apply();
    }

    @Override
    public void setLiveWallpaperIsVideo(boolean isVideo) {
        // Written with String.valueOf so that the matching getter's getString succeeds. putBoolean
        // here would make that getString throw ClassCastException.
        preferences.edit().putString(keyLiveWallpaperIsVideo, String.valueOf(isVideo)).apply();
    }

    @Override
    public void setLiveWallpaperKeepRatio(boolean isKeep) {
        preferences.edit().putString(keyLiveWallpaperKeepRatio, String.valueOf(isKeep)).apply();
    }

    @Override
    public void setLiveWallpaperLockScreenEnable(boolean isEnable) {
        preferences.edit().putString(keyLiveWallpaperLockScreenEnable, String.valueOf(isEnable)).apply();
    }

    @Override
    public void setLiveWallpaperLogurl(String logurl) {
        preferences.edit().putString(keyLiveWallpaperLogurl, logurl).apply();
    }

    @Override
    public void setLiveWallpaperMode(int liveWallpaperMode) {
        preferences.edit().putInt(keyLiveWallpaperMode, liveWallpaperMode).apply();
    }

    @Override
    public void setLiveWallpaperPath(String path) {
        preferences.edit().putString(keyLiveWallpaperPath, path).apply();
    }

    @Override
    public void setLiveWallpaperVideoId(String videoId) {
        preferences.edit().putString(keyLiveWallpaperVideoId, videoId).apply();
    }

    @Override
    public void setLiveWallpaperVoice(boolean isVoice) {
        preferences.edit().putString(keyLiveWallpaperVoice, String.valueOf(isVoice)).apply();
    }

    @Override
    public void setNeedMobilDataAlert(boolean needAlert) {
        preferences.edit().putString(keyNeedMobilDataAlert, String.valueOf(needAlert)).apply();
    }

    @Override
    public void setOpenTest(boolean isOpen) {
        preferences.edit().putBoolean(keyOpenTest, isOpen).apply();
    }

    @Override
    public void setPersonalRecommendEnable(boolean enable) {
        preferences.edit().putBoolean(keyPersonalRecommendEnable, enable).apply();
    }

    @Override
    public void setPluginUpdateCancelCount(int count) {
        // Like the show count, this is a plain overwrite; the stored count changes only when a
        // caller passes a new value.
        preferences.edit().putInt(keyUpdatePluginCancelCount, count).apply();
    }

    @Override
    public void setPluginUpdateShowCount(int count) {
        preferences.edit().putInt(keyUpdatePluginShowCount, count).apply();
    }

    @Override
    public void setPluginUpdateTime(long lastUpdateTime) {
        preferences.edit().putLong(keyUpdatePluginShowTime, lastUpdateTime).apply();
    }

    @Override
    public void setReportUserApp(boolean isOpen) {
        preferences.edit().putString(keyReportUserApp, String.valueOf(isOpen)).apply();
    }

    @Override
    public void setShare(String uniqueId, int type) {
        // Every call appends, even when hasShare already finds the pair, so repeated shares keep
        // growing the string. For id "ab" and type 1 the empty string becomes "$ab1", and a null
        // id is written as empty, so setShare(null, 3) appends "$3".
        String shareString = preferences.getString(keyShareFlag, "");
        shareString = shareString + "$" + (uniqueId == null ? "" : uniqueId) + type;
        preferences.edit().putString(keyShareFlag, shareString).apply();
    }

    @Override
    public void setUpdatePluginCode(int newCode) {
        preferences.edit().putInt(keyUpdatePluginCode, newCode).apply();
    }

    @Override
    public void setUploadPath(String path) {
        preferences.edit().putString(keyUploadPath, path).apply();
    }

    @Override
    public void setUploadTags(List<String> tags) {
        // Tags are joined with "|" so that getUploadTags can split them again. A tag containing
        // "|" comes back as several tags, and an empty list stores the empty string.
        StringBuilder buffer = new StringBuilder();
        for (String tag : tags) {
            // The separator test looks at the buffer length, so a leading empty tag adds nothing:
            // the list "", "a" is stored as "a".
            if (buffer.length() != 0) {
                buffer.append("|");
            }
            buffer.append(tag);
        }

        preferences.edit().putString(keyUploadTags, buffer.toString()).apply();
    }

    @Override
    public void setUserAdmin(int admin) {
        preferences.edit().putInt(keyUserAdmin, admin).apply();
    }

    @Override
    public void setUserBackgroundImage(String backgroundImageUrl) {
        // Null becomes empty, so a cleared image and a never-set one both read back as the empty
        // string; the describe, from, nickname and phone setters do the same inline.
        if (backgroundImageUrl == null) {
            backgroundImageUrl = "";
        }
        preferences.edit().putString(keyUserBackgroundImage, backgroundImageUrl).apply();
    }

    @Override
    public void setUserCommentCount(int commentCount) {
        preferences.edit().putInt(keyUserCommentCount, commentCount).apply();
    }

    @Override
    public void setUserDescribe(String describe) {
        preferences.edit().putString(keyUserDescribe, describe == null ? "" : describe).apply();
    }

    @Override
    public void setUserFirstLogin(long firstLogin) {
        preferences.edit().putLong(keyUserFirstLogin, firstLogin).apply();
    }

    @Override
    public void setUserFolloweeCount(int followeeCount) {
        preferences.edit().putInt(keyUserFolloweeCount, followeeCount).apply();
    }

    @Override
    public void setUserFollowerCount(int followerCount) {
        preferences.edit().putInt(keyUserFollowerCount, followerCount).apply();
    }

    @Override
    public void setUserFrom(String from) {
        preferences.edit().putString(keyUserFrom, from == null ? "" : from).apply();
    }

    @Override
    public void setUserLastLogin(long lastLogin) {
        preferences.edit().putLong(keyUserLastLogin, lastLogin).apply();
    }

    @Override
    public void setUserLoginCount(int loginCount) {
        preferences.edit().putInt(keyUserLoginCount, loginCount).apply();
    }

    @Override
    public void setUserMessageCount(int messageCount) {
        preferences.edit().putInt(keyUserMessageCount, messageCount).apply();
    }

    @Override
    public void setUserNewestMessageId(long messageID) {
        preferences.edit().putLong(keyUserNewestMessageId, messageID).apply();
    }

    @Override
    public void setUserNewestPostMessageId(long messageID) {
        preferences.edit().putLong(keyUserNewestPostMessageId, messageID).apply();
    }

    @Override
    public void setUserNewestSystemMessageId(long messageID) {
        preferences.edit().putLong(keyUserNewestSystemMessageId, messageID).apply();
    }

    @Override
    public void setUserNickname(String nickname) {
        preferences.edit().putString(keyUserNickname, nickname == null ? "" : nickname).apply();
    }

    @Override
    public void setUserPhone(String phoneNumber) {
        preferences.edit().putString(keyUserPhone, phoneNumber == null ? "" : phoneNumber).apply();
    }

    @Override
    public void setUserProfileImage(String profileImageUrl) {
        if (profileImageUrl == null) {
            profileImageUrl = "";
        }
        preferences.edit().putString(keyUserProfileImage, profileImageUrl).apply();
    }

    @Override
    public void setUserServerId(int id) {
        // Non-positive ids are stored as -1, so once this has run the getter's default of 0 can no
        // longer appear. A 0 read therefore means never set, while -1 means a non-positive id was
        // given; setUserServerId(0), for example, stores -1.
        if (id <= 0) {
            id = -1;
        }

        preferences.edit().putInt(keyUserServerId, id).apply();
    }

    @Override
    public void setUserToken(String token) {
        // Unlike the nickname and phone setters, there is no null-to-empty step here.
        preferences.edit().putString(keyUserToken, token).apply();
    }

    @Override
    public void setUserUsedMessageId(long messageID) {
        preferences.edit().putLong(keyUserUsedMessageId, messageID).apply();
    }

    @Override
    public void setUserUsedPostMessageId(long messageID) {
        preferences.edit().putLong(keyUserUsedPostMessageId, messageID).apply();
    }

    @Override
    public void setUserUsedSystemMessageId(long messageID) {
        preferences.edit().putLong(keyUserUsedSystemMessageId, messageID).apply();
    }

    @Override
    public void subRewardSettingCount(@WallpaperddRewardAd.RewardType int rewardType) {
        // Reads through getRewardSettingCount, so a type whose key was never written starts from
        // its configured count. With a configured count of 5, the first call stores 4.
        int subCount = getRewardSettingCount(rewardType) - 1;
        // Clamped at zero: a stored 0 gives -1, which is written back as 0, so repeated calls can
        // never make the count negative.
        if (subCount <= 0) {
            subCount = 0;
        }
        preferences.edit().putInt(getRewardSettingKey(rewardType), subCount).apply();
    }

    @Override
    public void updateLastOperCommentTime() {
        preferences.edit().putLong(keyLastOperCommentTime, System.currentTimeMillis()).apply();
    }

    /**
     * Filled only by openApp and never saved under its own key. It holds the open time from before
     * the latest openApp call and stays 0 until that call.
     */
    private long lastOpenAppTime = 0;

    /**
     * Maps a reward type to its counter key: 1001 to the free-setting counter, 1002 to the
     * slide-setting counter and 1003 to the temporary-unlock counter.
     */
    private String getRewardSettingKey(@WallpaperddRewardAd.RewardType int rewardType) {
        String key = "";
        switch (rewardType) {
            case 1001:
                key = keyRewardSettingCount;
                break;

            case 1002:
                key = keySlideRewardSettingCount;
                break;

            case 1003:
                key = keyTempRewardSettingCount;
                break;

            // Any other type returns the empty string. The reward methods then read and write
            // under that same key, so all unknown types share a single counter.
            default:
                // do nothing
                break;
        }
        return key;
    }
}
