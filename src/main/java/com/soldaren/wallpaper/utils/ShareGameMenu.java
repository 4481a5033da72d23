/*
 * A popup window showing four share targets in a grid. A tap shares the game link through
 * WallpaperShareUtils.shareGame, using the URL, title, image path and description given to the
 * constructor. Each grid item is a map whose TEXT label both fills the cell and is matched back to
 * a ShareMedia in the click listener. The popup is focusable and dims what lies behind it with a
 * translucent background. It closes on any item tap or on a touch released above its menu area.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareGameMenu extends PopupWindow {
	private final static String TAG = "ShareGameMenu";
	private View mMenuView;
	/**
	 * Cast to Activity when sharing, so the constructor must receive an Activity or a tap on any
	 * item throws ClassCastException.
	 */
	private Context context;
	/**
	 * Filled once by buildShareItems in the constructor; the adapter reads this same list.
	 */
	private ArrayList<Map<String, Object>> shareItems;
	private String shareTitle;
	private String shareDescription;
	private String shareUrl;
	private String shareImagePath;


	public ShareGameMenu(Context context, boolean animate, String imagepath,
						 String content, String title, String shareurl) {
		super(context);
		this.context = context;
		shareItems = new ArrayList<>();
		shareTitle = title;
		shareDescription = content;
		shareImagePath = imagepath;
		shareUrl = shareurl;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.wallpaperdd_share_game_menu, null);


		GridView shareGrid = (GridView) mMenuView
				.findViewById(R.id.game_share_list);
		// The alpha byte of 0xffffff is zero, so this background is fully transparent.
		shareGrid.setBackgroundColor(0xffffff);
		// The from and to arrays pair by index: PIC goes to the logo image view and TEXT to the
		// label view of each item layout.
		ShareItemAdapter simpleAdapter = new ShareItemAdapter(context,
				buildShareItems(), R.layout.wallpaperdd_share_item, new String[]{
				"PIC", "TEXT"}, new int[]{R.id.wallpaperdd_share_logos,
				R.id.wallpaperdd_share_item_text});
		shareGrid.setAdapter(simpleAdapter);
		shareGrid.setOnItemClickListener(onItemClickListener);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		if (animate) {
			this.setAnimationStyle(R.style.wallpaperdd_menuPopupStyle);
		}
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Coordinates are relative to mMenuView, so a release above the top of menu_layout
				// is outside the menu. With that top at 600, an ACTION_UP at y 300 dismisses and
				// one at y 700 does not. Returning true consumes every touch on the content view.
				int height = mMenuView.findViewById(R.id.menu_layout).getTop();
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


	/**
	 * 构建分享菜单内容
	 * @return 分享菜单内容
	 */
	private ArrayList<Map<String, Object>> buildShareItems() {
		// Item order sets grid order. The TEXT labels are also the keys the click listener
		// compares against, so a renamed label must be renamed there too or that item stops
		// sharing.
		Map<String, Object> item;
		item = new HashMap<>();
		item.put("PIC", R.drawable.wallpaperdd_weixin_normal);
		item.put("TEXT", "微信");
		shareItems.add(item);
		item = new HashMap<>();
		item.put("PIC", R.drawable.wallpaperdd_weixin_sns_normal);
		item.put("TEXT", "微信朋友圈");
		shareItems.add(item);
		item = new HashMap<>();
		item.put("PIC", R.drawable.wallpaperdd_qq_normal);
		item.put("TEXT", "QQ好友");
		shareItems.add(item);
		item = new HashMap<>();
		item.put("PIC", R.drawable.wallpaperdd_qzone_normal);
		item.put("TEXT", "QQ空间");
		shareItems.add(item);
		return shareItems;
	}

	/**
	 * GridView 适配器
	 *
	 */
	private class ShareItemAdapter extends SimpleAdapter {

		/**
		 * Passes everything through to SimpleAdapter unchanged.
		 */
		public ShareItemAdapter(Context context,
								List<? extends Map<String, ?>> data, int resource,
								String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items were built as Map<String, Object>; this unchecked cast works because every
			// TEXT value is a String.
			Map<String, String> map = (Map<String, String>)parent.getItemAtPosition(position); //这句就是获得选中行的HashMap
			String shareMedia = map.get("TEXT");
			// A label matching no branch leaves media null: nothing is shared, but the popup still
			// closes.
			ShareMedia media = null;
			if (StringUtils.equalsIgnoreCase("微信", shareMedia)) {
				media = ShareMedia.WEIXIN;
			} else if (StringUtils.equalsIgnoreCase("微信朋友圈", shareMedia)) {
				media = ShareMedia.WEIXIN_CIRCLE;
			} else if (StringUtils.equalsIgnoreCase("QQ好友", shareMedia)) {
				media = ShareMedia.QQ;
			} else if (StringUtils.equalsIgnoreCase("QQ空间", shareMedia)) {
				media = ShareMedia.QZONE;
			}

			if (media != null) {
				WallpaperShareUtils.shareGame((Activity) context, shareUrl, shareTitle, shareImagePath, shareDescription, media);
			}
			ShareGameMenu.this.dismiss();
		}
	};
}
