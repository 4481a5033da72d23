/*
 * Turns a reply into a UserAttentionData response. A null body gives -606, unreadable JSON or a
 * missing err or prompt gives -607, and a nonzero err gives -700 with the server's prompt.
 * Otherwise ret is mapped onto UserAttentionData, returning -602 if that yields null.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.utils.JsonParserUtil;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum UserAttentionConverter implements Converter<UserAttentionData> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<UserAttentionData> convert(@Nullable byte[] source) {
        if (source == null) {
            return new ApiResponse<>(-606, "获取数据失败", null);
        }

        JSONObject jsonObj;
        int err;
        String prompt, result;

        String contentStr = IOUtil.convertStreamToString(new ByteArrayInputStream(source));
        try {
            jsonObj = new JSONObject(contentStr);
            // The cast requires err to be stored as an Integer. Any other type throws and is
            // reported as -607, not as a server error.
            err = (int) jsonObj.get("err");
            prompt = (String) jsonObj.get("prompt");
            result = null;
            try {
                result = jsonObj.get("ret").toString();
            } catch (Exception ignore) {
            }
        } catch (Exception e) {
            return new ApiResponse<>(-607, "获取数据失败", null);
        }

        if (err != 0) {
            return new ApiResponse<>(-700, prompt, null);
        }

        // An absent ret reaches this call as null, since the inner catch only skips the
        // assignment.
        UserAttentionData data = JsonParserUtil.jsonToBean(result, UserAttentionData.class);
        if (data == null) {
            return new ApiResponse<>(-602, "获取数据失败", null);
        }
        return new ApiResponse<>(0, "请求成功", data);
    }
}
