/*
 * Keeps one position value for its lifetime; intercept gives it and the incoming response to
 * ApiServiceImpl.access$1900, then returns that response object.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class PositionResultInterceptor implements ResultInterceptor {

    private final int position;

    public PositionResultInterceptor(int position) {
        this.position = position;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$1900(position, response);
        return response;
    }
}
