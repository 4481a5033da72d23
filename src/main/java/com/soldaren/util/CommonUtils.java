/*
 * Static helpers built around one shared Context set through setContext. They cover carrier
 * detection from IMSI prefixes and two dual-SIM helpers, lazily cached device and app identifiers,
 * Chinese mobile-number checks, launcher shortcut broadcasts, reading XML attributes, dp/px
 * conversion, system property reads and ROM detection. Most identifier getters are synchronized on
 * the class, fill a static field on their first call and fall back to a fixed default string.
 * getIMEI, getIMSI, getMacAddr, getUserID and getServiceType also cache that default, so calling
 * them before setContext fixes the default for the rest of the process. getUmengChannel,
 * getInstallSrc, getVersionName, getVersionCode and getVersion return their fallback without
 * caching it, so they retry on a later call.
 */
package com.soldaren.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmsc.cmmusic.init.DualSimUtils;
import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.util.cmcc.ChinaMobileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class CommonUtils {
  private static final String TAG = CommonUtils.class.getSimpleName();

  /**
   * Key of the int extra that the four-argument addShortcut puts on the launch intent it builds
   * for WelcomeActivity.
   */
  public static String shortcut_action = "com.soldaren.ringtone.shortcut_action";
  public static int shortcut_action_to_wallpaper = 1;

  /**
   * Null until the first getServiceType call. Nothing in this class resets it, so the first
   * detection result stays for the life of the process.
   */
  private static ServiceProvider serviceProvider;
  private static final String PREF_CONTINUOUS_PLAY = "preference_continuous_play";
  private static final long TWO_HOURS_MILLIS = 2 * 60 * 60 * 1000;
  private static final String FIRST_START_TIME_KEY = "first_start_time:";
  /**
   * If any one of these three build properties is present, isMIUI returns true.
   */
  private static final String MIUI_UI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
  private static final String MIUI_UI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
  private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

  /**
   * Assigned only by setContext. Most helpers read this field instead of taking a Context
   * argument, and the ones that check it return a default while it is null.
   */
  private static Context appContext = null;

  /**
   * Lazy caches, each filled by its matching synchronized getter. A null value, or 0 for
   * versionCode, means the value has not been computed yet.
   */
  private static String androidVersion = null;
  private static String versionName = null;
  private static int versionCode = 0;
  private static String version = null;
  private static String installSrc = null;
  private static String userId = null;
  private static String deviceName = null;
  private static String imei = null;
  private static String macAddr = null;
  private static String umengChannel = null;
  private static String imsi = null;

  private static Boolean cachedFlagA = null;

  private static Boolean cachedFlagB = null;

  private static Boolean cachedFlagC = null;

  private static Boolean cachedFlagD = null;

  private static boolean enabled = true;

  private static Boolean cachedFlagE = null;

  public static enum ServiceType {
    // 中国移动用户
    cm,
    // 中国电信用户
    ct,
    // 中国联通用户
    cu,
    // 未知
    none,
  }

  /**
   * 定义一个服务提供商类
   */
  public static class ServiceProvider {
    // 服务商
    public ServiceType st = ServiceType.none;
  }

  /**
   * 判断一个 IMSI 字符串是否为 cmcc 卡
   * @param imsi 字符串
   * @return 是否为 cmcc 卡
   */
  public static boolean isCmccSimCard(String imsi) {
    if (imsi == null || imsi.length() == 0) {
      return false;
    }
    // Only these three prefixes count here. For example, an IMSI starting with 46001 returns
    // false, although getServiceType maps that prefix to cu.
    if (imsi.startsWith("46000") || imsi.startsWith("46002") ||
        imsi.startsWith("46007")) {
      return true;
    }
    return false;
  }

  /**
   * 是否显示移动彩铃，目前总是不显示
   * @return 是否显示
   */
  public static boolean canShowCMCailing() {
    return false;
  }


  /**
   * 是否显示联通彩铃，目前总是不显示
   * @return 是否显示
   */
  public static boolean canShowCUCailing(){
    synchronized (CommonUtils.class) {
    }
    return false;
  }

  public static boolean canShowWallAd() {
    synchronized (CommonUtils.class) {
    }
    return false;
  }

  /**
   * Delegates to canShowBannerAd, so the quit ad follows the banner setting, which is false at
   * present.
   */
  public static boolean canShowQuitAd(){
    return canShowBannerAd();
  }

  /**
   * 是否显示横幅广告
   * @return 是否显示
   */
  public static boolean canShowBannerAd() {
    synchronized (CommonUtils.class) {
    }
    return false;
  }

  /**
   * 判断是否显示壁纸
   * @return 是否显示
   */
  public static boolean canShowWallPaper() {
    synchronized (CommonUtils.class) {
    }
    return true;
  }

  /**
   * 识别运营商类型，结果会缓存。如果隐私协议未同意，则无法读取 IMSI
   */
  public static synchronized ServiceType getServiceType() {
    // Memoized. Whatever the first call decides, including none when it runs before setContext, is
    // returned on every later call.
    if (serviceProvider != null) {
      return serviceProvider.st;
    }
    // The provider is created before detection starts, so each early return below still leaves a
    // cached answer. Its st field starts as none.
    serviceProvider = new ServiceProvider();
    if (appContext == null) {
      serviceProvider.st = ServiceType.none;
      return serviceProvider.st;
    }

    DDLog.d(TAG, "getServiceType in");

    // 获取sim卡
    boolean isCMCC = false;
    // First check: the cmmusic DualSimUtils reads the IMSI of slots 0 and 1. Any exception counts
    // as no match and does not stop detection.
    try {
      String imsiSlot0 = DualSimUtils.getImsi(appContext, 0);
      String imsiSlot1 = DualSimUtils.getImsi(appContext, 1);
      boolean tempA = isCmccSimCard(imsiSlot0);
      boolean tempB = isCmccSimCard(imsiSlot1);
      if (tempA || tempB) {
        DDLog.d(TAG, "移动sdk判断：双卡平台，并且安装了中国移动sim卡");
        isCMCC = true;
      }
    } catch (Exception e) {
      isCMCC = false;
    }

    boolean isMelnoDexCMCC;
    // Second check: this app's own cmcc.DualSimUtils singleton. Both checks always run, and either
    // one being true selects cm.
    if (com.soldaren.util.cmcc.DualSimUtils.getInstance().isDualSim()
        && com.soldaren.util.cmcc.DualSimUtils.getInstance().hasCmccSimCard()) {
      DDLog.d(TAG, "多多判断：双卡平台，并且安装了中国移动sim卡");
      isMelnoDexCMCC = true;
    } else {
      isMelnoDexCMCC = false;
    }

    if (isCMCC || isMelnoDexCMCC) {
      // This statistics event fires only when a dual-SIM check decides the result. Because of the
      // memo, that happens at most once per process.
      StatisticsHelper.onEvent(appContext, "DUAL_SIM_CARD_CMCC");
      serviceProvider.st = ServiceType.cm;
    } else {
      // 检测移动 sdk 是否已初始化成功
      ChinaMobileUtils.InitState initState = ChinaMobileUtils.getInstance(appContext).getInitState();
      if (initState == ChinaMobileUtils.InitState.success) {
        serviceProvider.st = ServiceType.cm;
        return serviceProvider.st;
      }

      TelephonyManager manager = (TelephonyManager) appContext.
              getSystemService(Context.TELEPHONY_SERVICE);
      if (manager == null) {
        serviceProvider.st = ServiceType.none;
        return serviceProvider.st;
      }

      String imsi = null;
      // The IMSI is read only after privacy consent and with READ_PHONE_STATE granted; otherwise
      // imsi stays null and the result is none. This local variable shadows the static imsi cache
      // and does not fill it.
      if (BaseApplicatoin.getBaseApplication().isAgreePrivacy() &&
          ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(),
              Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        imsi = manager.getSubscriberId();
      }
      if (imsi != null) {
        DDLog.d(TAG, "imsi:" + imsi);
        // Prefix mapping: 46000, 46002 and 46007 give cm; 46001 and 46006 give cu; 46003 and 46005
        // give ct. For example, an IMSI beginning with 46005 yields ct. Every other prefix, 46020
        // included, yields none.
        if (imsi.startsWith("46000") || imsi.startsWith("46002") ||
                imsi.startsWith("46007")) {
          DDLog.d(TAG, "cm");
          serviceProvider.st = ServiceType.cm;
        } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
          DDLog.d(TAG, "cu");
          serviceProvider.st = ServiceType.cu;
        } else if (imsi.startsWith("46003") || imsi.startsWith("46005")){
          DDLog.d(TAG, "ct");
          serviceProvider.st = ServiceType.ct;
        } else if (imsi.startsWith("46020")) {
          // 按 none 处理
          serviceProvider.st = ServiceType.none;
        } else {
          serviceProvider.st = ServiceType.none;
        }

      } else {
        DDLog.d(TAG, "imsi is null");
        serviceProvider.st = ServiceType.none;
      }
    }

    return serviceProvider.st;
  }

  /**
   * Plain assignment with no null check. Caches that were already filled keep their values after a
   * new context is set.
   */
  public static void setContext(Context context) {
    appContext = context;
  }

  /**
   * 获取渠道名
   */
  public static synchronized String getUmengChannel() {
    // Reads UMENG_CHANNEL from the application meta-data. When the context is missing or the
    // package lookup throws, it returns "unknown" without caching, so a later call tries again.
    // Missing meta-data or a missing key caches "unknown".
    if (umengChannel == null) {
      String channel = "unknown";
      if (appContext == null) {
        return "unknown";
      }
      try {
        ApplicationInfo appInfo = appContext.getPackageManager()
                .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        if (appInfo != null) {
          Bundle metaData = appInfo.metaData;
          if (metaData != null) {
            channel = metaData.getString("UMENG_CHANNEL");
            DDLog.d(TAG, "channel = " + channel);
          }
        }
        umengChannel = channel;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        return channel;
      }
      if (TextUtils.isEmpty(umengChannel)) {
        umengChannel = "unknown";
      }
    }
    return umengChannel;
  }

  /**
   * 获取 device id，需同意隐私协议并有读取手机状态权限，否则返回默认值
   */
  public static synchronized String getIMEI() {
    // Any failure caches "default_imei": no context, no TelephonyManager, no privacy consent,
    // permission denied or an empty id. A permission granted later in the same process is
    // therefore not picked up.
    if (imei == null) {
      if (appContext != null) {
        TelephonyManager manager = (TelephonyManager) appContext.
                getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
          if (BaseApplicatoin.getBaseApplication().isAgreePrivacy()) {
            if (ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            } else {
              imei = manager.getDeviceId();
            }
          }
        }
      }

      if (TextUtils.isEmpty(imei)) {
        imei = "default_imei";
      }
    }
    return imei;
  }

  /**
   * 获取 IMSI，需同意隐私协议并有读取手机状态权限，否则返回默认值
   */
  public static synchronized String getIMSI() {
    // Uses the same gating and permanent caching as getIMEI, with "default_imsi" as the fallback.
    if (imsi == null) {
      if (appContext != null) {
        TelephonyManager manager = (TelephonyManager) appContext.
                getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
          if (BaseApplicatoin.getBaseApplication().isAgreePrivacy()) {
            if (ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(),
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            } else {
              imsi = manager.getSubscriberId();
            }
          }
        }
      }

      if (TextUtils.isEmpty(imsi)) {
        imsi = "default_imsi";
      }
    }
    return imsi;
  }

  /**
   * 获取 mac address，需同意隐私协议，否则返回默认值
   */
  public static synchronized String getMacAddr() {
    // Requires privacy consent but performs no permission check.
    if (macAddr == null) {
      if (appContext != null) {
        if (BaseApplicatoin.getBaseApplication().isAgreePrivacy()) {
          WifiManager wifiService = (WifiManager) appContext
              .getApplicationContext()
              .getSystemService(Context.WIFI_SERVICE);
          if (wifiService == null) {

          } else {
            WifiInfo wifiInfo = wifiService.getConnectionInfo();
            macAddr = wifiInfo.getMacAddress();
          }
        }
      }

      // The value is trimmed only for the emptiness test. A blank or all-space address caches
      // MAC_ADDR_UNAVAILABLE, and a non-blank one is cached with its original spacing.
      if (TextUtils.isEmpty(macAddr != null ? macAddr.trim() : null)) {
        macAddr = "MAC_ADDR_UNAVAILABLE";
      }
    }
    return macAddr;
  }

  /**
   * Errors from loadUserId are swallowed. If it set nothing, for example because there is no
   * context, DEFAULT_USER is cached for the process.
   */
  public static synchronized String getUserID() {
    if (userId == null) {
      try {
        loadUserId();
      } catch (Exception e) {

      }
      if (TextUtils.isEmpty(userId)) {
        userId = "DEFAULT_USER";
      }
    }
    return userId;
  }

  /**
   * 获取设备名，格式：品牌>产品>型号
   */
  public static synchronized String getDeviceName() {
    if (deviceName == null) {
      // Joins brand, product and model with '>', for example BRAND>PRODUCT>MODEL.
      deviceName = Build.BRAND + ">" + Build.PRODUCT + ">" + Build.MODEL;

      if (deviceName == null) {
        deviceName = "Unknown_Model";
      }
    }

    return deviceName;
  }

  public static synchronized String getAndroidVersion() {
    if (androidVersion == null) {
      // SDK level, then release string. For example, SDK_INT 28 with RELEASE 9 gives "28>9".
      androidVersion = Build.VERSION.SDK_INT + ">" + Build.VERSION.RELEASE;
      if (androidVersion == null) {
        androidVersion = "Unknown_Version";
      }
    }
    return androidVersion;
  }

  /**
   * Result format: version prefix + version name + "_" + channel + suffix. For example, prefix P,
   * version 1.2, channel C and suffix S give "P1.2_CS".
   */
  public static synchronized String getInstallSrc() {
    if (installSrc == null) {
      if (appContext == null) {
        return "unknown";
      }
      String channel = "unknown";
      try {
        ApplicationInfo ai = appContext.getPackageManager()
                .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        if (ai != null) {
          Bundle bundle = ai.metaData;
          if (bundle != null) {
            channel = bundle.getString("UMENG_CHANNEL");
            DDLog.d(TAG, "channel = " + channel);
          }
        }
        installSrc = appContext.getResources().getString(R.string.ringdd_app_version_prefix) +
                appContext.getResources().getString(R.string.ringdd_ver) + "_" +
                channel + appContext.getResources().getString(R.string.ringdd_install_source_suffix);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        return appContext.getResources().getString(R.string.ringdd_app_version_prefix) +
                "0.0.0.0" + appContext.getResources().getString(R.string.ringdd_install_source_suffix);
      }
      if (TextUtils.isEmpty(installSrc)) {
        installSrc = "unknown";
      }
    }
    return installSrc;
  }

  /**
   * 获取版本名，摘自 resource
   */
  public static synchronized String getVersionName() {
    if (versionName == null) {
      if (appContext == null) {
        return "unknown";
      }
      versionName = appContext.getResources().getString(R.string.ringdd_ver);
      if (TextUtils.isEmpty(versionName)) {
        versionName = "unknown";
      }
    }
    return versionName;
  }

  /**
   * 获取版本号，摘自 resource
   */
  public static synchronized int getVersionCode() {
    // 0 also serves as the "not loaded" marker, so a resource value that yields 0 is read and
    // parsed again on every call.
    if (versionCode == 0) {
      if (appContext == null) {
        return 0;
      }
      versionCode = FormatUtils.String2Int(appContext.getResources().getString(R.string.ringdd_vercode), 0);
    }
    return versionCode;
  }

  /**
   * 获取版本：版本前缀+版本名
   */
  public static synchronized String getVersion() {
    if (version == null) {
      if (appContext == null) {
        return "unknown";
      }
      // The prefix is joined directly to the version name with no separator.
      version = appContext.getResources().getString(R.string.ringdd_app_version_prefix) +
              appContext.getResources().getString(R.string.ringdd_ver);
      if (TextUtils.isEmpty(version)) {
        version = "unknown";
      }
    }
    return version;
  }

  /**
   * 用 IMEI 作为用户 id，取不到时改用 cpu 序列号
   */
  private static void loadUserId() {
    if (appContext == null) {
      return;
    }
    // getIMEI substitutes "default_imei" when the device id is empty. In that case the cpu serial
    // is used when it can be read, and otherwise this value becomes the user id.
    String id = getIMEI();
    if (id == null || "default_imei".equals(id)) {
      String serial = readCpuSerial();
      userId = TextUtils.isEmpty(serial) ? id : serial;
    } else {
      userId = id;
    }
  }

  /**
   * 读取 cpu 序列号，读取失败时返回 null
   *
   * @return cpu number
   */
  private static String readCpuSerial() {
    String serial = null;
    try {
      Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
      InputStreamReader ir = new InputStreamReader(pp.getInputStream());
      LineNumberReader input = new LineNumberReader(ir);

      String line = "";
      // Reads at most 99 lines of /proc/cpuinfo. The first line containing "Serial" wins, and its
      // text after the first colon is trimmed, so "Serial\t: 1234" gives "1234". If no line
      // matches, the result is null.
      for (int i = 1; i < 100; i++) {
        line = input.readLine();
        if (line == null) {
          break;
        }
        if (line.indexOf("Serial") > -1) {
          serial = line.substring(line.indexOf(":") + 1, line.length()).trim();
          break;
        }
      }
    } catch (IOException ex) {
      // An IOException from exec or from reading yields null, so loadUserId keeps the IMEI
      // fallback.
      ex.printStackTrace();
      serial = null;
    }

    return serial;
  }

  /**
   * Logs every row of Settings.System, taking columns 0, 1 and 2 of each row as strings. This
   * method reads appContext without checking it.
   */
  public static void getAllSystemSettings() {
    Cursor cursor = appContext.getContentResolver().query(Settings.System
            .CONTENT_URI, null, null, null, null);
    while (cursor.moveToNext()) {
      DDLog.d("settings", cursor.getString(0) + " : " + cursor.getString
              (1) + " = " + cursor.getString(2));
    }
    cursor.close();
  }

  /**
   * Returns null without a context. It can also return null when no network is active, so callers
   * must check the result.
   */
  public static NetworkInfo getNetworkInfo() {
    if (appContext == null) {
      return null;
    }

    ConnectivityManager connMgr = (ConnectivityManager) (appContext
            .getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
    return connMgr.getActiveNetworkInfo();
  }

  /**
   * -1 means there is no context or no TelephonyManager; otherwise the result is the
   * TelephonyManager network type constant.
   */
  public static int getMobileNetworkType() {
    if (appContext == null) {
      return -1;
    }

    TelephonyManager mgr = (TelephonyManager) (appContext
            .getSystemService(android.content.Context.TELEPHONY_SERVICE));
    if (mgr == null) {
      return -1;
    }

    return mgr.getNetworkType();
  }

  public static String getPhoneNum() {
    // Uses App.getContext instead of appContext. Unlike getIMEI, it checks only the permission and
    // not privacy consent.
    TelephonyManager tm = (TelephonyManager) App.getContext().getSystemService(Context
            .TELEPHONY_SERVICE);
    String mobile = "";
    if (tm != null) {
      if (ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(),
          Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        mobile = "";
      } else {
        mobile = tm.getLine1Number();
      }

      DDLog.d(TAG, "phone num:" + mobile);
      // Normalizes, for example, "+86 138 0000 0000" to "13800000000" by trimming and removing
      // +86, spaces and tabs. A null or empty number from the system is returned unchanged, and no
      // TelephonyManager gives "".
      if (!TextUtils.isEmpty(mobile)) {
        // 去掉 +86，去掉空格
        mobile = mobile.trim();
        mobile = mobile.replace("+86", "");
        mobile = mobile.replace(" ", "");
        mobile = mobile.replace("\t", "");
      }
    }

    return mobile;
  }

  public static boolean isPhoneNum(String phoneNumber) {
    if (TextUtils.isEmpty(phoneNumber)) {
      return false;
    }
    // 去掉 +86
    phoneNumber = phoneNumber.trim();
    phoneNumber = phoneNumber.replace("+86", "");
    // The number must be eleven characters: 13x, 145 or 147, 15 followed by any digit except 4,
    // 18x or 17x, then eight digits. For example, 13912345678 matches and 15412345678 does not.
    // Spaces are not removed, so "139 1234 5678" fails.
    String regExp = "^((13[0-9])|14[5,7]|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
    Pattern p = Pattern.compile(regExp);
    Matcher m = p.matcher(phoneNumber);
    return m.matches();
  }


  public static String getMobileType(String mobile) {
    boolean bl;
    String ret;

    if (TextUtils.isEmpty(mobile)) {
      return "0";
    }

    // Strips everything through the first '0' when the number starts with 0 or +860. For example,
    // "+86013912345678" becomes "13912345678". Plain "+86..." numbers are left as they are, so
    // their first three characters are "+86" and they fall through to "0".
    if (mobile.startsWith("0") || mobile.startsWith("+860")) {
      int i = mobile.indexOf("0");
      mobile = mobile.substring(i + 1, mobile.length());
    }

    // Fewer than 11 characters after stripping gives "0". Longer strings are not rejected, because
    // only the leading digits are compared.
    if (mobile.length() < 11) {
      return "0";
    }

    List<String> listCU = Arrays.asList(new String[]{"130", "131", "132", "145", "155", "156",
            "185", "186", "176"});
    List<String> listCMCC = Arrays.asList(new String[]{"135", "136", "137", "138", "139", "147",
            "150", "151", "152", "157", "158", "159", "182", "183", "184", "187", "188", "178"});
    List<String> listCMCC_4 = Arrays.asList(new String[]{"1340", "1341", "1342", "1343", "1344",
            "1345", "1346", "1347", "1348"});
    List<String> listCT = Arrays.asList(new String[]{"133", "153", "180", "181", "189", "177",
            "170"});

    // The lists are checked in order: listCU gives "1", listCMCC gives "2", the four-digit
    // listCMCC_4 gives "2", and listCT gives "3". For example, 13412345678 misses every
    // three-digit list, matches 1341 and returns "2", while 1349... returns "0".
    bl = listCU.contains(mobile.substring(0, 3));
    if (bl) {
      ret = "1";
    } else {
      bl = listCMCC.contains(mobile.substring(0, 3));
      if (bl) {
        ret = "2";
      } else {
        bl = listCMCC_4.contains(mobile.substring(0, 4));
        if (bl) {
          ret = "2";
        } else {
          bl = listCT.contains(mobile.substring(0, 3));
          if (bl) {
            ret = "3";
          } else {
            ret = "0";
          }
        }
      }
    }
    return ret;
  }

  /**
   * 删除快捷方式，参数为 APP 的名称
   *
   * @param context context
   * @param name    名称
   */
  public static void delShortcut(Context context, String name) {
    // Rebuilds the launch intent that addShortcut uses (WelcomeActivity, ACTION_MAIN, launcher
    // category) and sends it with the name in the uninstall broadcast. The action extra from the
    // four-argument addShortcut is not included.
    Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
    // 快捷方式名称
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
    Intent i = new Intent();
    i.setClass(context, WelcomeActivity.class);
    i.setAction(Intent.ACTION_MAIN);
    i.addCategory("android.intent.category.LAUNCHER");
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
    context.sendBroadcast(shortcut);

  }

  /**
   * 添加快捷方式
   *
   * @param name     应用名
   * @param iconResId 应用快捷方式图标的 resource id
   */
  public static void addShortcut(Context context, String name, int iconResId) {
    // Sends the legacy launcher install broadcast. The icon is passed as a resource reference in
    // this app's package rather than as a bitmap.
    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    shortcutIntent.setClass(context, WelcomeActivity.class);
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    // 快捷方式名称
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
    shortcut.putExtra("duplicate", false); // 不允许重复创建

    Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconResId);
    // 快捷方式的图标
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
    context.sendBroadcast(shortcut);
  }

  /**
   * 添加快捷方式
   *
   * @param name     应用名
   * @param action   启动时传给 WelcomeActivity 的动作类型
   * @param iconResId 应用快捷方式图标的 resource id
   */
  public static void addShortcut(Context context, String name, int action, int iconResId) {
    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    shortcutIntent.setClass(context, WelcomeActivity.class);
    // The action travels on the launch intent under shortcut_action, so WelcomeActivity receives
    // it on every launch from this shortcut.
    shortcutIntent.putExtra(shortcut_action, action);
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    // 快捷方式名称
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
    shortcut.putExtra("duplicate", false); // 不允许重复创建

    Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconResId);
    // 快捷方式的图标
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
    context.sendBroadcast(shortcut);
  }

  /**
   * 检查桌面上是否已有本应用的快捷方式
   *
   * @param   context context
   * @return  是否已安装
   */
  public static boolean hasShortcut(Context context) {
    boolean isInstallShortcut = false;
    String title = null;
    try {
      final PackageManager pm = context.getPackageManager();
      // Label lookup failures are swallowed and leave title null, which is still passed as the
      // selection argument.
      title = pm.getApplicationLabel(pm.getApplicationInfo(
              context.getPackageName(), PackageManager.GET_META_DATA)).toString();
    } catch (Exception e) {
    }

    final String AUTHORITY;
    // Chooses the launcher settings authority by SDK level. Only a non-null cursor with at least
    // one row matching the title yields true.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
      AUTHORITY = "com.android.launcher.settings";
    } else {
      AUTHORITY = "com.android.launcher2.settings";
    }
    final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
    final ContentResolver cr = context.getContentResolver();
    final Cursor c = cr.query(CONTENT_URI, null, "title=?",
            new String[] { title }, null);

    if (c != null && c.getCount() > 0) {
      isInstallShortcut = true;
    }
    return isInstallShortcut;
  }

  public static int getXmlNodeIntValue(final NamedNodeMap attributes, final String name,
                                       int defaultValue) {
    Node nodeValue = attributes.getNamedItem(name);
    if (nodeValue == null) {
      return defaultValue;
    }
    String value = nodeValue.getNodeValue();
    if (TextUtils.isEmpty(value)) {
      return defaultValue;
    }
    // A value that is not an int, for example "12a", is logged and the default is returned; "-7"
    // parses to -7. An empty value returns the default before any parsing.
    try {
      defaultValue = Integer.parseInt(value);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return defaultValue;
  }

  public static boolean getXmlNodeBooleanValue(final NamedNodeMap attributes, final String name,
                                               boolean defaultValue) {
    Node nodeValue = attributes.getNamedItem(name);
    if (nodeValue == null) {
      return defaultValue;
    }
    String value = nodeValue.getNodeValue();
    if (value == null) {
      return defaultValue;
    }
    try {
      // parseBoolean returns true only for "true" (any case). So "yes" or "1" give false, not the
      // default; only a missing attribute or a null value returns the default.
      defaultValue = Boolean.parseBoolean(value);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return defaultValue;
  }

  /**
   * 将 nodeMap 中的值取出来。
   *
   * @param nodeMap              node map
   * @param name                 name
   * @return name 对应的 value。
   */
  public static String getXmlNodeValue(NamedNodeMap nodeMap, String name) {
    // A missing attribute, a null value and an empty value all return "", so callers cannot tell
    // these cases apart.
    Node node = nodeMap.getNamedItem(name);
    if (node == null){
      return "";
    }
    String value = node.getNodeValue();
    if (value == null) {
      return "";
    }
    return value;
  }

  /**
   * 将 nodeMap 中的值取出来。
   *
   * @param nodeMap              node map
   * @param name                 name
   * @param defaultValue         找不到时的默认值
   * @return name 对应的 value。
   */
  public static String getXmlNodeValue(NamedNodeMap nodeMap, String name,
                                       String defaultValue) {
    // Unlike the two-argument form, only a missing attribute or a null value gets defaultValue. An
    // empty string value is returned as it is.
    Node node = nodeMap.getNamedItem(name);
    if (node == null){
      return defaultValue;
    }
    String value = node.getNodeValue();
    if (value == null) {
      return defaultValue;
    }
    return value;
  }

  /**
   * 将 pix 换成 dip
   *
   * @param pxValue px
   * @return dip
   */
  public static int px2dip(float pxValue) {
    if (appContext == null) {
      return -1;
    }
    // Divides by density, adds 0.5 and truncates, which rounds positive results to the nearest
    // integer. For example, 50px at density 3.0 gives 16.67 + 0.5, so 17. Without a context the
    // result is -1, which a real conversion can also produce.
    final float scale = appContext.getResources().getDisplayMetrics().density;
    return (int) (pxValue / scale + 0.5f);
  }

  /**
   * 将 dip 转换为 pix
   *
   * @param dipValue dip
   * @return pix
   */
  public static int dip2px(float dipValue) {
    if (appContext == null) {
      return -1;
    }
    final float scale = appContext.getResources().getDisplayMetrics().density;
    // For example, 10dp at density 2.75 gives 27.5 + 0.5, so 28.
    return (int) (dipValue * scale + 0.5f);
  }

  /**
   * 将 bmp 转化为 byte[]
   *
   * @return byte[]
   */
  public static byte[] bmpToByteArray(final Bitmap bm, final boolean needRecycle) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // PNG is lossless, so Bitmap.compress ignores the quality value of 100. Recycling happens only
    // after compress has written every byte into output. With needRecycle true, the caller must
    // not use bm afterwards.
    bm.compress(Bitmap.CompressFormat.PNG, 100, output);
    if (needRecycle) {
      bm.recycle();
    }

    byte[] result = output.toByteArray();
    try {
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 通过 getprop 读取系统属性
   */
  public static String getSystemProperty(String propName) {
    DDLog.d(TAG, "start getSystemProperty");
    String line;
    BufferedReader input = null;
    try {
      // Runs getprop and returns only its first output line. The result is null when the process
      // prints nothing or an IOException occurs while starting or reading it.
      java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
      input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
      line = input.readLine();
      input.close();
    } catch (IOException ex) {
      DDLog.e(TAG, "Unable to read sysprop " + propName);
      return null;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          DDLog.e(TAG, "Exception while closing InputStream");
        }
      }
    }
    DDLog.d(TAG, "end getSystemProperty");
    return line;
  }

  /**
   * 判断应用是否安装了，参数为应用的包名
   *
   * @param packageName 包名
   * @return 是否已安装
   */
  public static boolean isAppInstalled(String packageName) {
    if (TextUtils.isEmpty(packageName)) {
      return false;
    }
    if (appContext == null) {
      return false;
    }
    PackageInfo packageInfo = null;
    try {
      // Queries the package with flags 0, and NameNotFoundException means it is not installed. An
      // empty name or a missing context returns false before the lookup.
      packageInfo = appContext.getPackageManager()
              .getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      packageInfo = null;
    }
    if (packageInfo == null) {
      return false;
    }
    return true;
  }

  /**
   * 安装指定路径的 apk
   *
   * @param filePath  文件所在路径
   */
  public static void installPackage(String filePath) {
    if (appContext == null) {
      return;
    }

    Intent intent = new Intent(Intent.ACTION_VIEW);
    // NEW_TASK is set because startActivity is called on the stored context, which need not be an
    // Activity. FileProviderUtil fills in the data and the apk MIME type for the file.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    FileProviderUtil.setIntentDataAndType(intent, "application/vnd.android.package-archive",
            new File(filePath), true);
    appContext.startActivity(intent);
  }

  public static void onUmengEventCT(Context context, final String eventId,
                                    final HashMap<String, String> keyValues, long millisecond){
    // Adds __ct__ to the caller's own map before sending, so a map reused for later events still
    // carries this entry.
    keyValues.put("__ct__", String.valueOf(millisecond));
    StatisticsHelper.onEvent(context, eventId, keyValues);
  }

  public static void setContinuousPlay(boolean enabled) {
    if (appContext == null) {
      return;
    }

    // Stored as int 1 or 0 rather than a boolean. Without a context, the setting is not saved.
    SharedPref.savePrefInt(appContext, PREF_CONTINUOUS_PLAY, enabled ? 1 : 0);
  }

  public static boolean isContinuousPlay() {
    if (appContext == null) {
      return false;
    }

    // -1 means the value was never stored. The first read writes 1, so continuous play defaults to
    // on, and any stored value other than 1 reads as off.
    int enabled = SharedPref.loadPrefInt(appContext, PREF_CONTINUOUS_PLAY, -1);

    if (enabled < 0) {
      // 默认开启连续播放
      SharedPref.savePrefInt(appContext, PREF_CONTINUOUS_PLAY, 1);
      return true;
    } else {
      if (enabled == 1) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * get package name.
   */
  public static String getPackageName() {
    if (appContext == null) {
      // Fixed package name returned when no context is set.
      return "com.soldaren.ringtone";
    }
    return appContext.getPackageName();
  }

  /**
   * get english app name.
   */
  public static String getEnglishName() {
    if (appContext == null) {
      return "unknown";
    }
    return appContext.getResources().getString(R.string.ringdd_english_name);
  }

  // 调用 umeng 的api，反馈异常
  public static boolean umengReportError(String reportString){
    // true means only that the text was handed to StatisticsHelper. No context, null text or empty
    // text returns false.
    if (appContext == null || reportString == null || reportString.length() == 0) {
      return false;
    }

    StatisticsHelper.reportError(appContext, reportString);
    return true;
  }

  @SuppressLint("NewApi")
  public static boolean isMIUIBigFontMode() {
    final Configuration configuration = Resources.getSystem().getConfiguration();
    // Keeps only the type bits of uiMode. The values 11, 14 and 15 return true; 12, 13 and every
    // other value return false.
    int mode = configuration.uiMode & Configuration.UI_MODE_TYPE_MASK;
    // MIUI 字体模式使用自定义的 uiMode 类型值
    if (mode == 12 || mode == 13) {
      return false;
    } else if (mode == 14) {
      return true;
    } else if (mode == 15) {
      return true;
    } else if (mode == 11) {
      return true;
    }
    return false;
  }

  public static synchronized void getBuildProperty() {
    Properties p = new Properties();
    try {
      // Loads build.prop from the system root directory into Properties and logs every key and
      // value under the tag "build". IO errors are only printed.
      p.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));

      Enumeration<?> i = p.propertyNames();
      while (i.hasMoreElements()) {
        String key = (String) i.nextElement();
        DDLog.d("build", key + ":" + p.getProperty(key));
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static boolean isMIUI() {
    boolean isMiui = false;
    try {
      final BuildProperties prop = BuildProperties.newInstance();
      // Any one of the three MIUI properties returning non-null is enough. An IOException from
      // BuildProperties.newInstance counts as not MIUI.
      isMiui = prop.getProperty(MIUI_UI_VERSION_CODE_PROP, null) != null
          || prop.getProperty(MIUI_UI_VERSION_NAME_PROP, null) != null
          || prop.getProperty(MIUI_STORAGE_PROP, null) != null;
    } catch (final IOException e) {
      isMiui = false;
    }
    return isMiui;
  }

  public static boolean isFlyme() {
    try {
      // Reflection check: true when Build declares a public hasSmartBar method. getMethod throws
      // when the method is absent, and that exception is caught and returns false.
      final Method method = Build.class.getMethod("hasSmartBar");
      return method != null;
    } catch (final Exception e) {
      return false;
    }
  }
}
