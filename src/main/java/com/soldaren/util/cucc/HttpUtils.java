/*
 * Builds signed requests to a fixed HTTP API host and returns the response body as a UTF-8 string,
 * or null on a non-200 status, a missing body or an I/O failure. Each public method appends appkey
 * and timestamp to the caller's list and passes the list to signParams for a digest. It then
 * writes the digest and every pair into the query string and executes the request with a new
 * DefaultHttpClient. The POST variants also send a body: either the pairs form-encoded or, for the
 * setTone command in the three-argument version, a string the caller supplies. Because signParams
 * sorts the list in place, the query string and the form body follow that sorted order.
 */
package com.soldaren.util.cucc;

import android.annotation.SuppressLint;

import com.soldaren.base.log.DDLog;
import com.soldaren.util.ctcc.MD5;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {
	/**
	 * Tag for debug output; the error logs in the catch blocks use the separate tag "http".
	 */
	private final static String TAG="HttpUtils";
	/**
	 * Sorts the pairs in place by each pair's string form, then joins each name with its
	 * URL-encoded value, with no separators. It appends Configuration.APP_SECRET and returns the
	 * MD5 of the whole string. Example: pairs b=2 and a=1 sort to a=1, b=2, which gives a1b2
	 * followed by the secret. The caller's list keeps the sorted order afterwards, so the query
	 * string and form body built from it use the same order as the digest.
	 */
	private static String signParams(List<NameValuePair> nameValuePairs) {
		Collections.sort(nameValuePairs, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair pair1,
					NameValuePair pair2) {
				return pair1.toString().compareTo(
						pair2.toString());
			}
		});
		StringBuilder temp = new StringBuilder();
		for (NameValuePair nameValuePair : nameValuePairs) {
			try {
				temp.append(nameValuePair.getName()).append(
						URLEncoder.encode(nameValuePair.getValue(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		temp.append(Configuration.APP_SECRET);
		return MD5.getMD5ofStr(temp.toString());
	}
	
	/**
	 * Sends a GET to the API host at path comand, with all parameters in the query string, and
	 * returns the body. It returns null when methodparams is null, the status is not 200, there is
	 * no entity or stream, or execution throws. The list is modified: appkey and timestamp are
	 * appended and the pairs are sorted. Passing the same list twice therefore sends duplicate
	 * appkey and timestamp pairs in the second request.
	 */
	@SuppressLint("SimpleDateFormat") public static String httpGetTool(List<NameValuePair> methodparams,String comand) {
		
		DDLog.d(TAG, "httpGetTool:methodName:" + comand);
		
		if(methodparams == null)
			return null;

		// appkey and timestamp must be added before signParams runs so that the digest covers
		// them.
		methodparams.add(new BasicNameValuePair("appkey", Configuration.APP_ID));

		// The timestamp is local time as 14 digits: four for the year, then two each for month,
		// day, hour, minute and second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp = sdf.format(new Date());
		methodparams.add(new BasicNameValuePair("timestamp", timestamp));

		for (int i = 0; i < methodparams.size(); i++) {
			DDLog.d(TAG, "name:" + methodparams.get(i).getName() + " , value:"
					+ methodparams.get(i).getValue());
		}

		HttpClient httpClient = new DefaultHttpClient();

		StringBuilder url = new StringBuilder();
		// comand is joined to the host with nothing in between, so it has to begin with a slash,
		// as in /v1/ringSetting/setTone.
		url.append("http://api.10155.com" + comand);
		url.append("?");
		// The digest comes first in the query string. signParams has already sorted methodparams,
		// so the loop below writes the pairs in sorted order.
		url.append("digest=").append(signParams(methodparams));

		for (int i = 0; i < methodparams.size(); i++) {
			try {
				// Values get the same UTF-8 URL encoding here that signParams fed into the digest.
				url.append("&").append(methodparams.get(i).getName())
						.append("=")
						.append(URLEncoder.encode(methodparams.get(i).getValue(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		if (url.toString().endsWith("&")) 
			url.deleteCharAt(url.lastIndexOf("&"));
		

		HttpGet httpGet = new HttpGet(url.toString());
		DDLog.d(TAG, "url=" + url.toString());
		try {

			HttpResponse httpResponse = httpClient.execute(httpGet);
			DDLog.d(TAG, "status code:"
					+ httpResponse.getStatusLine().getStatusCode());
			// Any status other than 200 skips the body and falls through to the final return of
			// null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();

				if (entity != null) {
					InputStream inputStream = entity.getContent();

					if (inputStream != null) {
						// Reads the body in 2048-byte chunks into memory until read signals the
						// end of the stream, so the whole response sits in one buffer.
						byte[] data = new byte[2048];
						BufferedInputStream bis = new BufferedInputStream(
								inputStream);
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						int len = 0;
						// An empty body ends the loop at once, so the method returns an empty
						// string, not null.
						while ((len = bis.read(data)) > 0) {
							output.write(data, 0, len);
						}

						bis.close();
						inputStream.close();
						DDLog.d(TAG,
								"httpGet: content = " + output.toString());
						
						// Decodes the collected bytes as UTF-8; the debug log just above uses the
						// platform default charset instead.
						if(output.toByteArray()!=null)
							return output.toString("utf-8");
						else
							return "OK";
					}
				}
				
			}

		} catch (ClientProtocolException e) {
			// Exceptions are logged and swallowed, so callers see only the null return.
			e.printStackTrace();
			DDLog.e("http", "httpGet: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			DDLog.e("http", "httpGet: IOException catched!");
		}

		return null;
	}
	
	/**
	 * Sends a POST to the API host at path comand, with every parameter in the query string as in
	 * httpGetTool, plus a body chosen by comand. It returns the body, or null under the same
	 * conditions as httpGetTool. comand must not be null because it is compared with equals.
	 * serverurl is used only for the setTone command.
	 */
	@SuppressLint("SimpleDateFormat") public static String httpPostTool(List<NameValuePair> methodparams,String serverurl,String comand) {
		
		DDLog.d(TAG, "httpPostTool:" + comand);
		
		if(methodparams == null)
			return null;

		// The caller's list is modified here in the same way as in httpGetTool: pairs are
		// appended, then signParams sorts them.
		methodparams.add(new BasicNameValuePair("appkey", Configuration.APP_ID));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp = sdf.format(new Date());
		methodparams.add(new BasicNameValuePair("timestamp", timestamp));

		for (int i = 0; i < methodparams.size(); i++) {
			DDLog.d(TAG, "name:" + methodparams.get(i).getName() + " , value:"
					+ methodparams.get(i).getValue());
		}


		StringBuilder temp = new StringBuilder();
		temp.append("http://api.10155.com" + comand);
		temp.append("?");
		temp.append("digest=").append(signParams(methodparams));

		for (int i = 0; i < methodparams.size(); i++) {
			try {
				temp.append("&").append(methodparams.get(i).getName())
						.append("=")
						.append(URLEncoder.encode(methodparams.get(i).getValue(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		if (temp.toString().endsWith("&")) 
			temp.deleteCharAt(temp.lastIndexOf("&"));
		

		HttpPost httpPost = new HttpPost(temp.toString());
		DDLog.d(TAG, "url=" + temp);
		// For /v1/ringSetting/setTone, serverurl is posted as-is, with no encoding added here,
		// under a form content type. Every other command posts, form-encoded, the same pairs the
		// query string already carries.
		if(comand.equals("/v1/ringSetting/setTone")){
			httpPost.setHeader("content-type","application/x-www-form-urlencoded");
			try {
				httpPost.setEntity(new StringEntity(serverurl, "UTF-8"));
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			
		}else{
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(methodparams, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// A new client is created for every call, after the URL and body are fully built.
		HttpClient httpClient = new DefaultHttpClient();
		try {

			HttpResponse httpResponse = httpClient.execute(httpPost);
			DDLog.d(TAG, "status code:"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();

				if (entity != null) {
					InputStream inputStream = entity.getContent();

					if (inputStream != null) {
						byte[] data = new byte[2048];
						BufferedInputStream bis = new BufferedInputStream(
								inputStream);
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						int len = 0;
						while ((len = bis.read(data)) > 0) {
							output.write(data, 0, len);
						}

						bis.close();
						inputStream.close();
						DDLog.d(TAG,
								"httpPost: content = " + output.toString());
						
						if(output.toByteArray()!=null)
							return output.toString("utf-8");
						else
							return "OK";
					}
				}
				
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			DDLog.e("http", "httpPost: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			DDLog.e("http", "httpPost: IOException catched!");
		}

		return null;
	}
	
		/**
		 * Two-argument POST: same query string and response handling as the three-argument
		 * version. The body is always the form-encoded pairs, and the individual parameters are
		 * not logged.
		 */
		@SuppressLint("SimpleDateFormat") public static String httpPostTool(List<NameValuePair> methodparams,String comand) {
			
			DDLog.d(TAG, "httpPostTool:" + comand);
			
			if(methodparams == null)
				return null;

			// As in the other methods, the caller's list gains appkey and timestamp and is then
			// sorted by signParams.
			methodparams.add(new BasicNameValuePair("appkey", Configuration.APP_ID));

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String timestamp = sdf.format(new Date());
			methodparams.add(new BasicNameValuePair("timestamp", timestamp));



			StringBuilder temp = new StringBuilder();
			temp.append("http://api.10155.com" + comand);
			temp.append("?");
			temp.append("digest=").append(signParams(methodparams));

			for (int i = 0; i < methodparams.size(); i++) {
				try {
					temp.append("&").append(methodparams.get(i).getName())
							.append("=")
							.append(URLEncoder.encode(methodparams.get(i).getValue(), "utf-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
			if (temp.toString().endsWith("&")) 
				temp.deleteCharAt(temp.lastIndexOf("&"));
			

			HttpPost httpPost = new HttpPost(temp.toString());
			DDLog.d(TAG, "url=" + temp);
			
			try {
				// The body repeats the sorted pairs that the query string already carries, appkey
				// and timestamp included.
				httpPost.setEntity(new UrlEncodedFormEntity(methodparams, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			HttpClient httpClient = new DefaultHttpClient();
			try {

				HttpResponse httpResponse = httpClient.execute(httpPost);
				DDLog.d(TAG, "status code:"
						+ httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();

					if (entity != null) {
						InputStream inputStream = entity.getContent();

						if (inputStream != null) {
							byte[] data = new byte[2048];
							BufferedInputStream bis = new BufferedInputStream(
									inputStream);
							ByteArrayOutputStream output = new ByteArrayOutputStream();
							int len = 0;
							// Same 2048-byte read loop as the GET, so an empty body gives an empty
							// string.
							while ((len = bis.read(data)) > 0) {
								output.write(data, 0, len);
							}

							bis.close();
							inputStream.close();
							DDLog.d(TAG,
									"httpPost: content = " + output.toString());
							
							if(output.toByteArray()!=null)
								return output.toString("utf-8");
							else
								return "OK";
						}
					}
					
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				DDLog.e("http", "httpPost: ClientProtocolException catched!");
			} catch (IOException e) {
				e.printStackTrace();
				DDLog.e("http", "httpPost: IOException catched!");
			}

			return null;
		} 
	
}
