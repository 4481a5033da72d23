/*
 * Turns push configuration XML from a server into app actions: it may post a notification, forward
 * config values to the listener, or prepare a start-screen ad image. parsePushConfig stores the
 * raw XML in configXml and parses it. If the root's ver and src lists accept the installed app, it
 * runs the notification, config and start-ad steps in that order, and each step returns early on
 * its own. parseMiPushConfig skips that check and opens the activity at once for the first msg
 * element. SharedPreferences hold the last shown message version, the last start-ad version and
 * the ad min time, so a repeated or older version is not acted on again.
 */
package com.soldaren.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PushConfigUtils {
	private static final String  TAG = "PushConfigUtils";
	/**
	 * Used as both the notification id and the PendingIntent request code, so each new push
	 * notification replaces the one shown before.
	 */
	public static final int PUSH_SERVICE_NOTIF_ID = 3004;
	
	/**
	 * Highest msg ver already notified; a message is shown only when its ver is strictly greater.
	 */
	public static final String PREF_MESSAGE_VER = "push_message_version";
	public static final String PREF_SLEEP_HOUR = "push_sleep_hour";
	public static final String PREF_PUSH_ENABLE = "push_function_enable";
	public static final String PREF_CHECK_INTERVAL = "check_msg_interval";
	/**
	 * Read as a millisecond timestamp; messages with level 2 or more are held back for seven days
	 * after it.
	 */
	public static final String PREF_START_DATE = "app_start_date";
	public static final String PREF_DISABLE_TIME = "disable_push_time";
	public static final String PREF_RANDOM_CAILING_SWITCH = "pref_random_cailing_switch";
	public static final String PREF_PUSH_URL = "push_function_url";
	public static final String PREF_PUSH_SUCCESS_TIME = "push_success_time";
	/**
	 * Highest start-ad ver whose image was downloaded; it is written only after a successful
	 * download.
	 */
	private static final String PREF_START_AD_VER = "pref_start_ad_ver";
	private static final String PREF_START_AD_MIN_TIME = "pref_start_ad_min_time";
	
	private NotificationManager notificationManager = null;
	private Context context = null;
	private OnPushConfigChangeListener listener;
	/**
	 * Last XML handed to either parse method; parseStartAd writes this text to the ad config file,
	 * so it must be set before the parse steps run.
	 */
	private String configXml;
	
	public interface OnPushConfigChangeListener {
		abstract void onPushSuccess();
		
		// update check interval
		abstract void onUpdateInterval(int interval);
		
		// update sleep hour
		abstract void onUpdateSleep(int hour);
		
		// update enable
		abstract void onUpdateEnable(boolean enable);
		
		// update push url
		abstract void onUpdatePushUrl(String url);
	}
	
	/**
	 * The listener is called with no null checks in parseConfig, parseMsg and
	 * parseMsgNotification, so it must be non-null whenever those paths can be reached.
	 */
	public PushConfigUtils(Context context, OnPushConfigChangeListener listener) {
		this.context = context;
		this.listener = listener;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static PushConfigUtils newInstance(Context context, OnPushConfigChangeListener listener) {
		return new PushConfigUtils(context, listener);
	}
	
	/**
	 * Any parse failure is printed and leaves dom null, so bad XML ends the call with no listener
	 * callback and no saved state.
	 */
	public void parsePushConfig(String xmlString) {
		configXml = xmlString;
        Document dom = null;
        
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止 DOCTYPE，防止外部实体注入
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 解析器不支持该特性时按默认方式解析
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            StringReader reader = new StringReader(xmlString);
            InputSource inputSource = new InputSource(reader);
            dom = builder.parse(inputSource);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (dom == null) {
        	return;
        }
        
        Element root = dom.getDocumentElement();
        if (root == null) {
        	DDLog.d(TAG, "push task failed to parse XML message!");
        	return;
        }
		
		// 此处需要对比版本和渠道号否则不处理
		if (!checkVersionAndSource(root)) {
			return;
		}
		
		DDLog.d(TAG, "push task 2");
		
        // Each step reads its own element from the same root. A missing or rejected msg element
        // does not stop the config or start-ad steps.
        parseMsgNotification(root);
        parseConfig(root);
		parseStartAd(root);
		
	}
	
	/**
	 * Has no version or channel check and posts no notification; a valid msg element starts the
	 * activity directly.
	 */
	public void parseMiPushConfig(String xmlString) {
		configXml = xmlString;
        Document dom = null;
        
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止 DOCTYPE，防止外部实体注入
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 解析器不支持该特性时按默认方式解析
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            StringReader reader = new StringReader(xmlString);
            InputSource inputSource = new InputSource(reader);
            dom = builder.parse(inputSource);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (dom == null) {
        	return;
        }
        
        Element root = dom.getDocumentElement();
        if (root == null) {
        	DDLog.d(TAG, "push task failed to parse XML message!");
        	return;
        }
		
		DDLog.d(TAG, "push task 2");
		
		parseMsg(root);
	}
	
	/**
	 * Only the first config element is read. Each attribute is applied on its own, so one bad
	 * value does not block the others.
	 */
	private void parseConfig(Element root) {
		DDLog.d(TAG, "==========parseConfig ");
		
		NodeList list = root.getElementsByTagName("config");
        
        if (list == null || list.getLength() <= 0) {
        	return;
        }
        
        Node node = list.item(0);
        
        NamedNodeMap attrs = node.getAttributes();
        
        // check interval
        String intervalStr = CommonUtils.getXmlNodeValue(attrs, "interval");
        DDLog.d(TAG, "push task config,interval = " + intervalStr);
        try {
        	int interval = Integer.valueOf(intervalStr);
        	// Only intervals above 30 reach the listener, so "20" is dropped and "60" is passed
        	// on. A missing or non-numeric value throws inside the try and is ignored.
        	if (interval > 30) {
        		listener.onUpdateInterval(interval);
        	}
        } catch (Exception e) {
        	
        }
        
        // sleep time
        String sleepStr = CommonUtils.getXmlNodeValue(attrs, "sleep");
        DDLog.d(TAG, "push task config,sleep = " + sleepStr);
        try {
        	int hour = Integer.valueOf(sleepStr);
        	// Zero, negative or unparseable hours are ignored; "8" is passed on as 8.
        	if (hour > 0) {
        		listener.onUpdateSleep(hour);
        	}
        } catch (Exception e) {
        	
        }
        
        // push function enable
        String enableStr = CommonUtils.getXmlNodeValue(attrs, "enable");
        if (enableStr != null && enableStr.length() > 0) {
        	// Any non-empty value other than exactly "true" disables the feature; "True" or "1"
        	// give false.
        	listener.onUpdateEnable(enableStr.equals("true"));
        }
        // 修改推送功能接口的服务器地址
        String push_url = CommonUtils.getXmlNodeValue(attrs, "push_url");
        
        if (push_url != null && push_url.length() > 0) {
        	boolean isUrl = true;
			try {
				// The URL constructor serves only as a format check. A value with no protocol,
				// such as a bare host and path, throws MalformedURLException and is not forwarded.
				new URL(push_url);
			} catch (MalformedURLException e) {
				isUrl = false;
			}
			
        	if (isUrl)listener.onUpdatePushUrl(push_url);
        }
        
        
	}
	
	/**
	 * Unlike parseMsgNotification, this path has no level, start-date or version gate; an accepted
	 * action starts the activity at once.
	 */
	private void parseMsg(Element root) {
		DDLog.d(TAG, "==========parseMsg ");
		
		NodeList list = root.getElementsByTagName("msg");
        
        if (list == null || list.getLength() <= 0) {
        	return;
        }
        
        Node node = list.item(0);
        DDLog.d(TAG, "push task 3");

        NamedNodeMap attrs = node.getAttributes();
        
        // parse action
        String action = CommonUtils.getXmlNodeValue(attrs, "action");
        // Five actions are accepted here, ignoring case, and "webview" is only accepted on this
        // path.
        if (!action.equalsIgnoreCase("search") && !action.equalsIgnoreCase("play")
        		&& !action.equalsIgnoreCase("update") && !action.equalsIgnoreCase("ad")
        		&& !action.equalsIgnoreCase("webview")) {
        	DDLog.w(TAG, "push task, not support action = " + action);
        	return;
        }
        DDLog.d(TAG, "push task, action = " + action);
        
        // 解析其他可选参数，如搜索的关键字，需要播放的 ringid，需要浏览的网页
        String param = CommonUtils.getXmlNodeValue(attrs, "para");
        String bAutoDown = CommonUtils.getXmlNodeValue(attrs, "down_on_spot");        
        
        //启动activity
		Intent intent = new Intent(context, RingToneMelnodexActivity.class);
		// NEW_TASK is needed to start an activity from a non-Activity context. CLEAR_TOP with
		// SINGLE_TOP reuses an existing instance on top, which then gets the extras through
		// onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("action", action);
		if (param != null && param.length() > 0) {
			intent.putExtra("para" , param);
		}
		
		if (bAutoDown != null && bAutoDown.length() > 0) {
			intent.putExtra("down_on_spot" , bAutoDown);
		}
		
		context.startActivity(intent);
		// Success is reported right after startActivity returns; no stored version is updated on
		// this path.
		listener.onPushSuccess();
	}
	
	/**
	 * Posts a system notification that opens the activity, but only after the MIUI, level,
	 * start-date and version checks pass.
	 */
	private void parseMsgNotification(Element root) {
		DDLog.d(TAG, "==========parseMsg ");
		String nonoti = ServerConfig.getInstance().getConfig("mi_push_enable");
		
		//处理弹框类的消息推送
		//小米手机必定有小米推送,交由小米推送处理,使用透传模式的另行处理
		if (CommonUtils.isMIUI() || nonoti.equals("true")) {
			return;
		}
		
		NodeList list = root.getElementsByTagName("msg");
        
        if (list == null || list.getLength() <= 0) {
        	return;
        }
        
        Node node = list.item(0);
        
        String text = null;
        
        // The notification text is the msg element's first child if it is character data, e.g.
        // <msg ...>Hello</msg> gives "Hello"; otherwise ticker and content text are null.
        Node text_node = node.getFirstChild();
        if (text_node != null && text_node instanceof CharacterData) {
         text = ((CharacterData) text_node).getData();  
        }
        
        DDLog.d(TAG, "push task 3");

        NamedNodeMap attrs = node.getAttributes();
        
        // check level
        String levelStr = CommonUtils.getXmlNodeValue(attrs, "level");
        // With no level attribute, or one that fails to parse, the level stays 2 and the
        // start-date gate below applies.
        int level = 2;
        if (levelStr != null && levelStr.length() > 0) {
	        try {
	        	level = Integer.valueOf(levelStr);	        	
	        } catch (Exception e) {
	        	
	        }
        }
        
        DDLog.d(TAG, "push task 4, level = " + level);
        
        // check start time for level >= 2
        if (level >= 2) {
        	long lastStartTime = SharedPref.loadPrefLong(context, PREF_START_DATE, 0);
        	// 7 * 24 * 3600 * 1000 = 604,800,000 ms, which fits in an int. With no stored start
        	// date the default 0 puts the gap far past a week, so the gate passes.
        	if (System.currentTimeMillis() - lastStartTime < 7 * 24 * 3600 * 1000) {
        		return;
        	}
        }
        
        // check message version
        String verStr = CommonUtils.getXmlNodeValue(attrs, "ver");
        int localVer = SharedPref.loadPrefInt(context, PREF_MESSAGE_VER, 0);
        int newVer = 0;
        if (verStr != null && verStr.length() > 0) {
        	try {
        		newVer = Integer.valueOf(verStr);	        	
        	} catch (Exception e) {
        		
        	}
        }
        	
        DDLog.d(TAG, "push task 5: newver = " + newVer + ", oldver = " + localVer);
        // With local ver 4, a message of ver 5 is shown and ver 5 is then stored, so the same
        // message is skipped next time. A missing or non-numeric ver gives 0, and the stored ver
        // is 0 or more, so such a message is never shown.
        if (newVer <= localVer) {
        	return;
        }
        // parse action
        String action = CommonUtils.getXmlNodeValue(attrs, "action");
        // Four actions are accepted here, ignoring case; "webview" is not among them, unlike
        // parseMsg.
        if (!action.equalsIgnoreCase("search") && !action.equalsIgnoreCase("play")
        		&& !action.equalsIgnoreCase("update") && !action.equalsIgnoreCase("ad")) {
        	return;
        }
        DDLog.d(TAG, "push task, action = " + action);
        
        // 解析其他可选参数，如搜索的关键字，需要播放的 ringid，需要浏览的网页
        String param = CommonUtils.getXmlNodeValue(attrs, "para");
        String bAutoDown = CommonUtils.getXmlNodeValue(attrs, "down_on_spot");
        
		int iconResId = R.drawable.melnodex_icon;
		String appName = context.getResources().getString(R.string.ringdd_app_name);//获取RING应用APP名称
		
        //启动activity
		Intent intent = new Intent(context, RingToneMelnodexActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("action", action);
		if (param != null && param.length() > 0) {
			intent.putExtra("para" , param);
		}
		
		if (bAutoDown != null && bAutoDown.length() > 0) {
			intent.putExtra("down_on_spot" , bAutoDown);
		}
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so
        // tapping opens the activity with this message's extras rather than stale ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PUSH_SERVICE_NOTIF_ID, 
	            intent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        Notification.Builder builder = new Notification.Builder(context)
        		.setSmallIcon(iconResId)
    			.setTicker(text)
    			.setWhen(System.currentTimeMillis())
    			.setAutoCancel(true)
    			.setContentTitle(appName)
    			.setContentText(text)
    			.setContentIntent(pendingIntent);
        
        
        // Local hour from the deprecated Date API. From 9:00 up to 22:59 the notification gets
        // default sound, vibration and lights; outside that window it is posted without them.
        Date date = new Date(System.currentTimeMillis());
        int hour = date.getHours();
        if (hour >= 9 && hour < 23) {
        	builder.setDefaults(Notification.DEFAULT_ALL);
        }
        
        Notification notification = builder.build();
        
        if (hour >= 9 && hour < 23) {
        	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
	             
        // The version is saved only after notify, so a message rejected by any earlier check can
        // still be shown by a later push.
        notificationManager.notify(PUSH_SERVICE_NOTIF_ID, notification);
        SharedPref.savePrefInt(context, PREF_MESSAGE_VER, newVer);
		listener.onPushSuccess();
	}
	
	/**
	 * Expects exactly ten digits laid out year(4) month(2) day(2) hour(2); e.g. month digits "03"
	 * become Calendar index 2. clear() zeroes minutes, seconds and milliseconds, so the result is
	 * the exact start of that hour. A wrong length or non-digit text yields null.
	 */
	private Calendar parseDate(String timeStr) {
		if (timeStr == null || timeStr.length() == 0) {
			return null;
		}
		
		timeStr = timeStr.trim();
		
		if (timeStr.length() != 10) {
			DDLog.e(TAG, "time format error:" + timeStr);
			return null;
		}
		
		Calendar calendar = Calendar.getInstance();
		
		calendar.clear();
		
		String year = timeStr.substring(0, 4);
		String month = timeStr.substring(4, 6);
		String day = timeStr.substring(6, 8);
		String hour = timeStr.substring(8, 10);
		
		try {
			calendar.set(Calendar.YEAR, Integer.parseInt(year));
			calendar.set(Calendar.MONTH, Integer.parseInt(month)-1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		
		return calendar;		
	}
	
	/**
	 * Checks the first startad element against version range, ad version, date window and channel.
	 * If all pass, it saves the min time and the config XML, then downloads the ad image, retrying
	 * once an hour later on failure.
	 */
	private void parseStartAd(Element root) {
		DDLog.d(TAG, "==============parseStartAd");
		
		NodeList list = root.getElementsByTagName("startad");
        
        if (list == null || list.getLength() <= 0) {
        	DDLog.d(TAG, "no start ad!");
        	return;
        }
        
        Node node = list.item(0);
        
        NamedNodeMap attrs = node.getAttributes();
        
        // 先验证版本
        String start_ver = CommonUtils.getXmlNodeValue(attrs, "start_ver");
        String end_ver = CommonUtils.getXmlNodeValue(attrs, "end_ver");
        DDLog.d(TAG, "start_ver:" + start_ver + " end_ver:" + end_ver);
        
        // 验证时间
        String start_time = CommonUtils.getXmlNodeValue(attrs, "start_time");
        String end_time = CommonUtils.getXmlNodeValue(attrs, "end_time");
        DDLog.d(TAG, "start_time:" + start_time + " end_time:" + end_time);
        
        // check message version
        String verStr = CommonUtils.getXmlNodeValue(attrs, "ver");
        String min_time = CommonUtils.getXmlNodeValue(attrs, "min_time");
        DDLog.d(TAG, "ver:" + verStr + " min_time:" + min_time);
        
        String disable_src = CommonUtils.getXmlNodeValue(attrs, "disable_src");
        DDLog.d(TAG, "disable_src:" + disable_src);
        
        String apkURL = CommonUtils.getXmlNodeValue(attrs, "apkurl");
        DDLog.d(TAG, "apkurl:" + apkURL);
        
        String adURL = CommonUtils.getXmlNodeValue(attrs, "adurl");
        DDLog.d(TAG, "adurl:" + adURL);
        
        String packageName = CommonUtils.getXmlNodeValue(attrs, "packagename");
        DDLog.d(TAG, "packagename:" + packageName);
        
        String appName = CommonUtils.getXmlNodeValue(attrs, "appname");
        DDLog.d(TAG, "appname:" + appName);
        
        String imgURLBig = CommonUtils.getXmlNodeValue(attrs, "url_big");
        DDLog.d(TAG, "url_big:" + imgURLBig);
        
        String imgURLSmall = CommonUtils.getXmlNodeValue(attrs, "url_small");
        DDLog.d(TAG, "url_small:" + imgURLSmall);
        
        // 根据屏幕宽度选择下载图片
        DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
		// Screens at least 480 pixels wide use the big image URL; imgURLSmall then holds whichever
		// URL was chosen and is the one downloaded below.
		if (dm.widthPixels >= 480) {
			// 下载 big 图
			imgURLSmall = imgURLBig;
			DDLog.d(TAG, "url_big:" + imgURLSmall);
		} else {
			DDLog.d(TAG, "url_small:" + imgURLSmall);
		}
        
        
        // 验证
        if (!start_ver.equals("") && end_ver.equals("")) {
        	if (CommonUtils.getVersionName().compareTo(start_ver) < 0) {
            	DDLog.d(TAG, "return, cur version too small");
        		return;
        	}
        } else if (start_ver.equals("") && !end_ver.equals("")) {
        	if (CommonUtils.getVersionName().compareTo(end_ver) > 0) {
            	DDLog.d(TAG, "return, cur version too big");
        		return;
        	}        	
        } else if (!start_ver.equals("") && !end_ver.equals("")) {
        	if (CommonUtils.getVersionName().compareTo(start_ver) < 0
        			|| CommonUtils.getVersionName().compareTo(end_ver) > 0) {
            	DDLog.d(TAG, "return, current ver:" + CommonUtils.getVersionName() + "out of valide version range");
        		return;
        	}
        }
        
        // check message version
        int localVer = SharedPref.loadPrefInt(App.getContext(), PREF_START_AD_VER, 0);
        int newVer = 0;
        if (verStr != null && verStr.length() > 0) {
        	try {
        		newVer = Integer.valueOf(verStr);	        	
        	} catch (Exception e) {
        		
        	}
        }
        	
        DDLog.d(TAG, "push task start ad: newver = " + newVer + ", oldver = " + localVer);
        if (newVer <= localVer) {
        	// 返回
        	DDLog.d(TAG, "return, cur ver <= old ver");
        	return;
        }
        
        // 验证时间
        Calendar cur = Calendar.getInstance();
        DDLog.d(TAG, "cur date, year:" + cur.get(Calendar.YEAR) + " month:" + cur.get(Calendar.MONTH)
        		+ " day:" + cur.get(Calendar.DAY_OF_MONTH) + " hour:" + cur.get(Calendar.HOUR_OF_DAY));
        Calendar beginDate = parseDate(start_time);
        Calendar endDate = parseDate(end_time);
        // A missing or malformed start_time or end_time means no ad.
        if (beginDate == null || endDate == null) {
        	return;
        }
        DDLog.d(TAG, "begin date, year:" + beginDate.get(Calendar.YEAR) + " month:" + beginDate.get(Calendar.MONTH)
        		+ " day:" + beginDate.get(Calendar.DAY_OF_MONTH) + " hour:" + beginDate.get(Calendar.HOUR_OF_DAY));
        DDLog.d(TAG, "end date, year:" + endDate.get(Calendar.YEAR) + " month:" + endDate.get(Calendar.MONTH)
        		+ " day:" + endDate.get(Calendar.DAY_OF_MONTH) + " hour:" + endDate.get(Calendar.HOUR_OF_DAY));
        // The window is inclusive at both ends. Since parseDate sets the hour exactly, an end hour
        // of 18 closes the window at 18:00:00.000 on that day.
        if (cur.compareTo(beginDate) < 0 || cur.compareTo(endDate) > 0) {
        	DDLog.d(TAG, "return, current time 不在广告投放日期内");
        	return;
        }
        
        // 启动页的渠道不允许投放广告
        String curchannel = CommonUtils.getInstallSrc();
        String[] disablechannel;
        // disable_src is a slash-separated list, e.g. "abc/def" gives ["abc", "def"]. Empty
        // entries are skipped below, and matching uses contains, so "abc" also blocks a channel
        // named "abc_x".
        disablechannel = disable_src.split("/");
        if (curchannel == null || disablechannel == null) {
        	return;
        }
        DDLog.d(TAG,"cur channel:" + CommonUtils.getInstallSrc() );
        for (String ch : disablechannel) {
        	DDLog.d(TAG, " disable src:" + ch);
        }
        
        for (String src : disablechannel) {
        	if (src.length() > 0 && curchannel.contains(src)) {
        		DDLog.d(TAG, "return, cur src:" + curchannel + "当前渠道禁止广告投放！");
        		return;
        	}
        }
        
        // 可以投放广告后保存配置
        int minTime = 3;
        try {
        	minTime = Integer.parseInt(min_time);
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        }
        SharedPref.savePrefInt(App.getContext(), PREF_START_AD_MIN_TIME, minTime);
        
        // 保存 push.xml
        String xmlFile = DirManager.getFile(DirManager.AD_CONFIG);
        try {
	        File file = new File(xmlFile);
	        File pfile = new File(file.getParent());
	        if (!pfile.exists()) {
	        	pfile.mkdirs();
	        }
			FileUtils.writeString2SDCardFile(xmlFile, configXml);
			DDLog.d(TAG, "save push.xml success");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // 提取信息，开始下载
        DDLog.d(TAG, "当前版本需要展示广告");
        // The file name uses the raw ver text, e.g. ver "7" gives "startad_7.png" in the cache
        // directory. The download goes to a .tmp name and is renamed only after downloadFile
        // returns true.
        final String imgFile = DirManager.getDir(DirManager.CACHE) + "startad_" + verStr + ".png";
        final String tmpFile = imgFile + ".tmp";
        final String url = imgURLSmall;
        
        if (HttpRequest.downloadFile(imgURLSmall, tmpFile, false)) {
        	int r = 0;
        	try {
        		r = Integer.parseInt(verStr);	        	
        	} catch (NumberFormatException e) {
        		e.printStackTrace();
        	}
        	// 将版本号写入到配置
        	SharedPref.savePrefInt(App.getContext(), PREF_START_AD_VER, r);
        	
        	// 重命名为 png 文件
        	try {
        		File tFile = new File(tmpFile);
        		if (tFile.renameTo(new File(imgFile))) {
        			DDLog.d(TAG, "download startad pic success");
        		} else {
        			DDLog.d(TAG, "download startad pic success, but rename failed");
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        } else {
			DDLog.d(TAG, "download startad pic error");
        	// 重试一次
    		Timer timer = new Timer();
    		timer.schedule(new TimerTask() {            
    			@Override
    			public void run() {
    				DDLog.d(TAG, "retry download startad pic");
					if (HttpRequest.downloadFile(url, tmpFile, false)) {
			        	int r = 0;
			        	try {
			        		r = Integer.parseInt(verStr);	        	
			        	} catch (NumberFormatException e) {
			        		e.printStackTrace();
			        	}
			        	// 将版本号写入到配置
			        	SharedPref.savePrefInt(App.getContext(), PREF_START_AD_VER, r);
			        	
			        	// 重命名为 png 文件
			        	try {
			        		File tFile = new File(tmpFile);
			        		if (tFile.renameTo(new File(imgFile))) {
			        			DDLog.d(TAG, "retry download startad pic success");
			        		} else {
			        			DDLog.d(TAG, "retry download startad pic success, but rename failed");
			        		}
			        	} catch (Exception e) {
			        		e.printStackTrace();
			        	}
					} else {
						DDLog.d(TAG, "retry error");
					}
    			}      
    		}, 1 * 3600 * 1000);   
        }
        
	}
	
	/**
	 * Root attributes ver and src are slash-separated lists, e.g. ver="2.1/2.2" accepts an
	 * installed versionName of "2.2". Entries are matched ignoring case, against versionName and
	 * against the UMENG_CHANNEL meta-data respectively. An absent or blank attribute accepts every
	 * install. Missing package info or meta-data makes the check fail.
	 */
	private boolean checkVersionAndSource(Element root) {
		if (root == null) {
			return false;
		}
		
		// 先获取版本号和渠道号
		String version = root.getAttribute("ver");
		String source = root.getAttribute("src");		
		
		PackageManager pm = context.getPackageManager();   
		PackageInfo info;
		ApplicationInfo appInfo;
		String curversion;
		String cursrc;
			
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
			if (info == null) return false;
			
			appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA );
			if (appInfo == null ) return false;
			
			Bundle bundle = appInfo.metaData; 
			if (bundle == null) return false;
	
			curversion = info.versionName;
			cursrc = bundle.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}  
		
		DDLog.d(TAG, "curversion = " + curversion + ", cursrc = " + cursrc);
		
		// 验证版本
		boolean verok = false;
		if (version != null) {
			version = version.trim();
		}		
		if (version == null || version.length() == 0) {
			verok = true;
		} else {
			String[] vers;
			try {
				vers = version.split("/");
			} catch (PatternSyntaxException e) {
		           return false;
	        }
			if (vers == null) return false;
			for (int i = 0; i< vers.length; i++) {
	        	DDLog.d(TAG, "version " + i + ": " + vers[i]);
	        	// Entries are not trimmed one by one, so "2.1/ 2.2" does not match "2.2".
	        	if (vers[i].equalsIgnoreCase(curversion)) {
	        		verok = true;
	        		DDLog.d(TAG, "Version Matched!");
	        		break;
	        	}
        	}        	
		}
		
		// 验证渠道
		boolean srcok = false;
		if (source != null) {
			source = source.trim();
		}
		if (source == null || source.length() == 0) {
			srcok = true;
		} else {
        	String[] srcs;
        	try {
        		srcs = source.split("/");
        	} catch (PatternSyntaxException e) {
        		return false;
        	}
        	if (srcs == null) return false;
        	for (int j = 0; j < srcs.length; j++) {
        		DDLog.d(TAG, "source " + j + ": " + srcs[j]);
        		if (srcs[j].equalsIgnoreCase(cursrc)) {
        			srcok = true;
        			DDLog.d(TAG, "source Matched!");
        			break;
        		}
        	}
		}
		
		// Both lists must accept the install; a version match with a channel mismatch still
		// rejects the push.
		return (verok && srcok);
	}

}
