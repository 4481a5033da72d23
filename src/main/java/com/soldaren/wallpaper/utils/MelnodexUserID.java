/*
 * Produces a device identifier and stores it in the static ANDROID_ID. It tries, in order, the
 * system Android ID (only after privacy consent), the telephony device id (consent and
 * READ_PHONE_STATE both required), an id read from a file in the external device directory, and a
 * new random UUID written to that file. If every source is empty, a fixed placeholder is returned.
 * Each generateUserID call repeats the lookup; an earlier value survives only when consent is
 * missing.
 */
package com.soldaren.wallpaper.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalFileDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

@SuppressWarnings("all")
public class MelnodexUserID {
	public static String ANDROID_ID = null;

	private static final String ID_FILE_NAME = "melnodex.id";

	public static String generateUserID() {
		try {
			if (BaseApplicatoin.getBaseApplication().isAgreePrivacy()) {
				ANDROID_ID = android.provider.Settings.System.getString(CommonUtils.getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
		}
		// A null or empty value, including when the lookup above threw, falls through to
		// loadDeviceId.
		if (StringUtils.isEmpty(ANDROID_ID)) {
			ANDROID_ID = loadDeviceId();
		}

		if (StringUtils.isEmpty(ANDROID_ID)) {
			ANDROID_ID = "invalid_android_id";
		}

		return ANDROID_ID;
	}

	public static void resetUserID() {
		// Clearing first means that, without consent, the old value cannot be kept and the
		// fallback sources are used.
		ANDROID_ID = null;
		ANDROID_ID = generateUserID();
	}

	/**
	 * Returns false when writing fails; loadDeviceId ignores the result, so the new UUID is still
	 * returned for that call but will differ next time.
	 */
	private static boolean saveUserId(File file, String id) {
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file));
			writer.write(id);
			return true;
		} catch (IOException e) {
			DDLog.printStackTrace(e);
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String loadDeviceId() {
		String id = null;
		if (BaseApplicatoin.getBaseApplication().isAgreePrivacy()) {
			if (ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager telephonyManager = ((TelephonyManager)CommonUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE));
				String deviceId = telephonyManager.getDeviceId();
				if (!StringUtils.isEmpty(deviceId)) {
					return deviceId;
				}
			}
		}

		// 无法获取设备号时，用生成的uuid做唯一标识，并保存到文件中

		final File idFile = new File(DirManager.getInstance().getExternalFileDir(EExternalFileDir.DEVICE) + ID_FILE_NAME);
		boolean exists = idFile.exists();
		if (exists) {
			int l;
			byte[] bs = new byte[1024];
			StringBuilder sb = new StringBuilder();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(idFile);
				// Reads in 1024-byte chunks and decodes them with the platform default charset.
				while ((l = fis.read(bs)) > 0) {
					sb.append(new String(bs, 0, l));
				}
				id = sb.toString();

			} catch (Exception e) {

			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			try {
				idFile.createNewFile();
			} catch (IOException e) {
			}
		}

		// id is empty when the file was missing, empty or reading failed. The new UUID is written so
		// later calls read it back.
		if (StringUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			saveUserId(idFile, id);
		}

		return id;
	}
}
