/*
 * Shows a full-screen popup with two radio buttons for choosing male or female. initViews inflates
 * the layout, preselects the button from the stored gender and draws the custom radio icons.
 * initEvents wires the cancel, save and background taps and keeps the icons in step with the
 * selection. Save passes the checked button's view id to the ChangeCallBack and then closes the
 * popup, so the caller must map that id to a gender value.
 */
package com.belrolia.mengliao.meinfo.popwindow;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.login.base.BasePopupWindow;

public class ChangeGenderPopWindow extends BasePopupWindow implements View.OnClickListener {
    RadioButton radioMale;
    RadioButton radioFemale;
    RadioGroup gender;
    private View mRootView;
    Drawable mRadioChecked;
    Drawable mRadioNormal;
    /**
     * Must be set before the user taps save, since onClick calls it without a null check.
     */
    private ChangeCallBack changeCallBack;

    public void setChangeCallBack(ChangeCallBack changeCallBack) {
        this.changeCallBack = changeCallBack;
    }

    public ChangeGenderPopWindow(Activity mContext) {
        super(mContext);
    }

    @Override
    public void initViews() {
        mRootView = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popwindow_change_gender, null);
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // An empty BitmapDrawable background is set together with setOutsideTouchable so that
        // PopupWindow can handle touches outside its content.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        update();
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        radioMale = (RadioButton) mRootView.findViewById(R.id.radioMale);
        radioFemale = (RadioButton) mRootView.findViewById(R.id.radioFemale);
        gender = (RadioGroup) mRootView.findViewById(R.id.setting_gender);
        mRadioChecked = ContextCompat.getDrawable(mContext, R.drawable.radio_nomal_select_gener);
        mRadioNormal = ContextCompat.getDrawable(mContext, R.drawable.radio_nomal_change_gener);
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so both icons get a
        // fixed 23 by 23 dp box and share the same Rect.
        Rect rect = new Rect(0, 0, UiUtils.dipToPx(23), UiUtils.dipToPx(23));
        mRadioChecked.setBounds(rect);
        mRadioNormal.setBounds(rect);
        // Only a stored gender of "0" selects male; any other value, including null, selects
        // female.
        gender.check("0".equals(GlobalConfig.getGender(mContext)) ? R.id.radioMale : R.id.radioFemale);
        // The icons for the starting selection are drawn here directly, without relying on the
        // change listener.
        setRadioButtonUI(gender.getCheckedRadioButtonId());
    }

    @Override
    public void initEvents() {
        mRootView.findViewById(R.id.change_gender_cancel_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.change_gender_save_btn).setOnClickListener(this);
        // The layout view covers the whole window, so a tap on the background closes it without
        // saving.
        mRootView.findViewById(R.id.layout).setOnClickListener(this);
        gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setRadioButtonUI(checkedId);
            }
        });
    }

    /**
     * Every id other than radioMale, including -1 when nothing is checked, is drawn as female
     * selected.
     */
    private void setRadioButtonUI(int checkedId) {
        if (checkedId == R.id.radioMale) {
            radioFemale.setCompoundDrawables(mRadioNormal, null, null, null);
            radioMale.setCompoundDrawables(mRadioChecked, null, null, null);
        } else {
            radioFemale.setCompoundDrawables(mRadioChecked, null, null, null);
            radioMale.setCompoundDrawables(mRadioNormal, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.change_gender_cancel_btn) {
                dismiss();
        } else if (id == R.id.change_gender_save_btn) {
            // The checked id is read at the moment of saving, so it reflects the last radio tap,
            // not the starting value.
            changeCallBack.save(gender.getCheckedRadioButtonId());
            dismiss();
        } else if (id == R.id.layout) {
            dismiss();
        }
    }

    public interface ChangeCallBack {
        void save(int checkedId);
    }
}
