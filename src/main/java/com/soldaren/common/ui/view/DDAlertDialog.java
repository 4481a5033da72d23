/*
 * Builds a general alert dialog with an optional title and either a message or a custom content
 * view. It can have up to two buttons in one of two button styles, an optional close icon and an
 * optional check box under the message. The Builder collects the settings, create() inflates the
 * layout and applies them, and show() combines create with display. Button and close handlers read
 * their listeners from the builder when tapped and dismiss on their own only when no listener is
 * set, so a listener that wants the dialog closed must dismiss it itself.
 */
package com.soldaren.common.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.R;
import com.soldaren.common.utils.DensityUtil;

public class DDAlertDialog extends Dialog{
	
	/**
	 * The values accepted by setButtonStyle: EQUITY uses the equity button row and its divider
	 * line, and LIGNT uses the light button row.
	 */
	public static final int BUTTON_STYLE_EQUITY = 1;
	public static final int BUTTON_STYLE_LIGNT = 2;
	private Builder builder;
	
	public interface OnDismissListener{
		void onDismiss(DDAlertDialog dialog);
	}

	public interface OnClickListener{
		void onClick(DDAlertDialog dialog);
	}
	
	protected DDAlertDialog(Context context, int theme, Builder builder) {
		super(context, theme);
		this.builder=builder;
	}

	/**
	 * Returns false without a builder, or when no check box was looked up, which happens when no
	 * message was set.
	 */
	public boolean isChecked(){
		if (builder != null) {
			return builder.isChecked();
		}
		else return false;
	}
	
	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private String leftButtonText;
		private String rightButtonText;
		private int leftButtonTextColor;
		private int rightButtonTextColor;
		private boolean cancelable=true;
		private boolean canceledOnTouchOutside=true;
		private OnClickListener leftClickListener;
		private OnClickListener rightClickListener;
		private OnClickListener closeClickListener;
		private OnDismissListener onDismissListener;
		private View contentView;
		/**
		 * A value other than the two constants makes create() skip both button setups, so the rows
		 * stay as the layout inflates them, with no text or click handlers.
		 */
		private int buttonStyle = BUTTON_STYLE_EQUITY;	// 默认 BUTTON_STYLE_EQUITY

		private String checkBoxText;
		private CheckBox checkBox;
		private CompoundButton.OnCheckedChangeListener checkedChangeListener;
		private boolean checkBoxChecked;
		/**
		 * 0, the default, means unset and keeps the layout's line spacing.
		 */
		private float lineSpacingMultiplier;//文本的行间距的倍数
		/**
		 * Becomes true only through setCloseButtonClickListener.
		 */
		private boolean showCloseButton = false;

		public Builder(Context context){
			this.context=context;
		}
		
