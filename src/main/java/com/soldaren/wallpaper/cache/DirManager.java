/*
 * Resolves and creates the app's working folders in four areas. These are the external cache dir,
 * the external files dir, the internal cache and files dirs, and a home folder for each package
 * directly under external storage. Each area's subfolders come from an enum whose getDirName
 * values end in a slash, so paths are built by concatenating a root, a separator and that name.
 * The check methods make folders with mkdirs and stop at the first failure. The get methods only
 * build path strings, and the external ones fall back to an "external/" folder in internal storage
 * when no card is mounted.
 */
package com.soldaren.wallpaper.cache;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;

import java.io.File;

public class DirManager {
    private static final String TAG = "DirManager";

    /**
     * Holder class that delays building the single instance until getInstance first touches it;
     * JVM class initialization runs that construction once, even across threads.
     */
    private static class DirManagerHolder {
        private final static DirManager INSTANCE = new DirManager();
    }

    /**
     * Singleton instance
     */
    public static DirManager getInstance() {
        return DirManagerHolder.INSTANCE;
    }

    /**
     * Home folder names for the two known packages, appended straight to the external storage
     * root; each starts and ends with a slash, so subfolder names need no extra separator.
     */
    private static final String WALLPAPER_HOME_CHILD_DIR = "/soldaren/Wallpaper/";
    private static final String VIDEO_DESK_HOME_CHILD_DIR = "/DuoVideoWP/";

    /**
     * Home path of the running package as last computed by getStorageHomeDir; null means not yet
     * computed, and because a null result is also stored, a failed lookup is retried on the next
     * call.
     */
    private String cachedStorageHomeDir = null;

    /**
     * Checks whether a sdcard is mounted
     * @return true:mounted
     */
    public static boolean hasSDCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as mounted; a read-only card or any other state gives false.
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 检查并创建应用外部缓存目录和外部文件目录，sd卡未挂载时返回false。
     * 目录列表见EExternalCacheDir和EExternalFileDir。
     * @return true:create or check dirs success
     */
    public boolean checkExternalDir() {
        // With no mounted card nothing is created and the context is not asked for external dirs.
        if (!hasSDCardMounted()) {
            DDLog.e(TAG, "checkExternalDir: sd card not mounted");
            return false;
        }

        // cache目录
        boolean result = true;
        File dirFile;
        File externalCacheDir = BaseApplicatoin.getContext().getExternalCacheDir();
        // A subfolder counts as ready if it already is a directory or mkdirs makes it; the loop
        // stops at the first one that is neither, leaving later folders unmade.
        for (EExternalCacheDir dir : EExternalCacheDir.values()) {
            dirFile = new File(externalCacheDir, dir.getDirName());
            if (!(result = dirFile.isDirectory() || dirFile.mkdirs())) {
                break;
            }
        }
        // A failure in the cache area skips the files area entirely.
        if (!result) {
            return false;
        }

        // files目录
        File externalFilesDir = BaseApplicatoin.getContext().getExternalFilesDir("");
        for (EExternalFileDir dir : EExternalFileDir.values()) {
            dirFile = new File(externalFilesDir, dir.getDirName());
            if (!(result = dirFile.isDirectory() || dirFile.mkdirs())) {
                break;
            }
        }
        return result;
    }

    /**
     * 检查并创建应用内部缓存目录和内部文件目录。
     * 目录列表见EInternalCacheDir和EInternalFileDir。
     * @return true:create or check dirs success
     */
    public boolean checkInternalDir() {
        // Internal storage needs no mount check, so false here comes only from a folder that is
        // neither present nor makeable.
        boolean result = true;

        // cache目录
        File rootDir;
        File childDir;
        rootDir = BaseApplicatoin.getContext().getCacheDir();
        for (EInternalCacheDir dir : EInternalCacheDir.values()) {
            childDir = new File(rootDir, dir.getDirName());
            if (!(result = childDir.isDirectory() || childDir.mkdirs())) {
                break;
            }
        }
        if (!result) {
            return false;
        }

        // files目录
        rootDir = BaseApplicatoin.getContext().getFilesDir();
        for (EInternalFileDir dir : EInternalFileDir.values()) {
            childDir = new File(rootDir, dir.getDirName());
            if (!(result = childDir.isDirectory() || childDir.mkdirs())) {
                break;
            }
        }
        return result;
    }

