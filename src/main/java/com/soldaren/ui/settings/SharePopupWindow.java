/*
 * Shows a bottom share dialog that lists five share targets in a grid and passes the chosen one to
 * UmengSocialUtils for one of three content kinds: a ringtone, the app, or caller-supplied
 * content. Callers use the static show methods. Each one sets the static shareType, creates a
 * dialog, stores its content fields, and places and shows it through showWindow; onCreate then
 * builds the grid in setupViews. For a ringtone without a link, setRingData fetches one on a pool
 * thread into ringLink. The two ShareMedia.WEIXIN targets refuse a ring share until that field is
 * non-empty.
 */
package com.soldaren.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.soldaren.base.log.DDLog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.ringtone.R;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.UmengSocialUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePopupWindow extends Dialog {
	private static final String logTag = "SharePopupWindow";

	private GridView shareGrid;
	private Button cancelButton;
	private ArrayList<Map<String, Object>> shareItems = new ArrayList<Map<String, Object>>();
	private Context context;
	/**
	 * Static, so every instance sees the value set by the most recent show call. The click handler
	 * reads it when an item is tapped, not when the dialog is created.
	 */
	private static ShareType shareType;
	private String ringTitle;
	private String ringUrl;
	private String ringSubtitle;
	/**
	 * May be written later from the pool thread started in setRingData. Clicks use whatever value
	 * is present at tap time.
	 */
	private String ringLink;

	private String customTitle;
	private String customContent;
	private String customImageUrl;
	private String customTargetUrl;

	private enum ShareType {
		ring, app, custom
	}

	public SharePopupWindow(Context context, int theme) {
		super(context, theme);
		// Kept for toasts, the adapter, and the Activity casts made at share time and in
		// showWindow.
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Views are built only when the dialog is first shown, so the content fields set by the
		// static helpers are already in place.
		setupViews(true);
	}

	public static void showShareRingDialog(Context context, String ringName,
			String ringUrl, String link, String subTitle) {
		shareType = ShareType.ring;
		SharePopupWindow dialog = new SharePopupWindow(context,
				R.style.MelnoDexDialog);
		dialog.setRingData(ringName, ringUrl, subTitle, link);
		showWindow(context, dialog);
	}

	/**
	 * Shows the share dialog for custom content.
	 */
	public static void showCustomShareDialog(Context context, String title,
			String content, String imageUrl, String targetUrl) {
		shareType = ShareType.custom;
		SharePopupWindow dialog = new SharePopupWindow(context,
				R.style.MelnoDexDialog);
		dialog.setCustomData(title, content, imageUrl, targetUrl);
		showWindow(context, dialog);
	}

	/**
	 * Shows the share dialog for the app itself.
	 */
	public static void showShareAppDialog(Context context) {
		shareType = ShareType.app;
		SharePopupWindow dialog = new SharePopupWindow(context,
				R.style.MelnoDexDialog);
		// No content fields are set for an app share; only the chosen ShareMedia is passed on.
		showWindow(context, dialog);
	}

	private void setRingData(final String title, final String url,
			String subTitle, String link) {
		ringTitle = title;
		ringUrl = url;
		ringSubtitle = subTitle;
		ringLink = link;
		// A fetch starts only when the caller passes a null or empty link. Otherwise the given
		// link is used as is.
		if (TextUtils.isEmpty(ringLink)) {
			DDThreadPool.runThread(new Runnable() {

				@Override
				public void run() {
					byte[] result = HttpRequest.httpAntiStealingLink(url, 0,
							"mp3", "makering", "wantmp3");
					if (result != null) {
						String[] infos = null;
						try {
							// The response is decoded as UTF-8 and split on tabs. Only an answer
							// with exactly three fields is used, and its third field becomes the
							// link: "a\tb\tc" gives "c". A null result or any other field count
							// leaves ringLink unchanged.
							infos = new String(result, "UTF-8").split("\t");
						} catch (UnsupportedEncodingException e) {

						}
						if (infos != null && infos.length == 3) {
							ringLink = infos[2];
						}
					}
				}
			});
		}
	}

	/**
	 * The origin x is set to 0 and y to the full screen height, so on a 1080x1920 screen y becomes
	 * 1920. The width is set to the display width after show() and written back with
	 * setAttributes. If context is not an Activity, the cast throws and the catch skips that
	 * write, but the dialog is already showing.
	 */
	private static void showWindow(Context context, SharePopupWindow window) {
		Window win = window.getWindow();
		try {
			WindowManager.LayoutParams lp = win.getAttributes();
			int screenSize[] = getScreenSize(context);
			lp.x = 0;// 新位置X坐标
			lp.y = screenSize[1];// 新位置Y坐标
			// Lets a tap outside the dialog cancel it, as well as the cancel button.
			window.setCanceledOnTouchOutside(true);
			window.show();

			WindowManager windowManager = ((Activity) context)
					.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			lp.width = display.getWidth();// 设置宽度
			window.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry maps "PIC" to a drawable id and "TEXT" to a label. The click handler compares
	 * those same label strings, so a label changed here must be changed there too. Entries are
	 * appended to the shareItems field, and that same list is returned.
	 */
	private ArrayList<Map<String, Object>> buildShareItems() {
		Map<String, Object> shareItemMapWeixin = new HashMap<String, Object>();
		shareItemMapWeixin.put("PIC", R.drawable.share_weixin_bkg);
		shareItemMapWeixin.put("TEXT", "微信");
		shareItems.add(shareItemMapWeixin);

		Map<String, Object> shareItemMapWeixinFriend = new HashMap<String, Object>();
		shareItemMapWeixinFriend
				.put("PIC", R.drawable.share_weixin_sns_bkg);
		shareItemMapWeixinFriend.put("TEXT", "朋友圈");
		shareItems.add(shareItemMapWeixinFriend);

		Map<String, Object> shareItemMapQQ = new HashMap<String, Object>();
		shareItemMapQQ.put("PIC", R.drawable.share_qq_bkg);
		shareItemMapQQ.put("TEXT", "QQ");
		shareItems.add(shareItemMapQQ);

		Map<String, Object> shareItemMapQQZone = new HashMap<String, Object>();
		shareItemMapQQZone.put("PIC", R.drawable.share_qqzone_bkg);
		shareItemMapQQZone.put("TEXT", "QQ空间");
		shareItems.add(shareItemMapQQZone);

		Map<String, Object> shareItemMapSMS = new HashMap<String, Object>();
		shareItemMapSMS.put("PIC", R.drawable.share_sms_bkg);
		shareItemMapSMS.put("TEXT", "短信");
		shareItems.add(shareItemMapSMS);
		return shareItems;
	}

	private void setCustomData(String title, String content, String imageUrl,
			String targetUrl) {
		customTitle = title;
		customContent = content;
		customImageUrl = imageUrl;
		customTargetUrl = targetUrl;
	}

	/**
	 * Returns {widthPixels, heightPixels} of the default display, read through the window service.
	 */
	private static int[] getScreenSize(Context context) {
		int[] arr = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		arr[0] = width;
		arr[1] = height;
		return arr;
	}

	private void setupViews(boolean shareRingTone) {
		setContentView(R.layout.share_popup_window);

		shareGrid = (GridView) findViewById(R.id.share_grid_view);
		// The from and to arrays pair by position: "PIC" binds to share_logos and "TEXT" to
		// share_item_text.
		ShareAdapter shareAdapter = new ShareAdapter(context, buildShareItems(),
				R.layout.share_item, new String[] { "PIC", "TEXT" },
				new int[] { R.id.share_logos, R.id.share_item_text });
		shareGrid.setAdapter(shareAdapter);

		cancelButton = (Button) findViewById(R.id.share_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set for a tap that must not share. The handler then returns early: the dialog
				// stays open and no statistics event is sent.
				boolean isContinue = false;
				HashMap<String, String> params = new HashMap<String, String>();
				// The label stored under "TEXT" in buildShareItems is what picks the target below.
				String shareItem = (String) ((Map) parent
						.getItemAtPosition(position)).get("TEXT");
				DDLog.d(logTag, "share click:" + shareItem);
				ShareMedia shareMedia = null;
				if (shareItem.equals("微信")) {
					// This applies only to ring shares. With an empty ringLink the user is told to
					// wait and can tap again once the fetch fills the link. App and custom shares
					// go through regardless.
					if (TextUtils.isEmpty(ringLink)
							&& shareType.equals(ShareType.ring)) {
						isContinue = true;
						Toast.makeText(context, R.string.wait_for_link,
								Toast.LENGTH_SHORT).show();
					} else {
						shareMedia = ShareMedia.WEIXIN;
						params.put("type", "weixin");
					}
				} else if (shareItem.equals("朋友圈")) {
					if (TextUtils.isEmpty(ringLink)
							&& shareType.equals(ShareType.ring)) {
						isContinue = true;
						Toast.makeText(context, R.string.wait_for_link,
								Toast.LENGTH_SHORT).show();
					} else {
						shareMedia = ShareMedia.WEIXIN_CIRCLE;
						params.put("type", "weixin_circle");
					}
				} else if (shareItem.equals("QQ")) {
					shareMedia = ShareMedia.QQ;
					params.put("type", "qq");
				} else if (shareItem.equals("QQ空间")) {
					shareMedia = ShareMedia.QZONE;
					params.put("type", "qq_zone");
				} else if (shareItem.equals("短信")) {
					shareMedia = ShareMedia.SMS;
					params.put("type", "sms");
				}

				if (isContinue) {
					return;
				}

				// The "type" parameter is the one put by the matched branch. A label matching no
				// branch sends an empty map and a null shareMedia.
				StatisticsHelper.onEvent(context, "SHARE",
						params);
				Activity act;
				// Each case shares only when context is an Activity. Otherwise nothing is shared,
				// but the dialog is still dismissed.
				switch (shareType) {
				case app:
					if (context instanceof Activity) {
						act = (Activity) context;
						UmengSocialUtils.getInstance().shareApp(act, shareMedia);
					}
					break;
				case ring:
					if (context instanceof Activity) {
						act = (Activity) context;
						UmengSocialUtils.getInstance().shareRing(act,
								ringTitle, ringUrl, ringSubtitle, ringLink,
								shareMedia);
					}
					break;
				case custom:
					if (context instanceof Activity) {
						act = (Activity) context;
						UmengSocialUtils.getInstance().shareCustomContent(act,
								customTitle, customContent, customImageUrl,
								customTargetUrl, shareMedia);
					}
					break;
				}
				dismiss();

			}
		});
	}

	/**
	 * Adds nothing to SimpleAdapter. Rows bind through the from and to arrays given in setupViews.
	 */
	private class ShareAdapter extends SimpleAdapter {
		public ShareAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}
}
