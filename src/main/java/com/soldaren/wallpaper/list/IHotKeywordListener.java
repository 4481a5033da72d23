/*
 * Callback that receives a list of strings together with an integer result code.
 */
package com.soldaren.wallpaper.list;

import java.util.ArrayList;

public interface IHotKeywordListener {
	public void onDataUpdate(ArrayList<String> hotkeywords, int retcode);
}
