/*
 * Template for every screen: onCreate runs the module init, inflates the layout, then calls four
 * subclass hooks in a fixed order, and onDestroy clears the shared handler.
 */
package com.belrolia.mengliao.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.belrolia.mengliao.ApplicationInit;

/**
 * 所有界面的基类：先保证ApplicationInit已初始化，再设置布局，
 * 然后依次调用initExtraData、initVariables、initViews、doBusiness
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Bound to the looper of the thread that constructs the activity, normally the main thread.
     */
    protected Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationInit.init(getApplicationContext());
        setContentView(getContentViewLayout());
        initExtraData(savedInstanceState);
        initVariables(savedInstanceState);
        initViews(savedInstanceState);
        doBusiness(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so posted work cannot run
        // against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /*布局id*/
    protected abstract int getContentViewLayout();

    /*读取Intent带来的数据*/
    protected abstract void initExtraData(Bundle savedInstanceState);

    /*初始化变量*/
    protected abstract void initVariables(Bundle savedInstanceState);

    /*初始化控件*/
    protected abstract void initViews(Bundle savedInstanceState);

    /*业务逻辑*/
    protected abstract void doBusiness(Bundle savedInstanceState);
}
