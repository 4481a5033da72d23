/*
 * Shows the user's profile from GlobalConfig and routes taps to the editing screens and popups.
 * showInfo rereads nickname, user id, gender and face on every onResume and after a gender change,
 * so values changed in other screens appear when the user comes back. The gender change is the
 * only value this code writes, straight to GlobalConfig. Recharge opens a popup, and the other
 * entries open their own activities.
 */
package com.belrolia.mengliao.meinfo.ui.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.login.base.BaseFragment;
import com.belrolia.mengliao.meinfo.popwindow.ChangeGenderPopWindow;
import com.belrolia.mengliao.meinfo.popwindow.PayPopwindow;
import com.belrolia.mengliao.meinfo.ui.AboutActivity;
import com.belrolia.mengliao.meinfo.ui.BlackListActivity;
import com.belrolia.mengliao.meinfo.ui.ChangeNameActivity;
import com.belrolia.mengliao.meinfo.ui.GiftCenterActivity;

/**
 * 我的：头像、昵称、萌聊号、性别，进入修改昵称、礼物中心、黑名单、关于，修改性别和充值弹窗
 */
public class MeInfoFragment extends BaseFragment implements View.OnClickListener {

    private ImageView photo;
    private TextView name;
    private TextView code;
    private TextView gender;

    public static MeInfoFragment newInstance() {
        return new MeInfoFragment();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.fragment_me_info;
    }

    @Override
    protected void initExtraData() {
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews() {
        photo = (ImageView) mRootView.findViewById(R.id.me_photo);
        name = (TextView) mRootView.findViewById(R.id.me_name);
        code = (TextView) mRootView.findViewById(R.id.me_code);
        gender = (TextView) mRootView.findViewById(R.id.me_gender);
        mRootView.findViewById(R.id.me_name_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.me_gender_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.me_gift_center).setOnClickListener(this);
        mRootView.findViewById(R.id.me_recharge).setOnClickListener(this);
        mRootView.findViewById(R.id.me_black_list).setOnClickListener(this);
        mRootView.findViewById(R.id.me_about).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showInfo();
    }

    /*每次回到本页都从GlobalConfig重新显示，修改昵称、性别后即可看到*/
    private void showInfo() {
        name.setText(GlobalConfig.getNickName(mParentActivity));
        // Label and user id joined with a colon, for example the label followed by ":12345".
        code.setText(getString(R.string.melnodex_code) + ":" + GlobalConfig.getUserID(mParentActivity));
        // 性别"0"为男，其他为女
        boolean female = !"0".equals(GlobalConfig.getGender(mParentActivity));
        gender.setText(female ? R.string.gender_female : R.string.gender_male);
        int def = female ? R.drawable.photo_nv_default : R.drawable.photo_nan_default;
        String face = GlobalConfig.getFace(mParentActivity);
        // Only a value starting with http is loaded through Picasso. A null, empty or other value
        // shows the gender default photo.
        if (face != null && face.startsWith("http")) {
            Picasso.with(mParentActivity).load(face).placeholder(def).error(def).into(photo);
        } else {
            photo.setImageResource(def);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.me_name_layout) {
            ChangeNameActivity.actionStart(mParentActivity);
        } else if (id == R.id.me_gender_layout) {
            ChangeGenderPopWindow popWindow = new ChangeGenderPopWindow(mParentActivity);
            popWindow.setChangeCallBack(new ChangeGenderPopWindow.ChangeCallBack() {
                @Override
                public void save(int checkedId) {
                    // The male radio button stores "0" and any other choice stores "1", which
                    // matches the "0" test in showInfo. showInfo is called right away because
                    // showing a popup does not pause the activity, so no onResume follows.
                    GlobalConfig.setGender(mParentActivity, checkedId == R.id.radioMale ? "0" : "1");
                    showInfo();
                }
            });
            // Both popups are anchored to the bottom of this fragment's root view with no offset.
            popWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.me_gift_center) {
            GiftCenterActivity.actionStart(mParentActivity);
        } else if (id == R.id.me_recharge) {
            PayPopwindow payPopwindow = new PayPopwindow(mParentActivity);
            payPopwindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.me_black_list) {
            BlackListActivity.actionStart(mParentActivity);
        } else if (id == R.id.me_about) {
            AboutActivity.actionStart(mParentActivity);
        }
    }
}
