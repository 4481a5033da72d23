/*
 * Keeps a UserData reference and on intercept passes it with the response to
 * ApiServiceImpl.access$1800, then returns that response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;
import com.soldaren.wallpaper.model.UserData;

public final class UserResultInterceptor implements ResultInterceptor {

    /**
     * Only the reference is held, so later changes to that UserData object are seen by intercept.
     */
    private final UserData user;

    public UserResultInterceptor(UserData user) {
        this.user = user;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$1800(user, response);
        return response;
    }
}
