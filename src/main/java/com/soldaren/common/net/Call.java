/*
 * One request, run async with a callback or sync, and cancellable.
 */
package com.soldaren.common.net;

public interface Call<T> {
    void cancel();

    void enqueue(HttpCallback<T> callback);

    ApiResponse<T> execute();

    boolean isCanceled();
}
