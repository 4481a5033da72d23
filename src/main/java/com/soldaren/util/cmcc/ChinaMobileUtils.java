/*
 * Wraps a ring-back tone SDK (InitCmmInterface) and an HTTP command server behind one process-wide
 * instance. Callers create it with getInstance(Context), then run initChinaMobileSdk or initCheck;
 * these set initState right away and move it to success or fail on a pool thread, and smsLoginAuth
 * also sets it. Most request methods wrap their fields in a request envelope with buildRequestXml,
 * and postToServer sends it on a pool thread to ENABLER_URL_DOMAIN plus the URL-encoded command
 * path, parses the reply with parseResponse and passes the result, or the shared errorResult, to
 * the RequestHandler. queryRingBox and openCheckSync make the same round trip on the calling
 * thread and return the result or null. After OnDestroy clears the context, background tasks log
 * and return without calling their handler.
 */
package com.soldaren.util.cmcc;

import android.content.Context;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.cmsc.cmmusic.init.Result;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 中国移动彩铃sdk
 */
public class ChinaMobileUtils {

	/**
	 * Requests go to this base with the command path URL-encoded and appended, so "/crbt/open" is
	 * sent as "...cmd=%2Fcrbt%2Fopen".
	 */
	public final static String ENABLER_URL_DOMAIN = "http://mm.ringserver.example/mm/mm.php?cmd=";
	public final static String ENABLER_URL_DOMAIN2 = "http://mm.ringserver.example/opServer/1.0";
	public final static String ENABLER_URL_DOMAIN_SEND = "http://mm.ringserver.example/mm/mm_send.php?cmd=";

	/**
	 * Command paths, passed as the cmd argument of postToServer or used directly by the
	 * synchronous queries.
	 */
	public final static String cailing_open = "/crbt/open";                  //开通彩铃
	public final static String buy_cailing = "/crbt/order";                  //购买彩铃
	public final static String buy_with_open = "/crbt/simpOrder";		     //普通彩铃转换成彩铃，并购买
	public final static String give_cailing = "/crbt/present";               //赠送彩铃
	public final static String get_url = "/crbt/prelisten";
	public final static String user_query = "/user/query";
	public final static String default_ring_query = "/crbt/msisdn/query";
	public final static String buy_diy_ring = "/diycrbt/order";
	public final static String create_text_ring = "/diycrbt/createRing";
	public final static String transcode_auido = "/diycrbt/transcoding";
	public final static String transcode_text = "/diycrbt/transcoding/crbtId";

	public final static String box_query = "/crbt/box/query";
	public final static String box_delete = "/crbt/box/delete";
	public final static String box_default = "/crbt/box/default";
	public final static String open_check = "/crbt/open/check";

	private static final String logTag = "ChinaMobileUtils";

	/**
	 * Set to null by OnDestroy; every SDK and network task checks it before use and stops quietly
	 * when it is null.
	 */
	private Context context = null;
	private static ChinaMobileUtils instance = null;

	/**
	 * none until the first init or check; checking and initializing are set on the caller's
	 * thread, success and fail by the background task or by smsLoginAuth.
	 */
	public enum InitState {
		none,
		checking,
		initializing,
		success,
		fail
	}

	/**
	 * Written from pool threads in initChinaMobileSdk, initCheck and smsLoginAuth, and read
	 * through getInitState.
	 */
	private InitState initState = InitState.none;

	private String userLevel = "";

	/**
	 * 初始化
	 */
	private ChinaMobileUtils(final Context context) {
		// Private, so getInstance(Context) is the only way to create an instance.
		this.context = context;
	}

	/**
	 * One shared object, resCode "-1", sent to every handler on failure, so handlers must not
	 * change it.
	 */
	private final static RequstResult.BaseResult errorResult = new RequstResult.BaseResult("-1", "对不起，中国移动的彩铃服务正在进行系统维护，请谅解");

	/**
	 * After this, getInstance() returns null and the next getInstance(Context) builds a fresh
	 * object whose initState is none.
	 */
	public void OnDestroy() {
		context = null;
		instance = null;
	}

	/**
	 * The handler gets the SDK's code and desc, or "-1" with the maintenance message when the SDK
	 * returns no table or no code. It is sent before initState leaves initializing.
	 */
	public void initChinaMobileSdk(final RequestHandler handler) {
		DDLog.d(logTag, "移动sdk准备初始化");
		initState = InitState.initializing;
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					DDLog.e(logTag, "context is null, main activity is destroyed");
					return;
				}
				Hashtable localResult = InitCmmInterface.initCmmEnv(context);

