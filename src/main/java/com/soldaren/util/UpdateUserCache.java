/*
 * A Thread that keeps the given Context. Its run method has no statements, so a started instance
 * ends at once.
 */
package com.soldaren.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class UpdateUserCache extends Thread {

	private static final String TAG = UpdateUserCache.class.getSimpleName();
	private static final int defaultValue = 0;
	private Context context;
	private SQLiteDatabase database;

	public UpdateUserCache(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
	}
}
