/*
 * Callback for a post share click, with an int share type chosen by the caller.
 */
package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import com.soldaren.wallpaper.model.PostData;

public interface IPostShareClickListener {
	void onShareClick(Activity activity, int type, PostData postData);
}
