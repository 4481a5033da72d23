/*
 * Returns the body decoded to text with code 0 and never reads it as JSON, so any err field inside
 * the text is left for the caller to check. Only a null body gives -606.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtil;

import java.io.ByteArrayInputStream;

public enum StringConverter implements Converter<String> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<String> convert(@Nullable byte[] source) {
        if (source == null) {
            return new ApiResponse<>(-606, "获取数据失败", null);
        }

        String contentStr = IOUtil.convertStreamToString(new ByteArrayInputStream(source));
        return new ApiResponse<>(0, "请求成功", contentStr);
    }

}
