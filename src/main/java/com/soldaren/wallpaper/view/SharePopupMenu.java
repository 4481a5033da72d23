/*
 * Shows a popup list of share targets built from label and icon maps. A tap turns the label text
 * into a ShareMedia and passes the stored title, content, ids and duration to WallpaperShareUtils
 * as a picture or video share, then closes the menu. The constructor inflates the layout, builds
 * the items, wires the click listener and sets up the window, and the caller then shows it. Items
 * and click handling are linked only by the TEXT strings, so a label changed in one place must
 * change in the other.
 */
package com.soldaren.wallpaper.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.FullScreenPicActivity;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享菜单。
 */
public class SharePopupMenu extends PopupWindow {
	private final static String TAG = "SharePopupMenu";
	/**
	 * Passed as shareType: picture shares add an extra original-picture item and go through
	 * sharePic, and video shares go through shareVideo.
	 */
	public static final int SHARE_TYPE_PIC = 0;
	public static final int SHARE_TYPE_VIDEO = 1;

	/**
	 * Filled once by buildMenuItems and backs the list adapter; calling buildMenuItems again would
	 * append duplicate rows.
	 */
	private ArrayList<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
	private View menuView;
	private Activity activity;
	private int shareType;
	private String shareTitle;
	private String shareContent;
	private int picId;
	private int resId;
	private int resType;
	private int duration;

	public SharePopupMenu(Activity context, boolean isAnimate, String title,
						  String content, int picId, int resId, int resType,
						  int duration, int shareType) {
		super(context);
		this.activity = context;
		this.shareType = shareType;
		this.shareTitle = title;
		this.picId = picId;
		this.shareContent = content;
		this.resId = resId;
		this.resType = resType;
		this.duration = duration;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.wallpaperdd_share_menu, null);
		// 0xffffff has a zero alpha byte, so the menu and list backgrounds are transparent and the
		// window's translucent black drawable shows through.
		menuView.setBackgroundColor(0xffffff);
		ListView listView = (ListView) menuView.findViewById(R.id.menu_list);
		listView.setBackgroundColor(0xffffff);
		listView.setDivider(activity.getResources().getDrawable(
				R.color.wallpaperdd_share_menu_divider_color));
		// SimpleAdapter copies each item's PIC and TEXT values into the icon and text views of the
		// item layout, matched by array position.
		ListAdapter menuItemAdapter = new MenuItemAdapter(context,
				buildMenuItems(), R.layout.wallpaperdd_share_menu_item, new String[]{
				"PIC", "TEXT"}, new int[]{
				R.id.menu_logos, R.id.menu_item_text});
		listView.setAdapter(menuItemAdapter);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(itemClickListener);

		// 设置弹出窗体的View
		this.setContentView(menuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);

		if (isAnimate)
			this.setAnimationStyle(R.style.wallpaperdd_menuPopupStyle);

		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// A release above the top edge of menu_layout dismisses the menu; for example, y 300 with
		// the layout starting at 500. Every touch is consumed.
		menuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = menuView.findViewById(R.id.menu_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	private ArrayList<Map<String, Object>> buildMenuItems() {
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("PIC", R.drawable.wallpaperdd_weixin_normal);
		map.put("TEXT", "微信");
		menuItems.add(map);
		map = new HashMap<String, Object>();
		map.put("PIC", R.drawable.wallpaperdd_weixin_sns_normal);
		map.put("TEXT", "微信朋友圈");
		menuItems.add(map);
		map = new HashMap<String, Object>();
		map.put("PIC", R.drawable.wallpaperdd_qq_normal);
		map.put("TEXT", "QQ好友");
		menuItems.add(map);
		map = new HashMap<String, Object>();
		map.put("PIC", R.drawable.wallpaperdd_qzone_normal);
		map.put("TEXT", "QQ空间");
		menuItems.add(map);
		map = new HashMap<String, Object>();
		map.put("PIC", R.drawable.wallpaperdd_sms_normal);
		map.put("TEXT", "手机短信");
		menuItems.add(map);
		// Only picture shares get this item, and it has no PIC key, so the map gives its row no
		// icon.
		if (shareType == SHARE_TYPE_PIC) {
			map = new HashMap<String, Object>();
			map.put("TEXT", "分享原图");
			menuItems.add(map);
		}
		return menuItems;
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
								long id) {
			// Labels map to ShareMedia by exact string match; the original-picture label instead
			// calls FullScreenPicActivity when that is the host and returns without dismissing.
			Map<String, Object> map = (Map<String, Object>) adapterView
					.getItemAtPosition(position);
			String desc = (String) map.get("TEXT");
			ShareMedia shareMedia = null;
			if ("微信".equals(desc)) {
				shareMedia = ShareMedia.WEIXIN;
			} else if ("微信朋友圈".equals(desc)) {
				shareMedia = ShareMedia.WEIXIN_CIRCLE;
			} else if ("QQ好友".equals(desc)) {
				shareMedia = ShareMedia.QQ;
			} else if ("QQ空间".equals(desc)) {
				shareMedia = ShareMedia.QZONE;
			} else if ("手机短信".equals(desc)) {
				shareMedia = ShareMedia.SMS;
			} else if ("分享原图".equals(desc)) {
				if (activity instanceof FullScreenPicActivity) {
					((FullScreenPicActivity) activity).sharePicWithIntent();
				}
				return;
			}

			// A label that matches nothing just closes the menu.
			if (shareMedia == null) {
				dismiss();
				return;
			}

			// A shareType other than the two constants shares nothing but still dismisses.
			if (shareType == SHARE_TYPE_PIC) {
				WallpaperShareUtils.sharePic(activity, shareTitle, shareContent, picId,
						resId, resType, duration, shareMedia);
			} else if (shareType == SHARE_TYPE_VIDEO) {
				WallpaperShareUtils.shareVideo(activity, shareTitle, shareContent,
						picId, duration, shareMedia);
			}


			dismiss();
		}
	};


	/**
	 * Plain SimpleAdapter binding, with the text colour overridden.
	 */
	private class MenuItemAdapter extends SimpleAdapter {
		public MenuItemAdapter(Context context,
							   List<? extends Map<String, ?>> data, int resource,
							   String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Forces white item text on every row it returns, whether the row is new or recycled.
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view
					.findViewById(R.id.menu_item_text);
			textView.setTextColor(0xffffffff);
			return view;
		}
	}

}