				RequstResult.BaseResult requestResult = new RequstResult.BaseResult();
				if (localResult == null || localResult.get("code") == null) {
					requestResult.resCode = "-1";
					requestResult.resMsg = "对不起，中国移动的彩铃服务正在进行系统维护，请谅解";
				} else {
					requestResult.resCode = (String) localResult.get("code");
					requestResult.resMsg = (String) localResult.get("desc");
					DDLog.i(logTag, "初始化彩铃sdk code:" + requestResult.getResCode() + " desc:" + requestResult.getResMsg());
				}
				handler.sendResponseMessage(requestResult);

				HashMap<String, String> map = new HashMap<String, String>();
				// Only code "0" counts as success here. Any other code, or a missing table, sets
				// fail and is also reported through HttpRequest.logCmSdkInitErrorAsyc.
				if (localResult != null && localResult.get("code") != null && ((String) localResult.get("code")).equals("0")) {
					initState = InitState.success;
					map.put("res", "success");

					StatisticsHelper.onEvent(context, "CM_SDK_INIT_SUC");
				} else {
					initState = InitState.fail;
					StatisticsHelper.onEvent(context, "CM_SDK_INIT_FAIL");
					if (localResult != null) {
						map.put("res", "failed,code:" + (String) localResult.get("code") + " desc:" + (String) localResult.get("desc"));
						HttpRequest.logCmSdkInitErrorAsyc("code:" + (String) localResult.get("code") + " desc:" + (String) localResult.get
								("desc"));
					} else {
						HttpRequest.logCmSdkInitErrorAsyc("sdk return null");
					}
				}
				// The network type is added to the CM_SDK_INIT event for both outcomes.
				map.put("netType", String.valueOf(HttpRequest.checkNetwork()));
				StatisticsHelper.onEvent(context, "CM_SDK_INIT", map);
			}

		});
	}

	/**
	 * Runs only when CommonUtils.canShowCMCailing allows it; the result is only logged.
	 */
	public void checkCailingState() {
		if (CommonUtils.canShowCMCailing()) {
			getInstance().initCheck(new RequestHandler() {
				@Override
				public void onFailure(RequstResult.BaseResult result) {
					DDLog.i(logTag, "启动时检查移动sdk：未初始化");
				}

				@Override
				public void onSuccess(RequstResult.BaseResult result) {
					DDLog.i(logTag, "启动时检查移动sdk：已初始化");
				}
			});
		}
	}

	/**
	 * 进行初始化检查
	 */
	public void initCheck(final RequestHandler handler) {
		// The SDK's boolean is turned into resCode "000000" for true or "-1" for false, with no
		// message, and initState is updated before the handler is called.
		initState = InitState.checking;
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					DDLog.e(logTag, "context is null, main activity is destroyed");
					return;
				}
				boolean localResult = InitCmmInterface.initCheck(context);
				if (localResult) {
					initState = InitState.success;
				} else {
					initState = InitState.fail;
				}

				RequstResult.BaseResult requestResult = new RequstResult.BaseResult();
				if (localResult) {
					requestResult.resCode = "000000";
				} else {
					requestResult.resCode = "-1";
				}
				handler.sendResponseMessage(requestResult);
			}

		});
	}

	/**
	 * 创建文字彩铃
	 */
	public void wordCreateRing(String content, String audio, String sex, final RequestHandler handler) {
		String requestXml = "";
		try {
			// Only content is URL-encoded; audio and sex go into the envelope as given. If
			// encoding fails, requestXml stays empty and an empty body is still posted.
			requestXml = buildRequestXml("<content>" + URLEncoder.encode(content, "UTF-8") + "</content>" +
					"<bgMusic>" + audio + "</bgMusic><sex>" + sex + "</sex>");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postToServer(requestXml, create_text_ring, handler);
	}

	/**
	 * 文字彩铃转码接口
	 */
	public void transcodeWordRing(String crbtId, final RequestHandler handler) {
		// The id goes into the envelope as given.
		String requestXml = buildRequestXml("<crbtId>" + crbtId + "</crbtId>");
		postToServer(requestXml, transcode_text, handler);
	}

	public void transcodeAudioRing(String crbtId, final RequestHandler handler) {

	}

	/**
	 * 订购DIY彩铃
	 */
	public void orderDiyRing(String crbtId, final RequestHandler handler) {
		String requestXml = buildRequestXml("<crbtId>" + crbtId + "</crbtId>");
		postToServer(requestXml, buy_diy_ring, handler);
	}

	/**
	 * The reply is expected to hold a streamUrl element, which parseResponse turns into a
	 * GetStreamUrlResult.
	 */
	public void getStreamUrl(String ringId, final RequestHandler handler) {
		String requestXml = buildRequestXml("<musicId>" + ringId + "</musicId>");
		postToServer(requestXml, get_url, handler);
	}

	/**
	 * Sends the number as msisdn to the default-ring query command.
	 */
	public void queryUserDefaultRing(String phoneNum, final RequestHandler handler) {
		String requestXml = buildRequestXml("<msisdn>" + phoneNum + "</msisdn>");
		postToServer(requestXml, default_ring_query, handler);

	}

	public void buyCailing(String cailingId, final RequestHandler handler) {
		postMusicRequest(cailingId, handler, buy_cailing);
	}

	/**
	 * 普通彩铃转换为彩铃，并进行购买
	 */
	public void buyCailingWithOpen(String cailingId, final RequestHandler handler) {
		postMusicRequest(cailingId, handler, buy_with_open);
	}

	/**
	 * Sends the recipient number and the tone id to the present command.
	 */
	public void giveCailing(String phoneNum, String cailingId, final RequestHandler handler) {
		String requestXml = buildRequestXml("<receivemdn>" + phoneNum + "</receivemdn>" +
				"<musicId>" + cailingId + "</musicId>");
		postToServer(requestXml, give_cailing, handler);
	}

	public void getFreeCailing(String phoneNum, String cailingId, final RequestHandler handler) {
		String requestXml = buildRequestXml("<receivemdn>" + phoneNum + "</receivemdn>" +
				"<musicId>" + cailingId + "</musicId>");
		// Same body and command as giveCailing, plus "&user=<id>". Because postToServer
		// URL-encodes the whole cmd, the '&' and '=' travel as %26 and %3D inside the cmd
		// parameter.
		postToServer(requestXml, give_cailing + "&user=" + CommonUtils.getUserID(), handler);
	}

	/**
	 * Asynchronous form of openCheckSync, with the same MSISDN body.
	 */
	public void openCheck(String phoneNum, final RequestHandler handler) {
		String requestXml = buildRequestXml("<MSISDN>" + phoneNum + "</MSISDN>");
		postToServer(requestXml, open_check, handler);
	}

	/**
	 * Posts an empty body.
	 */
	public void openCailing(final RequestHandler handler) {
		postToServer("", cailing_open, handler);
	}

	/**
	 * Blocks the calling thread. It returns null when the context is gone, no response arrives or
	 * parsing fails; a reply with ToneInfo children comes back as a RingBoxResult.
	 */
	public RequstResult.BaseResult queryRingBox() {
		try {
			byte[] dataByte = "".getBytes("UTF-8");
			String response;
			if (context == null) {
				DDLog.e(logTag, "context is null, main activity is destroyed");
				return null;
			}
			response = HttpPostCore.httpUrlConnection(context, ENABLER_URL_DOMAIN + URLEncoder.encode(ChinaMobileUtils.box_query, "UTF-8"), dataByte);
			if (response != null) {
				return parseResponse(response);
			}
			DDLog.e(logTag, "queryRingBox, return null");
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DDLog.e(logTag, "queryRingBox, exception");
			return null;
		}
	}

	/**
	 * Maps a null userLevel to "".
	 */
	public String getUserLevel() {
		if (userLevel == null) {
			return "";
		} else {
			return userLevel;
		}
	}

	/**
	 * Blocking form of openCheck. It returns null when the context is gone, the response is null
	 * or encoding fails.
	 */
	public RequstResult.BaseResult openCheckSync(String phoneNum) {
		RequstResult.BaseResult retResult = null;
		String requestXml = buildRequestXml("<MSISDN>" + phoneNum + "</MSISDN>");
		byte[] dataByte = new byte[0];
		try {
			dataByte = requestXml.getBytes("UTF-8");
			String response;
			if (context == null) {
				DDLog.e(logTag, "context is null, main activity is destroyed");
				return retResult;
			}
			response = HttpPostCore.httpUrlConnection(context, ENABLER_URL_DOMAIN + URLEncoder.encode(ChinaMobileUtils.open_check, "UTF-8"), dataByte);
			if (response != null) {
				retResult = parseResponse(response);
			} else {
				DDLog.e(logTag, "openCheckSync, return null");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DDLog.e(logTag, "openCheckSync, exception");
		}
		return retResult;
	}

	/**
	 * Sends the tone id to the box delete command.
	 */
	public void deleteUserRing(String crbtId, final RequestHandler handler) {
		String requestXml = buildRequestXml("<crbtId>" + crbtId + "</crbtId>");
		postToServer(requestXml, box_delete, handler);
	}

	/**
	 * Sends the tone id to the box default command.
	 */
	public void setDefaultRing(String crbtId, final RequestHandler handler) {
		String requestXml = buildRequestXml("<crbtId>" + crbtId + "</crbtId>");
		postToServer(requestXml, box_default, handler);
	}

	/**
	 * Shared by buyCailing and buyCailingWithOpen, which differ only in the command.
	 */
	private void postMusicRequest(String musicId, final RequestHandler handler, final String cmd) {
		String requestXml = buildRequestXml("<musicId>" + musicId + "</musicId>");
		postToServer(requestXml, cmd, handler);
	}

	/**
	 * For example, "<crbtId>42</crbtId>" becomes "<?xml version='1.0'
	 * encoding='UTF-8'?><request><crbtId>42</crbtId></request>".
	 */
	private String buildRequestXml(String content) {
		return "<?xml version='1.0' encoding='UTF-8'?><request>" +
				content +
				"</request>";
	}

	/**
	 * Only resCode "000000" counts as success. Any other result, a null result or an SDK exception
	 * sends errorResult, and initState is left unchanged.
	 */
	public void getValidateCode(final String phoneNum, final RequestHandler handler) {
		DDLog.d(logTag, "getValidateCode");
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					DDLog.e(logTag, "context is null, main activity is destroyed");
					return;
				}
				try {
					RequstResult.BaseResult requestResult = new RequstResult.BaseResult();
					Result result = InitCmmInterface.getValidateCode(context, phoneNum);
					if (result != null && result.getResCode().equals("000000")) {
						requestResult.resCode = result.getResCode();
						requestResult.resMsg = result.getResMsg();
						handler.sendResponseMessage(requestResult);
						DDLog.d(logTag, "getValidateCode, success");
					} else {
						handler.sendResponseMessage(errorResult);
						DDLog.d(logTag, "getValidateCode, failed");
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendResponseMessage(errorResult);
					DDLog.d(logTag, "getValidateCode, failed");
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					handler.sendResponseMessage(errorResult);
					DDLog.d(logTag, "getValidateCode, failed");
				}
			}
		});
	}

	public InitState getInitState() {
		return initState;
	}

	/**
	 * Success also sets initState to success, so a phone-number login can stand in for SDK init.
	 * Failure of any kind sets fail and sends errorResult. On success the handler is called before
	 * initState changes.
	 */
	public void smsLoginAuth(final String phoneNum, final String validateCode, final RequestHandler handler) {
		DDLog.d(logTag, "smsLoginAuth");
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					DDLog.e(logTag, "context is null, main activity is destroyed");
					return;
				}
				try {
					RequstResult.BaseResult requestResult = new RequstResult.BaseResult();
					Result result =
							InitCmmInterface.smsLoginAuth(context, phoneNum, validateCode);
					if (result != null && result.getResCode().equals("000000")) {
						requestResult.resCode = result.getResCode();
						requestResult.resMsg = result.getResMsg();
						handler.sendResponseMessage(requestResult);
						initState = InitState.success;

						StatisticsHelper.onEvent(context, "CM_SDK_INIT_PHONE_NUM_SUC");

						DDLog.d(logTag, "smsLoginAuth, success");

					} else {
						initState = InitState.fail;

						StatisticsHelper.onEvent(context, "CM_SDK_INIT_PHONE_NUM_FAIL");
						handler.sendResponseMessage(errorResult);
						DDLog.d(logTag, "smsLoginAuth, failed");
					}
				} catch (IOException e) {
					initState = InitState.fail;

					StatisticsHelper.onEvent(context, "CM_SDK_INIT_PHONE_NUM_FAIL");
					e.printStackTrace();
					handler.sendResponseMessage(errorResult);
					DDLog.d(logTag, "smsLoginAuth, failed");
				} catch (XmlPullParserException e) {
					initState = InitState.fail;

					StatisticsHelper.onEvent(context, "CM_SDK_INIT_PHONE_NUM_FAIL");
					e.printStackTrace();
					handler.sendResponseMessage(errorResult);
					DDLog.d(logTag, "smsLoginAuth, failed");
				}
			}
		});
	}

	/**
	 * 在后台线程中把请求xml提交到服务器，并把解析结果回调给handler
	 */
	private void postToServer(final String xml, final String cmd, final RequestHandler handler) {
		// After the context check, one response always goes to the handler: the parsed result, or
		// errorResult when the reply is null, cannot be parsed or the encoding fails.
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] dataByte = xml.getBytes("UTF-8");
					String response;
					if (context == null) {
						DDLog.e(logTag, "context is null, main activity is destroyed");
						return;
					}
					response = HttpPostCore.httpUrlConnection(context, ENABLER_URL_DOMAIN + URLEncoder.encode(cmd, "UTF-8"), dataByte);
					if (response != null) {
						RequstResult.BaseResult requstResult = parseResponse(response);
						if (requstResult != null) {
							handler.sendResponseMessage(requstResult);
						} else {
							handler.sendResponseMessage(errorResult);
						}
					} else {
						handler.sendResponseMessage(errorResult);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					handler.sendResponseMessage(errorResult);
				}
			}
		});
	}

	/**
	 * Each byte becomes two uppercase hex digits. Byte 10 gives "A", padded to "0A". A negative
	 * byte sign-extends, so -1 gives "FFFFFFFF" and substring(6, 8) keeps "FF".
	 */
	private String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer(bytes.length * 2);
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			String hexStr = Integer.toHexString(digital).toUpperCase();
			if (hexStr.length() == 1) {
				hexStr = "0" + hexStr;
			} else if (hexStr.length() > 2) {
				hexStr = hexStr.substring(6, 8);
			}

			md5str.append(hexStr);
			md5str.append("");
		}

		return md5str.toString();
	}

	/**
	 * Returns "" for an element with no child, such as <resMsg/>; otherwise it returns the first
	 * child's value, which is its text.
	 */
	private String firstChildValue(Node node) {
		Node child = node.getFirstChild();
		return child == null ? "" : child.getNodeValue();
	}

	/**
	 * Makes two passes over the root's children. The first pass picks the result subtype, and the
	 * second fills resCode, resMsg and the subtype's fields. For example,
	 * <response><resCode>000000</resCode><crbtId>9</crbtId></response> gives a DiyCailingResult
	 * with resCode "000000" and crbtId "9". It returns null for empty input or on any parse error.
	 */
	private RequstResult.BaseResult parseResponse(String xmlString) {

		if (xmlString == null || xmlString.equals("")) {
			return null;
		}

		RequstResult.BaseResult result = null;

		try {
			// 获取一个解析器工厂
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			if (factory == null) {
				return null;
			}
			// 获取一个解析器
			DocumentBuilder db;

			db = factory.newDocumentBuilder();
			if (db == null) {
				return null;
			}
			// 不解析外部实体
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// 把xml字符串包装为输入流
			InputSource is = new InputSource(new ByteArrayInputStream(xmlString.getBytes("utf-8")));
			// 使用解析器去解析XML数据
			Document doc = db.parse(is);

			if (doc == null) {
				return null;
			}

			// 得到XML数据对象的根元素
			Element el = doc.getDocumentElement();

			if (el == null) {
				return null;
			}

			// Child nodes include whitespace text nodes; their names never match the element names
			// below, so they fall through.
			NodeList nl1 = el.getChildNodes();
			if (nl1 != null) {
				for (int i = 0; i < nl1.getLength(); i++) {
					Node node = nl1.item(i);

					// The first child named ToneInfo, UserInfo, crbtId or streamUrl (any case)
					// fixes the subtype. The second pass casts to that subtype, so this choice
					// sets the type for the whole reply.
					if (node.getNodeName().equalsIgnoreCase("ToneInfo")) {
						// 是一个铃音盒
						result = new RequstResult.RingBoxResult();
						((RequstResult.RingBoxResult) result).toneInfos = new ArrayList<RequstResult.ToneInfo>();
						break;
					} else if (node.getNodeName().equalsIgnoreCase("UserInfo")) {
						result = new RequstResult.UserInfoResult();
						break;
					} else if (node.getNodeName().equalsIgnoreCase("crbtId")) {
						result = new RequstResult.DiyCailingResult();
						break;
					} else if (node.getNodeName().equalsIgnoreCase("streamUrl")) {
						result = new RequstResult.GetStreamUrlResult();
						break;
					}
				}
			}

			// Replies with only resCode and resMsg come back as a plain BaseResult.
			if (result == null) {
				result = new RequstResult.BaseResult();
			}

			if (nl1 != null) {
				for (int i = 0; i < nl1.getLength(); i++) {
					Node node = nl1.item(i);
					if (node.getNodeName().equalsIgnoreCase("resMsg")) {
						result.resMsg = firstChildValue(node);
					} else if (node.getNodeName().equalsIgnoreCase("resCode")) {
						result.resCode = firstChildValue(node);
					} else if (node.getNodeName().equalsIgnoreCase("ToneInfo")) {
						// Each ToneInfo element adds one entry in document order. Fields whose
						// child elements are absent keep their defaults.
						RequstResult.ToneInfo info = new RequstResult.ToneInfo();

						Node chNode = node.getFirstChild();

						while (chNode != null) {
							// Text nodes and empty elements have no first child, so they are
							// logged and skipped rather than read.
							if (chNode.getNodeName() == null || chNode.getFirstChild() == null) {
								DDLog.e(logTag, "null pointer happens");
							} else if (chNode.getNodeName().equalsIgnoreCase("toneID")) {
								info.toneID = chNode.getFirstChild().getNodeValue();
							} else if (chNode.getNodeName().equalsIgnoreCase("toneName")) {
								info.toneName = chNode.getFirstChild().getNodeValue();
							} else if (chNode.getNodeName().equalsIgnoreCase("singerName")) {
								info.singerName = chNode.getFirstChild().getNodeValue();
							} else if (chNode.getNodeName().equalsIgnoreCase("price")) {
								info.price = chNode.getFirstChild().getNodeValue();
							} else if (chNode.getNodeName().equalsIgnoreCase("toneValidDay")) {
								info.toneValidDay = chNode.getFirstChild().getNodeValue();
							} else if (chNode.getNodeName().equalsIgnoreCase("tonePreListenAddress")) {
								info.tonePreListenAddress = chNode.getFirstChild().getNodeValue();
							} else if (chNode.getNodeName().equalsIgnoreCase("toneType")) {
								info.toneType = chNode.getFirstChild().getNodeValue();
							}

							chNode = chNode.getNextSibling();
						}
						((RequstResult.RingBoxResult) result).toneInfos.add(info);
					} else if (node.getNodeName().equalsIgnoreCase("UserInfo")) {
						Node chNode = node.getFirstChild();
						while (chNode != null) {
							// Only memLevel is read; firstChildValue gives "" for an empty
							// element.
							if (chNode.getNodeName().equalsIgnoreCase("memLevel")) {
								((RequstResult.UserInfoResult) result).memLevel = firstChildValue(chNode);
							}
							chNode = chNode.getNextSibling();
						}
					} else if (node.getNodeName().equalsIgnoreCase("crbtId")) {
						((RequstResult.DiyCailingResult) result).crbtId = firstChildValue(node);
					} else if (node.getNodeName().equalsIgnoreCase("streamUrl")) {
						((RequstResult.GetStreamUrlResult) result).streamUrl = firstChildValue(node);
						// 试听码率固定为128
						((RequstResult.GetStreamUrlResult) result).bitRate = 128;
					}

				}
			} else {
				// A root with no child list gives null rather than an empty result.
				return null;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (DOMException e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

	/**
	 * Synchronized so concurrent first calls build one instance. Once it exists, the context
	 * passed on later calls is ignored.
	 */
	public static synchronized ChinaMobileUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ChinaMobileUtils(context);
		}
		return instance;
	}

	/**
	 * Not synchronized; it returns null before the first getInstance(Context) or after OnDestroy.
	 */
	public static ChinaMobileUtils getInstance() {
		return instance;
	}

}
