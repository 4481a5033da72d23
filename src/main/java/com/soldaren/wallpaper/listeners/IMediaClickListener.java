/*
 * Callback for a click on one item, by index, of an untyped media list.
 */
package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import java.util.ArrayList;

public interface IMediaClickListener {
	void onMediaClick(Activity activity, int pos, ArrayList mediaList);
}