    /**
     * 用户存储空间目录，仅适用于/sdcard下的应用存储根目录中的文件，且/sdcard必须已挂载。
     * 需要用户授权
     * @return true:create or check dirs success
     */
    public boolean checkStorageDir() {
        // The running app's package must be one getStorageHomeChildDir knows, or that method
        // throws once the permission and mount checks have passed.
        return checkStorageDir(BaseApplicatoin.getContext().getPackageName());
    }

    /**
     * 获取外部缓存目录路径，sd卡未挂载时使用内部缓存目录
     * @param dir 缓存目录
     */
    public String getExternalCacheDir(EExternalCacheDir dir) {
        // When unmounted, the path points into the internal cache's external/ folder, e.g. LIST
        // gives <cacheDir>/external/list/; only checkInternalDir creates that folder.
        if (!hasSDCardMounted()) {
            DDLog.e(TAG, "getExternalCacheDir: sd card not mounted");
            return getInternalCacheDir(EInternalCacheDir.EXTERNAL) + dir.getDirName();
        }
        return BaseApplicatoin.getContext().getExternalCacheDir().getPath() + File.separator + dir.getDirName();
    }

    /**
     * 获取外部文件根目录相对于/sdcard的子目录路径，目录格式类似于Android/data/[包名]/files/
     * @return dir path
     */
    public String getExternalFileChildDir() {
        // Unmounted yields an empty string, not null.
        if (!hasSDCardMounted()) {
            DDLog.e(TAG, "getExternalFileChildDir: sd card not mounted");
            return "";
        }
        String root = BaseApplicatoin.getContext().getExternalFilesDir("").getPath();
        String sdcard = Environment.getExternalStorageDirectory().toString();
        // Strips the storage root so the result is relative to it, e.g. files root
        // /storage/emulated/0/Android/data/pkg/files under storage root /storage/emulated/0 gives
        // /Android/data/pkg/files/; a root outside the card is returned whole, with the separator
        // added.
        if (root.startsWith(sdcard)) {
            return root.substring(sdcard.length()) + File.separator;
        }
        return root + File.separator;
    }

    /**
     * 获取外部文件目录路径，sd卡未挂载时使用内部文件目录
     * @param dir 文件目录
     * @return dir path
     */
    public String getExternalFileDir(EExternalFileDir dir) {
        // When unmounted, falls back to the internal files dir's external/ folder, e.g. CONFIG
        // gives <filesDir>/external/config/.
        if (!hasSDCardMounted()) {
            DDLog.e(TAG, "getExternalFileDir: sd card not mounted");
            return getInternalFileDir(EInternalFileDir.EXTERNAL) + dir.getDirName();
        }
        return BaseApplicatoin.getContext().getExternalFilesDir("").getPath() + File.separator + dir.getDirName();
    }

    /**
     * 获取应用缓存目录路径
     * @param dir cache dir
     */
    public String getInternalCacheDir(EInternalCacheDir dir) {
        // Builds the path only; the folder exists only after checkInternalDir has run.
        return BaseApplicatoin.getContext().getCacheDir().getPath()+ File.separator + dir.getDirName();
    }

    /**
     * 获取文件目录路径
     * @param dir file dir
     */
    public String getInternalFileDir(EInternalFileDir dir) {
        return BaseApplicatoin.getContext().getFilesDir().getPath() + File.separator + dir.getDirName();
    }

    /**
     * 获取应用数据存储文件夹路径
     * @param dir dir enum
     */
    public String getStorageDir(EStorageDir dir) {
        return getStorageDir(BaseApplicatoin.getContext().getPackageName(), dir);
    }

    /**
     * 获取应用存储根目录，相对于/sdcard的子目录
     */
    public String getStorageHomeChildDir() {
        return getStorageHomeChildDir(BaseApplicatoin.getContext().getPackageName());
    }

    /**
     * 获取应用存储根目录：/sdcard下的应用存储子目录
     */
    public String getStorageHomeDir() {
        return getStorageHomeDir(BaseApplicatoin.getContext().getPackageName());
    }

    /**
     * Private, so getInstance is the only way to reach the instance.
     */
    private DirManager() {

    }

