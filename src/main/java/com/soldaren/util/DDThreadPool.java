/*
 * Logs the JVM's active thread count, then hands each Runnable to KwThreadPool as a NORMAL job.
 */
package com.soldaren.util;

import com.soldaren.base.log.DDLog;

public class DDThreadPool {

	public static void destroy() {
	}

	public static void runThread(Runnable run) {
		DDLog.d("threadpool", "count:"+ Thread.activeCount());
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, run);
	}
}
