/*
 * Builds and shows a centered custom Toast with an optional status icon and a line of text.
 * Builder gathers the settings for one call chain. Its show() copies them into DDTipToast's static
 * fields and then calls create, which reads those statics to inflate the layout and pick the icon.
 * Because create reads shared static state, calling it directly uses whatever the last
 * Builder.show left behind. When queueing is off, create cancels the previously recorded toast and
 * records the new one, so only the latest non-queued toast stays visible.
 */
package com.soldaren.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.IntDef;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.common.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 本文件演示自定义 toast 的综合用法
 *
 * 通过链式调用来配置不同的样式，最后通过show{@link #show()} 来显示， 注意务必调用 show {@link #show()};
 *
 * 一个简单的例子
 *
 * <pre>
 *      DDTipToast.Builder.getInstance(this)
 *              .setDurationType(DDTipToast.Builder.LENGTH_SHORT)
 *              .setIconType(DDTipToast.Builder.ICON_TYPE_SUCCESS)
 *              .setTipWord("一条消息")
 *              .allowQueue(false)
 *              .show();
 * </pre>
 */
@SuppressLint("InflateParams")
public class DDTipToast {

    /**
     * 用于缓存当前的 Toast
     */
    private static Toast currentToast;
    /**
     * Static settings written by Builder.show just before create reads them. Until then they are
     * icon 0 (no icon), duration 0, empty text and queueing off.
     */
    private static int iconType;
    private static CharSequence tipWord = "";
    private static int duration;
    private static boolean allowQueue;

    private DDTipToast() {
    }

    @SuppressLint("ShowToast")
    @CheckResult
    public static Toast create(Context context) {
        Toast toast = new Toast(context);
        // The Builder values 0 and 1 equal Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so the
        // duration passes straight through.
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);      // center gravity can't be change
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View layout = layoutInflater.inflate(R.layout.common_ddtip_toast_layout, null);
        ImageView toastIcon = (ImageView) layout.findViewById(R.id.toast_icon);
        TextView text = (TextView) layout.findViewById(R.id.toast_text);

        // An icon type with no case here leaves the layout's default icon, just as the loading
        // case does.
        switch (iconType) {
            case Builder.ICON_TYPE_NOTHING:
                toastIcon.setVisibility(View.GONE);
                break;
            case Builder.ICON_TYPE_LOADING:
                // 保留布局中的默认图标
                break;
            case Builder.ICON_TYPE_SUCCESS:
                toastIcon.setImageResource(R.drawable.common_icon_notify_done);
                break;
            case Builder.ICON_TYPE_FAIL:
                toastIcon.setImageResource(R.drawable.common_icon_notify_error);
                break;
            case Builder.ICON_TYPE_INFO:
                toastIcon.setImageResource(R.drawable.common_icon_notify_info);
                break;
        }
        text.setText(tipWord);
        toast.setView(layout);
        // With queueing allowed the new toast is not recorded. A later non-queued toast therefore
        // cancels only the last one recorded while queueing was off, and earlier toasts keep
        // running.
        if (!allowQueue) {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = toast;
        }
        return toast;
    }

    /**
     * Holds settings for one chain only; nothing reaches the shared statics until show() is
     * called.
     */
    public static class Builder {
        /**
         * 默认只能显示文字，不能显示任何图标 {@link Builder#setTipWord(CharSequence)}
         */
        public static final int ICON_TYPE_NOTHING = 0;

        /**
         * loading
         */
        public static final int ICON_TYPE_LOADING = 1;

        /**
         * 只显示对勾
         */
        public static final int ICON_TYPE_SUCCESS = 2;

        /**
         * 只显示感叹号
         */
        public static final int ICON_TYPE_FAIL = 3;


        /**
         * 只显示i
         */
        public static final int ICON_TYPE_INFO = 4;

        /**
         * 短时间显示
         */
        public static final int LENGTH_SHORT = 0;

        /**
         * 长时间显示
         */
        public static final int LENGTH_LONG = 1;

        /**
         * 上下文，用于创建 Toast
         */
        private Context context;
        /**
         * 图片类型，分为纯文本，普通数据加载，加载成功，加载失败，此类型可以通过 {@link #setIconType(int)} 来设置
         * 默认为 ICON_TYPE_NOTHING
         */
        private int iconType = ICON_TYPE_NOTHING;
        /**
         * 显示时间，分为长时间和段时间，此类型可以通过 {@link #setDurationType(int)} 来设置
         * 默认为 LENGTH_SHORT
         */
        private int durationType = LENGTH_SHORT;

        /**
         * 需要显示的内容
         */
        private CharSequence tipWord = "";
        /**
         * 是否允许 Toast 排队，也就是是否可以连续显示多个 Toast
         */
        private boolean allowQueue = true;

        /**
         * Private, so instances come only from getInstance, which returns a fresh Builder on every
         * call; settings never carry over between chains.
         */
        private Builder(Context context) {
            this.context = context;
        }

        public static Builder getInstance(Context context) {
            return new Builder(context);
        }

        /**
         * Defaults to true; passing false makes this toast cancel and replace the one create last
         * recorded.
         */
        @CheckResult
        public Builder allowQueue(boolean allow) {
            this.allowQueue = allow;
            return this;
        }

        /**
         * Set display time length.
         *
         * @param durationType Can be one of
         *                     @{@glink Builder.LENGTH_SHORT},
         *                     @{@glink Builder.LENGTH_LONG}
         * @return the @lt;b>Builder@lt;/b> instance
         */
        @CheckResult
        public Builder setDurationType(@DurationType int durationType) {
            this.durationType = durationType;
            return this;
        }

        /**
         * Set the icon type which would display in the toast.
         *
         * @param iconType Can be one of
         *                 @{@link Builder#ICON_TYPE_NOTHING},
         *                 @{@link Builder#ICON_TYPE_FAIL},
         *                 @{@link Builder#ICON_TYPE_INFO},
         *                 @{@link Builder#ICON_TYPE_LOADING},
         *                 @{@link Builder#ICON_TYPE_SUCCESS}
         * @return the @lt;b>Builder@lt;/b> instance
         */
        @CheckResult
        public Builder setIconType(@IconType int iconType) {
            this.iconType = iconType;
            return this;
        }

        /**
         * Set the tip word.
         *
         * @return the @lt;b>Builder@lt;/b> instance
         */
        @CheckResult
        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        /**
         * Show the toast.
         */
        public void show() {
            // 先设置 Builder 内置的样式
            DDTipToast.iconType = iconType;
            // The statics are written before the context check, so even a call with a null context
            // overwrites the settings that a direct create call would read.
            DDTipToast.duration = durationType;
            DDTipToast.tipWord = tipWord;
            DDTipToast.allowQueue = allowQueue;
            // With a null context nothing is shown and no error is raised.
            if (context != null) {
                // 然后展示出来
                DDTipToast.create(context).show();
            }
        }

        /**
         * 如果不想依赖于support-annotation这个库的话，把这个注释掉吧，因为
         * {@link android.support.annotation.IntDef} 是在这个包中
         * 加了这个注释，是为了让AS可以检查对应的参数是否合法
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({LENGTH_SHORT, LENGTH_LONG})
        public @interface DurationType {
        }

        /**
         * @see DDTipToast.Builder#iconType
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({ICON_TYPE_NOTHING, ICON_TYPE_LOADING, ICON_TYPE_SUCCESS, ICON_TYPE_FAIL, Builder.ICON_TYPE_INFO})
        public @interface IconType {
        }

    }
}
