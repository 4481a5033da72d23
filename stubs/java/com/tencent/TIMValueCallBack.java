package com.tencent;

/**
 * Stand-in for Tencent IM's callback that hands back a value.
 */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
