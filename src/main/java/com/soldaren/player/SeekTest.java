/*
 * Returns the boolean saved under seek_test_result, and false when nothing has been saved.
 */
package com.soldaren.player;

import android.content.SharedPreferences;

/**
 * 系统播放器能否精确seek. 结果保存在preferences中, 未测出结果时按不能精确seek处理,
 * 播放选区时由调用者自行校正位置.
 */
public class SeekTest {
	private static final String PREF_SEEK_TEST_RESULT = "seek_test_result";

	public static boolean CanSeekAccurately(SharedPreferences prefs) {
		return prefs.getBoolean(PREF_SEEK_TEST_RESULT, false);
	}
}
