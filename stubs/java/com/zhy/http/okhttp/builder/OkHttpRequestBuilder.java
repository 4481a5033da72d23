/*
 * Replacement for okhttputils (com.zhy.http.okhttp), which no registry serves: request builders
 * and callbacks over okhttp3, which does the HTTP work. Callbacks run on the main thread.
 * What every builder holds: url, tag, headers, params and the request id.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T id(int id) {
        this.id = id;
        return self();
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return self();
    }

    public T addHeader(String key, String val) {
        if (headers == null) {
            headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, val);
        return self();
    }

    public T params(Map<String, String> params) {
        this.params = params;
        return self();
    }

    public T addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return self();
    }

    protected Request.Builder requestBuilder(String finalUrl) {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        Request.Builder b = new Request.Builder().url(finalUrl).tag(tag);
        if (headers != null) {
            Headers.Builder hb = new Headers.Builder();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                hb.add(e.getKey(), e.getValue());
            }
            b.headers(hb.build());
        }
        return b;
    }

    public abstract RequestCall build();
}
