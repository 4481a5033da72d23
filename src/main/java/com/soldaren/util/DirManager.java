/*
 * Resolves and caches the app's storage paths. The home directory comes from the config setting;
 * failing that, it is a folder under external storage that is created on demand. getDir and
 * getFile add fixed subfolder or file names to it and store each result in a static array indexed
 * by the constant, so later calls skip the lookup. Directories returned by getDir are created on
 * their first uncached lookup.
 */
package com.soldaren.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.common.log.DDLog;

import java.io.File;

/**
 * 默认存储路径管理器
 */
public class DirManager {
	/**
	 * Keys for getDir; each value is also the index of its entry in dirCache.
	 */
	public static final int SDCARD = 0;
	public static final int HOME = 1;
	public static final int CACHE = 2;
	public static final int RECORDINGS = 3;
	public static final int LOG = 4;
	public static final int LIBS = 5;
	public static final int TEMP = 6;
	public static final int SPLASH_PIC = 7;

	/**
	 * Keys for getFile; they index fileCache, a separate array, so sharing numbers with the getDir
	 * keys does not clash.
	 */
	public static final int USER_RING = 3; // 我的铃声文件
	public static final int MAKE_RING = 2; // 制作铃声文件
	public static final int AD_CONFIG = 1; // 广告配置
	public static final int COLLECT_RING = 4; // 我的收藏铃声文件
	public static final int CONFIG = 0; // 应用程序配置文件

	/**
	 * Cached home directory; it stays null until the config or external storage yields one, so
	 * each call retries until then.
	 */
	private static String ringHomePath = null;
	private static String sdcardPath = null;

	private static final String TAG = "DirManager";

	/**
	 * Both caches have this many slots; getDir and getFile index them directly with the key, so
	 * keys must lie in 0..49.
	 */
	private static final int DIR_CACHE_SIZE = 50; // 数组最大空间为50

	private static String[] dirCache = new String[DIR_CACHE_SIZE];
	private static String[] fileCache = new String[DIR_CACHE_SIZE];

	/**
	 * 获取多多目录根路径； 优先从配置读取；如不存在，则使用外部存储下的默认目录。
	 */
	private static String getRingHomePath2() {
		// The config value is read only while nothing is cached, so once a path is stored a later
		// config change is not seen.
		if (ringHomePath == null) {
			// 如果在配置中设置过，则直接取出。
			ringHomePath = App.getConfig().config().getRingHomePath();
		}

		// The fallback runs only when the config gave nothing and external storage is mounted
		// read-write; otherwise null is returned.
		if (ringHomePath == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuilder sb = new StringBuilder();
			sb.append(Environment.getExternalStorageDirectory().toString());
			sb.append("/soldaren/Wallpaper/Ring/");

			File file = null;
			String hardDir = sb.toString();

			DDLog.d(TAG, "DirManager: soft dir = " + hardDir);

			file = new File(hardDir);
			if (file.isDirectory()) {
				ringHomePath = hardDir;
			} else {
				// If mkdirs fails the field stays null, so the next call tries again.
				boolean b = file.mkdirs();
				if (b) {
					ringHomePath = hardDir;
				}
            }
        }

		return ringHomePath;
	}


	/**
	 * Caches the external storage root once it is mounted; until then this returns null and
	 * retries on each call.
	 */
	private static String getSdcardPath() {
		if (sdcardPath == null && Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File sdcard = Environment.getExternalStorageDirectory();

			if (sdcard != null) {
				sdcardPath = sdcard.toString();
			}
		}

		return sdcardPath;
	}

	/**
	 * Appends name directly to the home path, which ends with a slash in the external-storage
	 * fallback; null passes through when there is no home.
	 */
	private static String homePath(String name) {
		String home = getRingHomePath2();
		return home == null ? null : home + name;
	}
	
