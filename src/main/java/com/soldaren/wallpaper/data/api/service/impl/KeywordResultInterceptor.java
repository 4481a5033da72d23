/*
 * Wraps a keyword string so that intercept can pass it, with each response, to
 * ApiServiceImpl.access$2200 and then return that same response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class KeywordResultInterceptor implements ResultInterceptor {

    private final String keyword;

    public KeywordResultInterceptor(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$2200(keyword, response);
        return response;
    }
}
