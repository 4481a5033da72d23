/*
 * Turns a response body into a byte-array ApiResponse. Raw_Ins passes any non-null body through
 * untouched. List_Ins, Config_Ins and Root_Ins share the default convert, which reads a JSON
 * envelope of err, prompt and ret and keeps what Util.getExactXml returns for "list". Failure
 * codes: -606 for no body, -607 for unreadable JSON or a missing err or prompt, -700 with the
 * server prompt for a nonzero err, and -602 when ret is absent or nothing is extracted.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Util;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtil;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum ByteConverter implements Converter<byte[]> {
    Raw_Ins {
        // Returns the raw bytes without parsing
        @NonNull
        @Override
        public ApiResponse<byte[]> convert(@Nullable byte[] source) {
            if (source == null) {
                return new ApiResponse<>(-606, "获取数据失败", null);
            }
            return new ApiResponse<>(0, "请求成功", source);
        }
    },
    List_Ins,
    Config_Ins,
    Root_Ins;

    @NonNull
    @Override
    public ApiResponse<byte[]> convert(@Nullable byte[] source) {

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
            // A missing ret is tolerated here and reported only after err is checked, so a server
            // error still returns its own prompt rather than -602.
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

        if (result == null) {
            return new ApiResponse<>(-602, "获取数据失败", null);
        }

        // ret is re-serialized with toString, and its bytes are searched instead of the original
        // body.
        byte[] xmlBytes = Util.getExactXml(result.getBytes(), "list");
        if (xmlBytes == null) {
            return new ApiResponse<>(-602, "获取数据失败", null);
        }
        return new ApiResponse<>(0, "请求成功", xmlBytes);
    }
}
