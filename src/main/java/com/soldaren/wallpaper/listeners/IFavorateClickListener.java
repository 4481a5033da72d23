/*
 * Callback invoked when the favourite control of a post is clicked.
 */
package com.soldaren.wallpaper.listeners;

import com.soldaren.wallpaper.model.PostData;

public interface IFavorateClickListener {
	void onFavorateClick(PostData postData);
}
