/*
 * Reads the JSON envelope, maps its ret field onto ResDetailMediaData_Temp, and converts that into
 * the MediaData the caller receives. Codes: -606 for no body, -607 for bad JSON or a missing err
 * or prompt, -700 with the prompt for a nonzero err, and -602 when mapping yields null.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.ResDetailMediaData_Temp;
import com.soldaren.wallpaper.utils.JsonParserUtil;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum MediaDataConverter implements Converter<MediaData> {
    Ins;
    @NonNull
    @Override
    public ApiResponse<MediaData> convert(@Nullable byte[] source) {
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
                // If ret is absent, result stays null and goes to jsonToBean as is.
                result = jsonObj.get("ret").toString();
            } catch (Exception ignore) {
            }
        } catch (Exception e) {
            return new ApiResponse<>(-607, "获取数据失败", null);
        }

        if (err != 0) {
            return new ApiResponse<>(-700, prompt, null);
        }

        // ret is mapped onto the intermediate type first, and convertToMediaData builds the
        // returned object from it. The null check covers only the intermediate, not the converted
        // result.
        ResDetailMediaData_Temp source_temp = JsonParserUtil.jsonToBean(result, ResDetailMediaData_Temp.class);
        if (source_temp == null) {
            return new ApiResponse<>(-602, "获取数据失败", null);
        }

        return new ApiResponse<>(0, "请求成功", source_temp.convertToMediaData());
    }
}