	/**
	 * 检测缓存、日志、录音目录是否存在，不存在则创建
	 */
	public static boolean checkMelnodexDir() {
		// 如果在配置中设置过，则直接返回。
        if (null != App.getConfig().config().getRingHomePath()) {
        	// A configured home returns true at once, without creating the subfolders.
        	return true;
        }

        if (null == ringHomePath) {
        	ringHomePath = getRingHomePath2();
        }

		if (null == ringHomePath) {
			return false;
		}

		boolean cacheOK = true;
		boolean logOK = true;
		boolean recordingOK = true;

		// getDir already calls mkdirs on its first lookup, so this check mostly confirms the
		// folder exists; it fails when, for example, a plain file has that name.
		File cacheDir = new File(getDir(CACHE));
		if (!cacheDir.isDirectory()) {
			cacheOK = cacheDir.mkdirs();
		}
		
		File logDir = new File(getDir(LOG));
		if (!logDir.isDirectory()) {
			logOK = logDir.mkdirs();
		}

		File recordingDir = new File(getDir(RECORDINGS));
		if (!recordingDir.isDirectory()) {
			recordingOK = recordingDir.mkdirs();
		}

		if (cacheOK && logOK && recordingOK) {
			return true;
		} 

		return false;
	}
	
	/**
	 * Any exception from the state query counts as unavailable.
	 */
	public static boolean isSDcardAvailable() {
		boolean valid = true;
        try {
            valid = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }
        return valid;
	}
	
	public static String getDir(int what) {
		// A cached hit returns at once, so the directory creation below happens only on the first
		// lookup for each key.
		String value = dirCache[what];
		if (value != null) {
			return value;
		} else {
			String path = "";
			switch (what) {
			case CACHE: {
				path = homePath("cache/");
				break;
			}
			case HOME: {
				path = getRingHomePath2();
				break;
			}
			case LOG: {
				path = homePath("log/");
				break;
			}
			case RECORDINGS: {
				path = homePath("recordings/");
				break;
			}

				case LIBS: {
					// LIBS is built from the app's private files dir, or from getDir("lib") when
					// that is null, plus a lib folder name; if both are null the empty string
					// remains.
					File fd = App.getInstance().getFilesDir();
					if (fd != null) {
						String filePath = fd.getAbsolutePath();
						path = FileUtils.getFilePath(filePath) + File.separator + "lib";
					} else {
						File libDir = App.getInstance().getDir("lib", Context.MODE_PRIVATE);
						if (libDir != null) {
							String filePath = libDir.getAbsolutePath();
							path = FileUtils.getFilePath(filePath) + File.separator + "lib";
						}
					}
				}

				break;

			case TEMP:
				path = homePath("temp/");
				break;
			case SPLASH_PIC:
				path = homePath("splash_pic/");
				break;
			case SDCARD: {
				path = getSdcardPath();
				break;
			}
			default:
				break;
			}

			// Null appears only when the home or SD root is unavailable; it is not cached, so a
			// later call can succeed.
			if (path == null) {
				return null;
			}

			// Adds a trailing separator so callers can append file names; for example "/x/cache"
			// becomes "/x/cache/".
			if (!TextUtils.isEmpty(path) && !path.endsWith(File.separator)) {
				path = path + File.separator;
			}

			if (what < DIR_CACHE_SIZE) {
				dirCache[what] = path;
			}
			// The path is cached before creation is tried, and a failed mkdirs is ignored, so a
			// returned path may not exist.
			File file = new File(path);
            boolean exist = file.exists();
			if (!exist) {
				try {
					file.mkdirs();
				} catch (Exception ex) {
				}
			}
			return path;
		}
	}

	/**
	 * Follows the same cache-then-build steps as getDir, but for files: nothing is created on disk
	 * and no separator is added.
	 */
	public static String getFile(int what) {
		String value = fileCache[what];
		if (value != null) {
			return value;
		} else {
			String path = "";
			switch (what) {
			case MAKE_RING:
				path = homePath("make_ring.xml");
				break;
			case AD_CONFIG:
				path = homePath("adconfig.tmp");
				break;
			case USER_RING:
				path = homePath("user_ring.xml");
				break;
			case COLLECT_RING:
				path = homePath("collect_ring.xml");
				break;
			case CONFIG:
				path = homePath("config.tmp");
				break;
			default:
				break;
			}

			if (path == null) {
				return null;
			}

			if (what < DIR_CACHE_SIZE) {
				fileCache[what] = path;
			}
			return path;
		}
	}
}
