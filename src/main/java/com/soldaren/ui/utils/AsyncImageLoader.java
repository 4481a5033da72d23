/*
 * Loads images by URL through a file cache. loadDrawable looks for a cached file named from the
 * Base64-encoded URL plus its extension and returns it directly. On a miss it starts a thread that
 * calls loadImageFromUrl to download, save and decode the image, and a Handler passes the result
 * to the callback. Callers must handle both a direct return and a later callback.
 */
package com.soldaren.ui.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.soldaren.base.log.DDLog;
import com.soldaren.base.log.Logger;
import com.soldaren.util.Base64Coder;
import com.soldaren.util.ByteToInputStream;
import com.soldaren.util.MelnodexCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AsyncImageLoader {

	private static final String TAG = AsyncImageLoader.class.getSimpleName();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	// Returns the cached image if present; otherwise loads it in a background
	// thread, delivers it through the callback and returns null.
	public static Drawable loadDrawable(final String url, final ImageCallback callback) {
		Drawable drawable = null;

		// get cache path for new Image to save.
		String strCachePath = "";

		// The URL must contain a '.'. The text from the last dot, lowercased, becomes the cache
		// file's extension: "a.JPG" gives ".jpg".
		String imageSuffix = url.substring(url.lastIndexOf('.')).toLowerCase();
		String dirPath = MelnodexCache.getCachePath();
		DDLog.d(TAG, "Cache Path = " + dirPath);
		if (dirPath.length() != 0) {
			// encode original url in Base64, so that no invalid path of
			// url can exist.
			String fileName = Base64Coder.encodeString(url, "UTF-8","mobile");
			strCachePath = dirPath + fileName + imageSuffix;
			DDLog.d(TAG, url);
			DDLog.d(TAG, strCachePath);
			File file = new File(strCachePath);
			if (file.exists() && file.canRead()) {
				DDLog.d(TAG, "Cache File Exist!");
				// return cache image
				drawable = Drawable.createFromPath(strCachePath);
				if(drawable == null) {
					String strErr = "Load AdImage from cache Failed! " +
							"cachePath = " + strCachePath +
							"; url = " + url;
					reportError(strErr);
				}
				return drawable;
			}
		}

		// When there is no cache directory, savePath stays empty and the download is not written
		// to disk.
		final String savePath = strCachePath;
		// The Handler binds to the calling thread's Looper, so loadDrawable must run on a thread
		// that has one, and the callback runs on that thread. The delivered drawable may be null.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded((Drawable) message.obj, url);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(url, savePath);
				DDLog.d(TAG, "drawable = " + drawable);
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	public static Drawable loadImageFromUrl(String imageUrl, String savePath) {

		Drawable d = null;
		DDLog.d(TAG + ":loadImageFromUrl", "savePath = " + savePath);
		boolean exceptionOccur = false;

		try {
			URL m = new URL(imageUrl);
			InputStream i = (InputStream) m.getContent();
			// The stream is read fully into memory and saved first. The drawable is then decoded
			// from the saved file, not from the stream.
			if (savePath.length() > 0) {
				byte[] datArray = ByteToInputStream.input2byte(i);
				DDLog.d(TAG + ":loadImageFromUrl", savePath);

				FileOutputStream fis = new FileOutputStream(savePath);
				fis.write(datArray);
				fis.close();
			}
			d = Drawable.createFromPath(savePath);
			if(i != null) {
				i.close();
			}
		} catch (Exception e) {
			exceptionOccur = true;
			String strError = "Load AdImage from network failed, Exception caught! " +
					   "url = " + imageUrl +
					   "; path = " + savePath +
					"\n" + Logger.getStackTraceString(e);
			reportError(strError);
		}

		// exceptionOccur keeps each failure to one report. A decode that returned null without
		// throwing is reported here; an exception was already reported in the catch.
		if(d == null && !exceptionOccur){
			String strError = "Load AdImage from network failed, da = 0! " +
					"url = " + imageUrl +
					"; path = " + savePath;
			reportError(strError);
		}

		return d;
	}

	// Error reporting is currently disabled.
	private static void reportError(String strError) {
	}
}
