package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/** String body callback of the com.zhy:okhttputils replacement. */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws java.io.IOException {
        return response.body().string();
    }
}
