/*
 * Sends form-encoded requests to one fixed base address and returns the response body as a UTF-8
 * string, or null on any status other than 200 and on any I/O error. httpGetTool and httpPostTool
 * both build the parameter string with encodeParams and pass it to request, which uses POST only
 * when it is given a non-null body. GET adds the query to the URL after a "?" only when the query
 * is non-empty.
 */
package com.soldaren.util.ctcc;

import com.soldaren.base.log.DDLog;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 电信爱音乐开放接口的请求: 地址为BASEURL + 接口路径 + 返回格式(如".json"),
 * 参数GET时放在URL中, POST时作为表单提交. 返回响应内容, 失败返回null.
 */
public class HttpUtils {
	private static final String TAG = "ctcc.HttpUtils";

	public static final String BASEURL = "http://api.ctcc-ring.example";

	/**
	 * Joins the pairs as name=value with '&' between them. Only values are URL-encoded; names go
	 * in unchanged, and a null value becomes an empty one, so a pair named a with a null value
	 * gives "a=". A null list gives "", which both callers treat as no parameters.
	 */
	private static String encodeParams(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (NameValuePair pair : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(pair.getName()).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				DDLog.printStackTrace(e);
			}
		}
		return sb.toString();
	}

	public static String httpGetTool(List<NameValuePair> params, String path, String format) {
		String query = encodeParams(params);
		String url = BASEURL + path + format + (query.length() > 0 ? "?" + query : "");
		DDLog.d(TAG, "httpGet, url=" + url);
		return request(url, null);
	}

	public static String httpPostTool(List<NameValuePair> params, String path, String format) {
		String url = BASEURL + path + format;
		DDLog.d(TAG, "httpPost, url=" + url);
		// The body is never null here, even with no parameters it is "", and a non-null body is
		// what makes request send POST.
		return request(url, encodeParams(params));
	}

	private static String request(String urlStr, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("utf-8"));
				os.close();
			}
			// Any non-200 answer, redirects and other 2xx codes included, yields null, the same
			// result as a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DDLog.e(TAG, "status code:" + conn.getResponseCode());
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] data = new byte[2048];
			int len;
			while ((len = is.read(data)) > 0) {
				output.write(data, 0, len);
			}
			is.close();
			return output.toString("utf-8");
		} catch (IOException e) {
			DDLog.e(TAG, "request error: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
