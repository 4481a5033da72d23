/*
 * Binds one category id to a result hook whose intercept hands that id and each response to
 * ApiServiceImpl.access$1500.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class CategoryResultInterceptor implements ResultInterceptor {

    private final int categoryId;

    public CategoryResultInterceptor(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$1500(categoryId, response);
        // The incoming object itself is passed on, not a copy or a replacement.
        return response;
    }
}
