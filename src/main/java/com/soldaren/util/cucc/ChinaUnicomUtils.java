/*
 * Wraps a remote ringtone service's HTTP endpoints: each public method builds a list of query
 * parameters and passes them to sendRequest or sendRequestWithBody, which run the call on
 * DDThreadPool and report back through the given RequestHandler. parseResponse picks a result type
 * by comparing the endpoint path against the path constants, so each path needs both a request
 * method and a parse branch. The access token is shared state: a codeAuthToken reply stores it in
 * this singleton and in SharedPref, and the token-bearing calls read it when they build their
 * parameters. Every failure is reported as one fixed result with code -1.
 */
package com.soldaren.util.cucc;

import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.SharedPref;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChinaUnicomUtils {
	/**
	 * These paths serve both as request URLs for HttpUtils and as keys in parseResponse, which
	 * matches with equals, so the same constant must be passed in both places.
	 */
	public final static String sendLoginCode = "/v1/verifyCode/sendLoginCode";
	public final static String codeAuthToken = "/v1/token/codeAuthToken";
	public final static String qryUserBasInfo = "/v1/ring/qryUserBasInfo";
	public final static String openAccount = "/v1/ring/openAccount";
	public final static String closeAccount = "/v1/ring/closeAccount";
	public final static String buyTone = "/v1/ring/buyTone";
	public final static String delTone = "/v1/ring/delTone";
	public final static String orderConfirm = "/v1/product/orderConfirm";
	public final static String subProduct = "/v1/product/subProduct";
	public final static String unSubProduct = "/v1/product/unSubProduct";
	public final static String qrySubedProducts = "/v1/product/qrySubedProducts";
	public final static String qryToneSet = "/v1/ringSetting/qryToneSet";
	public final static String setTone = "/v1/ringSetting/setTone";
	public final static String qryUserTone = "/v1/ring/qryUserTone";
	public final static String qryRingById = "/v1/ring/qryRingById";
	public final static String qryUserLocation = "/v1/unicomAccount/qryUserLocation";
	public final static String queryUserInfo = "/v1/unicomAccount/queryUserInfo";
	public final static String uploadRing = "/v1/ring/uploadRing";

	/**
	 * Product subscribed by subProduct and searched for in the qrySubedProducts reply to set
	 * melnodexVipOpen.
	 */
	private static final String VIP_PRODUCT_ID = "0000001599";

	/**
	 * Shared fallback sent to the handler when a request returns null, returns text that cannot be
	 * parsed or has no parse branch, or throws; the handler cannot tell these cases apart.
	 */
	private static final RequstResult.BaseResult SYSTEM_MAINTENANCE_RESULT =
			new RequstResult.BaseResult("-1", "对不起，中国联通的彩铃服务正在进行系统维护，请谅解");

	private String host = "www.ringtone-site.example";
	
	private String appId = "YOUR_APP_ID";
	private String appSecret = "YOUR_APP_SECRET";
	private String platform = "openplatform";
	/**
	 * Replaced by parseResponse when a codeAuthToken reply carries a token object; read on the
	 * caller's thread by the token-bearing methods while they build parameters.
	 */
	private String accessToken = "YOUR_ACCESS_TOKEN";
	/**
	 * Set by getAuthToken to the number the token was requested for.
	 */
	private String callNumber;

	private static final String LOG_TAG = "ChinaUnicomUtils";
	private enum HttpMethod {
		GET,
		POST
	}
	
	public static class RingInfo {
		public String toneType;
		public String operType;
	}
	
	/**
	 * 静态内部类的单例模式
	 */
	private static class InstanceHolder {
		/**
		 * Holder class initialization runs once, on the first getInstance call, so the JVM gives
		 * one lazily created instance without explicit locking.
		 */
		public static ChinaUnicomUtils instance = new ChinaUnicomUtils();
	}

	public static ChinaUnicomUtils getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * 下发随机验证码, 会网络请求, 调用该函数需要注意不要阻塞主线程
	 *
	 * @param phone 手机号码
	 */
	public void sendLoginCode(String phone, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phone));
		// Needs no token; its reply is read as a plain BaseResult with only returnCode and
		// description.
		sendRequest(params, sendLoginCode, handler, HttpMethod.GET);
	}

	/**
	 * 用验证码获取 access token, 会网络请求, 调用该函数需要注意不要阻塞主线程
	 *
	 * @param phone 手机号码
	 * @param verifyCode 验证码
	 */
	public void getAuthToken(String phone, String verifyCode, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phone));
		params.add(new BasicNameValuePair("verifyCode", verifyCode));

		// Recorded before the request is sent, so it holds the number even if the auth call later
		// fails.
		callNumber = phone;

		// The token is stored later by parseResponse on the pool thread, not here; a token-bearing
		// call made straight after this one still sends the previous accessToken.
		sendRequest(params, codeAuthToken, handler, HttpMethod.GET);
	}

	public void qryUserBasInfo(RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		sendRequest(params, qryUserBasInfo, handler, HttpMethod.GET);
	}

	public void openAccount(RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		sendRequest(params, openAccount, handler, HttpMethod.GET);
	}

	public void closeAccount(RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("serviceType", "0"));
		sendRequest(params, closeAccount, handler, HttpMethod.GET);
	}

	/**
	 * Buys toneId under a fixed product ID; delTone sends the same toneType and oprType but no
	 * product ID.
	 */
	public void buyTone(String toneId, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("toneType", "1"));
		params.add(new BasicNameValuePair("toneID", toneId));
		params.add(new BasicNameValuePair("sP_ProductID", "7000100301"));
		params.add(new BasicNameValuePair("oprType", "00"));
		sendRequest(params, buyTone, handler, HttpMethod.GET);
	}

	public void delTone(String toneId, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("toneType", "1"));
		params.add(new BasicNameValuePair("toneID", toneId));
		params.add(new BasicNameValuePair("oprType", "00"));
		sendRequest(params, delTone, handler, HttpMethod.GET);
	}

	public void subProduct(RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("productId", VIP_PRODUCT_ID));
		// parseResponse returns a SubProcuctResult whose info is filled only when the reply has a
		// product object.
		sendRequest(params, subProduct, handler, HttpMethod.GET);
	}

	public void unSubProduct(RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		sendRequest(params, unSubProduct, handler, HttpMethod.GET);
	}

	public void qrySubedProducts(RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		sendRequest(params, qrySubedProducts, handler, HttpMethod.GET);
	}

	public void qryToneSet(RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		// Requests page 0 with showNum 100; parseResponse keeps at most totalCount of the returned
		// entries.
		params.add(new BasicNameValuePair("showNum", "100"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));
		sendRequest(params, qryToneSet, handler, HttpMethod.GET);
	}

	public void setTone(String toneId, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("operType", "2"));
		// The POST body is one form field, setting, whose value is a JSON object of fixed fields
		// plus toneId; for toneId 123 the body ends with "toneID":"123"}.
		String body = "setting={\"settingObjType\":\"1\""
				+ ",\"timeType\":\"0\""
				+ ",\"startTime\":\"0\""
				+ ",\"endTime\":\"0\""
				+ ",\"toneType\":\"0\""
				+ ",\"toneID\":\""+toneId+"\""
				+ "}";
		sendRequestWithBody(params, setTone, body, handler, HttpMethod.POST);
	}

	public void qryUserTone(RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		// Requests page 0 with showNum 30, so at most 30 user tones are asked for per call.
		params.add(new BasicNameValuePair("showNum", "30"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));
		sendRequest(params, qryUserTone, handler, HttpMethod.GET);
	}

	public void qryRingById(String ringId, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		// Sends no access_token, like qryUserLocation and qryUserInfo, so it does not depend on a
		// prior auth call.
		params.add(new BasicNameValuePair("ringId", ringId));
		sendRequest(params, qryRingById, handler, HttpMethod.GET);
	}

	public void qryUserLocation(String phone, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phone));
		sendRequest(params, qryUserLocation, handler, HttpMethod.GET);
	}

	public void qryUserInfo(String phone, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phone));
		sendRequest(params, queryUserInfo, handler, HttpMethod.GET);
	}

	/**
	 * Sends fixed and caller-supplied fields and no access_token; ringCode goes out as ringID and
	 * singerName as accountID, and the reply is read as a plain BaseResult.
	 */
	public void uploadRing(String ringName, String ringCode, String singerName, String ftpPath, String fileName, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("toneType", "2"));
		params.add(new BasicNameValuePair("operType", "4"));
		params.add(new BasicNameValuePair("ringID", ringCode));
		params.add(new BasicNameValuePair("accountID", singerName));
		params.add(new BasicNameValuePair("fileName", fileName));
		params.add(new BasicNameValuePair("ftpPath", ftpPath)); // 文件夹名
		params.add(new BasicNameValuePair("ftpIP", "10.123.254.218"));
		params.add(new BasicNameValuePair("ftpUser", "YOUR_FTP_USER"));
		params.add(new BasicNameValuePair("ftpPwd", "YOUR_FTP_PASSWORD"));
		params.add(new BasicNameValuePair("valiDate", "2018.10.23"));
		params.add(new BasicNameValuePair("tonePrice", "0"));
		params.add(new BasicNameValuePair("SP_ProductID", "7000100100"));
		params.add(new BasicNameValuePair("spID", "YOUR_SP_ID"));
		params.add(new BasicNameValuePair("cpID", "YOUR_CP_ID"));
		params.add(new BasicNameValuePair("toneName", ringName)); // 要上传彩铃库的名字
		sendRequest(params, uploadRing, handler, HttpMethod.GET);
	}

	private void sendRequest(final List<NameValuePair> params, final String url, final RequestHandler handler, final HttpMethod method) {
		// The network call runs on DDThreadPool so the caller returns at once;
		// handler.sendResponseMessage is invoked from the pool thread, and every path through run
		// ends in a call to it.
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = null;
					if (method.equals(HttpMethod.POST)) {
						result = HttpUtils.httpPostTool(params, url);
					} else if (method.equals(HttpMethod.GET)) {
						result = HttpUtils.httpGetTool(params, url);
					}
					// A null result from HttpUtils is handled like a failed call.
					if (result != null) {
						RequstResult.BaseResult response = parseResponse(result, url);
						// parseResponse returns null for empty text, text that fails to parse, or
						// a path with no branch.
						if(response != null) {
							handler.sendResponseMessage(response);
						} else {
							handler.sendResponseMessage(SYSTEM_MAINTENANCE_RESULT);
						}
					}
					else {
						handler.sendResponseMessage(SYSTEM_MAINTENANCE_RESULT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendResponseMessage(SYSTEM_MAINTENANCE_RESULT);
				}
			}
		});
	}

	/**
	 * Same flow as sendRequest, except that POST passes body to the three-argument httpPostTool; a
	 * GET drops body.
	 */
	private void sendRequestWithBody(final List<NameValuePair> params, final String url, final String body, final RequestHandler handler, final HttpMethod method) {
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = null;
					if (method.equals(HttpMethod.POST)) {
						result = HttpUtils.httpPostTool(params, body, url);
					} else if (method.equals(HttpMethod.GET)) {
						result = HttpUtils.httpGetTool(params, url);
					}

					if (result != null) {
						RequstResult.BaseResult response = parseResponse(result, url);
						if(response != null) {
							handler.sendResponseMessage(response);
						} else {
							handler.sendResponseMessage(SYSTEM_MAINTENANCE_RESULT);
						}
					}
					else {
						handler.sendResponseMessage(SYSTEM_MAINTENANCE_RESULT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendResponseMessage(SYSTEM_MAINTENANCE_RESULT);
				}
			}
		});
	}

	/**
	 * Logs the raw text, parses one JSON value, then branches on url to fill the matching
	 * RequstResult subtype. The opt getters turn missing fields into empty strings or 0 instead of
	 * errors, so a reply lacking returnCode still yields a result with an empty resCode.
	 */
	private RequstResult.BaseResult parseResponse(String response, String url) {
		DDLog.d(LOG_TAG, "content:" + response);

		if (response == null || response.equals("")) {
			return null;
		}

		JSONTokener jsonTokener = new JSONTokener(response);
		JSONObject jsonObject = null;
		try {
			// nextValue reads only the first value and ignores text after it; a non-object value
			// makes the cast throw ClassCastException out of this method, which is not caught
			// here.
			jsonObject = (JSONObject) jsonTokener.nextValue();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		if (url.equals(sendLoginCode)) {
			RequstResult.BaseResult result = new RequstResult.BaseResult();
			result.resCode = jsonObject.optString("returnCode");
			result.resMsg = jsonObject.optString("description");
			return result;
		} else if (url.equals(codeAuthToken)) {
			RequstResult.AuthTokenResult result = new RequstResult.AuthTokenResult();
			result.resCode = jsonObject.optString("returnCode");
			result.resMsg = jsonObject.optString("description");
			JSONObject tokenObj = jsonObject.optJSONObject("token");
			if (tokenObj != null) {
				result.token = tokenObj.optString("access_token");
				// Parsing has a side effect: the new token replaces the in-memory one and is saved
				// under the SharedPref key accesstoken. If the reply has no token object, the old
				// token stays.
				accessToken = result.token;
				SharedPref.savePrefString(App.getContext(), "accesstoken", accessToken);
			}

			return result;
		} else if (url.equals(qryUserBasInfo)) {
			RequstResult.UserBaseInfoResult result = new RequstResult.UserBaseInfoResult();
			result.resCode = jsonObject.optString("returnCode");
			result.resMsg = jsonObject.optString("description");
			JSONObject userInfoObj = jsonObject.optJSONObject("userInfo");
			if (userInfoObj != null) {
				result.userStatus = userInfoObj.optString("userStatus");
			}
			return result;
		} else if (url.equals(openAccount) || url.equals(closeAccount)
				|| url.equals(buyTone) || url.equals(delTone) || url.equals(unSubProduct)
				|| url.equals(setTone) || url.equals(qryUserLocation) || url.equals(queryUserInfo) || url.equals(uploadRing)) {
			RequstResult.BaseResult result = new RequstResult.BaseResult();
			result.resCode = jsonObject.optString("returnCode");
			result.resMsg = jsonObject.optString("description");
			return result;
		} else if (url.equals(qrySubedProducts)) {
			RequstResult.QrySubedProductResult result = new RequstResult.QrySubedProductResult();
			result.resCode = jsonObject.optString("returnCode");
			result.resMsg = jsonObject.optString("description");
			JSONArray productArray = jsonObject.optJSONArray("subedProducts");
			// Becomes true if any entry's productId equals VIP_PRODUCT_ID; the loop does not stop
			// early and skips entries that are not objects, so a list of three products with one
			// match gives true.
			boolean isMelnodexVipOpen = false;
			if(productArray != null) {
				for (int i = 0; i < productArray.length(); i++) {
					JSONObject productJson = productArray.optJSONObject(i);

					if (productJson != null) {
						String productId = productJson.optString("productId");
						if (productId != null && VIP_PRODUCT_ID.equals(productId)) {
							isMelnodexVipOpen = true;
						}
					}
				}
			}
			result.melnodexVipOpen = isMelnodexVipOpen;
			return result;
		} else if (url.equals(subProduct)) {
			RequstResult.SubProcuctResult result = new RequstResult.SubProcuctResult();
			result.resCode = jsonObject.optString("returnCode");
			result.resMsg = jsonObject.optString("description");
			JSONObject productObj = jsonObject.optJSONObject("product");
			if (productObj != null) {
				result.info = new RequstResult.ProductInfo();
				result.info.productId = productObj.optString("productId");
				result.info.productName = productObj.optString("productName");
			}
			return result;
		} else if (url.equals(qryToneSet)) {
			RequstResult.QryToneSetResult result = new RequstResult.QryToneSetResult();
			result.resCode = jsonObject.optString("returnCode");
			result.resMsg = jsonObject.optString("description");
			result.totalCount = jsonObject.optInt("totalCount");
			JSONArray array = jsonObject.optJSONArray("userToneSettingInfos");
			// The array is sized to the smaller of totalCount and the entry count, never negative,
			// and the loop stops at the same bound, so every index written exists. Entries that
			// are not JSON objects leave their slot null.
			result.settings = new RequstResult.UserToneSettingInfo[boundedCount(result.totalCount, array)];
			for (int i=0; array != null && i<array.length() && i<result.totalCount; i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					RequstResult.UserToneSettingInfo info = new RequstResult.UserToneSettingInfo();
					info.settingObjType = obj.optString("settingObjType");
					info.toneID = obj.optString("toneID");
					info.toneType = obj.optString("toneType");
					result.settings[i] = info;
				}
			}

			return result;
		} else if (url.equals(qryUserTone)) {
			RequstResult.QryUserToneResult result = new RequstResult.QryUserToneResult();
			result.resCode = jsonObject.optString("returnCode");
			result.resMsg = jsonObject.optString("description");
			result.totalCount = jsonObject.optInt("totalCount");
			JSONArray array = jsonObject.optJSONArray("ringConciseInfos");
			// Bounded as in the qryToneSet branch: totalCount 50 with 30 returned entries gives an
			// array of 30; totalCount 0 gives an empty array.
			result.ringList = new RequstResult.RingConciseInfo[boundedCount(result.totalCount, array)];
			for (int i=0; array != null && i<array.length() && i<result.totalCount; i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					RequstResult.RingConciseInfo info = new RequstResult.RingConciseInfo();
					info.ringID = obj.optString("ringID");
					info.ringName = obj.optString("ringName");
					info.ringPrice = obj.optString("ringPrice");
					info.ringProvider = obj.optString("ringProvider");
					info.ringSinger = obj.optString("ringSinger");
					info.subcribeDate = obj.optString("subcribeDate");
					info.validDate = obj.optString("validDate");
					result.ringList[i] = info;
				}
			}

			return result;
		} else if (url.equals(qryRingById)) {
			RequstResult.QryRingByIdResult result = new RequstResult.QryRingByIdResult();
			result.resCode = jsonObject.optString("returnCode");
			result.resMsg = jsonObject.optString("description");
			// info is always created, so a reply without a ring object still yields a non-null
			// info whose fields keep Ring's defaults.
			result.info = new RequstResult.Ring();
			JSONObject infoObj = jsonObject.optJSONObject("ring");
			if (infoObj != null) {
				result.info.ringId = infoObj.optString("ringId");
				result.info.ringName = infoObj.optString("ringName");
				result.info.ringPrice = infoObj.optString("ringPrice");
				result.info.ringValidDate = infoObj.optString("ringValidDate");
				result.info.ringValidDays = infoObj.optString("ringValidDays");
				result.info.singerName = infoObj.optString("singerName");
				result.info.songId = infoObj.optString("songId");
				result.info.url = infoObj.optString("url");
			}
			return result;
		} else {
			// A path with no branch, such as a new constant added only to a request method, yields
			// null and so the maintenance result.
			DDLog.d(LOG_TAG, "not support method : " + url);
			return null;
		}
	}

	/**
	 * Worked values: totalCount 5 with 3 entries gives 3; totalCount 0 or negative gives 0; a
	 * missing array counts as 0 entries.
	 */
	private static int boundedCount(int totalCount, JSONArray array) {
		int available = array == null ? 0 : array.length();
		return Math.max(0, Math.min(totalCount, available));
	}

	/**
	 * 测试JSON解析
	 */
	public void testJson() {
		// Parses a fixed sample document and reads one field of each type; the values are
		// discarded, so the only visible effect is a printed stack trace when a getter throws
		// JSONException for a missing or mistyped key.
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener("{   \"phone\" : [\"12345678\", \"87654321\"],   \"name\" : \"sampleuser\",   \"age\" : 100,   \"address\" : { \"country\" : \"china\", \"province\" : \"jiangsu\" },   \"married\" : false}")
					.nextValue();
			jsonObject.getJSONObject("address");
			jsonObject.getBoolean("married");
			jsonObject.getJSONArray("phone");
			jsonObject.getString("name");
			jsonObject.getInt("age");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
