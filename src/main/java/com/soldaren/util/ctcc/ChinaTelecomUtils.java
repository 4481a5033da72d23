/*
 * Wraps an HTTP JSON service for ring-back tones ("cailing"), VIP and DIY packages, and lookups of
 * a phone number by IMSI. Most public methods build a list of name/value parameters and pass it,
 * with an endpoint path, to sendRequestWithTag. That method runs the call on DDThreadPool, turns
 * the JSON body into a RequstResult subclass through parseResponse, records statistics and updates
 * caches in logResult, and then hands the result to the caller's RequestHandler. The caches
 * cailingStates and vipStates are keyed by currentMdn, which the calling methods set before they
 * send. openCheck, queryVipState and checkCailingAndVip read these caches so that a state already
 * seen as open needs no network call. The ...Syc methods block the calling thread and skip
 * logResult.
 */
package com.soldaren.util.ctcc;

import android.text.TextUtils;

import com.soldaren.base.log.DDLog;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shared through getInstance, so the caches, currentMdn and statName are common to every caller.
 */
public class ChinaTelecomUtils {

	private static final String TAG = "ChinaTelecomUtils";

	/**
	 * Endpoint paths passed to HttpUtils with a ".json" suffix argument, and also compared against
	 * in logResult to choose how a response is recorded.
	 */
	public static final String get_url = "/audio/iaudiomanager/querycrbt";//获取彩铃播放地址
	public static final String get_url_ringtone = "/audio/iaudiomanager/queryringtone";//获取音乐播放地址
	public static final String send_random_key = "/music/crbtservice/sendrandom";//发送随机数
	public static final String send_auth_random_key = "/ivr/ivrservice/sendsms"; //发送短信认证随机数
	public static final String open_cailing_and_vip = "/package/packageservice/ringduoduosubscribebyemp"; //开通彩铃并开通VIP
	public static final String cailing_open = "/music/crbtservice/open";//开通彩铃
	public static final String give_cailing = "/music/crbtservice/present";//赠送彩铃
	public static final String find_mdn_by_imsi = "/depservice/dep/findmdnbyimsi";//获取移动电话
	public static final String open_check="/music/crbtservice/iscrbtuser";//获取开通状态
	public static final String query_play_mode = "/music/crbtservice/queryplaymode";//获取铃音播放模式
	public static final String set_play_mode = "/music/crbtservice/setplaymode";//设置播放模式
	public static final String buy_cailing = "/music/crbtservice/order";//订购彩铃
	public static final String box_query = "/music/crbtservice/queryring"; //查询彩铃盒
	public static final String query_ring_info = "/product/productquery/querycrbtinfo"; //查询彩铃资源信息
	public static final String query_vip_state = "/package/packageservice/querypackagelist"; //查询VIP开通状态
	public static final String launch_melnodex_vip = "/package/packageservice/emplanunched"; //发布多多VIP
	public static final String open_melnodex_vip = "/package/packageservice/subscribe"; //手机端开通VIP
	public static final String close_melnodex_vip = "/package/packageservice/unsubscribe"; //手机端关闭VIP
	public static final String open_melnodex_vip_emp = "/package/packageservice/subscribebyemp"; //通过彩铃开通VIP
	public static final String close_melnodex_vip_emp = "/package/packageservice/unsubscribebyemp"; //通过彩铃关闭VIP
	/**
	 * Not an endpoint path: it is used only as a logResult key, so that the DIY package query in
	 * checkCailingAndVipAsync updates diyOpen instead of vipOpen.
	 */
	public static final String query_diy_state = "query_diy_state"; //查询DIY状态
	public static final String box_delete = "/ivr/ivrservice/deletecrbtring"; //删除用户彩铃盒中的铃音
	public static final String default_ring_query = "/music/crbtservice/querydefaultring"; //查询用户默认铃音
	public static final String box_default = "/music/crbtservice/setring"; //设置用户默认铃音
	public static final String vip_order = "/music/ringduoduocrbtservice/order";
	public static final String diy_clip_upload = "/ringdiy/ringdiyservice/ringClip";
	public static final String set_diy_ring = "/ringdiy/ringdiyservice/setDiyRing";
	public static final String get_diy_ring = "/ringdiy/ringdiyservice/getDiyRing";
	public static final String query_diy_status = "/ringdiy/ringdiyservice/queryRingStatus";

	/**
	 * Shared result, given to handlers when a body arrived but parseResponse matched no known root
	 * key or could not parse it; checkCailingAndVipAsync also uses it when the body is null.
	 */
	private static final RequstResult.BaseResult MAINTENANCE_RESULT = new RequstResult.BaseResult("-1","对不起，中国电信的彩铃服务正在进行系统维护，请谅解");
	/**
	 * Shared result, given by sendRequestWithTag when the body is null or the request throws, and
	 * by checkCailingAndVipAsync when any step throws.
	 */
	private static final RequstResult.BaseResult NETWORK_ERROR_RESULT = new RequstResult.BaseResult("-2","对不起，网络好像出了点问题，请稍后再试试");

	/**
	 * Builds a six-digit string by drawing SecureRandom ints and appending the last decimal digit
	 * of each absolute value until the builder holds six characters.
	 */
	public static String genRandomKey() {
		Random r = new SecureRandom();

		StringBuilder sb = new StringBuilder();
		while (true) {
			int i = r.nextInt();
			// Math.abs(Integer.MIN_VALUE) is still negative, so its remainder would be -8 and add
			// two characters, "-8"; such draws are skipped.
			if (i == Integer.MIN_VALUE) {
				continue;
			}
			// For example, a draw of -123456789 has absolute value 123456789, and 123456789 % 10 =
			// 9, so "9" is appended.
			sb.append(Math.abs(i) % 10);
			if (sb.length() == 6) {
				break;
			}
		}

		return sb.toString();
	}

	/**
	 * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
	 * initialization runs it once.
	 */
	private static class InstanceHolder {
		public static ChinaTelecomUtils INSTANCE = new ChinaTelecomUtils();
	}

