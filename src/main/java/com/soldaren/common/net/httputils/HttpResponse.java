/*
 * Immutable pair of a result code and body bytes; OkHttpUtil leaves the bytes null whenever the
 * code is not CODE_SUCCESS.
 */
package com.soldaren.common.net.httputils;

import android.support.annotation.Nullable;

public class HttpResponse {

    public final int code;
    @Nullable
    public final byte[] bytes;

    public HttpResponse(int code, @Nullable byte[] bytes){
        this.code = code;
        this.bytes = bytes;
    }
}
