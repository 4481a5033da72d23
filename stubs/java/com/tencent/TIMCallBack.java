package com.tencent;

/**
 * Stand-in for Tencent IM's result callback.
 */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
