/*
 * Builds and shows a modal consent dialog with an optional title, a message whose links can be
 * tapped, and a confirm and a refuse button. The Builder holds every setting. create() inflates
 * the layout, fills it from those settings and wires the buttons, and show() combines create()
 * with display. Each button first dismisses the dialog and then reports the choice through the
 * Callback, if one is set.
 */
package com.soldaren.common.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.common.R;

public class AgreePrivacyDialog extends Dialog {
    private Builder builder;

    public interface OnDismissListener {
        void onDismiss(AgreePrivacyDialog dialog);
    }

    /**
     * Receives the user's choice. onAccess comes from the confirm button and onRefuse from the
     * refuse button, each after the dialog has been dismissed.
     */
    public interface Callback {
        void onAccess();

        void onRefuse();
    }

    protected AgreePrivacyDialog(Context context, int theme, Builder builder) {
        super(context, theme);
        this.builder = builder;
    }

    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * Both cancel flags default to true, so a back press or an outside tap closes the dialog
         * unless the caller turns them off. Closing that way calls neither Callback method.
         */
        private boolean cancelable=true;
        private boolean canceledOnTouchOutside=true;
        private Callback callback;

        public Builder(Context context){
            this.context=context;
        }
        /**
         * Each call inflates a fresh layout and returns a new dialog that is not yet shown. The
         * click handlers read the builder's callback field at click time, so a later setCallBack
         * on this builder also reaches dialogs created earlier.
         */
        public AgreePrivacyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AgreePrivacyDialog dialog = new AgreePrivacyDialog(context, R.style.Common_Dialog,this);
            View layout = inflater.inflate(R.layout.common_agree_privacy_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            TextView nameView=(TextView)layout.findViewById(R.id.name);
            // A null title hides the title view with GONE, so it takes no space in the layout.
            if(title!=null){
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(title);
            }else{
                nameView.setVisibility(View.GONE);
            }

            TextView messageView=(TextView)layout.findViewById(R.id.message);
            // With a null message the view keeps whatever text the layout gives it.
            // LinkMovementMethod makes clickable spans in the message, such as links, respond to
            // taps.
            if(message!=null) {
                messageView.setText(message);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // set the confirm button
            TextView okBtn=((TextView) layout
                    .findViewById(R.id.sure_btn));
            // Dismissal runs before the callback, so the callback sees an already closed dialog
            // and can open another screen or dialog.
            okBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if(callback!=null)callback.onAccess();
                }
            });
            ((TextView) layout.findViewById(R.id.refuse_btn))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            if(callback!=null)callback.onRefuse();
                        }
                    });

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            dialog.setContentView(layout);
            return dialog;
        }
        /**
         * Any exception from building or showing the dialog is printed and swallowed. The caller
         * then gets null and must check for it.
         */
        public AgreePrivacyDialog show() {
            try {
                AgreePrivacyDialog dialog = create();
                dialog.show();
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        public Builder setCallBack(Callback callBack){
            callback=callBack;
            return this;
        }
        /**
         * 是否可以取消对话框
         */
        public Builder setCancelable(boolean cancelabl){
            cancelable=cancelabl;
            return this;
        }
        /**
         * 是否能够点击Dialog之外的区域取消
         */
        public Builder setCanceledOnTouchOutside(boolean cancelabl){
            canceledOnTouchOutside=cancelabl;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(CharSequence context) {
            message=context;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int resId) {
            // The text is resolved right away with the builder's context, not when the dialog is
            // created.
            message = context.getText(resId);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }


    }


}
