/*
 * Hosts MeInfoFragment in the R.id.fragment container and gives the screen a slide-in on entry and
 * a slide-out on exit.
 */
package com.belrolia.mengliao.meinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.meinfo.ui.fragment.MeInfoFragment;

public class MeInfoActivity extends BaseActivity {

    private MeInfoFragment meInfoFragment;
    private FragmentManager mFragmentManager;

    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, MeInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_me_info;
    }

    @Override
    protected void initExtraData(Bundle extraData) {

    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Replaces the default entry animation with push_left_in for this screen and push_no_anim
        // for the screen beneath.
        overridePendingTransition(R.anim.push_left_in,R.anim.push_no_anim);
        showMeInfoFragment();

    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

    }
    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the exit uses push_left_out for this screen instead
        // of the default.
        overridePendingTransition(R.anim.push_no_anim,R.anim.push_left_out);
    }
    /**
     * The manager and the fragment are each created on first use and then reused, and replace with
     * tag "meInfoFragment" removes whatever the container held before adding it.
     */
    private void showMeInfoFragment() {
        if (mFragmentManager == null) mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (meInfoFragment == null) meInfoFragment = MeInfoFragment.newInstance();
        transaction.replace(R.id.fragment, meInfoFragment, "meInfoFragment");
        transaction.commit();

    }
}
