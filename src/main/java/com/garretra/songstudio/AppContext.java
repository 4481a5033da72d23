/*
 * Holds one process-wide Application and temp directory path. The first init call sets them and
 * later init calls are ignored. Both getters return null until init has run.
 */
package com.garretra.songstudio;

import android.app.Application;

public class AppContext {

	private Application mApp = null;
	
	private static AppContext mInstance = null;
	
	private String mTmpDir = null;
	
	static public void init(Application app, String tmpdir) {
		if (mInstance == null) {
			mInstance = new AppContext();
			mInstance.mApp = app;
			mInstance.mTmpDir = tmpdir;
		}
	}
	
	public static Application getInstance() {
		return ((mInstance != null) ? mInstance.mApp : null);
	}
	
	public static String getTmpDir() {
		return ((mInstance != null) ? mInstance.mTmpDir : null);
	}
}