		/**
		 * Each call creates a new dialog with new views. When a message is set, the builder's
		 * checkBox field is replaced by that dialog's check box, so isChecked follows the most
		 * recently created dialog that has a message.
		 */
		public DDAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DDAlertDialog dialog = new DDAlertDialog(context, R.style.Common_Dialog,this);
			View layout = inflater.inflate(R.layout.common_dialog_ddalert, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			TextView nameView=(TextView)layout.findViewById(R.id.name);
			if(title!=null){
				nameView.setVisibility(View.VISIBLE);
				nameView.setText(title);
			}else{
				nameView.setVisibility(View.GONE);
			}

			if (buttonStyle == BUTTON_STYLE_EQUITY) {
				setEquityButtons(layout, dialog);
			} else if (buttonStyle == BUTTON_STYLE_LIGNT) {
				setLightButtons(layout, dialog);
			}

			if (showCloseButton) {
				View closeIv = layout.findViewById(R.id.close_iv);
				closeIv.setVisibility(View.VISIBLE);
				// Without a close listener the icon just dismisses the dialog. With one, the
				// listener decides what happens.
				closeIv.setOnClickListener(v -> {
					if (closeClickListener != null) {
						closeClickListener.onClick(dialog);
					} else {
						dialog.dismiss();
					}
				});
			}

			// set the content message
			LinearLayout contentLayout=(LinearLayout)layout
					.findViewById(R.id.content);
			// A message takes precedence, so contentView is ignored whenever a message is set.
			if (message!=null) {
				contentLayout.setVisibility(View.VISIBLE);
				TextView messageView=(TextView)layout
						.findViewById(R.id.message);
				messageView.setText(message);
				messageView.setMovementMethod(LinkMovementMethod.getInstance());
				// Example: 1.2 spaces lines at 1.2 times their normal height with no extra pixels
				// added.
				if (lineSpacingMultiplier != 0){
					messageView.setLineSpacing(0,lineSpacingMultiplier);
				}
				checkBox = (CheckBox) layout.findViewById(R.id.check_cb);
				// A null or empty text hides the check box. checkBoxChecked and the listener are
				// then not applied.
				if (checkBoxText != null && !checkBoxText.equalsIgnoreCase("")) {
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setChecked(checkBoxChecked);
					checkBox.setText(checkBoxText);
					checkBox.setOnCheckedChangeListener(checkedChangeListener);
				} else {
					checkBox.setVisibility(View.GONE);
				}
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				contentLayout.setVisibility(View.VISIBLE);
				// The custom view replaces everything in the content area, including the message
				// and check box views, and fills it in both directions.
				contentLayout.removeAllViews();
				contentLayout.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}

			if (onDismissListener != null) {
				// Adapts the platform's dismiss callback, which passes a DialogInterface, to
				// OnDismissListener, which receives the DDAlertDialog. It fires on every
				// dismissal, whether from a button, the close icon, a back press or an outside
				// tap.
				dialog.setOnDismissListener(dialogInterface -> {
					if (onDismissListener != null) {
						onDismissListener.onDismiss(dialog);
					}
				});
			}

			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 返回checkBox是否被选中
		 */
		public boolean isChecked() {
			return (checkBox != null && checkBox.isChecked());
		}

		/**
		 * 设置按钮风格：BUTTON_STYLE_EQUITY 或 BUTTON_STYLE_LIGNT
		 *
		 * @param style
		 */
		public Builder setButtonStyle(int style) {
			buttonStyle = style;
			return this;
		}
		/**
		 * 是否可以取消对话框
		 */
		public Builder setCancelable(boolean cancelable){
			this.cancelable=cancelable;
			return this;
		}
		/**
		 * 是否能够点击Dialog之外的区域取消
		 */
		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
			this.canceledOnTouchOutside=canceledOnTouchOutside;
			return this;
		}
		/**
		 * 在对话框内容的底部设置一个 checkbox
		 *
		 * @param text      checkbox 的文本
		 * @param isChecked checkbox 是否已经被选中
		 * @param listener  checkbox 的监听器
		 */
		public Builder setCheckBox(String text, boolean isChecked,
								   CompoundButton.OnCheckedChangeListener listener) {
			checkBoxText = text;
			checkBoxChecked = isChecked;
			checkedChangeListener = listener;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView=contentView;
			return this;
		}
		/**
		 * 左侧按钮的文本和点击事件
		 */
		public Builder setLeftButton(int leftBtnTextId,
									 OnClickListener listener) {
			// The text is resolved right away with the builder's context.
			this.leftButtonText=(String) context.getText(leftBtnTextId);
			this.leftClickListener=listener;
			return this;
		}

