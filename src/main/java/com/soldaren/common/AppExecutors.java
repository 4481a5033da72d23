/*
 * Holds one shared set of three executors. Disk work runs on a single background thread, so disk
 * tasks run one at a time in the order they were submitted. Network work runs on a pool of three
 * threads, and the third executor runs work on the main thread.
 */
package com.soldaren.common;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // A caller already on the main looper runs the task at once, synchronously. Any other
            // thread queues the task to the main looper's handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                handler.post(command);
            }
        }
    }

    private final Executor diskIOExecutor;
    private final Executor mainThreadExecutor;
    private final Executor networkIOExecutor;

    /**
     * The JVM initializes this holder class only on the first getInstance call, and it does so
     * once even when several threads call at the same time.
     */
    private static class InstanceHolder{
        private static final AppExecutors INSTANCE = new AppExecutors();
    }

    public static AppExecutors getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public Executor diskIO() {
        return diskIOExecutor;
    }

    public Executor mainThread() {
        return mainThreadExecutor;
    }

    public Executor networkIO() {
        return networkIOExecutor;
    }

    private AppExecutors(Executor diskIOExecutor, Executor networkIOExecutor, Executor mainThreadExecutor) {
        this.diskIOExecutor = diskIOExecutor;
        this.networkIOExecutor = networkIOExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    private AppExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3), new MainThreadExecutor());
    }
}
