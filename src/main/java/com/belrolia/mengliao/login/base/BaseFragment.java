/*
 * Runs subclass hooks in a fixed order driven by the fragment lifecycle. initExtraData then
 * initVariables run in onCreate, then the layout is inflated before initViews in onCreateView,
 * then loadData runs in onActivityCreated. Subclasses share the host activity, the inflated root
 * view and a Handler bound to the thread that built the fragment. onDestroy drops any work still
 * queued on that Handler.
 */
package com.belrolia.mengliao.login.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：onCreate时读取参数并初始化变量，onCreateView时填充布局并初始化控件
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mParentActivity;
    protected View mRootView;
    protected Handler mHandler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read after super.onAttach, once the fragment is attached, so getActivity returns the
        // host.
        mParentActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before initVariables so variable setup can use them.
        initExtraData();
        initVariables();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; mRootView must be set before initViews, which looks views up in it.
        mRootView = inflater.inflate(getContentViewLayout(), container, false);
        initViews();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after initViews, so loaded data can go straight into existing views.
        loadData();
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, so posted runnables don't touch
        // a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /*布局id*/
    protected abstract int getContentViewLayout();

    /*读取参数*/
    protected abstract void initExtraData();

    /*初始化变量*/
    protected abstract void initVariables();

    /*初始化控件，mRootView已填充*/
    protected abstract void initViews();

    /*界面建好后加载数据*/
    protected void loadData() {
    }
}
