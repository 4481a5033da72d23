/*
 * Pairs an item id with a title; intercept forwards both, in that order, plus the response to
 * ApiServiceImpl.access$2100, then returns the response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ItemResultInterceptor implements ResultInterceptor {

    private final int itemId;
    /**
     * Stored as given; null is not checked here.
     */
    private final String title;

    public ItemResultInterceptor(int itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$2100(itemId, title, response);
        return response;
    }
}