		public Builder setLeftButtonTextColor(int textColor) {
			this.leftButtonTextColor=textColor;
			return this;
		}
		public Builder setLineSpacingMultiplier(float lineSpacingMultiplier){
			this.lineSpacingMultiplier = lineSpacingMultiplier;
			return this;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(CharSequence message) {
			this.message=message;
			return this;
		}

		public Builder setOnDismissListener(OnDismissListener listener) {
			onDismissListener = listener;
			return this;
		}

		/**
		 * 右侧按钮的文本和点击事件
		 */
		public Builder setRightButton(int rightBtnTextId,
									  OnClickListener listener) {
			this.rightButtonText=(String) context.getText(rightBtnTextId);
			this.rightClickListener=listener;
			return this;
		}

		public Builder setRightButtonTextColor(int textColor) {
			this.rightButtonTextColor=textColor;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int resId) {
			message=context.getText(resId);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title=(String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */

		public Builder setTitle(CharSequence title) {
			this.title=title;
			return this;
		}

		/**
		 * Any exception from building or showing the dialog is printed and swallowed. The caller
		 * then gets null and must check for it.
		 */
		public DDAlertDialog show() {
			try {
				DDAlertDialog dialog=create();
				dialog.show();
				return dialog;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 左侧按钮的文本和点击事件
		 *
		 * @param leftText
		 * @param leftListener
		 */
		public Builder setLeftButton(final String leftText, OnClickListener leftListener) {
			this.leftButtonText = leftText;
			this.leftClickListener = leftListener;
			return this;
		}

		public Builder setRightButton(final String rightText, OnClickListener rightListener) {
			this.rightButtonText = rightText;
			this.rightClickListener = rightListener;
			return this;
		}

		/**
		 * A null listener still shows the close icon, which then only dismisses the dialog.
		 */
		public Builder setCloseButtonClickListener(OnClickListener listener) {
			showCloseButton = true;
			this.closeClickListener = listener;
			return this;
		}

		/**
		 * Each button is shown only when its text is set. A nonzero text color overrides the
		 * layout's color, so 0 means keep the default.
		 */
		private void setEquityButtons(View layout, DDAlertDialog dialog) {
			layout.findViewById(R.id.equity_button_ll).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.light_button_ll).setVisibility(View.GONE);
			TextView leftBtn=(TextView) layout.findViewById(R.id.leftButton);
			if (this.leftButtonText != null) {
				if (this.leftButtonTextColor != 0) {
					leftBtn.setTextColor(this.leftButtonTextColor);
				}
				leftBtn.setText(this.leftButtonText);
				// 如果有自定义监听器则回调，否则只是简单关闭对话框
				leftBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (leftClickListener != null) {
							leftClickListener.onClick(dialog);
						} else {
							dialog.dismiss();// 关闭对话框
						}
					}
				});
			} else {
				leftBtn.setVisibility(View.GONE);
			}
			TextView rightBtn=((TextView) layout
					.findViewById(R.id.rightButton));

			if (this.rightButtonText != null) {
				if (this.rightButtonTextColor != 0) {
					rightBtn.setTextColor(this.rightButtonTextColor);
				}
				rightBtn.setText(this.rightButtonText);
				// 如果有自定义监听器则回调，否则只是简单关闭对话框
				rightBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (rightClickListener != null) {
							rightClickListener.onClick(dialog);
						} else {
							dialog.dismiss();// 关闭对话框
						}
					}
				});
			} else {
				rightBtn.setVisibility(View.GONE);
			}
		}

		/**
		 * The light style ignores the text colors. It counts the buttons it shows, and when
		 * exactly one is shown, that button gets a fixed 120dp width instead of a weighted share.
		 */
		private void setLightButtons(View layout, DDAlertDialog dialog) {
			layout.findViewById(R.id.equity_button_ll).setVisibility(View.GONE);
			layout.findViewById(R.id.line1).setVisibility(View.GONE);
			layout.findViewById(R.id.light_button_ll).setVisibility(View.VISIBLE);
			TextView leftBtn = ((TextView) layout
					.findViewById(R.id.light_leftButton));

			int buttonCount = 0;
			if (this.leftButtonText != null) {
				buttonCount++;
				leftBtn.setText(this.leftButtonText);
				// 如果有自定义监听器则回调，否则只是简单关闭对话框
				leftBtn.setOnClickListener(v -> {
					if (leftClickListener != null) {
						leftClickListener.onClick(dialog);
					} else {
						dialog.dismiss();// 关闭对话框
					}
				});
			} else {
				leftBtn.setVisibility(View.GONE);
				leftBtn = null;
			}
			TextView rightBtn = ((TextView) layout
					.findViewById(R.id.light_rightButton));


			if (this.rightButtonText != null) {
				buttonCount++;
				rightBtn.setText(this.rightButtonText);
				// 如果有自定义监听器则回调，否则只是简单关闭对话框
				rightBtn.setOnClickListener(v -> {
					if (rightClickListener != null) {
						rightClickListener.onClick(dialog);
					} else {
						dialog.dismiss();// 关闭对话框
					}
				});
			} else {
				rightBtn.setVisibility(View.GONE);
				// With no right text, rightBtn now points at the left button, or at null when that
				// is missing too. Example: only a left text gives a count of 1, so the left button
				// is the one sized to 120dp.
				rightBtn = leftBtn;
			}
			// 只有一个按钮时固定其宽度
			if (buttonCount == 1) {
				ViewGroup.LayoutParams params = rightBtn.getLayoutParams();
				// LinearLayout params keep their height and drop their weight so the width holds.
				// Any other params are replaced with 120 by 36dp LinearLayout.LayoutParams.
				if (params instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)params;
					lparams.weight = 0f;
					params.width = (int)DensityUtil.dp2px(120f);
					rightBtn.setLayoutParams(params);
				} else {
					params = new LinearLayout.LayoutParams((int)DensityUtil.dp2px(120f), (int)DensityUtil.dp2px(36f));
					rightBtn.setLayoutParams(params);
				}
			}
		}
	}
}
