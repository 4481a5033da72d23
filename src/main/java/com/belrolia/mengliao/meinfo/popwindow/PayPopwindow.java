/*
 * Shows a full-screen popup that states an amount to pay and offers two pay buttons, a cancel
 * button and a background tap. initViews inflates and configures the window; initEvents wires the
 * clicks and writes the amount text once from payNumber. In the shown code each of the four
 * handled taps only closes the popup.
 */
package com.belrolia.mengliao.meinfo.popwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.login.base.BasePopupWindow;

public class PayPopwindow extends BasePopupWindow implements View.OnClickListener {

    private View mRootView;
    private TextView payNumberView;
    private String payNumber;

    /**
     * The value is only read when initEvents builds the label; calling this later does not change
     * text already shown.
     */
    public void setPayNumber(String payNumber) {
        this.payNumber = payNumber;

    }

    public PayPopwindow(Context mContext) {
        super(mContext);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through with no effect.
        int id = v.getId();
        if (id == R.id.pay_cancel_btn) {
                dismiss();
        } else if (id == R.id.pay_to_weixin_btn) {
            dismiss();

        } else if (id == R.id.pay_to_zhifubao_btn) {
            dismiss();

        }else if (id == R.id.pay_background_layout) {
            dismiss();

        }
    }

    @Override
    public void initViews() {

        mRootView = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popwindow_paymoney, null);
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // Set together with setOutsideTouchable so that PopupWindow can handle touches outside its
        // content.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        update();
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
    }

    @Override
    public void initEvents() {
        mRootView.findViewById(R.id.pay_background_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.pay_cancel_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.pay_to_weixin_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.pay_to_zhifubao_btn).setOnClickListener(this);
        payNumberView = (TextView) mRootView.findViewById(R.id.pay_to_number);
        // The label wraps the number as "应该支付" + payNumber + "元人民币", so "30" gives 应该支付30元人民币, and
        // an unset payNumber shows the text null in place of the amount.
        payNumberView.setText("应该支付"+payNumber + "元人民币");
    }
}
