/*
 * Opens an app's store page in an installed app market or, failing that, starts a direct APK
 * download. marketAndDownloadInstall tries marketDownAndInstall first. It calls selfDownAndInstall
 * only when no allowed market matched or launching threw, and a download URL is present.
 * marketDownAndInstall walks fixed branches in order: each branch checks a token against the
 * allow-list string and whether that token's store package is installed, and the choice is
 * recorded through StatisticsHelper. The Activity overload of selfDownAndInstall adds a
 * mobile-data confirmation dialog whose checkbox updates a stored preference.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.melnodex.channelutils.ChannelUtils;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.di.AppDepend;

import java.util.HashMap;

public class MarketInstallUtil {
	/**
	 * Store packages in this first group can be pinned on the market intent; the second group
	 * below is only probed for statistics when no first-group store matched.
	 */
	private static final String OPPO_MARKET_PACKAGE = "com.oppo.market";
	private static final String HEYTAP_MARKET_PACKAGE = "com.heytap.market";
	private static final String BBK_APPSTORE_PACKAGE = "com.bbk.appstore";
	private static final String HUAWEI_APPMARKET_PACKAGE = "com.huawei.appmarket";
	private static final String XIAOMI_MARKET_PACKAGE = "com.xiaomi.market";
	private static final String LENOVO_APPSTORE_PACKAGE = "com.lenovo.leos.appstore";
	private static final String GIONEE_MARKET_PACKAGE = "com.gionee.aora.market";
	private static final String MEIZU_MSTORE_PACKAGE = "com.meizu.mstore";
	private static final String LETV_APPSTORE_PACKAGE = "com.letv.app.appstore";
	private static final String TENCENT_QQ_DOWNLOADER_PACKAGE = "com.tencent.android.qqdownloader";

	private static final String BAIDU_APPSEARCH_PACKAGE = "com.baidu.appsearch";
	private static final String QIHOO_APPSTORE_PACKAGE = "com.qihoo.appstore";
	private static final String WANDOUJIA_PHOENIX_PACKAGE = "com.wandoujia.phoenix2";
	private static final String PP_ASSISTANT_PACKAGE = "com.pp.assistant";
	private static final String GOAPK_MARKET_PACKAGE = "cn.goapk.market";

	/**
	 * Default allow-list. Tokens are tested with String.contains, so the separator is never parsed
	 * and any substring of this text counts as allowed.
	 */
	private static final String ALL_MARKET_TYPE = "oppo|vivo|huawei|xiaomi|lenovo|letv|jinli|meizu|gdt";

	public static boolean marketAndDownloadInstall(String strPackage, String strDownloadUrl, String strAppName) {
		return marketAndDownloadInstall(strPackage, strDownloadUrl, strAppName, ALL_MARKET_TYPE);
	}

	public enum Install_SRC {
		search,
		feedad,
		popupad,
		child_learn
	}

	/**
	 * Returns true when a market page was launched and also when a download task was started. It
	 * returns false only when no market was launched and strDownloadUrl is null or empty. Example:
	 * no allowed store installed and a non-empty URL gives a toast, a DownloadAppTask and true.
	 */
	public static boolean marketAndDownloadInstall(String strPackage, String strDownloadUrl, String strAppName,
												   String strAllowMarketType) {
		if (marketDownAndInstall(strPackage, strAllowMarketType)) {
			return true;
		} else {
			if (strDownloadUrl != null && !strDownloadUrl.isEmpty()) {
				selfDownAndInstall(strDownloadUrl, strPackage, strAppName);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Only a branch that pins a package sets bSucceed, so the intent starts only when an installed
	 * allowed store was found. Branches are tested top to bottom and the first match wins; a null
	 * allow-list skips every brand branch and lands in the final else.
	 */
	public static boolean marketDownAndInstall(String strAppPackage, String strAllowMarketType) {
		boolean bSucceed = false;
		try {
			Intent intentMarket = new Intent(Intent.ACTION_VIEW);
			intentMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentMarket.setData(Uri.parse("market://details?id=" + strAppPackage));
			HashMap<String, String> stringMap = new HashMap<>();
			// The first two branches apply only when Build.BRAND equals this token
			// case-insensitively. On such a device, if that store is missing, the second branch
			// records a failure label and the method returns false without trying any other store.
			if (strAllowMarketType != null && strAllowMarketType.contains("xiaomi") &&
					"xiaomi".equalsIgnoreCase(Build.BRAND) && CommonUtils.isAppInstalled(XIAOMI_MARKET_PACKAGE)) {
				stringMap.put("market", "xiaomi");
				intentMarket.setPackage(XIAOMI_MARKET_PACKAGE);
				bSucceed = true;
			} else if (strAllowMarketType != null && strAllowMarketType.contains("xiaomi") &&
					"xiaomi".equalsIgnoreCase(Build.BRAND) && !CommonUtils.isAppInstalled(XIAOMI_MARKET_PACKAGE)) {
				stringMap.put("market", "xiaomi_failed");
			} else if (strAllowMarketType != null && strAllowMarketType.contains("oppo") &&
					CommonUtils.isAppInstalled(OPPO_MARKET_PACKAGE)) {
				stringMap.put("market", "oppo");
				intentMarket.setPackage(OPPO_MARKET_PACKAGE);
				bSucceed = true;
			} else if (strAllowMarketType != null && strAllowMarketType.contains("oppo") &&
					CommonUtils.isAppInstalled(HEYTAP_MARKET_PACKAGE)) {
				// Same token as the branch above, tried with the alternate package when the first
				// is absent; both record the same label.
				stringMap.put("market", "oppo");
				intentMarket.setPackage(HEYTAP_MARKET_PACKAGE);
				bSucceed = true;
			} else if (strAllowMarketType != null && strAllowMarketType.contains("vivo") &&
					CommonUtils.isAppInstalled(BBK_APPSTORE_PACKAGE)) {
				stringMap.put("market", "vivo");
				intentMarket.setPackage(BBK_APPSTORE_PACKAGE);
				bSucceed = true;
			} else if (strAllowMarketType != null && strAllowMarketType.contains("huawei") &&
					CommonUtils.isAppInstalled(HUAWEI_APPMARKET_PACKAGE)) {
				stringMap.put("market", "huawei");
				intentMarket.setPackage(HUAWEI_APPMARKET_PACKAGE);
				bSucceed = true;
			} else if (strAllowMarketType != null && strAllowMarketType.contains("xiaomi") &&
					CommonUtils.isAppInstalled(XIAOMI_MARKET_PACKAGE)) {
				stringMap.put("market", "xiaomi");
				intentMarket.setPackage(XIAOMI_MARKET_PACKAGE);
				bSucceed = true;
			} else if (strAllowMarketType != null && strAllowMarketType.contains("lenovo") &&
					CommonUtils.isAppInstalled(LENOVO_APPSTORE_PACKAGE)) {
				stringMap.put("market", "lenovo");
				intentMarket.setPackage(LENOVO_APPSTORE_PACKAGE);
				bSucceed = true;
			} else if (strAllowMarketType != null && strAllowMarketType.contains("letv") &&
					CommonUtils.isAppInstalled(LETV_APPSTORE_PACKAGE)) {
				stringMap.put("market", "letv");
				intentMarket.setPackage(LETV_APPSTORE_PACKAGE);
				bSucceed = true;
			} else if (strAllowMarketType != null && strAllowMarketType.contains("jinli") &&
					CommonUtils.isAppInstalled(GIONEE_MARKET_PACKAGE)) {
				stringMap.put("market", "jinli");
				intentMarket.setPackage(GIONEE_MARKET_PACKAGE);
				bSucceed = true;
			} else if (strAllowMarketType != null && strAllowMarketType.contains("meizu") &&
					CommonUtils.isAppInstalled(MEIZU_MSTORE_PACKAGE)) {
				stringMap.put("market", "meizu");
				intentMarket.setPackage(MEIZU_MSTORE_PACKAGE);
				bSucceed = true;
			} else if (strAllowMarketType != null && strAllowMarketType.contains("gdt") &&
					CommonUtils.isAppInstalled(TENCENT_QQ_DOWNLOADER_PACKAGE)) {
				stringMap.put("market", "gdt");
				intentMarket.setPackage(TENCENT_QQ_DOWNLOADER_PACKAGE);
				bSucceed = true;
			} else {
				// No brand store matched: logs the device brand, then probes a second list of
				// stores in order and records the first one installed, or "other". These stores
				// are only reported and never launched.
				stringMap.put("market", "others");
				HashMap<String, String> infoMap = new HashMap<>();
				infoMap.put("brand", Build.BRAND);
				StatisticsHelper.onEvent(CommonUtils.getAppContext(), "MARKET_INSTALL_NOT_MATCH_BRAND", infoMap);

				HashMap<String, String> marketMap = new HashMap<>();
				if (CommonUtils.isAppInstalled(BAIDU_APPSEARCH_PACKAGE)) {
					marketMap.put("market", "baidu");
				} else if (CommonUtils.isAppInstalled(QIHOO_APPSTORE_PACKAGE)) {
					marketMap.put("market", "qh360");
				} else if (CommonUtils.isAppInstalled(WANDOUJIA_PHOENIX_PACKAGE)) {
					marketMap.put("market", "wdj");
				} else if (CommonUtils.isAppInstalled(PP_ASSISTANT_PACKAGE)) {
					marketMap.put("market", "pp");
				} else if (CommonUtils.isAppInstalled(GOAPK_MARKET_PACKAGE)) {
					marketMap.put("market", "anzhi");
				} else {
					marketMap.put("market", "other");
				}
				StatisticsHelper.onEvent(CommonUtils.getAppContext(), "MARKET_INSTALL_NOT_MATCH_MARKET", marketMap);
			}
			// Logged once on every path that gets here, including the no-match path.
			StatisticsHelper.onEvent(CommonUtils.getAppContext(), "MARKET_INSTALL_MARKET", stringMap);
			if (bSucceed) {
				// FLAG_ACTIVITY_NEW_TASK set above lets this start from a non-Activity context.
				AppDepend.Ins.provideContext().startActivity(intentMarket);
				return true;
			} else {
				return false;
			}
		} catch (Exception ae) {
			// Any exception, such as no activity handling the pinned intent, becomes false, so the
			// caller falls back to a direct download.
			ae.printStackTrace();
			return false;
		}
	}

	/**
	 * Without Wi-Fi and with the stored alert flag on, asks before downloading. The left button
	 * saves the flag as the inverse of the checkbox, so ticking it stops future prompts, then
	 * starts the download; the right button only closes the dialog. Otherwise the download starts
	 * at once, as in the three-argument overload.
	 */
	public static void selfDownAndInstall(Activity activity, final String strDownloadUrl, final String strPackage,
										  final String strAppName) {
		boolean needMobilDataAlert = AppDepend.Ins.provideDataManager().getNeedMobilDataAlert();
		if (!CommonUtils.isWifi() && needMobilDataAlert) {
			new DDAlertDialog.Builder(activity).setTitle("温馨提示").setMessage("正在使用流量下载，要继续吗？")
					.setLeftButton("继续下载", dialog -> {
						AppDepend.Ins.provideDataManager().setNeedMobilDataAlert(!dialog.isChecked());
						dialog.dismiss();
						ToastUtil.showShort("开始下载\"" + strAppName + "\"");
						new DownloadAppTask(CommonUtils.getAppContext(), strAppName, strPackage, strDownloadUrl).execute(
								new Void[0]);
					}).setRightButton("暂不下载", Dialog::dismiss)
					.setCheckBox("不再提示", !ConvertUtil.convertToBoolean(needMobilDataAlert, true), null).show();
		} else {
			ToastUtil.showShort("开始下载\"" + strAppName + "\"");
			new DownloadAppTask(CommonUtils.getAppContext(), strAppName, strPackage, strDownloadUrl).execute(
					new Void[]{});
		}
	}

	/**
	 * No network check or prompt: a toast names the app, then a DownloadAppTask runs on the
	 * application context.
	 */
	public static void selfDownAndInstall(String strDownloadUrl, String strPackage, String strAppName) {
		ToastUtil.showShort("开始下载\"" + strAppName + "\"");
		new DownloadAppTask(CommonUtils.getAppContext(), strAppName, strPackage, strDownloadUrl).execute(new Void[]{});
	}

	public static void setInstallSrc(String apkPath, Install_SRC isrc) {
		ChannelUtils.getInstance().createChannelInfo(BaseApplicatoin.getContext(), apkPath);
	}
}
