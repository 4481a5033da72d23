/*
 * OkHttp interceptor that rewrites each request with a body into one whose body is gzip-compressed
 * on the fly and tagged Content-Encoding: gzip. The method and content type are kept.
 */
package com.soldaren.common.net.httputils;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * 用gzip压缩请求体并加上 Content-Encoding: gzip。没有请求体或已设置 Content-Encoding 的请求原样发出，
 * 返回数据的解压由OkHttp自动完成。
 */
public class OkHttpGzipRequestInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Requests without a body, such as GET, and requests that already declare an encoding go
        // out unchanged, which also avoids compressing twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzip(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // An unknown length makes OkHttp send the body with chunked transfer encoding
                // instead of a Content-Length.
                return -1; // 压缩后的长度事先不知道
            }

            @Override
            public void writeTo(@NonNull BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing writes the gzip trailer; without it the server would get a truncated
                // stream.
                gzipSink.close();
            }
        };
    }
}
