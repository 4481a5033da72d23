/*
 * Callback for a click on a user's avatar, given the hosting activity.
 */
package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import com.soldaren.wallpaper.model.UserData;

public interface IUserHeadClickListener {
	void onUserHeadClick(Activity activity, UserData userData);
}
