/*
 * Parses a splash-ad configuration given as XML text and decides whether the ad may be shown. The
 * constructor runs loadConfig once, and only when the text is non-empty. loadConfig reads the
 * attributes of the first startad element and applies the version, time-window and channel checks
 * in that order. Only when all of them pass does it store the ad fields and set canShow. The
 * getters then expose those fields; getAdDuration clamps the duration and getAdUrl appends device
 * identifiers, while parseTime turns a yyyyMMddHH string into a Calendar.
 */
package com.soldaren.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.soldaren.base.log.DDLog;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// 闪屏广告配置信息
public class StartAdConfig {
	private static final String TAG = "StartAdConfig";
	private String configXml;
	
	private boolean canShow; // 是否能够显示
	
	private String adUrl;
	private String adPic;
	private String downApkUrl;
	private String apkPackageName;
	private String appName;
	private int adDuration;
	
	/**
	 * canShow keeps its default false for null or empty config text, so canShowStartAd reports
	 * false without any parsing.
	 */
	public StartAdConfig(String configInfo) {
		configXml = configInfo;
		if (!TextUtils.isEmpty(configXml)) {
			canShow = loadConfig();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private synchronized boolean loadConfig() {
		DDLog.d(TAG, "***************begin read adconfig");
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document dt = db.parse(new InputSource(new StringReader(configXml)));
			Element element = dt.getDocumentElement();
			DDLog.d(TAG, "parse StartAd config");
			NodeList items = element.getElementsByTagName("startad");
			if (null == items || items.getLength() < 1) {
				DDLog.d(TAG, "***************end read adconfig \u4e0d\u663e\u793a\u5e7f\u544a");
				canShow = false;
				return false;
			}

			// Only the first startad element is read; any further ones are ignored.
			NamedNodeMap itemAttr = items.item(0).getAttributes();
			
			String startVer = CommonUtils.getXmlNodeValue(itemAttr, "start_ver", "0.0.0.0");
			if (TextUtils.isEmpty(startVer)) {
				startVer = "0.0.0.0";
			}
			String endVer = CommonUtils.getXmlNodeValue(itemAttr, "end_ver", "9.9.9.9");
			if (TextUtils.isEmpty(endVer)) {
				endVer = "9.9.9.9";
			}
			String curVer = CommonUtils.getVersionName();
			DDLog.d(TAG, "start_ver:" + startVer + " end_ver:" + endVer
					+ " cur_ver:" + curVer);
			
			// 当前版本号在给定版本范围之外
			if (!(curVer.compareTo(startVer) >= 0 && curVer.compareTo(endVer)<= 0)) {
				DDLog.d(TAG, "return, 当前版本不在投放版本内");
				return false;
			}
			
			String startTime = CommonUtils.getXmlNodeValue(itemAttr, "start_time");
			String endTime = CommonUtils.getXmlNodeValue(itemAttr, "end_time");
			
			// The hour-precision stamp has a fixed width, so string comparison orders it the same
			// way as the times themselves, as long as start_time and end_time use the same
			// yyyyMMddHH form. Both bounds are inclusive.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
			Date curDate = new Date();
			String curTime = formatter.format(curDate);

			DDLog.d(TAG, "start_time:" + startTime + " end_time:"
					+ endTime + " cur_time:" + curTime);
			if (!(curTime.compareTo(startTime) >= 0 && curTime
					.compareTo(endTime) <= 0)) {
				DDLog.d(TAG, "return, 当前时间不在广告投放期");
				return false;
			}
			
			// 渠道控制
			String strDisable = CommonUtils.getXmlNodeValue(itemAttr, "disable_src");
			String strSrc = CommonUtils.getUmengChannel();
			DDLog.d(TAG, "disable_src:" + strDisable + ", cursrc:" + strSrc);
			
			// This is a substring test, so a disable_src listing several channels, such as "a,b",
			// blocks channel "b".
			if (strDisable.contains(strSrc)) {
				DDLog.d(TAG, "return, cur src:" + strSrc + " 当前渠道禁止显示广告");
				return false;
			}
			
			String strDuration = CommonUtils.getXmlNodeValue(itemAttr, "min_time");
			DDLog.d(TAG, "ad duration:" + strDuration);
			// Stored as read; getAdDuration clamps it into 1..5 when it is fetched.
			adDuration = FormatUtils.String2Int(strDuration, 2);
			
			// 广告内容
			adUrl = CommonUtils.getXmlNodeValue(itemAttr, "adurl");
			downApkUrl = CommonUtils.getXmlNodeValue(itemAttr, "apkurl");
			apkPackageName = CommonUtils.getXmlNodeValue(itemAttr, "packagename");
			appName = CommonUtils.getXmlNodeValue(itemAttr, "appname");
			adPic = CommonUtils.getXmlNodeValue(itemAttr, "url_big");
			
			canShow = true;
        	DDLog.d(TAG, "*********load startad success, 应该显示广告**********");
			return true;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DDLog.d(TAG, "***************end read adconfig 不显示广告");
		canShow = false;
    	return false;
	}

    // 解析 yyyyMMddHH 格式的时间
    private static Calendar parseTime(String timeStr) {
        Calendar utcCal = null;
        if (timeStr == null || timeStr.length() == 0) {
            return utcCal;
        }
        timeStr = timeStr.trim();
        if (timeStr.length() != 10) {
            DDLog.e(TAG, "time format error:" + timeStr);
            return null;
        }
        utcCal = Calendar.getInstance();
        // clear() resets every field, so minutes, seconds and milliseconds come out as zero
        // instead of taking the current time's values.
        utcCal.clear();
        final String yearStr = timeStr.substring(0, 4);
        final String monthStr = timeStr.substring(4, 6);
        final String dayStr = timeStr.substring(6, 8);
        final String hourStr = timeStr.substring(8, 10);
        try {
            utcCal.set(Calendar.YEAR, Integer.parseInt(yearStr));
            // Calendar months are zero-based, so a month field of 01 becomes 0.
            utcCal.set(Calendar.MONTH, Integer.parseInt(monthStr) - 1);
            utcCal.set(Calendar.DATE, Integer.parseInt(dayStr));
            utcCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStr));
        }catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return utcCal;
    }


	public boolean canShowStartAd() {
		return canShow;
	}

	/**
	 * Clamps the stored duration into 1..5: 8 gives 5, 0 or any negative value gives 1, and 3
	 * stays 3.
	 */
	public int getAdDuration() { 
		int duration = adDuration;
		if (duration > 5) {
			duration = 5;
		}
		
		if (duration < 1) {
			duration = 1;
		}
		return duration; 
	}

	public String getAdPic() {
		return adPic;
	}

	public String getAdUrl() {
		StringBuilder sb = new StringBuilder();
		// A URL that already has a ? gets &mc=...&device_id=... appended, and one without a ? gets
		// ?mc=...&device_id=... appended. The MAC and IMEI values are fetched from CommonUtils on
		// every call.
		if (adUrl.contains("?")) {
			sb.append(adUrl).append("&mc=").append(CommonUtils.getMacAddr())
			.append("&device_id=").append(CommonUtils.getIMEI());
		} else {
			sb.append(adUrl).append("?mc=").append(CommonUtils.getMacAddr())
			.append("&device_id=").append(CommonUtils.getIMEI());
		}
		
		return sb.toString();
	}

	public String getApkPackagename() {
		return apkPackageName;
	}

	public String getAppName() {
		return appName;
	}

	public String getDownApkUrl() {
		return downApkUrl;
	}
}
