/*
 * Process-wide singleton that tracks and drives installation of the com.soldaren.wpplugin package.
 * requestInstall first tries MarketInstallUtil with the server-configured wpplugin_market value.
 * If that fails, it copies a bundled asset to plugin.apk in the download directory and installs
 * that file. Because it registers with InstallPackageManager when constructed, it reacts when the
 * plugin is added at a version of at least PLUGIN_VERSION_CODE: it logs the event, passes a
 * logged-in user to the plugin after a delay and notifies its listeners.
 */
package com.soldaren.wallpaper.controller.video;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.InstallPackageManager;
import com.soldaren.wallpaper.utils.MarketInstallUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.StackSwitchActivity;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WPPluginInstall implements InstallPackageManager.OnPackageAddedListener {
    private static final String TAG = "WPPluginInstall";
    /**
     * Minimum plugin version, as reported by VideoLiveWallpaperService.getPluginVersionCode, that
     * counts as usable here and in SetVideoWallpaper.
     */
    public static final int PLUGIN_VERSION_CODE = 100;
    public static final int PLUGIN_CURRENT_VERSION_CODE = 6002120;
    /**
     * Bundled asset that installFromAssets copies out to plugin.apk before installing.
     */
    private static final String PLUGIN_ASSET_NAME =
            "wpplugin_2_1_2_0.jpg";
    /**
     * A plain list: a listener added twice is notified twice, and each removal takes out one
     * entry.
     */
    private List<OnPluginInstallListener> listeners;

    public interface OnPluginInstallListener {
        void onPluginInstall();
    }

    /**
     * The instance, and with it the InstallPackageManager registration, is created on the first
     * getInstance call; JVM class initialisation makes that happen once.
     */
    private static class InstanceHolder {
        private static final WPPluginInstall INSTANCE = new WPPluginInstall();
    }

    public static WPPluginInstall getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private WPPluginInstall() {
        InstallPackageManager.getInstance().addPackageAddedListener(this);
        listeners = new ArrayList<>();
    }

    public void addListener(OnPluginInstallListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }    }

    public void backToCurrentApp(final Activity activity) {
        StackSwitchActivity.start(activity);
    }

    /**
     * Brings an existing clazz instance to the front through a PendingIntent, and falls back to a
     * direct startActivity if sending throws.
     */
    public void backToCurrentApp2(final Activity activity, Class<? extends Activity> clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //如果实例已经存在，则将它推送到顶部，并销毁在它之上的所有 Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //如果在 Activity 栈的最顶部已经有了该实例，则不再创建新实例
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        try {
            pendingIntent.send();
        } catch (Exception e) {
            activity.startActivity(intent);
        }
    }

    public void installFromAssets() {
        // The file name is appended with no separator, so the directory string must already end
        // with one.
        String fileName = DirManager.getInstance().getExternalFileDir(EExternalFileDir.DOWNLOAD) + "plugin.apk";

        // The old copy is deleted first, so if the copy below fails, no earlier APK is left behind
        // to install.
        if (FileUtil.fileExists(fileName)) {
            FileUtil.deleteFile(new File(fileName));
        }

        AssetManager am = AppDepend.Ins.provideContext().getAssets();
        try {
            FileUtil.fileCopy(am.open(PLUGIN_ASSET_NAME), new File(fileName));
        } catch (IOException e) {
            DDLog.e(TAG, "installFromAssets: 打开" + PLUGIN_ASSET_NAME + "失败");
        }
        // Installs only when the copy produced a file; a failed open is only logged.
        if (FileUtil.fileExists(fileName)) {
            CommonUtils.installPackage(fileName);
        }
    }

    public boolean isPluginInstall() {
        return CommonUtils.isAppInstalled("com.soldaren.wpplugin");
    }

    // 桌面小助手安装
    @Override
    public void onPackageAdded(@NonNull String pkgName) {
        if (!pkgName.equals("com.soldaren.wpplugin")) {
            return;
        }

        // A plugin below the required version is ignored: no event, no user handoff and no
        // listener notification.
        if (VideoLiveWallpaperService.getPluginVersionCode() < PLUGIN_VERSION_CODE) {
            return;
        }

        UmengEvent.logInstallPlugin("install_finish");

        // 如果已经登录了，给小plugin设置用户
        CommonUtils.postDelayed(() -> {
            // Login is checked when the 5000 ms delay ends, not at install time; the token, user
            // id and source are then passed to the plugin.
            if (WallpaperLoginUtils.getInstance().isLogin()) {
                UserData ud = WallpaperLoginUtils.getInstance()
                        .getUserData();
                VideoLiveWallpaperService.userLoginFromPlugin(ud.getUtoken(),
                        String.valueOf(ud.getSuid()), ud.getFrom());
            }
        }, 5000);

        // 通知监听者
        if (listeners != null) {
            for (OnPluginInstallListener listener : listeners) {
                listener.onPluginInstall();
            }
        }
    }

    public void removeListener(OnPluginInstallListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * If installed and new enough, only a toast is shown. If installed but too old, it goes on
     * only when isForce is true. If not installed, it always goes on.
     */
    public void requestInstall(boolean isForce) {
        if (isPluginInstall()) { // 已经安装
            if (VideoLiveWallpaperService.getPluginVersionCode() >= PLUGIN_VERSION_CODE) {
                // 小助手版本达标
                ToastUtil.showShort("您已经安装了桌面小助手");
                return;
            } else if (!isForce) {
                // 小助手版本不达标，但不强制安装
                return;
            }
        }

        // 未安装，或需要强制更新助手

        UmengEvent.logInstallPlugin("request_install");

        String pluginDown = ConvertUtil
                .convertToString(ServerConfig.getInstance().getConfig("wpplugin_market"), "");
        // The market route is tried first, and the bundled asset is installed only when
        // marketDownAndInstall returns false.
        if (MarketInstallUtil.marketDownAndInstall("com.soldaren.wpplugin", pluginDown)) {
            UmengEvent.logInstallPlugin("market_install");
        } else {
            installFromAssets();
            UmengEvent.logInstallPlugin("assets_install");
        }
    }

    /**
     * Requests the storage permission group through AndPermission only when PermissionUtil reports
     * it missing.
     */
    private void ensureStoragePermission(Context context) {
        if (!PermissionUtil.hasStoragePermissions()) {
            AndPermission.with(context)
                    .runtime()
                    .permission(Permission.Group.STORAGE)
                    .start();
        }
    }
}
