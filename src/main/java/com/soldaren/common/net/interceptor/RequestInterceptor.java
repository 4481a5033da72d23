/*
 * Contract for code that produces a typed ApiResponse directly from a Request.
 */
package com.soldaren.common.net.interceptor;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;

public interface RequestInterceptor<T> {
    ApiResponse<T> intercept(Request request);
}
