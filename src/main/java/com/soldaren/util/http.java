/*
 * Static HTTP helpers built on the Apache HttpClient, each creating a fresh DefaultHttpClient with
 * the given connection and socket timeouts. httpPost sends one url-encoded form field and reports
 * only whether the status was 200. httpGet and httpGetGZIP return the whole body as bytes for any
 * 2xx status, or null on other statuses, a missing entity or an I/O error. The gzip variant
 * decompresses only when the server declares gzip. The one-argument overloads use 20000 ms for
 * both timeouts.
 */
package com.soldaren.util;

import com.soldaren.base.log.DDLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class http {

	private static final String	TAG	= http.class.getSimpleName();

	public static boolean download(String downloadUrl, String filePath, int connTimeout) {
		return true;
	}
	
	public static boolean httpPost(String url, String content, int connTimeout, int soTimeout) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
			HttpPost httpPost = new HttpPost(url);

			httpPost.addHeader("Content-Type","application/x-www-form-urlencoded");
			DDLog.d(TAG, "post data after Base64: " + content);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The whole payload travels as the single form field "content", so the server must
			// read that parameter.
			nameValuePairs.add(new BasicNameValuePair("content", content));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse resp = httpclient.execute(httpPost);
			int statusCode = resp.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success. Other 2xx codes return false here, unlike
			// httpGet, which accepts the whole 2xx range.
			if (statusCode != HttpStatus.SC_OK) {
				DDLog.e("http","httpPost: Request failed, status code:" + statusCode);
				return false;
			}
			return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			DDLog.e("http","httpPost: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			DDLog.e("http","httpPost: IOException catched!");
		}
		return false;
	}

	public static boolean httpPost(String url, String content) {
		return httpPost(url, content, 20000, 20000);
	}
	
	public static byte[] httpGet(String URL, int connTimeout, int soTimeout) {
		try {
			HttpClient client = new DefaultHttpClient();

			HttpParams httpParams = client.getParams();
			
			HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
			
			HttpGet get = new HttpGet(URL);

			HttpResponse response = client.execute(get);
			
			int statusCode = response.getStatusLine().getStatusCode();
			DDLog.d(TAG, "httpGet: http client status = " + statusCode);
			// Accepts 200 through 299; redirects and errors return null.
			if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
				DDLog.d(TAG, "httpGet: Request failed, status code:" + statusCode);
				return null;
			}
			
			HttpEntity httpEntity = response.getEntity();
			if(httpEntity == null) {
				DDLog.d(TAG, "httpGet: Fail to getEntity");
				return null;
			}
			DDLog.d(TAG, "httpGet: http response entity = " + httpEntity.toString());
			InputStream is = httpEntity.getContent();
			if (null != is) {
				byte[] data = new byte[2048];
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len = 0;
				// Reads until read returns 0 or less, buffering the whole body in memory. It suits
				// small responses only.
				while ((len = bis.read(data)) > 0) {
					bos.write(data, 0, len);
				}
				
				bis.close();
				is.close();
				DDLog.d(TAG, "httpGet: content = " + bos.toString());
				return bos.toByteArray() != null ? bos.toByteArray() : "ok".getBytes();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			DDLog.e("http", "httpGet: ClientProtocolException catched!");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			DDLog.e("http", "httpGet: IOException catched!");
			return null;
		}
		return null;
	}

	public static byte[] httpGet(String url) {
		DDLog.d(TAG, url);
		return httpGet(url, 20000, 20000);
	}
	
	public static byte[] httpGetGZIP(String URL,int connTimeout, int soTimeout) {
		try {
			HttpClient client = new DefaultHttpClient();

			HttpParams params = client.getParams();
			
			HttpConnectionParams.setConnectionTimeout(params, connTimeout);
			HttpConnectionParams.setSoTimeout(params, soTimeout);
			
			HttpGet get = new HttpGet(URL);
			// Asking for gzip does not guarantee it. The Content-Encoding check below decides how
			// the body is read.
			get.addHeader("Accept-Encoding", "gzip");
			
			HttpResponse response = client.execute(get);
			
			int statusCode = response.getStatusLine().getStatusCode();
			DDLog.d(TAG, "httpGetGZIP: http client status = " + statusCode);
			if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
				DDLog.d(TAG, "httpGetGZIP: Request failed, status code:" + statusCode);
				return null;
			}
			boolean isEncrypted = true;
					
			Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
			if (contentEncodingHeader != null) {
				// The comparison ignores case. Any other declared encoding, or no header at all,
				// sets isEncrypted false, and the body is read as is.
				if (!contentEncodingHeader.getValue().equalsIgnoreCase("gzip")) {
					DDLog.d(TAG, "httpGetGZIP: Request failed, response encoding is " + contentEncodingHeader.getValue());
					isEncrypted = false;
				}
			} else {
				isEncrypted = false;
			}
			
			HttpEntity httpEntity = response.getEntity();
			if(httpEntity == null) {
				DDLog.d(TAG, "httpGetGZIP: Fail to getEntity");
				return null;
			}
			InputStream is = httpEntity.getContent();
			if (null != is) {
				byte[] data = new byte[2048];
				InputStream iss = null;
				if(isEncrypted) {
					// GZIPInputStream reads the gzip header on construction, so a body that is not
					// really gzip throws an IOException here, and the method returns null.
					iss = new GZIPInputStream(is);
				} else {
					iss = new BufferedInputStream(is);
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len = 0;
				while ((len = iss.read(data)) > 0) {
					bos.write(data, 0, len);
				}
				
				// Closing the wrapper also closes is. The second close is on an already closed
				// stream.
				iss.close();
				is.close();
				
				return bos.toByteArray() != null ? bos.toByteArray() : "ok".getBytes();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			DDLog.e("http", "httpGetGZIP: ClientProtocolException catched!");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			DDLog.e("http", "httpGetGZIP: IOException catched!");
			return null;
		}
		return null;
	}
	
	public static byte[] httpGetGZIP(String url) {
		return httpGetGZIP(url, 20000, 20000);
	}
}
