/*
 * Captures an int offset; each intercept call forwards the offset and the response to
 * ApiServiceImpl.access$1700 and hands back the same response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class OffsetResultInterceptor implements ResultInterceptor {

    private final int offset;

    public OffsetResultInterceptor(int offset) {
        this.offset = offset;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$1700(offset, response);
        return response;
    }
}
