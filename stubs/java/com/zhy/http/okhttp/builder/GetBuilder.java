/*
 * Replacement for okhttputils (com.zhy.http.okhttp), which no registry serves: request builders
 * and callbacks over okhttp3, which does the HTTP work. Callbacks run on the main thread.
 * GET: the params go into the url's query.
 */
package com.zhy.http.okhttp.builder;

import android.net.Uri;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        String finalUrl = url;
        if (url != null && params != null && !params.isEmpty()) {
            Uri.Builder ub = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) {
                ub.appendQueryParameter(e.getKey(), e.getValue());
            }
            finalUrl = ub.build().toString();
        }
        return new RequestCall(requestBuilder(finalUrl).get().build(), id);
    }
}
