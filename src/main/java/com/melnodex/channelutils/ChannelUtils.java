/*
 * Records and detects which app led to this one by using empty marker files in external cache
 * folders. createChannelInfo writes a file into the calling app's own cache/channels folder. The
 * file is named after a target package plus a date three days ahead, and its expiry time is stored
 * in the "channelFlow" preferences. getChannel first deletes expired marker files, at most once
 * per instance. It then returns a channel cached in the "channelFrom" preferences, or searches the
 * cache folders of other matching installed packages for a file carrying this app's name and
 * caches any hit.
 */
package com.melnodex.channelutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*****
 * 利用导流包的文件来获取当前的渠道信息
 *
 */

public class ChannelUtils implements IChannelUtils {

    private static final String TAG = "ChannelUtilDefault";
    private static int VERSION = 1;
    private static ChannelUtils instance;

    /**
     * Also the largest day offset findChannelPackage tries, counting from 3 down to 0.
     */
    private final int dayOffset = 3; //导流文件有效时间段
    /**
     * 3 * 24 * 3600 * 1000 = 259,200,000 ms, which still fits in an int before it is added to the
     * long clock value.
     */
    private final int expireMillis = dayOffset * 24 * 3600 * 1000;  //导流渠道文件保存期限
    private static final String channelFlowPrefsName = "channelFlow";
    private static final String channelFromPrefsName = "channelFrom";
    /**
     * Per-instance flag, so removeExpiredChannels purges at most once for each ChannelUtils
     * object.
     */
    private boolean expiredChecked = false;
    public ChannelUtils() {}


    /**
     * Creates one shared instance on the first call. The constructor stays public, so other
     * instances, each with its own expiredChecked flag, can still exist.
     */
    public static ChannelUtils getInstance() {
        if (instance == null) {
            instance = new ChannelUtils();
        }
        return instance;
    }

    public int getVersion() {
        return VERSION;
    }

    /*****
     *
     * 为某个渠道的导流创建以日期命名的空文件，并在SharedPreferences中记录该文件的过期时间
     *****/
    @Override
    public void createChannelInfo(Context context, String str_pkg) {
        if (context == null) return;
        try {
            if (isExternalStorageMounted() == false) {
                return;
            }
            String dir = context.getExternalCacheDir().getPath() + "/channels";
            // The name uses the date dayOffset days ahead. A file made today is matched by
            // findChannelPackage at offset 3 today, offset 2 tomorrow, and so on down to offset 0
            // three days later.
            String name = buildChannelFileName(dayOffset, str_pkg);
            logMessage("dir: " + dir + " name: " + name);
            // Expiry is saved only when the file exists or was just created; an existing file gets
            // its expiry reset to now plus three days.
            if (createChannelFile(context, dir, name)) {
                Long expiredTime = System.currentTimeMillis() + expireMillis;
                // The key is the bare file name, which removeExpiredChannels later passes to
                // deleteChannelFile.
                saveLong(context, channelFlowPrefsName, name, expiredTime);
                logMessage("创建成功");
            }
        } catch (Exception e) {
            logMessage("创建导流的channel文件失败");
        }
    }

    /*******
     *
     * 获取当前所在的渠道号是多少
     *******/
    @Override
    public String getChannel(Context context) {
        String channelPkg = "";
        if (context == null) {
            return null;
        }
        removeExpiredChannels(context);
        try {
            SharedPreferences sp = context.getSharedPreferences(channelFromPrefsName, Activity.MODE_PRIVATE);
            // A channel found once stays in preferences, so later calls return it without
            // searching again.
            channelPkg = sp.getString(channelFromPrefsName, "");
            if (TextUtils.isEmpty(channelPkg)) {
                // findChannelPackage returns null when external storage is not mounted. isEmpty
                // treats null like "", so nothing is saved and null is returned.
                channelPkg = findChannelPackage(context, null);
                if (!TextUtils.isEmpty(channelPkg)) {
                    saveString(context, channelFromPrefsName, channelFromPrefsName, channelPkg);
                }
            }
        } catch (Exception e) {
            logMessage("获取渠道信息失败");
        }
        return channelPkg;
    }

