/*
 * Passes the body bytes straight to Util.getExactXml for "list", with no JSON envelope. All three
 * constants share this, and they return -606 with an empty message when nothing is extracted.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Util;
import com.soldaren.common.net.converter.Converter;

public enum ByteConverter_Temp implements Converter<byte[]> {
    List_Ins,
    Config_Ins,
    Root_Ins;

    @NonNull
    @Override
    public ApiResponse<byte[]> convert(@Nullable byte[] source) {
        byte[] result = Util.getExactXml(source, "list");
        if (result == null) {
            return new ApiResponse<>(-606, "", null);
        }
        return new ApiResponse<>(0, "", result);
    }
}
