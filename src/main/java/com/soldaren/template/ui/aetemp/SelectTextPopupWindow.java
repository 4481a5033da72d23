/*
 * Opens a full-screen, bottom-anchored text-input popup configured through Builder. show()
 * inflates the layout and fills the EditText from the builder's text, hint, length limit and
 * single-line settings. It then wires the listeners, fades in a translucent black backdrop and
 * raises the soft keyboard when the fade ends. Edits are reported through OnTextChangedListener.
 * The submit button, or the keyboard's Done or Search action, reports the final text through
 * OnInputFinishListener. Every close path, dismiss() included, runs a fade-out, and the window is
 * removed only when the fade reaches zero. A positive maxLength makes the text watcher trim input
 * past the limit.
 */
package com.soldaren.template.ui.aetemp;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.template.R;
import com.soldaren.template.utils.CommonUtil;

/**
 * 弹出输入框
 */
public class SelectTextPopupWindow extends PopupWindow {
    /**
     * Peak backdrop alpha: 0.4 * 255 truncates to 102.
     */
    private static final float DIM_FRACTION = 0.4f;
    /**
     * animateBackground ignores any call made within this many milliseconds of the previous
     * accepted one.
     */
    private static final int CLICK_INTERVAL_MS = 100; //动画执行间隔为100ms

    private View contentView;
    private EditText editText;
    private Builder builder;
    /**
     * Shared by the open and close animations, so a close requested within 100 ms of opening is
     * dropped.
     */
    private long lastClickTime = 0;

    /**
     * Every close goes through the fade-out; the actual removal is the super.dismiss() call inside
     * animateBackground. Before show() has inflated the views, editText is null and this does
     * nothing.
     */
    @Override
    public void dismiss() {
        animateBackground(false,editText,contentView);
    }

