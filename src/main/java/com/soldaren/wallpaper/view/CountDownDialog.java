/*
 * Builds a dialog with an optional title, a message or custom content, an optional checkbox and
 * close button, and one of two button rows. Under the equity row, the right button stays disabled
 * while a ten-second countdown runs. Builder holds the options and, after create(), also the
 * checkbox and right button views that isChecked() and the timer use. create() inflates one
 * layout, shows or hides each section depending on which options are set, and returns the dialog
 * unshown. Builder.show() shows it, swaps in a dismiss listener that cancels the timer, then
 * starts the countdown.
 */
package com.soldaren.wallpaper.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.utils.DensityUtil;
import com.soldaren.wallpaper.R;

/**
 * 右侧按钮带倒计时的对话框，倒计时结束前右侧按钮不可点击。
 */

public class CountDownDialog extends Dialog {
    /**
     * Two buttons and a divider in the equity row. Only this style stores rightButtonView, so only
     * it gets the countdown.
     */
    public static final int BUTTON_STYLE_EQUITY = 0X01;
    /**
     * Buttons in the light row, where a lone button is narrowed to a fixed width.
     */
    public static final int BUTTON_STYLE_LIGNT = 0X02;

    private Builder builder;

    /**
     * Keeps the builder so isChecked() can read its checkbox.
     */
    protected CountDownDialog(Context context, int theme, Builder builder) {
        super(context, theme);
        this.builder = builder;
    }

    /**
     * False until create() has run with a message set, because the checkbox is only looked up in
     * that case.
     */
    public boolean isChecked() {
        return builder != null && builder.isChecked();
    }

    public interface OnClickListener {
        void onClick(CountDownDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(CountDownDialog dialog);
    }


    /**
     * 设计此对话框风格是，左右两个按钮
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private OnClickListener leftClickListener;
        private OnClickListener rightClickListener;
        private OnClickListener closeClickListener;
        private String leftButtonText;
        private String rightButtonText;
        /**
         * Zero means keep the layout's own color; any other value is applied as a color int.
         */
        private int leftButtonTextColor;
        private int rightButtonTextColor;
        private CheckBox checkBox; // 用于获取勾选框状态
        private String checkBoxText;   // 勾选框文字
        private boolean checkBoxChecked;   // 勾选框是否选中
        private CompoundButton.OnCheckedChangeListener checkChangedListener;

        private int buttonStyle = BUTTON_STYLE_EQUITY;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        private boolean hasCloseButton = false;
        private OnDismissListener dismissListener;
        /**
         * Set by setupEquityButtons and read by show() and the timer callbacks.
         */
        private TextView rightButtonView;

        public Builder(Context context) {
            this.context = context;
        }

        public CountDownDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CountDownDialog dialog = new CountDownDialog(context,
                    R.style.Common_Dialog, this);
            View layout = inflater.inflate(R.layout.wallpaperdd_dialog_account_destroy,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView nameTxtV = layout.findViewById(R.id.name);
            if (title != null) {
                nameTxtV.setVisibility(View.VISIBLE);
                nameTxtV.setText(title);
            } else {
                nameTxtV.setVisibility(View.GONE);
            }
            // A style value other than the two constants sets up neither button row.
            if (buttonStyle == BUTTON_STYLE_EQUITY) {
                setupEquityButtons(layout, dialog);
            } else if (buttonStyle == BUTTON_STYLE_LIGNT) {
                setupLightButtons(layout, dialog);
            }

            if (hasCloseButton) {
                View closeIv = layout.findViewById(R.id.close_iv);
                closeIv.setVisibility(View.VISIBLE);
                // With no listener, the close view just dismisses; a given listener is left to
                // dismiss the dialog itself.
                closeIv.setOnClickListener(v -> {
                    if (closeClickListener != null) {
                        closeClickListener.onClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                });
            }

            LinearLayout contentLayout = layout.findViewById(R.id.content);
            // A message takes precedence over a custom content view: when both are set, the
            // content view is never added.
            if (message != null) {
                contentLayout.setVisibility(View.VISIBLE);
                TextView messageTxtV = layout.findViewById(R.id.message);
                messageTxtV.setText(message);
                messageTxtV.setMovementMethod(LinkMovementMethod.getInstance());  // 使消息中的链接可点击
                checkBox = layout.findViewById(R.id.check_cb);

                // A null or empty text hides the checkbox, though isChecked() still reads its
                // state.
                if (checkBoxText == null || checkBoxText.equalsIgnoreCase("")) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(checkBoxChecked);
                    checkBox.setText(checkBoxText);
                    checkBox.setOnCheckedChangeListener(checkChangedListener);
                }
            } else if (contentView != null) {
                contentLayout.setVisibility(View.VISIBLE);
                // Any children the layout placed in the container are removed first, leaving only
                // the custom view.
                contentLayout.removeAllViews();
                contentLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // This listener only lasts when the caller shows the dialog directly. Builder.show()
            // sets its own dismiss listener, which replaces it.
            if (dismissListener != null) {
                dialog.setOnDismissListener(v -> {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                });
            }

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);
            return dialog;
        }

