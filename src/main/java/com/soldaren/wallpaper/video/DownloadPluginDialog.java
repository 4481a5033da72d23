/*
 * A modal plugin-install prompt whose nested Builder holds every text, icon, flag and listener;
 * the dialog keeps a reference to that builder and reads it only when show() runs. show() inflates
 * the layout and copies the builder's values into the views. It also wires both buttons and the
 * check box to the builder's listeners, applies the cancel flags and widens the window before
 * handing over to the platform show. Because values are read at show time, builder setters called
 * after build() but before show() still take effect.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;

public class DownloadPluginDialog extends Dialog {
	/**
	 * Shared with the Builder rather than copied, so every show() re-reads its current fields,
	 * inflates a fresh content view and registers new listeners on it.
	 */
	private Builder builder;

	@Override
	public void show() {
		View contentView = View.inflate(builder.activity, R.layout.wallpaperdd_download_plugin_dialog, null);
		ImageView titleIcon = contentView.findViewById(R.id.title_icon_iv);
		TextView titleTv = contentView.findViewById(R.id.title_tv);
		TextView subTitleTv = contentView.findViewById(R.id.subtitle_tv);
		TextView messageTv = contentView.findViewById(R.id.message_tv);
		TextView hintTv = contentView.findViewById(R.id.hint_tv);
		Button positiveButtonBtn = contentView.findViewById(R.id.positive_button_btn);
		Button negativeButtonBtn = contentView.findViewById(R.id.negative_button_btn);
		CheckBox checkCb = contentView.findViewById(R.id.check_cb);

		titleIcon.setImageResource(builder.iconRes);
		titleTv.setText(builder.title);
		subTitleTv.setText(builder.subTitle);
		messageTv.setText(builder.message);
		hintTv.setText(builder.hintText);

		positiveButtonBtn.setText(builder.positiveButtonText);
		// A click does not dismiss the dialog by itself; the listener gets this dialog with which
		// = 0 and must dismiss it if wanted. With no listener the click does nothing.
		positiveButtonBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder.positiveListener != null) {
					builder.positiveListener.onClick(DownloadPluginDialog.this, 0);
				}
			}
		});

		negativeButtonBtn.setText(builder.negativeButtonText);
		// Same pattern as the positive button, but the listener receives which = 1.
		negativeButtonBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder.negativeListener != null) {
					builder.negativeListener.onClick(DownloadPluginDialog.this, 1);
				}
			}
		});

		checkCb.setText(builder.checkBoxText);
		// The state is set before the listener is attached, so the initial value never reaches the
		// builder's check box listener.
		checkCb.setChecked(builder.checkBoxChecked);
		checkCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (builder.checkBoxListener != null) {
					builder.checkBoxListener.onCheckedChanged(buttonView, isChecked);
				}
			}
		});

		setContentView(contentView);
		setCancelable(builder.cancelable);
		setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

		// The width is five sixths of the screen width, multiplied before dividing so integer math
		// keeps precision; a 1080 px wide screen gives 1080 * 5 / 6 = 900 px.
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			if (lp != null) {
				lp.width = ScreenUtil.getScreenWidth() * 5 / 6;
			}
		}

		// Called last so content, cancel flags and width are all in place before the dialog
		// appears.
		super.show();
	}

	/**
	 * Private, so instances come only from Builder.build(); the dialog uses the Common_Dialog
	 * style and the builder's activity as its context.
	 */
	private DownloadPluginDialog(@NonNull Builder builder) {
		super(builder.activity, R.style.Common_Dialog);

		this.builder = builder;
	}

	public static class Builder {
		private int iconRes;
		private String title;
		private String subTitle;
		private String message;
		private String hintText;
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = true;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveListener;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeListener;
		private String checkBoxText;
		private boolean checkBoxChecked = false;
		private CompoundButton.OnCheckedChangeListener checkBoxListener;

		private Activity activity;

		/**
		 * Every text field and the icon get a default here, so a builder used with no setters
		 * still shows a complete dialog; all three listeners stay null until set.
		 */
		public Builder(@NonNull Activity activity) {
			this.activity = activity;

			iconRes = R.drawable.wallpaperdd_dialog_title_icon;
			title = "桌面小助手";
			subTitle = "视频桌面运行必备";
			message = "解决视频桌面意外消失\n" +
					"解决重启手机后视频桌面消失\n" +
					"动态桌面更流畅，更省电";
			hintText = "安装包大小约400kb";

			cancelable = true;
			canceledOnTouchOutside = true;

			positiveButtonText = "立即安装";

			negativeButtonText = "设为桌面看看";

			checkBoxText = "不再提示";
			checkBoxChecked = false;
		}

		public DownloadPluginDialog build() {
			return new DownloadPluginDialog(this);
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		/**
		 * Sets the text, initial state and callback together; a null listener leaves toggling
		 * without any callback.
		 */
		public Builder setCheckBox(String content, boolean isChecked,
								   CompoundButton.OnCheckedChangeListener listener) {
			this.checkBoxText = content;
			this.checkBoxChecked = isChecked;
			this.checkBoxListener = listener;
			return this;
		}

		public Builder setHint(String hintText) {
			this.hintText = hintText;
			return this;
		}

		public Builder setIconRes(int iconRes) {
			this.iconRes = iconRes;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The resource is resolved through the activity right away, not when the dialog is shown.
		 */
		public Builder setNegativeButton(int textId,
										 DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) activity.getText(textId);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text,
										 DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId,
										 DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) activity.getText(textId);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text,
										 DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setSubTitle(String subTitle) {
			this.subTitle = subTitle;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Builds a new dialog on each call and keeps no reference to it; use build() when the
		 * dialog must be dismissed later.
		 */
		public void show() {
			build().show();
		}
	}
}
