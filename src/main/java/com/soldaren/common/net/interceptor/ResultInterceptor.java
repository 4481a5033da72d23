/*
 * Transforms a non-null ApiResponse into a non-null ApiResponse of the same type.
 */
package com.soldaren.common.net.interceptor;

import android.support.annotation.NonNull;

import com.soldaren.common.net.ApiResponse;

public interface ResultInterceptor<T> {
    @NonNull
    ApiResponse<T> intercept(@NonNull ApiResponse<T> apiResponse);
}
