/*
 * Async result receiver: full response on success, message and code on failure.
 */
package com.soldaren.common.net;

public interface HttpCallback<T> {
    void onSuccess(ApiResponse<T> response);
    void onFail(String message, int code);
}
