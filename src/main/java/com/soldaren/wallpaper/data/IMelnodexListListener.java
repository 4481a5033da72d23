/*
 * Callback through which a MelnodexList reports load start, results and failures.
 */
package com.soldaren.wallpaper.data;

public interface IMelnodexListListener {
	public void onListUpdate(MelnodexList list, int type);  // type即：MelnodexList.MESSAGE_SUCCESS_RETRIVE_DATA 等
}
