/*
 * Shows two gift pages in a ViewPager, ObtainGiftFragment at position 0 and SendGiftFragment at
 * position 1, with a GiftCenterNavigationBar kept in step with the pager both ways. initVariables
 * builds the adapter over fragmentList while it is still empty; doBusiness fills the list and only
 * then attaches the adapter. A tab tap moves the pager through onTabSelect, and a swipe selects
 * the matching tab through the page change listener.
 */
package com.belrolia.mengliao.meinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.meinfo.ui.fragment.ObtainGiftFragment;
import com.belrolia.mengliao.meinfo.ui.fragment.SendGiftFragment;
import com.belrolia.mengliao.meinfo.ui.widget.GiftCenterNavigationBar;

import java.util.ArrayList;

public class GiftCenterActivity extends BaseActivity implements GiftCenterNavigationBar.NavigationBarListener{
    private Toolbar toolBar;
    private ViewPager vp;
    private GiftCenterNavigationBar navigationBar;

    ArrayList<Fragment> fragmentList;
    FragmentPagerAdapter myViewPagerAdapter;

    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, GiftCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_gift_center;
    }

    @Override
    protected void initExtraData(Bundle extraData) {

    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        vp = (ViewPager) findViewById(R.id.vp);
        navigationBar = (GiftCenterNavigationBar) findViewById(R.id.nb);
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        fragmentList = new ArrayList<>();
        // getItem and getCount read fragmentList directly, so the pager sees whatever the list
        // holds when the adapter is set.
        myViewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar(toolBar);

    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Only warns; the pages are still set up without a network.
        if (!NetWorkUtils.isNetworkAvailable(this)){
            Toast toast=Toast.makeText(this,R.string.net_unavailable,Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }

        // Insertion order fixes the page positions: index 0 is the obtain page and index 1 the
        // send page, matching selectTab(0) below as the first tab.
        fragmentList.add(new ObtainGiftFragment().newInstance());
        fragmentList.add(new SendGiftFragment().newInstance());
        navigationBar.setNavigationBarListener(this);
        navigationBar.selectTab(0);
        vp.setAdapter(myViewPagerAdapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                navigationBar.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Called by the navigation bar with the tapped tab's index, which is used directly as the page
     * index; true animates the scroll.
     */
    @Override
    public void onTabSelect(int position) {
        vp.setCurrentItem(position,true);
    }

    public void close() {
        if (this.isFinishing()) {
            return;
        }
        this.finish();
        }

}