    public void show() {
        // A builder with no activity shows nothing.
        if (builder == null || builder.activity == null) {
            return;
        }
        contentView = View.inflate(builder.activity, R.layout.template_select_text_popupwindow, null);
        editText = contentView.findViewById(R.id.text_et);
        TextView submitTv = contentView.findViewById(R.id.submit_tv);
        editText.setText(builder.text);

        new Handler(Looper.getMainLooper()).postDelayed(() -> { //设置光标到文字结尾,延时50ms
            // builder.text is checked again because the builder may have been given a null text.
            if (editText != null && builder != null && builder.text != null) {
                editText.setSelection(builder.text.length());
            }
        }, 50);

        // A null hint becomes "" so the counter form reads like "Title0/20" for hint "Title" and
        // maxLength 20, with no "null" prefix.
        if (builder.hint == null) {
            builder.hint = "";
        }
        if (builder.maxLength <= 0) {
            editText.setHint(builder.hint);
        } else {
            editText.setHint(builder.hint + "0/" + builder.maxLength);
        }

        editText.setSingleLine(builder.singleLine);

        // The finish listener gets the text before the fade-out starts, so it runs even if the
        // close is dropped by the 100 ms throttle.
        submitTv.setOnClickListener(v -> {
            if (builder.inputFinishListener != null) {
                builder.inputFinishListener.onInputFinish(SelectTextPopupWindow.this, editText.getText().toString());
            }
            animateBackground(false,editText,contentView);
        });

        // A backdrop tap closes without calling the finish listener.
        contentView.setOnClickListener(v -> {
            animateBackground(false,editText,contentView);
        });

        //创建EditText内容变化监听器
        editText.addTextChangedListener(new TextWatcher() {
            CharSequence temp;  //监听前的文本
            private int selectionStart;
            private int selectionEnd;
            private int tempSelection;

            @Override
            public void afterTextChanged(Editable s) {
                // A maxLength of zero or less means no limit, so every change is forwarded.
                if (builder.maxLength <= 0) {
                    if (builder.textChangedListener != null) {
                        builder.textChangedListener.onTextChanged(SelectTextPopupWindow.this, editText.getText().toString());
                    }
                    return;
                }

                /* 获取光标当前位置 */
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // Over the limit, the character just before the cursor (selectionStart - 1 to
                // selectionEnd) is removed, the text is set back and the cursor is restored to the
                // saved end; this edit is not reported to the change listener.
                if (temp.length() > builder.maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    tempSelection = selectionEnd;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                } else {
                    if (builder.textChangedListener != null) {
                        builder.textChangedListener.onTextChanged(SelectTextPopupWindow.this, editText.getText().toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // The reference saved here is the one whose length afterTextChanged compares with
                // maxLength.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        //创建EditText回车键监听监听器
        editText.setOnEditorActionListener((v, actionId, event) -> {
                    // Search and Done both go through performClick, so they take the same
                    // report-then-close path as the button; returning true consumes the action,
                    // and other actions keep their default handling.
                    if(actionId== EditorInfo.IME_ACTION_SEARCH||actionId==EditorInfo.IME_ACTION_DONE){
                        submitTv.performClick();
                        return true;
                    }
                    return false;
                }
        );

        // The fade-in starts before showAtLocation, and its listener raises the keyboard on the
        // update where the value equals 1.
        animateBackground(true,editText,contentView);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        // ADJUST_RESIZE shrinks the window above the soft keyboard so the bottom-aligned input
        // stays visible.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Private, so windows are created only through Builder.
     */
    private SelectTextPopupWindow(Builder builder) {
        this.builder = builder;
    }

    public interface OnTextChangedListener {
        void onTextChanged(SelectTextPopupWindow window, String text);
    }

    public interface OnInputFinishListener {
        void onInputFinish(SelectTextPopupWindow window, String text);
    }

    public static class Builder {
        private Activity activity;
        private String text;
        private String hint;
        private boolean singleLine;
        private int maxLength;
        private OnTextChangedListener textChangedListener;
        private OnInputFinishListener inputFinishListener;

        /**
         * singleLine defaults to true; maxLength defaults to 0, which means no limit.
         */
        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            singleLine = true;
        }

        public SelectTextPopupWindow build() {
            return new SelectTextPopupWindow(this);
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setOnInputFinishListener(OnInputFinishListener inputFinishListener) {
            this.inputFinishListener = inputFinishListener;
            return this;
        }

        public Builder setOnTextChangedListener(OnTextChangedListener textChangedListener) {
            this.textChangedListener = textChangedListener;
            return this;
        }

        public Builder setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Each call builds and shows a new window.
         */
        public void show() {
            build().show();
        }
    }

    private void animateBackground(boolean start, EditText editText, View contentView) {
        if (editText == null || contentView == null) {
            return;
        }

        // Checked before either direction, so a rapid second call in either direction is dropped
        // rather than queued.
        if ((System.currentTimeMillis() - lastClickTime) < CLICK_INTERVAL_MS) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }

        if (start) {
            // Both directions animate the backdrop alpha over 100 ms, from 0 to 102 on opening and
            // back down on closing.
            ValueAnimator va = ValueAnimator.ofFloat(0, 1);
            va.setDuration(100);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            va.addUpdateListener(animation -> {
                float currentValue = (Float) animation.getAnimatedValue();
                contentView.setBackgroundColor(Color.argb((int) (DIM_FRACTION * currentValue * 255), 0, 0, 0));
                if (Float.compare(currentValue,1f) == 0) {
                    CommonUtil.showSoftKeyboard(editText,builder.activity);
                }
            });
            va.start();
        } else {
            ValueAnimator va = ValueAnimator.ofFloat(1, 0);
            va.setDuration(100);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            va.addUpdateListener(animation -> {
                float currentValue = (Float) animation.getAnimatedValue();
                contentView.setBackgroundColor(Color.argb((int) (DIM_FRACTION * currentValue * 255), 0, 0, 0));
                if (Float.compare(currentValue,0f) == 0) {
                    // Inside the lambda, super refers to PopupWindow.dismiss, which skips this
                    // class's override that would otherwise start another fade.
                    super.dismiss();
                }
            });
            va.start();
        }
    }
}
