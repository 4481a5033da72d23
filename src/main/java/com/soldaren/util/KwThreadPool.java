/*
 * Every background job runs on one shared cached pool, which reuses idle threads and creates new
 * ones on demand.
 */
package com.soldaren.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class KwThreadPool {
	public enum JobType {
		NORMAL
	}

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void runThread(JobType type, Runnable run) {
		executor.execute(run);
	}
}
