package com.lansosdk.LanSongAe;

/**
 * 可以取消的 json 加载任务.
 */
public interface LSOLoadAeCancellable {
    /**
     * Same signature as AsyncTask.cancel, so an AsyncTask subclass satisfies it directly.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