        public boolean isChecked() {
            return checkBox != null && checkBox.isChecked();
        }

        public Builder setButtonStyle(int buttonStyle) {
            this.buttonStyle = buttonStyle;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCheckBox(String checkBoxText, boolean checkBoxChecked,
                                   CompoundButton.OnCheckedChangeListener checkChangedListener) {
            this.checkBoxText = checkBoxText;
            this.checkBoxChecked = checkBoxChecked;
            this.checkChangedListener = checkChangedListener;
            return this;
        }

        /**
         * Calling this, even with a null listener, is what makes the close view appear.
         */
        public Builder setCloseButtonClickListener(OnClickListener listener) {
            this.hasCloseButton = true;
            this.closeClickListener = listener;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setLeftButton(int textId, final OnClickListener listener) {
            this.leftButtonText = (String) context.getText(textId);
            this.leftClickListener = listener;
            return this;
        }

        public Builder setLeftButtonTextColor(int color) {
            this.leftButtonTextColor = color;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setRightButton(int textId, OnClickListener listener) {
            this.rightButtonText = (String) context.getText(textId);
            this.rightClickListener = listener;
            return this;
        }

        public Builder setRightButtonTextColor(int color) {
            this.rightButtonTextColor = color;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Creates and shows the dialog, then starts the countdown. Any exception is printed and
         * null is returned, so callers must handle a null dialog.
         */
        public CountDownDialog show() {
            try {
                CountDownDialog countDownDialog = create();
                countDownDialog.show();
                // Replaces the listener set in create(), so dismissListener still fires once per
                // dismissal. It also cancels the timer so no tick updates the button after the
                // dialog is gone.
                countDownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        if (dismissListener != null) {
                            dismissListener.onDismiss(countDownDialog);
                        }
                    }
                });

                // Runs only when setupEquityButtons stored a right button, even a hidden one. The
                // button is disabled and given the countdown color until onFinish runs.
                if (rightButtonView != null && countDownTimer != null) {
                    countDownTimer.start();
                    rightButtonView.setEnabled(false);
                    rightButtonView.setTextColor(ContextCompat.getColor(context,
                            R.color.wallpaperdd_account_destroy_dialog_confirm_count_color));
                }
                return countDownDialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // 倒计时10秒，每秒在右侧按钮上显示剩余秒数
        CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
            // Appends the whole seconds left to the right button text. For example, text "Confirm"
            // with 6400 ms left gives "Confirm(6)", because 6400 / 1000 is 6 in integer division.
            @Override
            public void onTick(long millisUntilFinished) {
                if (rightButtonView != null) {
                    rightButtonView.setText(String.valueOf(rightButtonText + "(" + millisUntilFinished / 1000 + ")"));
                    rightButtonView.setEnabled(false);
                }
            }

            // Applies the custom right color if one was set, otherwise leaves the countdown color.
            // Then it resets the plain text and enables the button.
            @Override
            public void onFinish() {
                if (rightButtonView != null) {
                    if (rightButtonTextColor != 0) {
                        rightButtonView.setTextColor(rightButtonTextColor);
                    }
                    rightButtonView.setText(rightButtonText);
                    rightButtonView.setEnabled(true);
                }
            }
        };

        /**
         * Shows the light row and hides the equity row and its divider. Each button appears only
         * when its text is set, and a button without a listener dismisses the dialog.
         * rightButtonView is never assigned here, so show() starts no countdown for this style.
         */
        private void setupLightButtons(View v, final CountDownDialog dialog) {
            View equityButtonLayout = v.findViewById(R.id.equity_button_ll);
            View line1 = v.findViewById(R.id.line1);
            View lightButtonLayout = v.findViewById(R.id.light_button_ll);

            equityButtonLayout.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            lightButtonLayout.setVisibility(View.VISIBLE);

            int buttonCount = 0;
            TextView leftBtn = v.findViewById(R.id.light_leftButton);
            if (leftButtonText != null) {
                buttonCount++;
                leftBtn.setText(leftButtonText);
                leftBtn.setOnClickListener(view -> {
                    if (leftClickListener != null) {
                        leftClickListener.onClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                });
            } else {
                leftBtn.setVisibility(View.GONE);
                leftBtn = null;
            }

            TextView rightBtn = v.findViewById(R.id.light_rightButton);
            if (rightButtonText != null) {
                buttonCount++;
                rightBtn.setText(rightButtonText);
                rightBtn.setOnClickListener(v1 -> {
                    if (rightClickListener != null) {
                        rightClickListener.onClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                });
            } else {
                rightBtn.setVisibility(View.GONE);
                // When only the left button exists, rightBtn points to it, so the single-button
                // resize below applies to whichever button is shown. With no buttons the count
                // stays 0 and the null is never used.
                rightBtn = leftBtn;
            }

            // 只有一个按钮时，改为固定宽度
            if (buttonCount == 1) {
                ViewGroup.LayoutParams params = rightBtn.getLayoutParams();
                // The weight is zeroed so the 120 dp width takes effect in a LinearLayout; other
                // parameter types are replaced with 120 by 36 dp.
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).weight = 0;
                    params.width = (int) (DensityUtil.dp2px(120));

                    rightBtn.setLayoutParams(params);
                } else {
                    rightBtn.setLayoutParams(new LinearLayout.LayoutParams(
                            (int) (DensityUtil.dp2px(120)), (int) (DensityUtil.dp2px(36))));
                }
            }
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setLeftButton(String text, final OnClickListener listener) {
            this.leftButtonText = text;
            leftClickListener = listener;
            return this;
        }

        public Builder setRightButton(String text, final OnClickListener listener) {
            this.rightButtonText = text;
            rightClickListener = listener;
            return this;
        }

        /**
         * Shows the equity row and divider and hides the light row. Buttons without text are
         * hidden, colors of 0 keep the layout colors, and a button with no listener dismisses the
         * dialog. The right view is stored in rightButtonView even when hidden.
         */
        private void setupEquityButtons(View v, final CountDownDialog dialog) {
            View equityButtonLayout = v.findViewById(R.id.equity_button_ll);
            View line1 = v.findViewById(R.id.line1);
            View lightButtonLayout = v.findViewById(R.id.light_button_ll);

            equityButtonLayout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            lightButtonLayout.setVisibility(View.GONE);
            TextView leftBtn = v.findViewById(R.id.leftButton);
            if (leftButtonText != null) {
                if (leftButtonTextColor != 0) {
                    leftBtn.setTextColor(leftButtonTextColor);
                }
                leftBtn.setText(leftButtonText);
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (leftClickListener != null) {
                            leftClickListener.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                leftBtn.setVisibility(View.GONE);
            }
            rightButtonView = v.findViewById(R.id.rightButton);
            if (rightButtonText != null) {
                if (rightButtonTextColor != 0) {
                    rightButtonView.setTextColor(rightButtonTextColor);
                }
                rightButtonView.setText(rightButtonText);
                rightButtonView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (rightClickListener != null) {
                            rightClickListener.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                rightButtonView.setVisibility(View.GONE);
            }
        }
    }
}