    /***
     * 查找已安装的导流包的channels目录中，是否包含自己的文件
     */
    private String findChannelPackage(Context context, String str_pkg) {
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packages = pManager.getInstalledPackages(0);
        if (packages == null) return "";
        if (isExternalStorageMounted() == false) {//必须有权限访问
            return null;
        }
        //默认使用自身包名
        if (TextUtils.isEmpty(str_pkg)) {
            str_pkg = context.getPackageName();
        }
        //shuffle随机化策略
        Collections.shuffle(packages);
        // Counting down tries the newest names first: a file made today is named for today plus 3,
        // and that name is checked before older ones.
        for (int i = dayOffset; i >= 0; i--) {
            String fileName = buildChannelFileName(i, str_pkg);
            logMessage("fileName is: " + fileName);
            for (PackageInfo pack : packages) {
                // Only packages whose names contain one of these two prefixes are searched.
                if ((pack.packageName != null) &&
                        (pack.packageName.contains("com.melnodex") || pack.packageName.contains("com.soldaren"))) {
                    String path = context.getExternalCacheDir().getAbsolutePath();
                    // Swaps this app's package name for the other package's inside the external
                    // cache path, which works only because that name appears in the path; replace
                    // changes every occurrence.
                    path = path.replace(context.getPackageName(), pack.packageName); //替换包含duoduo的包名
                    path = path + "/channels/" + fileName;  //只能查找cache下面的channels下的对应文件
                    logMessage("得到的路径是" + path);
                    File file = new File(path);
                    if (file.exists()) {
                        return pack.packageName;
                    }
                }
            }
        }
        return "";
    }

    private String buildChannelFileName(int offSet, String str_pkg) {
        Calendar now = Calendar.getInstance();
        // Calendar carries over month and year ends, so an offset near the end of a month yields a
        // date in the next month.
        now.add(Calendar.DAY_OF_MONTH, offSet);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        long time = now.getTimeInMillis();
        //str_pkg 是渠道包命名
        return str_pkg + "_" + year + month + day;
    }

    private boolean isExternalStorageMounted() {
        String extend_storage_state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
        if (!extend_storage_state.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /******
     * 根据导流包的命名规则来删除掉对应的文件
     *******/
    private boolean deleteChannelFile(Context context, String name) {
        if (isExternalStorageMounted() == false) {//必须有权限访问
            return false;
        }
        String dir = context.getExternalCacheDir().getPath() + "/channels/";
        File file = new File(dir, name);
        logMessage("要删除的文件是 " + file.getPath());
        if (!file.getParentFile().exists())  //判断文件的父目录是否存在，如果文件的父目录都不存在，则该文件一定不存在
            return false;
        if (file.exists()) {
            if (file.isFile()) {
                // The result of delete() is not checked, so true means a regular file was present
                // and deletion was attempted.
                file.delete();
                return true;
            }
        }
        return false;
    }

    /*****
     * 根据文件命名的规则来创建文件
     *******/
    private boolean createChannelFile(Context context, String dir, String name) {
        File root = context.getExternalCacheDir();
        File f = new File(dir, name);
        if (!f.getParentFile().exists()) {
            logMessage("父文件夹不存在，创建");
            // The mkdirs result is ignored; if the folder still is missing, createNewFile throws
            // and the catch returns false.
            f.getParentFile().mkdirs();
        }
        try {
            if (f.exists()) {
                // An existing file counts as success, so calling again for the same name and date
                // returns true.
                return true;
            } else {
                return f.createNewFile();
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 删除过期的导流文件
     */
    private void removeExpiredChannels(Context context) {
        if (expiredChecked) {
            return;
        }
        expiredChecked = true;
        try {
            SharedPreferences sharedPre = context.getSharedPreferences(channelFlowPrefsName, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPre.edit();
            // Each entry maps a marker file name to its expiry time in milliseconds, as written by
            // saveLong.
            HashMap<String, Object> map = (HashMap<String, Object>) sharedPre.getAll();
            if (map != null) {
                for (Map.Entry entry : map.entrySet()) {
                    // The cast expects every stored value to be a Long. Any exception skips to the
                    // catch before commit, so no removals from that pass are saved.
                    if (System.currentTimeMillis() > (Long) entry.getValue()) {//到达该渠道包过期时间
                        //删除对应的该渠道包文件
                        deleteChannelFile(context, (String) entry.getKey());
                        editor.remove((String) entry.getKey());
                    }
                }
                editor.commit();
            }
        } catch (Exception e) {
            logMessage("删除过期的channel文件失败");
        }
    }

    private static void saveString(Context context, String sp_name, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(sp_name, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void saveLong(Context context, String sp_name, String key, Long value) {
        SharedPreferences sp = context.getSharedPreferences(sp_name, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * The body is empty, so every logMessage call in this class does nothing.
     */
    private static void logMessage(String msg) {
    }
}
