/*
 * Declares the accessors the app uses for its app-wide values, mostly as getter and setter pairs
 * grouped by topic. The topics are app launches and versions, sharing, plugin updates, the live
 * wallpaper, comment timing, phone verification, the signed-in user's profile and message ids,
 * uploads, test and privacy switches, and per-type reward counts. Callers see only these
 * signatures; where each value is kept and what default a getter returns are left to the
 * implementing class.
 */
package com.soldaren.wallpaper.data.sp;

import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;

import java.util.List;

public interface PreferencesHelper {

    void openApp();

    int getLastOpenAppVersion();

    void setLastOpenAppVersion(int lastOpenAppVersion);

    /**
     * No setter for this answer is declared here, so it can only depend on what the implementation
     * records for itself.
     */
    boolean isFirstOpenAppToday();

    int getAppStartCount();

    void setAppStartCount(int appStartCount);

    /**
     * Takes no timestamp, unlike most setters here, so the value later read by
     * getAppGoBackgroundTime is chosen inside the implementation.
     */
    void saveAppGoBackgroundTime();

    long getAppGoBackgroundTime();

    /**
     * Both share methods take an id together with a type, so a check must pass the same pair that
     * was used when recording.
     */
    boolean hasShare(String id, int type);

    void setShare(String id, int type);

    int getUpdatePluginCode();

    int getPluginUpdateShowCount();

    void setPluginUpdateShowCount(int showCount);

    int getPluginUpdateCancelCount();

    void setPluginUpdateCancelCount(int cancelCount);

    long getLastPluginUpdateTime();

    void setPluginUpdateTime(long pluginUpdateTime);

    void setUpdatePluginCode(int updatePluginCode);

    void setNeedMobilDataAlert(boolean needMobileDataAlert);

    boolean getNeedMobilDataAlert();

    boolean getPersonalRecommendEnable();

    void setPersonalRecommendEnable(boolean personalRecommendEnable);

    boolean getReportUserApp();

    void setReportUserApp(boolean report);

    boolean getLiveWallpaperIsVideo();

    void setLiveWallpaperIsVideo(boolean isVideo);

    String getLiveWallpaperVideoId();

    void setLiveWallpaperVideoId(String oid);

    boolean getLiveWallpaperKeepRatio();

    void setLiveWallpaperKeepRatio(boolean keepratio);

    String getLiveWallpaperPath();

    void setLiveWallpaperPath(String path);

    boolean getLiveWallpaperVoice();

    void setLiveWallpaperVoice(boolean enable);

    boolean getLiveWallpaperLockScreenEnable();

    void setLiveWallpaperLockScreenEnable(boolean enable);

    String getLiveWallpaperLogurl();

    void setLiveWallpaperLogurl(String url);

    int getLiveWallpaperMode();

    void setLiveWallpaperMode(int mode);

    long getLastCommentTime();

    long getLastOperCommentTime();

    /**
     * Takes no time value, unlike setLastCommentTime, so the moment stored is picked inside the
     * implementation.
     */
    void updateLastOperCommentTime();

    void setLastCommentTime(long commentTime);

    long getFirstOpenAppTimeForCurrentVersion();

    void setFirstOpenAppTimeForCurrentVersion(long time);

    String getLastBindPhone();

    void saveBindPhone(String phoneNum);

    String getLastVerifyCode();

    long getLastVerifyCodeTime();

    /**
     * The code and its time are saved by separate calls, so a caller that wants
     * getLastVerifyCodeTime to match the code must also call saveVerifyCodeTime.
     */
    void saveVerifyCode(String code);

    void saveVerifyCodeTime();

    int getUserServerId();

    void setUserServerId(int id);

    String getUserToken();

    void setUserToken(String token);

    String getUserNickname();

    void setUserNickname(String nickName);

    String getUserDescribe();

    void setUserDescribe(String describe);

    String getUserProfileImage();

    void setUserProfileImage(String profileImage);

    String getUserBackgroundImage();

    void setUserBackgroundImage(String backgroundImage);

    String getUserFrom();

    void setUserFrom(String from);

    int getUserFollowerCount();

    void setUserFollowerCount(int followerCount);

    int getUserFolloweeCount();

    void setUserFolloweeCount(int followeeCount);

    int getUserCommentCount();

    void setUserCommentCount(int commentCount);

    int getUserMessageCount();

    void setUserMessageCount(int messageCount);

    int getUserAdmin();

    void setUserAdmin(int admin);

    /**
     * Three parallel newest and used id pairs follow, for plain, post and system messages, each
     * value with its own getter and setter.
     */
    long getUserNewestMessageId();

    void setUserNewestMessageId(long newestMessageId);

    long getUserUsedMessageId();

    void setUserUsedMessageId(long usedMessageId);

    long getUserNewestPostMessageId();

    void setUserNewestPostMessageId(long newestPostMessageId);

    long getUserUsedPostMessageId();

    void setUserUsedPostMessageId(long usedPostMessageId);

    long getUserNewestSystemMessageId();

    void setUserNewestSystemMessageId(long newestSystemMessageId);

    long getUserUsedSystemMessageId();

    void setUserUsedSystemMessageId(long usedSystemMessageId);

    int getUserLoginCount();

    void setUserLoginCount(int loginCount);

    long getUserFirstLogin();

    void setUserFirstLogin(long firstLogin);

    long getUserLastLogin();

    void setUserLastLogin(long lastLogin);

    String getUserPhone();

    void setUserPhone(String phone);

    String getUploadPath();

    void setUploadPath(String uploadPath);

    /**
     * Upload tags pass as a whole List in both directions; no per-tag add or remove is declared.
     */
    List<String> getUploadTags();

    void setUploadTags(List<String> uploadTags);

    boolean getOpenTest();

    void setOpenTest(boolean test);

    int getAETempSOVersion();

    void setAETempSOVersion(int version);

    boolean isAgreeSplashPrivacy();

    /**
     * Takes no argument, and this interface offers no way to withdraw the agreement once given.
     */
    void agreeSplashPrivacy();

    /**
     * The type argument is limited by the RewardType annotation from WallpaperddRewardAd; per type
     * the count can be read, reset or decremented, but no method raises it or sets an arbitrary
     * value.
     */
    int getRewardSettingCount(@WallpaperddRewardAd.RewardType int type);

    void resetRewardSettingCount(@WallpaperddRewardAd.RewardType int type);

    void subRewardSettingCount(@WallpaperddRewardAd.RewardType int type);

}
