/*
 * Starts AE json loading as a background task and returns that task as the cancel handle.
 */
package com.lansosdk.LanSongAe;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 加载 AE 模板的 json 文件.
 */
public class LSOLoadAeJsons {
    /**
     * 在后台线程解析 jsonPaths, 完成后在主线程回调 listener.
     */
    public static LSOLoadAeCancellable loadAsync(Context context, String[] jsonPaths, OnLSOAeJsonLoadedListener listener) {
        AeJsonLoadTask task = new AeJsonLoadTask(context, listener);
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queuing
        // behind them on the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonPaths);
        return task;
    }
}
