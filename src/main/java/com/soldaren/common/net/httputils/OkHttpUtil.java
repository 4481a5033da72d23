/*
 * Sends Request objects through OkHttp synchronously and reports every outcome as an HttpResponse
 * code instead of throwing. All instances share one lazily built base client, and each call
 * derives a client with that request's timeouts from it. doGet and doPost follow the same path:
 * they build the full URL from url and params, add headers, check the cancel flag, execute, check
 * again, then return success bytes, a status-derived code, CODE_NO_RESULT or CODE_UNKNOW.
 * Cancellation is a per-instance flag that cancel() can set from another thread. Once set, every
 * later call on that instance returns CODE_UNKNOW.
 */
package com.soldaren.common.net.httputils;

import android.support.annotation.NonNull;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpParameters;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.Util;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

public class OkHttpUtil implements IHttpUtil {

    private final static String TAG = "OkHttpUtil";

    /**
     * Shared by every instance; getOkHttpClient builds it once, and only that method should read
     * it.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Read and written only under this instance's monitor, and never reset to false.
     */
    private boolean cancelled = false;

    @Override
    public void cancel(){
        // This local TAG shadows the class one, which is reached through this.TAG. For a hash of
        // 1a2b3c it gives "1a2b3c_cancel", so log lines from one instance can be matched.
        String TAG = Integer.toHexString(hashCode()) + "_cancel";

        DDLog.d(this.TAG, TAG + ": call cancel");

        // The lock makes the write visible to the thread running doGet or doPost.
        synchronized (this) {
            cancelled = true;
        }
    }

    /**
     * The flag is read only at these checkpoints. Callers catch the exception, so it ends as
     * CODE_UNKNOW.
     */
    private void throwIfCancelled() throws IllegalStateException {
        synchronized (this) {
            if (cancelled) {
                throw new IllegalStateException("OkHttpUtil The request has been cancelled");
            }
        }
    }

    public static OkHttpClient getOkHttpClient() {
        // Double-checked lazy init. The second null check inside the lock stops two threads that
        // both saw null from building two clients.
        if (okHttpClient == null) {
            synchronized (OkHttpUtil.class) {
                if (okHttpClient == null) {
                    // These 30-second base timeouts are overridden by each request's own values on
                    // the derived clients.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(30000, TimeUnit.MILLISECONDS)
                            .readTimeout(30000, TimeUnit.MILLISECONDS)
                            .writeTimeout(30000, TimeUnit.MILLISECONDS);
                    // Derived clients inherit this interceptor.
                    builder.addInterceptor(new OkHttpGzipRequestInterceptor());

                    okHttpClient = builder.build();
                }
            }
        }

        return okHttpClient;
    }

