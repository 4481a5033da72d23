package com.soldaren.wallpaper.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    // Sets the amount of time (in seconds) an idle thread will wait for a task before terminating
    private static final int KEEP_ALIVE_SECONDS = 4;

    // Sets the initial threadpool size to 4
    private static final int CORE_POOL_SIZE = 4;

    // Sets the maximum threadpool size to 6
    private static final int MAX_POOL_SIZE = 6;


    // 单例的对象
    private static volatile ThreadPoolManager instance;
    // 线程池执行者
    private final Executor executor;
    /**
     * 单例获取实例
     */
    public static ThreadPoolManager getInstance() {
        // Double-checked locking. It relies on the volatile instance field.
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * 执行一个异步任务
     */
    public void submit(Runnable task) {
        executor.execute(task);
    }

    private ThreadPoolManager() {
        // 线程工厂
        PriorityThreadFactory threadFactory = new PriorityThreadFactory("thread-pool", 10);


        // 线程池执行者
        executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,  // initial pool size
                MAX_POOL_SIZE,   // max pool size
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(),

                threadFactory);
    }
}
