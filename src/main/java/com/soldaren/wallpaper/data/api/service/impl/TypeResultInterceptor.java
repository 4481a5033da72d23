/*
 * Binds a type id to a result hook that sends the id and each response to
 * ApiServiceImpl.access$1400, returning the response afterwards.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class TypeResultInterceptor implements ResultInterceptor {

    private final int typeId;

    public TypeResultInterceptor(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$1400(typeId, response);
        return response;
    }
}
