/*
 * Checks only the JSON envelope of a reply and returns a Void response. It gives -606 for no body,
 * -607 when the text is not JSON or lacks err or prompt, -700 with the server's prompt for a
 * nonzero err, and 0 otherwise. Any ret field is never read, so a successful call carries no data.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtil;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum EmptyConverter implements Converter<Void> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<Void> convert(@Nullable byte[] source) {
        if (source == null) {
            return new ApiResponse<>(-606, "获取数据失败", null);
        }

        JSONObject jsonObj;
        int err;
        String prompt;
        String contentStr = IOUtil.convertStreamToString(new ByteArrayInputStream(source));
        try {
            jsonObj = new JSONObject(contentStr);
            err = (int) jsonObj.get("err");
            prompt = (String) jsonObj.get("prompt");
        } catch (Exception e) {
            return new ApiResponse<>(-607, "获取数据失败", null);
        }

        if (err != 0) {
            return new ApiResponse<>(-700, prompt, null);
        }

        return new ApiResponse<>(0, "请求成功", null);
    }
}
