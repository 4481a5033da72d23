/*
 * Keeps search-screen state: a hotword list that starts loading as soon as the model is built,
 * plus the current and previous keyword. When the model is cleared, it drops that state and stops
 * the ringtone service.
 */
package com.soldaren.wallpaper.ui.search;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.soldaren.wallpaper.list.SearchHotwordList;

public class SearchViewModel extends AndroidViewModel {
    SearchHotwordList hotwordList = new SearchHotwordList(null);
    boolean hotwordLoaded = false;

    String keyword;
    String lastKeyword;


    public SearchViewModel(@NonNull Application application) {
        super(application);

        hotwordList.retrieveData();
    }

    void stopRingtoneService() {
        RingtoneComponent.Ins.service().serviceStop();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        hotwordList = null;

        keyword = null;
        lastKeyword = null;

        stopRingtoneService();
    }
}
