/*
 * Holds one API result: an error code, a prompt message and a typed payload, where success means
 * the code equals ApiCode.CODE_SUCCESS.
 */
package com.soldaren.common.net;

/**
 * app 的接口返回数据的格式
 */
public class ApiResponse<T> {
    private int err;
    private String prompt;
    private T data;

    public ApiResponse(int code, String message, T data) {
        this.err = code;
        this.prompt = message;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public int getErr() {
        return err;
    }

    public String getPrompt() {
        // A null prompt comes back as an empty string, so callers can show it directly.
        return prompt == null ? "" : prompt;
    }

    public boolean isSucceed() {
        return err == ApiCode.CODE_SUCCESS;
    }
}
