/*
 * Holds a token string; intercept passes it and the response to ApiServiceImpl.access$2000 and
 * returns the response it received.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class TokenResultInterceptor implements ResultInterceptor {

    private final String token;

    public TokenResultInterceptor(String token) {
        this.token = token;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$2000(token, response);
        return response;
    }
}
