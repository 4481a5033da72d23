/*
 * Holds a count fixed at construction and, on each intercept, passes it with the response to
 * ApiServiceImpl.access$2300 before returning that response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class CountResultInterceptor implements ResultInterceptor {

    private final int count;

    public CountResultInterceptor(int count) {
        this.count = count;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$2300(count, response);
        return response;
    }
}
