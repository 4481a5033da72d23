/*
 * Callback for an attention click on a user id at a list position.
 */
package com.soldaren.wallpaper.listeners;

public interface IAttentionClickListener {
	void onAttentionClick(int uid, int pos);
}
