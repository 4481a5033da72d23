/*
 * Single-instance enum converter that ignores the bytes it gets and always returns a new
 * ApiResponse built from 0, an empty string and null.
 */
package com.soldaren.common.net.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;

public enum VoidConverter implements Converter<Void> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<Void> convert(@Nullable byte[] bytes) {
        return new ApiResponse<>(0, "", null);
    }
}
