/*
 * Base fragment that logs its lifecycle and forwards resume, pause, destroy, hidden changes and
 * user-visible hints to a page-statistics proxy made in onCreate; each forward is skipped while
 * the proxy is null.
 */
package com.soldaren.common.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.FragmentPageStatisticsProxy;

public class BaseFragment extends Fragment {
    /**
     * Set from getActivity() in onCreate and never cleared afterwards.
     */
    public Activity mActivity;
    private String logTag = getClass().getSimpleName();
    private FragmentPageStatisticsProxy pageStatisticsProxy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DDLog.d(logTag, "onCreate");
        // Not null here, as a fragment is attached before onCreate runs.
        mActivity = getActivity();
        pageStatisticsProxy = new FragmentPageStatisticsProxy(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DDLog.d(logTag, "onDestroy");
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onDestroy();
            // Nulled so callbacks arriving after destroy are skipped by the checks below.
            pageStatisticsProxy = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DDLog.d(logTag, "onPause");
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DDLog.d(logTag, "onResume");
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pageStatisticsProxy != null) {
            // A pager adapter may call this before onCreate, while the proxy is still null, so
            // such a hint is not forwarded.
            pageStatisticsProxy.setUserVisibleHint(isVisibleToUser);
        }
    }
}
