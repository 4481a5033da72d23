package com.soldaren.util;

import com.soldaren.base.log.DDLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a made ring to the Baidu cloud storage (BCS) service: PUTs the local file to
 * http://<bcs_domain_name>/melnodex-ring-user-upload/record-ring/ (makeType 0, a recording) or
 * .../edit-ring/ plus objectName, the address HttpRequest.httpUploadSuccess then reports, as
 * wallpaper's BCSUpload puts a file. Answers true when the storage answers 200.
 */
public class BcsUtils {
	private static final String TAG = "BcsUtils";

	public static boolean putObject(String localPath, String objectName, int makeType) {
		File file = new File(localPath);
		if (!file.exists()) {
			DDLog.e(TAG, "file not found: " + localPath);
			return false;
		}
		// makeType 0 goes under record-ring and every other value under edit-ring, followed by
		// objectName.
		String target = "http://" + ServerConfig.getInstance().getConfig(ServerConfig.BCS_DOMAIN_NAME)
				+ "/melnodex-ring-user-upload" + (makeType == 0 ? "/record-ring/" : "/edit-ring/") + objectName;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(target).openConnection();
			con.setReadTimeout(30 * 1000);
			con.setConnectTimeout(30 * 1000);
			con.setDoOutput(true);
			// The body is streamed with its length given up front instead of being buffered in
			// memory. The bytes written must total exactly file.length().
			con.setFixedLengthStreamingMode(file.length());
			con.setUseCaches(false);
			con.setRequestMethod("PUT");
			con.setRequestProperty("Content-Type", "binary/octet-stream");
			OutputStream out = con.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int bytes;
				while ((bytes = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytes);
				}
			} finally {
				in.close();
				out.close();
			}
			int code = con.getResponseCode();
			DDLog.d(TAG, "put " + target + ", responseCode: " + code);
			// Only 200 counts as success; any other status or any exception returns false.
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			DDLog.e(TAG, "bcs upload exception: " + e.getMessage());
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
