/*
 * Application-scoped view model that holds a single firstLoad flag, which starts as true.
 */
package com.soldaren.wallpaper.ui.upload;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

public class UploadEntranceViewModel extends AndroidViewModel {
	boolean firstLoad = true;
	public UploadEntranceViewModel(@NonNull Application application) {
		super(application);
	}
}
