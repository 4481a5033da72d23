/*
 * Builds and sends the app's HTTP calls for the gift list, balance, gift purchase, face and
 * beauty-filter configs and file uploads, taking each endpoint URL from a shared config bean held
 * by BaseApiBeanManage. Each request method first reads that bean. If the bean is not loaded yet,
 * the method starts getApiConfig and blocks on the _started monitor until the network callback
 * notifies it, then fails the caller's callback if the bean is still missing. Every request URL
 * then has its query string encrypted by getAESEncodeStrWithClearString before OkHttpUtils sends
 * it, and the result goes to the supplied callback.
 */
package com.belrolia.mengliao.match;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belrolia.mengliao.commonUtils.AESEncoder;
import com.belrolia.mengliao.commonUtils.DevicesUtils;
import com.belrolia.mengliao.entities.BaseApiBean;
import com.belrolia.mengliao.entities.BaseApiBeanManage;
import com.belrolia.mengliao.im.ImApi;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MatchApi {
	public static final String FaceZipNull = "face_null";

	private static MatchApi mMatchApi;

	private MatchApi() {
	}

	public static MatchApi getInstance() {
		if (null == mMatchApi)
			mMatchApi = new MatchApi();
		return mMatchApi;
	}

	/**
	 * Unconditionally replaces the shared instance, which also gives it a new _started monitor.
	 */
	public static void init() {
		mMatchApi = new MatchApi();
	}

	/**
	 * Zero-length array used only as a lock object: request methods wait on it and the config
	 * callback notifies on it.
	 */
	final boolean[] _started = new boolean[0];

	/**
	 * Fetches the config asynchronously and returns at once; the caller learns of completion only
	 * through the notify on _started.
	 */
	protected void getApiConfig() {

		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
				.url("https://api.chatapp.example/api/getconfig.php").build();
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// On network failure no bean is stored, so the woken caller re-reads null and
				// reports "no api config".
				synchronized (_started) {
					_started.notify();
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {
					String result = response.body().string();
					Gson gson = new Gson();
					// Malformed JSON is swallowed and leaves the stored bean unchanged, which the
					// waiting caller then handles as missing config.
					try {
						BaseApiBean data = gson.fromJson(result, BaseApiBean.class);
						BaseApiBeanManage.getInstance().setBaseApiBean(data);

					} catch (IllegalStateException ex) {
					} catch (JsonSyntaxException ex) {
					}
				} finally {
					// Notifying in finally wakes the waiter even when reading the body throws.
					synchronized (_started) {
						_started.notify();
					}
				}
			}
		});
	}

	public void giftlist(com.zhy.http.okhttp.callback.Callback strCallback) {
		BaseApiBean baseApiBean = BaseApiBeanManage.getInstance()
				.getBaseApiBean();
		String url;
		if (null == baseApiBean) {
			// The request is started while this thread holds the monitor. The callback's notify
			// needs the same monitor, so it can only run after wait() has released it, and the
			// wake-up cannot arrive before the wait.
			synchronized (_started) {
				getApiConfig();
				try {
					// Interruption is ignored. The method falls through to re-read the config,
					// which may still be null.
					_started.wait();
				} catch (InterruptedException ex) {
				}
			}
			// Re-reads the bean because the callback may have stored it while this thread waited.
			baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
			if (null == baseApiBean) {
				ImApi.fail(strCallback, null, new IOException("no api config"));
				return;
			}
			url = baseApiBean.getContent().getPay().getGiftlist();

		} else {
			url = baseApiBean.getContent().getPay().getGiftlist();
		}
		// The configured URL must contain '?', since the encoder splits on it and reads the part
		// after it.
		url = getAESEncodeStrWithClearString(url);

		// The id 100 is passed back to the callback together with the result.
		OkHttpUtils.get().url(url).id(100).build()
				.execute(strCallback);
	}

	public void getFaces(com.zhy.http.okhttp.callback.Callback strCallback) {

		BaseApiBean baseApiBean = BaseApiBeanManage.getInstance()
				.getBaseApiBean();
		String url;
		if (null == baseApiBean) {
			synchronized (_started) {
				getApiConfig();
				try {
					_started.wait();
				} catch (InterruptedException ex) {
				}
			}
			baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
			if (null == baseApiBean) {
				ImApi.fail(strCallback, null, new IOException("no api config"));
				return;
			}
			url = baseApiBean.getContent().getCommon().getFace_config();
		} else {
			url = baseApiBean.getContent().getCommon().getFace_config();
		}

		url = getAESEncodeStrWithClearString(url);
		OkHttpUtils.get().url(url).id(100).build()
				.execute(strCallback);

	}

	public void getFilter(com.zhy.http.okhttp.callback.Callback strCallback) {

		BaseApiBean baseApiBean = BaseApiBeanManage.getInstance()
				.getBaseApiBean();
		String url;
		if (null == baseApiBean) {
			synchronized (_started) {
				getApiConfig();
				try {
					_started.wait();
				} catch (InterruptedException ex) {
				}
			}
			baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
			if (null == baseApiBean) {
				ImApi.fail(strCallback, null, new IOException("no api config"));
				return;
			}
			url = baseApiBean.getContent().getCommon().getBeauty_config();
		} else {
			url = baseApiBean.getContent().getCommon().getBeauty_config();
		}

		url = getAESEncodeStrWithClearString(url);
		OkHttpUtils.get().url(url).id(100).build()
				.execute(strCallback);
	}

	public void getbalance(com.zhy.http.okhttp.callback.Callback strCallback, String sig) {

		BaseApiBean baseApiBean = BaseApiBeanManage.getInstance()
				.getBaseApiBean();
		String url;
		if (null == baseApiBean) {
			synchronized (_started) {
				getApiConfig();
				try {
					_started.wait();
				} catch (InterruptedException ex) {
				}
			}
			baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
			if (null == baseApiBean) {
				ImApi.fail(strCallback, null, new IOException("no api config"));
				return;
			}
			url = baseApiBean.getContent().getPay().getGetbalance();
		} else {
			url = baseApiBean.getContent().getPay().getGetbalance();
		}

		// The configured balance URL must already carry a query string, because the fixed API
		// parameters are joined on with '&'.
		url = url + "&"
				+ "__API__[app_secret]=YOUR_APP_SECRET&"
				+ "__API__[app_key]=YOUR_APP_KEY&"
				+ "__API__[charset]=utf-8&" + "__API__[output]=json&"
				+ "appBundleID=YOUR_APP_BUNDLE_ID";
		url = getAESEncodeStrWithClearString(url);
		// sig is sent as a form field in the POST body, outside the encrypted query.
		OkHttpUtils.post().url(url).addParams("sig", sig)
				.build().execute(strCallback);
	}

	public void buygift(com.zhy.http.okhttp.callback.Callback strCallback, String gid, String touid,
			String rooid, String sig) {

		BaseApiBean baseApiBean = BaseApiBeanManage.getInstance()
				.getBaseApiBean();
		String url;
		if (null == baseApiBean) {
			synchronized (_started) {
				getApiConfig();
				try {
					_started.wait();
				} catch (InterruptedException ex) {
				}
			}
			baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
			if (null == baseApiBean) {
				ImApi.fail(strCallback, null, new IOException("no api config"));
				return;
			}
			url = baseApiBean.getContent().getPay().getBuygift();
		} else {
			url = baseApiBean.getContent().getPay().getBuygift();
		}

		url = url + "&"
				+ "__API__[app_secret]=YOUR_APP_SECRET&"
				+ "__API__[app_key]=YOUR_APP_KEY&"
				+ "__API__[charset]=utf-8&" + "__API__[output]=json&"
				+ "appBundleID=YOUR_APP_BUNDLE_ID";

		url = getAESEncodeStrWithClearString(url);
		// The gift id, recipient uid, room id and sig travel as form fields. rooid is sent under
		// the key "room_id".
		OkHttpUtils
				.post()
				.url(url)
				.addParams("gid", gid)
				.addParams("touid", touid)
				.addParams("room_id", rooid)
				.addParams("sig", sig)
				.build().execute(strCallback);
	}

	public void upload(File f, String sig, String uid, com.zhy.http.okhttp.callback.Callback strCallback,
			Map<String, String> map) {
		BaseApiBean baseApiBean = BaseApiBeanManage.getInstance()
				.getBaseApiBean();
		String url;
		if (null == baseApiBean) {
			synchronized (_started) {
				getApiConfig();
				try {
					_started.wait();
				} catch (InterruptedException ex) {
				}
			}
			baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
			if (null == baseApiBean) {
				ImApi.fail(strCallback, null, new IOException("no api config"));
				return;
			}
			url = baseApiBean.getContent().getUpload().getUpload();
		} else {
			url = baseApiBean.getContent().getUpload().getUpload();
		}
		// The query here starts with '?', so the configured upload URL is expected to have none.
		// The encoding step then splits at this '?'.
		url = url
				+ "?base_version="
				+ DevicesUtils.getVersionName()
				+ "&ver="
				+ DevicesUtils.getSDKVserionName()
				+ "&base_platform=android&base_machine="
				+ DevicesUtils.getDeviceModel()
				+ "&base_market=mengliao&device_id="
				+ DevicesUtils.getDeviceId()
				+ "&__API__[app_secret]=YOUR_APP_SECRET&"
				+ "__API__[app_key]=YOUR_APP_KEY&"
				+ "__API__[charset]=utf-8&" + "__API__[output]=json&"
				+ "appBundleID=YOUR_APP_BUNDLE_ID";
		url = getAESEncodeStrWithClearString(url);

		// The file is sent as part "upfile" with file name "band". Each map value is looked up by
		// a fixed key, so a missing key passes null for that field.
		OkHttpUtils
				.post()
				.url(url)
				.addFile("upfile", "band", f)
				.addParams("uid", uid)
				.addParams("block_size", map.get("block_size"))
				.addParams("block", map.get("block"))
				.addParams("blocks", map.get("blocks"))
				.addParams("content", map.get("content"))
				.addParams("media", map.get("media"))
				.addParams("bzid", map.get("bzid"))
				.addParams("song_size", map.get("song_size"))
				.addParams("video_length", map.get("video_length"))
				.addParams("time", map.get("time"))
				.addParams("sig", sig)
				.build().execute(strCallback);
	}

	public String getAESEncodeStrWithClearString(String urlStr) {
		String[] strings = urlStr.split("\\?");
		return strings[0]
				+ "?"
				+ AESEncoder.getAESEncodeStrWithClearString(strings[1],
						"ztag");
	}

}