	public static ChinaTelecomUtils getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Event name for statistics logging, set by openVip and openCailingAndVip just before they
	 * send. logResult reads it when the open-VIP or open-cailing-and-VIP response comes back, so
	 * it holds whichever call set it last.
	 */
	private String statName;
	/**
	 * Ring-back state per phone number. logResult writes wait_open after certain open responses
	 * and open after a successful open_check. Only the open value lets openCheck and
	 * checkCailingAndVipAsync skip the network.
	 */
	private HashMap<String, cailing_state> cailingStates = new HashMap<String, cailing_state>();
	/**
	 * VIP and DIY package flags per phone number, written by logResult from package-list queries.
	 * Only a true flag lets queryVipState and checkCailingAndVipAsync skip the network.
	 */
	private HashMap<String, VipState> vipStates = new HashMap<String, VipState>();
	/**
	 * Phone number that logResult uses as the cache key when a response arrives. It is set by the
	 * open, check and VIP-query methods before they send, so it is the number from the most recent
	 * such call.
	 */
	private String currentMdn;

	/**
	 * unknown is returned by getCailingState for a phone with no cache entry; the other values are
	 * stored by logResult.
	 */
	public enum cailing_state {
		wait_open, open, close, unknown
	}

	/**
	 * Cached package flags for one phone. Both flags start false, and logResult changes each one
	 * on its own.
	 */
	public static class VipState {
		public boolean vipOpen;
		public boolean diyOpen;

		public VipState() {
			vipOpen = false;
			diyOpen = false;
		}

		public VipState(boolean vipOpen, boolean diyOpen) {
			this.vipOpen = vipOpen;
			this.diyOpen = diyOpen;
		}
	}

	/**
	 * Chooses between HttpUtils.httpPostTool and httpGetTool inside sendRequestWithTag.
	 */
	private enum RequestMethod {
		GET, POST
	}

