/*
 * Keeps the AE template list in a MutableLiveData owned by this AndroidViewModel, so it outlives
 * fragment recreation. getList returns it typed as read-only LiveData for observers such as the
 * fragment.
 */
package com.soldaren.template.ui.list;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.soldaren.template.model.AETempData;

import java.util.List;

public class AETempViewModel_new extends AndroidViewModel {

    private MutableLiveData<List<AETempData>> listLiveData = new MutableLiveData<>();

    public AETempViewModel_new(@NonNull Application application) {
        super(application);
    }

    LiveData<List<AETempData>> getList() {
        return listLiveData;
    }

    void refreshList() {
        List<AETempData> dataList = listLiveData.getValue();
    }
}
