/*
 * An AlertDialog built through a chained Builder: its setters only store the title, message,
 * custom view and two button labels with their listeners, each returning the builder, and create
 * applies whichever were set to a new dialog. show creates and displays it in one call, then
 * returns it.
 */
package com.soldaren.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 铃声模块的提示对话框, 由Builder设置标题、内容和按钮
 */
public class MelnodexAlertDialog extends AlertDialog {

	/**
	 * Protected, so callers outside the package and subclasses obtain instances through Builder.
	 */
	protected MelnodexAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Resource overloads resolve text with getText, keeping any styling, then delegate to the
		 * CharSequence setter.
		 */
		public Builder setTitle(int resId) {
			return setTitle(context.getText(resId));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int resId) {
			return setMessage(context.getText(resId));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(resId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(resId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Each call makes a fresh dialog from the current fields, so one builder can produce
		 * several dialogs; anything left unset keeps the AlertDialog default.
		 */
		public MelnodexAlertDialog create() {
			MelnodexAlertDialog dialog = new MelnodexAlertDialog(context);
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (contentView != null) {
				dialog.setView(contentView);
			}
			// A button appears only when its text was set; its listener may still be null.
			if (positiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			return dialog;
		}

		public MelnodexAlertDialog show() {
			MelnodexAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
