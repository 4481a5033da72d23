/*
 * Creates threads named prefix-N, with N counting up from 0 per factory. Each thread sets its own
 * Android thread priority as the first step of run, so the priority lands on the new thread rather
 * than the caller.
 */
package com.soldaren.wallpaper.utils;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
	private final int priority;
	private final AtomicInteger threadNumber = new AtomicInteger();
	private final String namePrefix;

	public PriorityThreadFactory(String name, int prio) {
		namePrefix = name;
		priority = prio;
	}

	@Override
	public Thread newThread(@NonNull Runnable r) {
		Thread t = new Thread(r, namePrefix + "-" + threadNumber.getAndIncrement()) {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(priority);
				super.run();
			}
		};
		return t;
	}
}
