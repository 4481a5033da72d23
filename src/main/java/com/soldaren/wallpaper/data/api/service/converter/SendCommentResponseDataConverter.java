/*
 * Turns the reply to a sent comment into SendCommentResponseData_Temp. It gives -606 for no body,
 * -607 for unreadable JSON or a missing err or prompt, and -700 with the server's prompt for a
 * nonzero err. It gives -602 unless ret maps to an object with a positive id.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.utils.JsonParserUtil;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum SendCommentResponseDataConverter implements Converter<SendCommentResponseData_Temp> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<SendCommentResponseData_Temp> convert(@Nullable byte[] source) {
        if (source == null) {
            return new ApiResponse<>(-606, "获取数据失败", null);
        }

        JSONObject jsonObj;
        int err;
        String prompt, result;

        String contentStr = IOUtil.convertStreamToString(new ByteArrayInputStream(source));
        try {
            jsonObj = new JSONObject(contentStr);
            err = (int) jsonObj.get("err");
            prompt = (String) jsonObj.get("prompt");
            result = null;
            try {
                // A missing ret leaves result null rather than failing the parse, so err is still
                // checked first.
                result = jsonObj.get("ret").toString();
            } catch (Exception ignore) {
            }
        } catch (Exception e) {
            return new ApiResponse<>(-607, "获取数据失败", null);
        }

        if (err != 0) {
            return new ApiResponse<>(-700, prompt, null);
        }

        SendCommentResponseData_Temp data = JsonParserUtil.jsonToBean(result, SendCommentResponseData_Temp.class);
        // Besides a null mapping, an id of zero or below also counts as failure. For example, ret
        // {"id":0} gives -602 even when err is 0.
        if (data == null || data.getId() <= 0) {
            return new ApiResponse<>(-602, "获取数据失败", null);
        }

        return new ApiResponse<>(0, "请求成功", data);
    }

}
