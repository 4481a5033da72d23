/*
 * Holds the selected bottom tab id and the tab list across configuration changes. When cleared, it
 * empties the list, reports the process kill to statistics and ends the whole process.
 */
package com.soldaren.wallpaper.ui.main;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

/**
 * 主界面的ViewModel
 */
public class MainViewModel extends AndroidViewModel {

    /**
     * Defaults to home, so a first launch opens the home tab.
     */
    int tabId = MainActivity.PAGE_FRAGMENT_HOME;
    /**
     * 底部tab标签。长度不固定
     * 视频桌面：长度为4
     * 壁纸：长度为5
     */
    List<TabFragmentData> tabs = null;

    public MainViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if (tabs != null) {
            tabs.clear();
            tabs = null;
        }
        StatisticsHelper.onKillProcess(BaseApplicatoin.getContext());
        // This ends the app's whole process whenever the view model is cleared.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