    @NonNull
    @Override
    public HttpResponse doGet(@NonNull Request request) {
        String TAG = Integer.toHexString(hashCode()) + "_doGet";
        // Query parameters are merged into the URL here, so GET sends no body.
        String fullUrl = Util.convertFullUrl(request.url(), request.params());
        DDLog.d(this.TAG, TAG + ": url = " + fullUrl);
        try {
            Call call;
            // newBuilder shares the base client's connection pool and interceptors. The write
            // timeout takes the request's read timeout value.
            OkHttpClient.Builder builder = getOkHttpClient()
                    .newBuilder()
                    .connectTimeout(request.connectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(request.readTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(request.readTimeout(), TimeUnit.MILLISECONDS);
            boolean gzip = request.gzip();
            DDLog.d(this.TAG, TAG + ": gzip = " + (gzip ? "true" : "false"));
            if (gzip) {
                builder.addInterceptor(new OkHttpGzipRequestInterceptor());
            }
            OkHttpClient client = builder.build();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(fullUrl);
            // Headers are optional. addHeader appends, so repeated names are all sent rather than
            // replaced.
            if (request.headers() != null) {
                HttpParameters httpParameters = request.headers();
                for (int i = 0; i < httpParameters.size(); i++) {
                    String name = httpParameters.name(i);
                    String value = httpParameters.value(i);
                    requestBuilder.addHeader(name, value);
                }
                DDLog.d(this.TAG, TAG + ": headers = " + httpParameters.toString());
            }
            okhttp3.Request okrequest = requestBuilder.build();

            // Checking before execute means a cancelled instance never sends the request.
            throwIfCancelled();

            call = client.newCall(okrequest);
            // Blocks until response headers arrive or a timeout fires; I/O failures jump to the
            // catch below.
            Response response = call.execute();
            try {
                // A cancel that arrives during execute is detected here. The finally block still
                // closes the response.
                throwIfCancelled();

                int status = response.code();
                // Any status but 200, even another 2xx, fails. For 404 the code is 3000000 + 404 +
                // 1 = 3000405, so the status is code minus CODE_UNKNOW minus 1.
                if (status != 200) {
                    DDLog.e(this.TAG, TAG + ": Fail http status = " + status);
                    return new HttpResponse((HttpCode.CODE_UNKNOW+status+1), null);
                }
                ResponseBody body = response.body();
                if (body == null) {
                    DDLog.e(this.TAG, TAG + ": Fail empty body");
                    return new HttpResponse(HttpCode.CODE_NO_RESULT, null);
                } else {
                    throwIfCancelled();

                    DDLog.d(this.TAG, TAG + ": success");
                    // bytes() reads the whole body into memory; a read failure is caught and gives
                    // CODE_UNKNOW.
                    return new HttpResponse(HttpCode.CODE_SUCCESS, body.bytes());
                }
            } finally {
                // Runs on every return path and on exceptions, releasing the connection.
                response.close();
            }
        } catch (Exception e) {
            DDLog.e(this.TAG, TAG + ": " + e.getMessage());
            return new HttpResponse(HttpCode.CODE_UNKNOW, null);
        }
    }

    @NonNull
    @Override
    public HttpResponse doPost(@NonNull Request request) {
        String TAG = Integer.toHexString(hashCode()) + "_doPost";
        String fullUrl = Util.convertFullUrl(request.url(), request.params());
        DDLog.d(this.TAG, TAG + ": url = " + fullUrl);

        try {
            OkHttpClient client;
            Call call;

            // Unlike doGet, request.gzip() is not read here, so only the inherited base
            // interceptor applies.
            OkHttpClient.Builder builder = getOkHttpClient()
                    .newBuilder()
                    .connectTimeout(request.connectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(request.readTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(request.readTimeout(), TimeUnit.MILLISECONDS);
            client = builder.build();
            FormBody.Builder paraBuilder = new FormBody.Builder();
            // If request.body() is null, post() is never called and the builder keeps OkHttp's
            // default GET method.
            RequestBody body = null;
            final HttpParameters bodyParams = request.body();
            if (bodyParams != null) {
                // A complete body takes precedence, and the key-value pairs are then ignored.
                if (bodyParams.getCompleteBody() != null) {
                    // 如果需要上传整个body

                    body = new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            // MediaType.get throws on a malformed string. It runs during execute,
                            // so the failure reaches the catch.
                            return MediaType.get(bodyParams.getMediaType());
                        }

                        @Override
                        public void writeTo(BufferedSink sink) {
                            // Writes the whole string as UTF-8 into the sink's buffer.
                            sink.buffer().writeUtf8(bodyParams.getCompleteBody());
                        }
                    };
                    DDLog.d(this.TAG, TAG + ": body = " + bodyParams.toBodyString());
                }
                else {
                    // 如果是key-value形式提交的
                    for (int i = 0; i < bodyParams.size(); i++) {
                        // FormBody URL-encodes each pair, so values are passed raw.
                        paraBuilder.add(bodyParams.name(i), bodyParams.value(i));
                    }
                    DDLog.d(this.TAG, TAG + ": body = " + bodyParams.toBodyString());
                    body = paraBuilder.build();
                }
            }
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            if (body != null) {
                requestBuilder.post(body);
            }
            requestBuilder.url(fullUrl);
            // These fixed headers precede the caller's headers. Being appended, a caller's
            // Content-Type is added as a second value.
            requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
            requestBuilder.addHeader("charset", "utf-8");

            if (request.headers() != null) {
                HttpParameters httpParameters = request.headers();
                for (int i = 0; i < httpParameters.size(); i++) {
                    String name = httpParameters.name(i);
                    String value = httpParameters.value(i);
                    requestBuilder.addHeader(name, value);
                }
                DDLog.d(this.TAG, TAG + ": headers = " + httpParameters.toString());
            }

            okhttp3.Request okrequest = requestBuilder.build();

            // As in doGet, a cancelled instance stops here before any network traffic.
            throwIfCancelled();

            call = client.newCall(okrequest);
            Response response = call.execute();
            try {
                throwIfCancelled();

                int status = response.code();
                if (status != 200) {
                    DDLog.e(this.TAG, TAG + ": Fail http status = " + status);
                    // Same status-derived code as doGet, so a 500 gives 3000501.
                    return new HttpResponse((HttpCode.CODE_UNKNOW+status+1), null);
                }
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    DDLog.e(this.TAG, TAG + ": Fail empty body");
                    return new HttpResponse(HttpCode.CODE_NO_RESULT, null);
                } else {
                    throwIfCancelled();

                    DDLog.d(this.TAG, TAG + ": success");
                    return new HttpResponse(HttpCode.CODE_SUCCESS, responseBody.bytes());
                }
            } finally {
                // Closes the response whether the body was read or an exception was thrown.
                response.close();
            }
        } catch (Exception e) {
            // Every failure, including a cancellation detected after execute, collapses to
            // CODE_UNKNOW.
            DDLog.e(this.TAG, TAG + ": " + e.getMessage());
            return new HttpResponse(HttpCode.CODE_UNKNOW, null);
        }
    }


}