    /**
     * 用户存储空间目录，仅适用于/sdcard下的应用存储根目录中的文件，且/sdcard必须已挂载。
     * 需要用户授权
     * @param appPackage specific app package name
     * @return true:create or check dirs success
     */
    public boolean checkStorageDir(String appPackage) {
        // Both storage permissions must be granted; otherwise an error is logged and false is
        // returned without touching the card.
        if (ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
         && ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (!hasSDCardMounted()) {
                return false;
            }

            // 判断cache是否为一个文件，是则删除
            File soldarenFile = new File(getStorageHomeDir(appPackage) + "cache");
            if (soldarenFile.exists() && soldarenFile.isFile()) {
                soldarenFile.delete();
            }
            boolean result = true;
            // For each folder whose current name can't be found or made, supportChinese is cleared
            // on that constant alone and the name is tried again. For example, if 我的图片/ fails,
            // user_image/ is tried, and USER_IMAGE.getDirName returns the English name from then
            // on. Constants with a single name just retry the same name.
            for (EStorageDir dir : EStorageDir.values()) {
                File storageDir = new File(getStorageHomeDir(appPackage) + dir.getDirName());
                if (!(result = storageDir.isDirectory() || storageDir.mkdirs())) {
                    dir.supportChinese = false; // mkdirs失败则切换为英文目录
                    storageDir = new File(getStorageHomeDir(appPackage) + dir.getDirName());
                    if (!(result = storageDir.isDirectory() || storageDir.mkdirs())) {
                        // A second failure ends the loop and false is returned, leaving later
                        // folders unmade.
                        break;
                    }
                }
            }
            return result;
        } else {
            DDLog.e(TAG, "checkStorageDir: 无存储权限");
            return false;
        }
    }

    /**
     * 获取应用数据存储文件夹路径
     * @param appPackage specific app package name
     * @param dir dir enum
     */
    public String getStorageDir(String appPackage, EStorageDir dir) {
        // Goes through getStorageHomeDir, so this also creates the home folder as a side effect.
        return getStorageHomeDir(appPackage) + dir.getDirName();
    }

    /**
     * 获取应用存储根目录，相对于/sdcard的子目录
     */
    public String getStorageHomeChildDir(String appPackage) {
        // Only these two package names are known; any other value, including null, reaches the
        // RuntimeException.
        if ("com.soldaren.wallpaper".equals(appPackage)) {
            return WALLPAPER_HOME_CHILD_DIR;
        } else if ("com.soldaren.videodesk".equals(appPackage)) {
            return VIDEO_DESK_HOME_CHILD_DIR;
        }

        throw new RuntimeException("An unknown application!");
    }

    /**
     * 获取应用存储根目录：/sdcard下的应用存储子目录
     */
    public String getStorageHomeDir(String appPackage) {
        // The cache is used only for the running package and only once it holds a non-null path;
        // other packages are always computed afresh.
        if (BaseApplicatoin.isCurrentApp(appPackage) && cachedStorageHomeDir != null) {
            return cachedStorageHomeDir;
        }

        String result = null;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            String homeChildDir = getStorageHomeChildDir(appPackage);
            String dirPath = sdCardDir.toString() + homeChildDir;
            File file = new File(dirPath);
            // The home dir is created here as a side effect. If that fails or the card is
            // unmounted, null is returned. mkdirs also answers false when another thread has
            // just made the dir, so the dir is looked at once more.
            if (file.isDirectory() || file.mkdirs() || file.isDirectory()) {
                result = dirPath;
            }
        }

        // The result is stored for the running package even when it is null.
        if (BaseApplicatoin.isCurrentApp(appPackage)) {
            cachedStorageHomeDir = result;
        }
        return result;
    }

    /**
     * Derives another package's external files path by replacing this app's package name inside
     * its own files path. For example, .../Android/data/com.soldaren.wallpaper/files with
     * com.soldaren.videodesk becomes .../Android/data/com.soldaren.videodesk/files/ followed by
     * path and a separator. String.replace swaps every occurrence, and nothing is checked or
     * created.
     */
    public String getExternalFileDir(String appPackage, String path) {
        if (!hasSDCardMounted()) {
            DDLog.e(TAG, "getExternalFileDir2: sd card not mounted");
            // Unmounted gives an empty string rather than null.
            return "";
        }
        String root = BaseApplicatoin.getContext().getExternalFilesDir("").getPath();
        return root.replace(BaseApplicatoin.getContext().getPackageName(), appPackage) + File.separator + path + File.separator;
    }
}
