/*
 * Base activity that logs its lifecycle, forwards resume, pause and destroy to a page-statistics
 * proxy created in onCreate, passes every activity result to ShareHelper, and sets a light white
 * status bar when isVideoDeskApp or isWallpaperApp is true.
 */
package com.soldaren.common.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.statistics.ActivityPageStatisticsProxy;
import com.soldaren.common.utils.StatusBarUtil;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    protected BaseActivity mActivity;
    /**
     * Computed per instance, so each subclass logs under its own simple class name.
     */
    private final String logTag = getClass().getSimpleName();
    private ActivityPageStatisticsProxy pageStatistics;

    protected void initStatusBar() {
        if (BaseApplicatoin.isVideoDeskApp() || BaseApplicatoin.isWallpaperApp()) { //只对视频桌面和桌面宝盒做沉浸式处理
            // White is applied only if the switch to light status-bar mode returned true.
            if (StatusBarUtil.setStatusBarLightMode(this)) {
                StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, android.R.color.white));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DDLog.d(logTag, "onCreate");
        mActivity = this;
        // Must exist before onResume, onPause and onDestroy, which call it without a null check.
        pageStatistics = new ActivityPageStatisticsProxy(this);
        initStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DDLog.d(logTag, "destory");
        pageStatistics.onDestroy();
        // Dropped after its own onDestroy; no lifecycle callback follows, so nothing reads the
        // null.
        pageStatistics = null;
        ShareHelper.onDestory(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DDLog.d(logTag, "onPause");
        pageStatistics.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DDLog.d(logTag, "onResume");
        pageStatistics.onResume();
    }
}
