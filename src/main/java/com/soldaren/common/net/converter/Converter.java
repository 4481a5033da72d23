/*
 * Turns raw response bytes, which may be null, into a non-null ApiResponse of T.
 */
package com.soldaren.common.net.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;

public interface Converter<T> {
    @NonNull
    ApiResponse<T> convert(@Nullable byte[] data);
}