	/**
	 * Parses a fixed sample JSON literal and reads each of its fields into locals; nothing leaves
	 * the method, and a JSONException only prints a stack trace.
	 */
	public void testJson() {
		//注意字符串本身有格式，最外面用的是{}。
		String s = "{   \"phone\" : [\"12345678\", \"87654321\"],   \"name\" : \"sample_user\",   \"age\" : 100,   \"address\" : { \"country\" : \"china\", \"province\" : \"jiangsu\" },   \"married\" : false}";
		JSONObject json = null;
		int age = 0;
		try {
			//JSONTokener对象将字符串s作为一个JSON对象进行解析，并返回一个JSONObject实体。
			json = (JSONObject) new JSONTokener(s).nextValue();

			//获取"address"对应的值对象。
			JSONObject address = json.getJSONObject("address");
			//获取"married"对应的boolean值。
			boolean married = json.getBoolean("married");
			//获取"phone"对应的json array值对象。
			JSONArray phone = json.getJSONArray("phone");

			//获取"name"对应的字符串值。
			String name = json.getString("name");
			//获取"age"对应的int值。
			int tmp = json.getInt("age");
			age = tmp;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据IMSI查询用户手机号
	 *
	 * @param imsi
	 * @param handler
	 */
	public void findMdnByImsi(String imsi,RequestHandler handler) {
		// Sent with an empty uid tag; logResult reports it as ct_findmdnbyimsi. parseResponse
		// builds a FindMdnByImsiResult from a DEPUserInfoResponse root.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imsi",imsi));

		this.sendRequest(params,find_mdn_by_imsi,handler,RequestMethod.GET);
	}

	/**
	 * 发送随机数
	 *
	 * @param phone
	 * @param handler
	 */
	public void getValidateCode(String phone,RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		// The tag "&phone=" plus the number is the uid passed to logResult, which reports the
		// result as ctcailing:sendrandom.
		this.sendRequestWithTag(params, send_random_key, handler, "&phone="+phone, RequestMethod.POST);
	}

	public void sendAuthRandomKey(String phone, String info, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		params.add(new BasicNameValuePair("info",info));
		// Same flow as getValidateCode but with an extra info parameter, and reported under
		// ct_send_sms.
		this.sendRequestWithTag(params, send_auth_random_key, handler, "&phone="+phone, RequestMethod.POST);
	}

	/**
	 * 开通彩铃并开通VIP
	 *
	 * @param phone
	 * @param random_key
	 * @param handler
	 */
	public void openCailingAndVip(String phone, String random_key, boolean isDiy, String uid, RequestHandler handler) {
		// Set before sending so that logResult can mark this phone wait_open when one of the
		// accepted codes comes back.
		this.currentMdn = phone;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		params.add(new BasicNameValuePair("random_key",random_key));
		// order_num is "2" when isDiy is true and "1" otherwise; the same flag picks the
		// statistics name below.
		params.add(new BasicNameValuePair("order_num",isDiy?"2":"1"));

		// Read by logResult under the open_cailing_and_vip branch; a later openVip or
		// openCailingAndVip call made before this response arrives replaces it.
		this.statName = isDiy?"ct_open_cailing_diy_emp":"ct_open_cailing_vip_emp";
		this.sendRequestWithTag(params, open_cailing_and_vip, handler, uid, RequestMethod.POST);
	}

	/**
	 * 开通彩铃
	 * @param phone
	 * @param random_key
	 * @param handler
	 */
	public void openCailing(String phone,String random_key,RequestHandler handler) {
		// Records the phone so that the cailing_open branch of logResult can store wait_open for
		// it on an accepted result code.
		this.currentMdn = phone;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		params.add(new BasicNameValuePair("random_key",random_key));
		// The cailing_open branch of logResult handles the response: it caches the state and logs
		// ctcailing:open, with success only on "0000".
		this.sendRequestWithTag(params, cailing_open, handler, "&phone="+phone, RequestMethod.POST);
	}

	/**
	 * 彩铃赠送
	 *
	 * @param phone
	 * @param to_mdn
	 * @param crbt_id
	 * @param random_key
	 * @param handler
	 */
	public void giveCailing(String phone,String to_mdn,String crbt_id,String random_key,String uid,RequestHandler handler) {
		// Only logged (ctcailing:give); the caches are not touched.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		params.add(new BasicNameValuePair("to_mdn",to_mdn));
		params.add(new BasicNameValuePair("crbt_id",crbt_id));
		params.add(new BasicNameValuePair("random_key",random_key));
		this.sendRequestWithTag(params, give_cailing, handler, uid, RequestMethod.POST);
	}

	/**
	 * The reply is expected under a playModeResponse root, which parseResponse turns into a
	 * QueryPlayModeResult that carries playMode.
	 */
	public void queryPlayMode(String phone, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		params.add(new BasicNameValuePair("mdn_type","0"));

		this.sendRequest(params,query_play_mode,handler,RequestMethod.GET);
	}

	/**
	 * 设置播放模式
	 * @param phone
	 * @param playmode
	 * @param handler
	 */
	public void setPlayMode(String phone, String playmode, RequestHandler handler) {
		// Sends the same mdn and mdn_type pair as queryPlayMode, plus the chosen play_mode; no
		// branch of logResult handles this path.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		params.add(new BasicNameValuePair("mdn_type","0"));
		params.add(new BasicNameValuePair("play_mode", playmode));

		this.sendRequest(params,set_play_mode,handler,RequestMethod.POST);
	}

	/**
	 * 购买彩铃
	 *
	 * @param crbt_id
	 * @param phone
	 * @param random_key
	 * @param handler
	 */
	public void buyCailing(String crbt_id,String phone,String random_key,String uid,RequestHandler handler) {
		// Asks the server to make the purchased tone the default ring as well; the outcome is
		// logged as ctcailing:buy under the given uid.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		params.add(new BasicNameValuePair("crbt_id",crbt_id));
		params.add(new BasicNameValuePair("type","1"));
		params.add(new BasicNameValuePair("random_key",random_key));
		params.add(new BasicNameValuePair("set_default_crbt","1")); // 彩铃订购成功后，将其设置为默认铃音。
		this.sendRequestWithTag(params, buy_cailing, handler, uid, RequestMethod.POST);
	}

	/**
	 * A music_product root in the reply becomes a QueryRingInfoResult; queryRingInfoSyc is the
	 * blocking form of the same call.
	 */
	public void queryRingInfo(String resource_id, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("resource_id",resource_id));

		this.sendRequest(params,query_ring_info,handler,RequestMethod.GET);
	}

	/**
	 * 打开开彩铃页面时的状态检测
	 */
	public void checkCailingAndVip(final String phone,RequestHandler handler) {
		// Keys the cache writes made by logResult during the combined check;
		// checkCailingAndVipAsync keys its cache reads by the phone argument.
		this.currentMdn = phone;

		// 检测开通状态
		List<NameValuePair> params_check = new ArrayList<NameValuePair>();
		params_check.add(new BasicNameValuePair("mdn", phone));

		// 检测会员状态
		List<NameValuePair> params_vip = new ArrayList<NameValuePair>();
		params_vip.add(new BasicNameValuePair("mdn",phone));
		// These two package ids are the values queryVipState, openVip, closeVip and launchVip pick
		// by isDiy: this list uses the isDiy false one and the next list uses the isDiy true one.
		params_vip.add(new BasicNameValuePair("package_id",  "135000000000000214311"));
		params_vip.add(new BasicNameValuePair("is_count_down_num", "1"));

		// 检测会员状态，DIY也是VIP
		List<NameValuePair> params_diy = new ArrayList<NameValuePair>();
		params_diy.add(new BasicNameValuePair("mdn",phone));
		params_diy.add(new BasicNameValuePair("package_id","135000000000000214309"));
		params_diy.add(new BasicNameValuePair("is_count_down_num", "1"));

		// All three lists are sent one after another on one pool thread, and the caller receives a
		// single combined result.
		checkCailingAndVipAsync(phone, params_check, params_vip, params_diy, handler);
	}

	/**
	 * 查询VIP开通状态
	 * @param phone
	 * @param isDiy 是否是DIY VIP
	 * @param extraTag
	 * @param handler
	 */
	public void queryVipState(String phone,boolean isDiy,String extraTag,RequestHandler handler) {
		// Only a cached true flag for the requested kind short-circuits; a missing entry or a
		// false flag falls through to a network query.
		if (vipStates.containsKey(phone)) {
			if (isDiy && vipStates.get(phone).diyOpen == true ||
					!isDiy && vipStates.get(phone).vipOpen == true) {
				DDLog.d(TAG, "queryVipState, 返回缓存VIP开通状态");
				RequstResult.QueryPackageListResult result = new RequstResult.QueryPackageListResult();
				result.resCode = "0000";
				result.resMsg = "开通状态";
				result.status = "0";
				result.vipOpen = true;
				
				// On this path the handler is called at once on the caller's thread, while the
				// network path calls it later from a pool thread.
				handler.sendResponseMessage(result);
				return;
			}
		}

		DDLog.d(TAG, "queryVipState, 去电信查询");
		// Set only on the network path, so the query_vip_state branch of logResult caches the
		// response under this phone.
		this.currentMdn = phone;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		// isDiy selects the package id; the response goes through the query_vip_state branch of
		// logResult either way.
		params.add(new BasicNameValuePair("package_id",isDiy?"135000000000000214309":"135000000000000214311"));
		params.add(new BasicNameValuePair("is_count_down_num", "1"));
		this.sendRequest(params, query_vip_state, handler, RequestMethod.GET);
	}

	/**
	 * 手机端关闭VIP
	 * @param phone
	 * @param isEmp 是否通过彩铃关闭
	 * @param isDiy 是否是DIY VIP
	 * @param handler
	 */
	public void closeVip(String phone, boolean isEmp, boolean isDiy, RequestHandler handler) {
		// isEmp picks the "by cailing" unsubscribe path. logResult has no branch for either close
		// path, so nothing is logged and the caches stay as they are.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		params.add(new BasicNameValuePair("package_id",isDiy?"135000000000000214309":"135000000000000214311"));

		// The VIP and DIY flags in vipStates are not cleared here; they change only when a later
		// package query is logged.
		this.sendRequest(params,isEmp?close_melnodex_vip_emp:close_melnodex_vip,handler,RequestMethod.POST);
	}

	/**
	 * 开通VIP
	 * @param phone
	 * @param random_key
	 * @param isEmp 是否通过彩铃开通
	 * @param isDiy 是否是DIY VIP
	 * @param openUid 响应统计
	 * @param handler
	 */
	public void openVip(String phone, boolean isEmp, String random_key, boolean isDiy, String openUid, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		// random_key is sent only on the isEmp path; the plain subscribe path takes just mdn and
		// package_id.
		if (isEmp) {
			params.add(new BasicNameValuePair("random_key",random_key));
		}

		this.currentMdn = phone;
		// Four possible event names, from isEmp and isDiy; logResult logs the outcome under
		// whichever one is current when the response arrives.
		if (isEmp) {
			this.statName = isDiy?"ct_open_diy_emp":"ct_open_vip_emp";
		} else {
			this.statName = isDiy?"ct_open_diy":"ct_open_vip";
		}

		// VIP相关接口需要知道正在请求的是VIP还是DIY
		params.add(new BasicNameValuePair("package_id",isDiy?"135000000000000214309":"135000000000000214311"));
		// Both subscribe paths share one logResult branch, which logs success only for resCode
		// "0000" and does not update vipStates.
		this.sendRequestWithTag(params, isEmp?open_melnodex_vip_emp:open_melnodex_vip, handler, openUid, RequestMethod.POST);
	}

	/**
	 * 发布多多VIP
	 * @param phone
	 * @param isDiy
	 * @param handler
	 */
	public void launchVip(String phone, boolean isDiy, RequestHandler handler) {
		// An EmpPackageResp root becomes a LaunchResult with feeType; logResult reports it as
		// ct_launch_emp.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		params.add(new BasicNameValuePair("package_id",isDiy?"135000000000000214309":"135000000000000214311"));
		this.sendRequestWithTag(params, launch_melnodex_vip, handler, "&phone="+phone, RequestMethod.POST);
	}

	/**
	 * 同步方式获取彩铃数据，需要在外部保证工作线程调用
	 * @param aResId
	 * @return
	 */
	public RequstResult.GetStreamUrlResult getStreamUrlSyc(String aResId) {
		// Blocks the caller. It returns null when the body is null, when parsing fails, when the
		// root is not audioFileResponse, or when anything throws. It does not call logResult.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("resource_id",aResId));
		// Asks for both mp3 and wav, unlike getStreamUrl and getCailingUrl, which ask only for
		// mp3.
		params.add(new BasicNameValuePair("format","mp3,wav"));
		try {
			String response;
			response = HttpUtils.httpGetTool(params,get_url_ringtone,".json");
			if (response != null) {
				RequstResult.BaseResult baseResult = this.parseResponse(response);
				if (baseResult != null) {
					// parseResponse may return any result type, so anything other than a
					// stream-URL result is treated as a failure.
					if (baseResult instanceof RequstResult.GetStreamUrlResult) {
						return (RequstResult.GetStreamUrlResult) baseResult;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Uses the querycrbt path instead of queryringtone; both replies are read by the
	 * audioFileResponse branch of parseResponse.
	 */
	public void getCailingUrl(String aResId,RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("resource_id",aResId));
		params.add(new BasicNameValuePair("format","mp3"));
		this.sendRequest(params,get_url,handler,RequestMethod.GET);
	}


	/**
	 * 获取彩铃流媒体地址，使用/audio/iaudiomanager/queryringtone接口
	 * @param aResId
	 * @param handler
	 */
	public void getStreamUrl(String aResId,RequestHandler handler) {
		// Asynchronous counterpart of getStreamUrlSyc; the handler gets a GetStreamUrlResult, or
		// one of the shared error results.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("resource_id",aResId));
		params.add(new BasicNameValuePair("format","mp3"));
		this.sendRequest(params,get_url_ringtone,handler,RequestMethod.GET);
	}

	/**
	 * Blocking form of queryRingInfo; it returns null unless the reply parses into a
	 * QueryRingInfoResult.
	 */
	public RequstResult.QueryRingInfoResult queryRingInfoSyc(String aResId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("resource_id",aResId));

		try {
			String response;
			response = HttpUtils.httpGetTool(params,query_ring_info,".json");
			if (response != null) {
				RequstResult.BaseResult baseResult = this.parseResponse(response);
				if (baseResult != null) {
					if (baseResult instanceof RequstResult.QueryRingInfoResult) {
						return (RequstResult.QueryRingInfoResult) baseResult;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Blocking. Unlike the other sync methods it returns whatever type parseResponse produces, so
	 * callers must check the type. It gives null on a null body or any exception.
	 */
	public RequstResult.BaseResult queryRingBox(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		// Asks for up to 100 entries starting at page 0; the queryRingResponse branch of
		// parseResponse fills toneInfos.
		params.add(new BasicNameValuePair("count","100"));
		params.add(new BasicNameValuePair("page", "0"));
		try {
			String response;
			response = HttpUtils.httpGetTool(params,box_query,".json");
			if (response != null) {
				return this.parseResponse(response);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A defaultRingResponse root becomes a RingBoxResult holding at most one ToneInfo, which
	 * carries only toneID.
	 */
	public void queryUserDefaultRing(String mdn, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",mdn));
		this.sendRequest(params,default_ring_query,handler,RequestMethod.GET);
	}

	/**
	 * Not handled in logResult, so removing a ring changes no cache and logs nothing.
	 */
	public void deleteUserRing(String mdn, String resourceId,  RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("crbt_id", resourceId));
		this.sendRequest(params,box_delete,handler,RequestMethod.POST);
	}

	/**
	 * Likewise sent with an empty uid tag and not handled in logResult.
	 */
	public void setDefaultRing(String mdn, String resourceId,  RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("crbt_id", resourceId));
		this.sendRequest(params,box_default,handler,RequestMethod.POST);
	}

	/**
	 * Sends type "1" like buyCailing but with no random_key; logged as ct_vip_order under the
	 * given uid.
	 */
	public void vipOrder(String phone, String resource_id, String uid, RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		params.add(new BasicNameValuePair("crbt_id",resource_id));
		params.add(new BasicNameValuePair("type","1"));
		this.sendRequestWithTag(params,vip_order,handler,uid,RequestMethod.POST);
	}
	
	// 获取彩铃开通状态，优先使用缓存
	public void openCheck(String phone,RequestHandler handler) {
		// 优先使用缓存中的值
		if (this.cailingStates.containsKey(phone)) {
			// Only a cached open state answers locally; wait_open and close still go to the
			// network.
			if (this.cailingStates.get(phone).equals(cailing_state.open)) {
				DDLog.d(TAG, "openCheck, 返回缓存状态：开通");
				// A new "0000" result is built and sent on the caller's thread, without going
				// through logResult.
				handler.sendResponseMessage(new RequstResult.BaseResult("0000","成功"));
				return;
			}
		}

		DDLog.d(TAG, "openCheck, 去电信查询状态");
		// logResult stores open under this phone when the check returns "0000", so later calls hit
		// the cache.
		this.currentMdn = phone;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mdn",phone));
		this.sendRequestWithTag(params, open_check,handler,"&phone="+phone, RequestMethod.GET);
	}

	/**
	 * Returns unknown for phones with no entry, so callers never get null.
	 */
	public cailing_state getCailingState(String phone) {
		if (this.cailingStates.get(phone) != null) {
			return this.cailingStates.get(phone);
		} else {
			return cailing_state.unknown;
		}
	}

	/**
	 * Returns the live cached object, so later logResult updates show through it; it gives null
	 * when the phone was never queried.
	 */
	public VipState getVipState(String phone) {
		if (this.vipStates.get(phone) != null) {
			return this.vipStates.get(phone);
		} else {
			return null;
		}
	}

	public void diyClipUpload(String name,String mdn,String url,RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The ring name is cut to 30 characters; a 35-character name keeps only its first 30.
		params.add(new BasicNameValuePair("ringName", name.length() > 30 ? name.substring(0, 30) : name));
		params.add(new BasicNameValuePair("userPhone", mdn));
		params.add(new BasicNameValuePair("url", url));
		this.sendRequest(params, ChinaTelecomUtils.diy_clip_upload, handler, RequestMethod.POST);
	}

	/**
	 * Registers an uploaded clip, identified by the audio id returned in the upload's
	 * RingClipJTResponse, for the given phone.
	 */
	public void setDiyRing(String audioID,String mdn,RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("audio_id", audioID));
		params.add(new BasicNameValuePair("userPhone", mdn));
		this.sendRequest(params, ChinaTelecomUtils.set_diy_ring, handler, RequestMethod.POST);
	}

	/**
	 * Lists the phone's DIY rings, asking for page 0 with up to 100 items per page.
	 */
	public void getDiyRing(String mdn,RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", "0"));
		params.add(new BasicNameValuePair("per_page", "100"));
		params.add(new BasicNameValuePair("order", "1"));
		params.add(new BasicNameValuePair("userPhone", mdn));
		this.sendRequest(params, ChinaTelecomUtils.get_diy_ring, handler, RequestMethod.POST);
	}

	/**
	 * A queryRingStatueJTResponse root becomes a DiyRingStatus with ringId, ringStatus and
	 * audioUrl.
	 */
	public void queryDiyStatus(String audioID,String mdn,RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("audio_id", audioID));
		params.add(new BasicNameValuePair("userPhone", mdn));
		this.sendRequest(params, ChinaTelecomUtils.query_diy_status, handler, RequestMethod.GET);
	}

	//=====================================以下为私有接口================================
	private RequstResult.BaseResult parseResponse(String s) {
		// Maps a response body to a RequstResult subclass by looking for known root keys in a
		// fixed order; the first key found decides the type. It returns null for an empty or null
		// body, for malformed JSON, or when no known key is present.
		JSONObject json = null;

		DDLog.d(TAG,"content:"+s);

		// The body is logged before this check, so even empty replies show in the debug log.
		if (s == null || s.equals("")) {
			return null;
		}

		JSONTokener parser = new JSONTokener(s);
		try {
			// A top-level JSON array would fail this cast with a ClassCastException, which
			// JSONException does not catch; it reaches the callers' general Exception handlers.
			json = (JSONObject) parser.nextValue();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// A generic BasicJTResponse is checked first, so a reply carrying it and another root key
		// is always read as a plain BaseResult.
		JSONObject baseJsonResult = json.optJSONObject("BasicJTResponse");
		if (baseJsonResult != null) {
			RequstResult.BaseResult baseResult = new RequstResult.BaseResult();

			String res_code = baseJsonResult.optString("res_code");
			String res_message = baseJsonResult.optString("res_message");

			baseResult.resCode = res_code;
			baseResult.resMsg = res_message;
			return baseResult;
		}

		JSONObject playModeJson = json.optJSONObject("playModeResponse");
		if (playModeJson != null) {
			RequstResult.QueryPlayModeResult pmResult = new RequstResult.QueryPlayModeResult();

			pmResult.resCode = playModeJson.optString("res_code");
			pmResult.resMsg = playModeJson.optString("res_message");
			pmResult.playMode = playModeJson.optString("play_mode");

			return pmResult;
		}

		JSONObject queryRingJson = json.optJSONObject("queryRingResponse");
		if (queryRingJson != null) {
			RequstResult.RingBoxResult rbResult = new RequstResult.RingBoxResult();
			
			rbResult.resCode = queryRingJson.optString("res_code");
			rbResult.resMsg = queryRingJson.optString("res_message");

			rbResult.toneInfos = new ArrayList<RequstResult.ToneInfo>();

			// ring_item may be an array of rings or a single object; the array form is tried first
			// and the object form is the fallback.
			JSONArray ringArray = queryRingJson.optJSONArray("ring_item");
			if (ringArray != null) {
				for (int i = 0; i < ringArray.length(); i++) {
					RequstResult.ToneInfo toneInfo = new RequstResult.ToneInfo();
					JSONObject ringItem = ringArray.optJSONObject(i);
					if (ringItem != null) {
						toneInfo.toneID = ringItem.optString("ringId");
						toneInfo.price = ringItem.optString("price");
						toneInfo.toneName = ringItem.optString("ringName");
						toneInfo.singerName = ringItem.optString("author");
						String validDate = ringItem.optString("validDate");
						// Only the first 10 characters of validDate are kept: a 19-character value
						// keeps its leading 10, and a shorter or empty value is stored as it is.
						if (!TextUtils.isEmpty(validDate) && validDate.length() >= 10) {
							validDate = validDate.substring(0,10);
						}
						toneInfo.toneValidDay = validDate;

						rbResult.toneInfos.add(toneInfo);
					}
				}
			} else {

				// Single-ring form; the fields are read the same way as in the array loop above.
				JSONObject ringObject = queryRingJson.optJSONObject("ring_item");
				if (ringObject != null) {
					RequstResult.ToneInfo toneInfo = new RequstResult.ToneInfo();
					toneInfo.toneID = ringObject.optString("ringId");
					toneInfo.price = ringObject.optString("price");
					toneInfo.toneName = ringObject.optString("ringName");
					toneInfo.singerName = ringObject.optString("author");
					String validDate = ringObject.optString("validDate");
					if (!TextUtils.isEmpty(validDate) && validDate.length() >= 10) {
						validDate = validDate.substring(0,10);
					}
					toneInfo.toneValidDay = validDate;

					rbResult.toneInfos.add(toneInfo);
				}
			}
			return rbResult;
		}

		JSONObject defaultRingObject = json.optJSONObject("defaultRingResponse");

		if (defaultRingObject != null) {
			RequstResult.RingBoxResult rbResult = new RequstResult.RingBoxResult();
			rbResult.resCode = defaultRingObject.optString("res_code");
			rbResult.resMsg = defaultRingObject.optString("res_message");
			// toneInfos stays unset when crbt_id_list is absent, so callers must allow for a null
			// list here.
			JSONObject crbtObject = defaultRingObject.optJSONObject("crbt_id_list");
			if (crbtObject != null) {
				rbResult.toneInfos = new ArrayList<RequstResult.ToneInfo>();
				RequstResult.ToneInfo toneInfo = new RequstResult.ToneInfo();
				toneInfo.toneID = crbtObject.optString("crbt_id");
				rbResult.toneInfos.add(toneInfo);
			}

			return rbResult;
		}

		JSONObject streamUrlJson = json.optJSONObject("audioFileResponse");
		if (streamUrlJson != null) {
			RequstResult.GetStreamUrlResult streamUrl = new RequstResult.GetStreamUrlResult();

			streamUrl.resCode = streamUrlJson.optString("res_code");
			streamUrl.resMsg = streamUrlJson.optString("res_message");

			// audioFileItem may likewise be an array or a single object; if audioFileItemList is
			// missing, the result keeps only the code and message.
			JSONObject audioFileItemList = streamUrlJson.optJSONObject("audioFileItemList");
			if (audioFileItemList != null) {
				JSONArray array = audioFileItemList.optJSONArray("audioFileItem");
				if (array != null) {
					int maxIndex = 0;
					int maxBitRate = 0;
					for (int i = 0; i < array.length(); ++i) {
						JSONObject item = array.optJSONObject(i);
						if (item != null) {
							int bitRate = item.optInt("bit_rate", 0);
							if (bitRate >= maxBitRate) {
								maxIndex = i;
							}
						}
					}
					JSONObject audioFileItem = array.optJSONObject(maxIndex);
					if (audioFileItem != null) {
						streamUrl.streamUrl = audioFileItem.optString("file_address");
						// A missing bit_rate reads as 128 and a missing format as "mp3" in the
						// result.
						streamUrl.bitRate = audioFileItem.optInt("bit_rate", 128);
						streamUrl.format = audioFileItem.optString("format", "mp3");
					}
				} else {
					// Single-item form, with the same field defaults as the array branch.
					JSONObject audioFileItem = audioFileItemList.optJSONObject("audioFileItem");
					if (audioFileItem != null) {
						streamUrl.streamUrl = audioFileItem.optString("file_address");
						streamUrl.bitRate = audioFileItem.optInt("bit_rate", 128);
						streamUrl.format = audioFileItem.optString("format", "mp3");
					}
				}
			}

			return streamUrl;
		}

		// invalid_time is copied into toneValidDay as it stands, with none of the 10-character
		// trimming used for ring-box items.
		JSONObject musicProduct = json.optJSONObject("music_product");
		if (musicProduct != null) {
			RequstResult.QueryRingInfoResult qriResult = new RequstResult.QueryRingInfoResult();

			qriResult.resCode = musicProduct.optString("res_code");
			qriResult.resMsg = musicProduct.optString("res_message");
			qriResult.resourceId = musicProduct.optString("resource_id");
			qriResult.toneInfo = new RequstResult.ToneInfo();
			qriResult.toneInfo.toneID = musicProduct.optString("product_id");
			qriResult.toneInfo.price = musicProduct.optString("price");
			qriResult.toneInfo.toneValidDay = musicProduct.optString("invalid_time");
			qriResult.toneInfo.toneName = musicProduct.optString("song_name");
			qriResult.toneInfo.singerName = musicProduct.optString("singer_name");

			return qriResult;
		}

		JSONObject userPackageListResp = json.optJSONObject("UserPackageListResp");
		if (userPackageListResp != null) {
			RequstResult.QueryPackageListResult qplResult = new RequstResult.QueryPackageListResult();

			qplResult.resCode = userPackageListResp.optString("res_code");
			qplResult.resMsg = userPackageListResp.optString("res_message");

			// Only a single user_package object is read; without one, status stays unset and
			// vipOpen keeps its default.
			JSONObject userPackageList = userPackageListResp.optJSONObject("user_package_list");
			if (userPackageList != null) {
				JSONObject userPackage = userPackageList.optJSONObject("user_package");
				if (userPackage != null) {
					RequstResult.UserPackage up = new RequstResult.UserPackage();
					up.packageId = userPackage.optString("package_id");
					up.countDownNum = userPackage.optString("count_down_num");
					up.orderTime = userPackage.optString("order_time");
					up.unSubscribeTime = userPackage.optString("unsubscribe_time");
					up.status = userPackage.optString("status");

					qplResult.status = userPackage.optString("status");

					// Status "0" is the only value that sets vipOpen, and logResult turns it into
					// cached VIP or DIY state.
					if (up.status.equals("0")) { // 0是开通状态
						qplResult.vipOpen = true;
					}
				}
			}

			return qplResult;
		}

		// fee_type is passed on to callers of launchVip in LaunchResult.feeType.
		JSONObject empPackageResp = json.optJSONObject("EmpPackageResp");
		if (empPackageResp != null) {
			RequstResult.LaunchResult lResult = new RequstResult.LaunchResult();

			lResult.resCode = empPackageResp.optString("res_code");
			lResult.resMsg = empPackageResp.optString("res_message");
			lResult.feeType = empPackageResp.optString("fee_type");

			return lResult;
		}

		// The found number is returned in mdn; currentMdn and the caches are not touched here.
		JSONObject findMdnResp = json.optJSONObject("DEPUserInfoResponse");
		if (findMdnResp != null) {
			RequstResult.FindMdnByImsiResult result = new RequstResult.FindMdnByImsiResult();

			result.resCode = findMdnResp.optString("res_code");
			result.resMsg = findMdnResp.optString("res_message");
			result.mdn = findMdnResp.optString("mdn");

			return result;
		}

		// The returned audioId is what setDiyRing and queryDiyStatus take as audioID.
		JSONObject clipResp = json.optJSONObject("ringClipJTResponse");
		if (clipResp != null) {
			RequstResult.RingClipJTResponse result = new RequstResult.RingClipJTResponse();

			result.resCode = clipResp.optString("res_code");
			result.resMsg = clipResp.optString("res_message");
			result.audioId = clipResp.optString("audio_id");
			result.audioUrl = clipResp.optString("audio_url");

			return result;
		}

		// The root key is matched exactly as spelled, "queryRingStatueJTResponse".
		JSONObject diyRingStatusResp = json.optJSONObject("queryRingStatueJTResponse");
		if (diyRingStatusResp != null) {
			RequstResult.DiyRingStatus result = new RequstResult.DiyRingStatus();

			result.resCode = diyRingStatusResp.optString("res_code");
			result.resMsg = diyRingStatusResp.optString("res_message");
			result.ringId = diyRingStatusResp.optString("ring_id");
			result.ringStatus = diyRingStatusResp.optString("ringStatus");
			result.audioUrl = diyRingStatusResp.optString("audio_url");

			return result;
		}

		// No known root key: sendRequestWithTag turns this into MAINTENANCE_RESULT.
		return null;
	}

	/**
	 * Same as sendRequestWithTag with an empty uid tag, so logResult reports these calls with no
	 * extra tag.
	 */
	private void sendRequest(List<NameValuePair> params, String path, RequestHandler handler, RequestMethod method) {
		sendRequestWithTag(params,path,handler,"",method);
	}

	private void sendRequestWithTag(final List<NameValuePair> params, final String path, final RequestHandler handler, final String uid, final RequestMethod method) {
		// Runs the whole exchange on a pool thread. logResult always runs before the handler, so
		// any cache update is already made when the callback fires.
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				RequstResult.BaseResult response = null;

				try {
					String responseStr = null;

					if (method.equals(RequestMethod.POST)) {
						responseStr = HttpUtils.httpPostTool(params,path,".json");
					} else if (method.equals(RequestMethod.GET)) {
						responseStr = HttpUtils.httpGetTool(params,path,".json");
					}

					// A non-null body that parseResponse cannot map is reported as maintenance
					// rather than as a network error.
					if (responseStr != null) {
						response = parseResponse(responseStr);
						if (response == null) {
							response = MAINTENANCE_RESULT;
						}
					} else {
						// A null body from HttpUtils is treated as a network failure.
						response = NETWORK_ERROR_RESULT;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a cast failure inside parseResponse, also becomes
					// the shared network-error result.
					response = NETWORK_ERROR_RESULT;
				}

				// uid is appended to the statistics record; for package queries logResult puts a
				// status fragment in front of it.
				logResult(path, response, uid);
				handler.sendResponseMessage(response);
			}
		});
	}

	/**
	 * Runs the three checks one after another on one pool thread and sends one
	 * CheckCaillingAndVipResult. Each part comes from the cache when it is positive; otherwise it
	 * is a GET logged through logResult, which updates the caches under currentMdn.
	 */
	private void checkCailingAndVipAsync(final String phone, final List<NameValuePair> paramsCaiiling,
	                                            final List<NameValuePair> paramsVip,
										        final List<NameValuePair> paramsDIY,
	                                            final RequestHandler handler) {
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				try {
					RequstResult.CheckCaillingAndVipResult result = new RequstResult.CheckCaillingAndVipResult();
					result.resCode = "0000";
					result.resMsg = "查询成功";

					// The cache is read with the phone argument, while logResult writes under
					// currentMdn, which checkCailingAndVip set to the same phone.
					if (cailingStates.containsKey(phone) && cailingStates.get(phone).equals(cailing_state.open)) {
						DDLog.d(TAG, "openCheck, 返回缓存状态：开通");
						result.cailingResult = new RequstResult.BaseResult("0000","成功");
					} else {
						DDLog.d(TAG, "doRequestCailingAndVipCheck, 去电信查询状态");
						String responseStr = HttpUtils.httpGetTool(paramsCaiiling, open_check,".json");
						if (responseStr != null) {
							RequstResult.BaseResult response = parseResponse(responseStr);
							if (response != null) {
								result.cailingResult = response;
							} else {
								result.cailingResult = MAINTENANCE_RESULT;
							}
						} else {
							// Here a null body is reported as maintenance, not as a network error,
							// unlike in sendRequestWithTag.
							result.cailingResult = MAINTENANCE_RESULT;
						}

						logResult(open_check,result.cailingResult,"&phone="+phone);
					}

					// Only vipOpen is checked for the VIP part; a cached diyOpen does not answer
					// it.
					if (vipStates.containsKey(phone) && vipStates.get(phone).vipOpen == true) {
						DDLog.d(TAG, "queryVipState, 返回缓存VIP开通状态");
						RequstResult.QueryPackageListResult vipResult = new RequstResult.QueryPackageListResult();
						vipResult.resCode = "0000";
						vipResult.resMsg = "开通状态";
						vipResult.vipOpen = true;
						vipResult.status = "0";
						result.vipResult = vipResult;
					} else {
						DDLog.d(TAG, "queryVipState, 去电信查询");
						String responseStr = HttpUtils.httpGetTool(paramsVip, query_vip_state,".json");
						if (responseStr != null) {
							RequstResult.BaseResult response = parseResponse(responseStr);
							if (response != null) {
								result.vipResult = response;
							} else {
								result.vipResult = MAINTENANCE_RESULT;
							}
						} else {
							result.vipResult = MAINTENANCE_RESULT;
						}

						logResult(query_vip_state,result.vipResult,"&phone="+phone);
					}

					// Checked after the VIP step, so a cache entry that step just created is
					// already visible here.
					if (vipStates.containsKey(phone) && vipStates.get(phone).diyOpen == true) {
						DDLog.d(TAG, "queryDiyVipState, 返回缓存VIP开通状态");
						RequstResult.QueryPackageListResult vipResult = new RequstResult.QueryPackageListResult();
						vipResult.resCode = "0000";
						vipResult.resMsg = "开通状态";
						vipResult.vipOpen = true;
						vipResult.status = "0";
						result.diyResult = vipResult;
					} else {
						DDLog.d(TAG, "queryDiyVipState, 去电信查询");
						String responseStr = HttpUtils.httpGetTool(paramsDIY, query_vip_state,".json");
						if (responseStr != null) {
							RequstResult.BaseResult response = parseResponse(responseStr);
							if (response != null) {
								result.diyResult = response;
							} else {
								result.diyResult = MAINTENANCE_RESULT;
							}
						} else {
							result.diyResult = MAINTENANCE_RESULT;
						}

						// Logged under query_diy_state rather than the real path, so logResult
						// sets diyOpen and not vipOpen for this answer.
						logResult(query_diy_state,result.diyResult,"&phone="+phone);
					}

					// Sent only when all three parts finish; the overall code is always "0000", so
					// callers must look at each part's own code.
					handler.sendResponseMessage(result);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception in any step drops the parts already gathered and sends only the
					// network-error result.
					handler.sendResponseMessage(NETWORK_ERROR_RESULT);
				}

			}
		});
	}

	/**
	 * Chooses a statistics event by comparing path against the endpoint constants and reports
	 * success for "0000", or failure with the result text. Some branches also update cailingStates
	 * or vipStates under currentMdn. Paths with no branch are ignored.
	 */
	private void logResult(String path,RequstResult.BaseResult response,String uid) {
		if (path.equals(find_mdn_by_imsi)) {
			if (response.getResCode().equals("0000")) {
				HttpRequest.httpMelnodexLog("ct_findmdnbyimsi", "success", uid);
			} else {
				HttpRequest.httpMelnodexLog("ct_findmdnbyimsi", "fail, " + response.toString(), uid);
			}
		} else if (path.equals(vip_order)) {
			if (response.getResCode().equals("0000")) {
				HttpRequest.httpMelnodexLog("ct_vip_order", "success", uid);
			} else {
				HttpRequest.httpMelnodexLog("ct_vip_order", "fail, " + response.toString(), uid);
			}
		} else if (path.equals(launch_melnodex_vip)) {
			if (response.getResCode().equals("0000")) {
				HttpRequest.httpMelnodexLog("ct_launch_emp", "success", uid);
			} else {
				HttpRequest.httpMelnodexLog("ct_launch_emp", "fail, " + response.toString(), uid);
			}
		} else if (path.equals(open_melnodex_vip) || path.equals(open_melnodex_vip_emp)) {
			if (response.getResCode().equals("0000")) {
				HttpRequest.httpMelnodexLog(statName, "success", uid);
			} else {
				HttpRequest.httpMelnodexLog(statName, "fail, " + response.toString(), uid);
			}
		} else if (path.equals(cailing_open)) {
			// The cache is set to wait_open for any of these codes, although only "0000" is logged
			// as success.
			if (response.getResCode().equals("0000") || response.getResCode().equals("0002") || response.getResCode().equals("9028")
					|| response.getResCode().equals("0764") || response.getResCode().equals("02000000")) {
				this.cailingStates.put(this.currentMdn, cailing_state.wait_open);
			}

			if (response.getResCode().equals("0000")) {
				HttpRequest.httpMelnodexLog("ctcailing:open", "success", uid);
			} else {
				HttpRequest.httpMelnodexLog("ctcailing:open", "fail," + response.toString(), uid);
			}
		} else if (path.equals(open_check)) {
			// Marks the phone open, so that openCheck and the combined check answer from the cache
			// from then on.
			if (response.getResCode().equals("0000")) {
				this.cailingStates.put(this.currentMdn, cailing_state.open);
				HttpRequest.httpMelnodexLog("ctcailing:check", "success", uid);
			} else {
				HttpRequest.httpMelnodexLog("ctcailing:check", "fail, " + response.toString(), uid);
			}
		} else if (path.equals(query_vip_state)) {
			if (response.getResCode().equals("0000")) {
				// A "0000" reply of any other result type updates nothing and logs nothing.
				if (response instanceof RequstResult.QueryPackageListResult) {
					String statusStr = null;
					if (((RequstResult.QueryPackageListResult) response).vipOpen == true) {
						statusStr = "&status=open";
						if (vipStates.get(currentMdn) != null) {
							vipStates.get(this.currentMdn).vipOpen = true;
						} else {
							vipStates.put(this.currentMdn, new VipState(true, false));
						}
					} else {
						statusStr = "&status=close";
						if (vipStates.get(currentMdn) != null) {
							vipStates.get(this.currentMdn).vipOpen = false;
						} else {
							vipStates.put(this.currentMdn, new VipState(false, false));
						}
					}

					// statusStr goes in front of the uid tag, for example "&status=open" followed
					// by "&phone=" and the number.
					HttpRequest.httpMelnodexLog("ct_vip_query", "success", statusStr + uid);
				}
			} else {
				HttpRequest.httpMelnodexLog("ct_vip_query", "fail, " + response.toString(), uid);
			}
		} else if (path.equals(query_diy_state)) {
			if (response.getResCode().equals("0000")) {
				if (response instanceof RequstResult.QueryPackageListResult) {
					String statusStr = null;
					if (((RequstResult.QueryPackageListResult) response).vipOpen == true) {
						statusStr = "&status=open";
						if (vipStates.get(currentMdn) != null) {
							vipStates.get(currentMdn).diyOpen = true;
						} else {
							vipStates.put(this.currentMdn, new VipState(false, true));
						}
					} else {
						statusStr = "&status=close";
						if (vipStates.get(currentMdn) != null) {
							vipStates.get(currentMdn).diyOpen = false;
						} else {
							vipStates.put(this.currentMdn, new VipState(false, false));
						}
					}

					HttpRequest.httpMelnodexLog("ct_diy_query", "success", statusStr + uid);
				}
			} else {
				HttpRequest.httpMelnodexLog("ct_diy_query", "fail, " + response.toString(), uid);
			}
		} else if (path.equals(open_cailing_and_vip)) {
			// Same idea as the cailing_open branch, but the accepted non-"0000" codes are matched
			// here with a "c" prefix.
			if (response.getResCode().equals("0000") || response.getResCode().equals("c0002") || response.getResCode().equals("c9028")
					|| response.getResCode().equals("c0764") || response.getResCode().equals("c02000000")) {
				this.cailingStates.put(this.currentMdn, cailing_state.wait_open);
			}

			// Logged under statName, which openCailingAndVip set to the DIY or VIP event name.
			if (response.getResCode().equals("0000")) {
				HttpRequest.httpMelnodexLog(statName, "success", uid);
			} else {
				HttpRequest.httpMelnodexLog(statName, "fail, " + response.toString(), uid);
			}
		} else if (path.equals(send_random_key)) {
			if (response.getResCode().equals("0000")) {
				HttpRequest.httpMelnodexLog("ctcailing:sendrandom", "success", uid);
			} else {
				HttpRequest.httpMelnodexLog("ctcailing:sendrandom", "fail," + response.toString(), uid);
			}
		} else if (path.equals(buy_cailing)) {
			if (response.getResCode().equals("0000")) {
				HttpRequest.httpMelnodexLog("ctcailing:buy", "success", uid);
			} else {
				HttpRequest.httpMelnodexLog("ctcailing:buy", "fail," + response.toString(), uid);
			}
		} else if (path.equals(send_auth_random_key)) {
			if (response.getResCode().equals("0000")) {
				HttpRequest.httpMelnodexLog("ct_send_sms", "success", uid);
			} else {
				HttpRequest.httpMelnodexLog("ct_send_sms", "fail," + response.toString(), uid);
			}
		} else if (path.equals(give_cailing)) {
			if (response.getResCode().equals("0000")) {
				HttpRequest.httpMelnodexLog("ctcailing:give", "success", uid);
			} else {
				HttpRequest.httpMelnodexLog("ctcailing:give", "fail," + response.toString(), uid);
			}
		}
	}

}
