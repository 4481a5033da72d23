/*
 * Builds a non-cancelable dialog that asks for storage and device-info permissions. Builder
 * collects optional confirm and cancel listeners. create inflates a 300dp-wide layout and styles a
 * fixed message: grey text, with the two parenthesised permission names as green, non-underlined
 * link spans. Each button calls its listener first; a true result keeps the dialog open, while
 * false or no listener dismisses it. show wraps create and show and returns null if either throws.
 */
package com.soldaren.common.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.common.R;
import com.soldaren.common.utils.DensityUtil;

public class BootPermissionDialog extends Dialog {
    /**
     * Return true to keep the dialog open after handling the confirm tap; return false to let the
     * button dismiss it.
     */
    public interface OnConfirmListener {
        boolean onConfirm(BootPermissionDialog dialog);
    }

    public interface OnCancelListener {
        boolean onCancel(BootPermissionDialog dialog);
    }

    /**
     * Draws its range green with no underline. Its onClick is empty, so tapping the span has no
     * effect beyond the styling.
     */
    private static class TextLinkSpan extends ClickableSpan {
        private Context context;
        private BootPermissionDialog dialog;

        TextLinkSpan(Context context, BootPermissionDialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.rgb(67, 206, 77));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
        }
    }

    /**
     * 权限弹窗
     */
    public static class Builder {
        private Context context;
        private OnConfirmListener confirmListener;
        private OnCancelListener cancelListener;
        /**
         * The span offsets in initContentView index into this exact text, so any wording change
         * means recomputing them.
         */
        private static final String defaultMessage = "壁纸多多需要（存储空间）和（设备信息）权限，以保证您能正常使用";

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        private void initContentView(BootPermissionDialog dialog) {
            View view = View.inflate(this.context, R.layout.common_dialog_boot_permission, null);
            // The width is 300dp converted to pixels and rounded; the height follows the content.
            dialog.setContentView(view, new ViewGroup.LayoutParams(Math.round(DensityUtil.dp2px(300f)), ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView messageTv = view.findViewById(R.id.message_tv);

            SpannableString spannableString = new SpannableString(defaultMessage);
            // The offsets split the message into parts, each end exclusive. Characters 0–6 are
            // grey, 6–12 are the link "（存储空间）", 12–13 ("和") is grey, 13–19 is the link "（设备信息）",
            // and 19 to the end is grey.
            spannableString.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextLinkSpan(this.context, dialog), 6, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 12, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextLinkSpan(this.context, dialog), 13, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 19, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            messageTv.setText(spannableString);
            // LinkMovementMethod makes the TextView pass taps to ClickableSpans. The transparent
            // highlight hides the tint a tapped span would otherwise show.
            messageTv.setMovementMethod(LinkMovementMethod.getInstance());
            messageTv.setHighlightColor(Color.TRANSPARENT);

            view.findViewById(R.id.confirm_tv).setOnClickListener(view1 -> {
               // The listener runs only when one is set; its true result returns early and skips
               // the dismiss.
               if (confirmListener != null && confirmListener.onConfirm(dialog)) {
                   return;
               }
                dialog.dismiss();
            });

            view.findViewById(R.id.cancel_tv).setOnClickListener(view1 -> {
                if (cancelListener != null && cancelListener.onCancel(dialog)) {
                    return;
                }
                dialog.dismiss();
            });
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.confirmListener = listener;

            return this;
        }

        public BootPermissionDialog create() {
            BootPermissionDialog dialog = new BootPermissionDialog(this.context, R.style.Common_Dialog);
            initContentView(dialog);
            // The back key and touches outside cannot close the dialog, so the two buttons are the
            // way out that this code provides.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        public BootPermissionDialog show() {
            // An exception from create or show is printed and null is returned, so callers must
            // null-check the result.
            try {
                BootPermissionDialog dialog = create();
                dialog.show();
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.cancelListener = onCancelListener;
            return this;
        }
    }

    /**
     * Private, so instances come only from Builder.create.
     */
    private BootPermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
