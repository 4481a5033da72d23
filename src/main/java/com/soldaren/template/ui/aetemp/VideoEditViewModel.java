/*
 * An AndroidViewModel that keeps no state of its own; it passes the Application to its parent and
 * adds nothing when cleared.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

public class VideoEditViewModel extends AndroidViewModel {
    public VideoEditViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
