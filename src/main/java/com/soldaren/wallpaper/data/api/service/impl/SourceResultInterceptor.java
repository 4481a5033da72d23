/*
 * Stores a source id and, whenever intercept runs, calls ApiServiceImpl.access$1600 with that id
 * and the response before returning the same response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class SourceResultInterceptor implements ResultInterceptor {

    private final int sourceId;

    public SourceResultInterceptor(int sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$1600(sourceId, response);
        return response;
    }
}
