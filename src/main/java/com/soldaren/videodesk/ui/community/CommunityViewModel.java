/*
 * Keeps the community tab list for CommunityFragment across view recreation; it stays null until
 * the fragment fills it.
 */
package com.soldaren.videodesk.ui.community;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.soldaren.wallpaper.model.MainTabFragmentData;

import java.util.List;

public class CommunityViewModel extends AndroidViewModel {

    /**
     * Package-private, so CommunityFragment in this package reads and writes it directly.
     */
    List<MainTabFragmentData> tabDataList = null;

    public CommunityViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Empties the list and drops it when the ViewModel is cleared.
        if (tabDataList != null) {
            tabDataList.clear();
            tabDataList = null;
        }
    }
}
