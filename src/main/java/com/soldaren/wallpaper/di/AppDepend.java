/*
 * Holds the app-wide dependencies in a single enum constant. It builds the request base URL from a
 * host that DnsDetector picks and from a script path chosen by the TEST flag, and it assembles the
 * common query parameters sent with each request. The DataManager is created lazily, once, under
 * double-checked locking. init should run before any URL is built, so that TEST holds the stored
 * setting. The user id and MAC address are read once when the class loads and change only through
 * resetUserId.
 */
package com.soldaren.wallpaper.di;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.net.HttpParameters;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.Util;
import com.soldaren.wallpaper.data.AppDataManager;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.data.api.service.impl.ApiServiceImpl;
import com.soldaren.wallpaper.data.sp.AppPreferencesHelper;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.DnsDetector;
import com.soldaren.wallpaper.utils.MelnodexUserID;

/**
 * 依赖统一管理
 */
@SuppressLint("StaticFieldLeak")
public enum AppDepend {

    /**
     * An enum with one constant gives a single instance that the JVM creates on first use.
     */
    Ins; // 单例

    public static final String mScheme = "https://";
    public static final String mServicePhp = "/wallpaper/wplist.php?";
    public static final String mServiceTestPhp = "/wallpaper/wplist-1.php?";

    public static final String mVersion;
    public static final String mInstallSrc;
    public static final String mDevName;
    /**
     * This flag is mutable and not volatile. init sets it from DataManager's stored setting, and
     * provideBaseUrl reads it to pick the test script path.
     */
    public static boolean TEST = false;

    static {
        // The static block runs once when the enum class loads, so these three values stay fixed
        // for the life of the process.
        mVersion = CommonUtils.getVersion();
        mInstallSrc = CommonUtils.getInstallSrc();
        //设备名
        mDevName = CommonUtils.getDeviceName();
    }

    // 同时用作偏好设置文件名
    private static final String serverHost = "wallpaper.soldaren.com";

    public static String mUserID = CommonUtils.getUserID();
    /**
     * Colons are stripped from the address, so "aa:bb:cc" becomes "aabbcc". resetUserId applies
     * the same rule.
     */
    public static String mMacAddr = CommonUtils.getMacAddr().replaceAll(":", "");

    // ============隐私协议地址===============

    public static String getProtocolUserUrl() {
        // Each policy getter picks the wallpaper page or the other page from the app flavor that
        // BaseApplicatoin reports.
        if (BaseApplicatoin.isWallpaperApp()) {
            return "http://www.app-policy.example/wallpaper/service_policy_wp.html";
        } else {
            return "http://www.app-policy.example/wallpaper/service_policy_vd.html";
        }
    }

    public static String getProtocolRightUrl() {
        if (BaseApplicatoin.isWallpaperApp()) {
            return "http://www.app-policy.example/wallpaper/rights_wp.html";
        } else {
            return "http://www.app-policy.example/wallpaper/rights_vd.html";
        }
    }

    public static String getProtocolPrivacyUrl() {
        if (BaseApplicatoin.isWallpaperApp()) {
            return "http://www.app-policy.example/wallpaper/private_policy_wp.html";
        } else {
            return "http://www.app-policy.example/wallpaper/private_policy_vd.html";
        }
    }

    private Application application;
    private volatile DataManager dataManager;

    public void init(Application application) {
        this.application = application;
        // The application is assigned first because provideDataManager may build the preferences
        // helper from provideContext. Without that step, the helper would fall back to
        // BaseApplicatoin's application.
        TEST = provideDataManager().getOpenTest();
    }

    public String provideBaseUrl(String host) {
        if (TEST) {
            return mScheme + host + mServiceTestPhp;
        } else {
            return mScheme + host + mServicePhp;
        }
    }

    public String provideBaseUrl() {
        String host = DnsDetector.getInstance().getAvailableDDServer();
        return provideBaseUrl(host);
    }

    public HttpParameters provideCommonParams() {
        // A new parameter set is built on each call. utoken and suid come from DataManager each
        // time, so they reflect the current login. Numbers go through ConvertUtil with "" as the
        // fallback text.
        return new HttpParameters.Builder()
                .add("user", mUserID)
                .add("uid", MelnodexUserID.ANDROID_ID)
                .add("prod", mVersion)
                .add("isrc", mInstallSrc)
                .add("dev", mDevName)
                .add("pkg", CommonUtils.getPackageName())
                .add("vc", ConvertUtil.convertToString(CommonUtils.getVersionCode(), ""))
                .add("av", ConvertUtil.convertToString(Build.VERSION.SDK_INT, ""))
                .add("utoken", provideDataManager().getUserToken())
                .add("suid", ConvertUtil.convertToString(provideDataManager().getUserServerId(), ""))
                .build();
    }

    public Context provideContext() {
        if (application == null) {
            // If init has not run yet, the application from BaseApplicatoin is used and cached in
            // the field.
            return application = BaseApplicatoin.getApplication();
        } else {
            return application;
        }
    }

    public DataManager provideDataManager() {
        if (dataManager == null) {
            // The second null check inside the lock stops two threads from both creating a
            // manager. The volatile field makes the finished object visible to other threads.
            synchronized (DataManager.class) {
                if (dataManager == null) {
                    dataManager = AppDataManager.create(new ApiServiceImpl(), new AppPreferencesHelper(provideContext(), serverHost));
                }
            }
        }

        return dataManager;
    }

    public String provideLiveWallpaperLogUrl() {
        // Util.convertFullUrl appends the common parameters to the base URL to form one complete
        // URL.
        return Util.convertFullUrl(provideBaseUrl(), provideCommonParams());
    }

    /**
     * Each call returns a new builder, with the host and parameters resolved at call time.
     */
    public Request.Builder provideRequestBuilder() {
        return new Request.Builder()
                .baseUrl(provideBaseUrl())
                .params(provideCommonParams());
    }

    public void resetUserId() {
        // The shared id is reset first, and then the cached user id and colon-free MAC address are
        // refreshed.
        MelnodexUserID.resetUserID();
        mUserID = CommonUtils.resetUserID();
        mMacAddr = CommonUtils.resetMacAddr().replaceAll(":", "");
    }

}
