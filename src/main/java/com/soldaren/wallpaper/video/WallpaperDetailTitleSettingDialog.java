/*
 * Builds a drop-down popup of wallpaper-detail actions whose entries are shown or hidden by device
 * brand and by CommonUtils.shouldHideLockscreen. Builder collects the activity and up to three
 * click listeners. create, and showAsDropDown through it, passes the Builder to the private
 * constructor, which inflates the layout and binds each visible entry. Each listener receives the
 * popup itself. A listener that is not set makes its click do nothing.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

public class WallpaperDetailTitleSettingDialog extends PopupWindow {
	private WallpaperDetailTitleSettingDialog(Builder builder) {
		View view = View.inflate(builder.activity, R.layout.wallpaperdd_dialog_wallpaper_detail_title_setting, null);
		View systemSettingView = view.findViewById(R.id.system_setting_view);
		View scrollScreenWallpaperView = view.findViewById(R.id.set_scroll_screen_wallpaper_view);
		View previewView = view.findViewById(R.id.preview_view);

		// Brand checks ignore case. On samsung both the system-setting and scroll-screen entries
		// are hidden.
		if ("samsung".equalsIgnoreCase(Build.BRAND)) {
			systemSettingView.setVisibility(View.GONE);
		} else {
			systemSettingView.setVisibility(View.VISIBLE);
			// The lambda reads the Builder field at click time, so a listener set on the Builder
			// after create still takes effect.
			systemSettingView.setOnClickListener(v -> {
				if (builder.systemSettingClickListener != null) {
					builder.systemSettingClickListener.onSystemSettingClick(WallpaperDetailTitleSettingDialog.this);
				}
			});
		}

		if ("samsung".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.BRAND)
				|| "ZTE".equalsIgnoreCase(Build.BRAND) || "nubia".equalsIgnoreCase(Build.BRAND)) {
			// 这些品牌不显示设置滚屏壁纸入口
			scrollScreenWallpaperView.setVisibility(View.GONE);
		} else {
			scrollScreenWallpaperView.setVisibility(View.VISIBLE);
			scrollScreenWallpaperView.setOnClickListener(v -> {
				if (builder.scrollScreenWallpaperClickListener != null) {
					builder.scrollScreenWallpaperClickListener.onSetScrollScreenWallpaperClick(WallpaperDetailTitleSettingDialog.this);
				}
			});
		}

		if (CommonUtils.shouldHideLockscreen()) {
			previewView.setVisibility(View.GONE);
		} else {
			previewView.setVisibility(View.VISIBLE);
			previewView.setOnClickListener(v -> {
				if (builder.previewClickListener != null) {
					builder.previewClickListener.onPreviewClick(WallpaperDetailTitleSettingDialog.this);
				}
			});
		}

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable and focusable flag together let the popup take key input and
		// close on back or on an outside touch.
		setBackgroundDrawable(new ColorDrawable(builder.activity.getResources().getColor(R.color.wallpaperdd_translucent)));
		setFocusable(true);
	}

	public interface OnSystemSettingClickListener {
		void onSystemSettingClick(WallpaperDetailTitleSettingDialog dialog);
	}

	public interface OnPreviewClickListener {
		void onPreviewClick(WallpaperDetailTitleSettingDialog dialog);
	}

	public interface OnSetScrollScreenWallpaperClickListener {
		void onSetScrollScreenWallpaperClick(WallpaperDetailTitleSettingDialog dialog);
	}

	public static class Builder {
		private Activity activity;
		private OnSystemSettingClickListener systemSettingClickListener;
		private OnPreviewClickListener previewClickListener;
		private OnSetScrollScreenWallpaperClickListener scrollScreenWallpaperClickListener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public WallpaperDetailTitleSettingDialog create() {
			return new WallpaperDetailTitleSettingDialog(this);
		}

		public Builder setOnPreviewClickListener(OnPreviewClickListener listener) {
			this.previewClickListener = listener;
			return this;
		}

		public Builder setOnSetScrollScreenWallpaperClickListener(OnSetScrollScreenWallpaperClickListener listener) {
			this.scrollScreenWallpaperClickListener = listener;
			return this;
		}

		public Builder setOnSystemSettingClickListener(OnSystemSettingClickListener listener) {
			this.systemSettingClickListener = listener;
			return this;
		}

		/**
		 * Builds a new popup on every call and does not keep it, so the caller cannot dismiss it
		 * from here.
		 */
		public void showAsDropDown(View anchor) {
			this.create().showAsDropDown(anchor);
		}
	}
}
