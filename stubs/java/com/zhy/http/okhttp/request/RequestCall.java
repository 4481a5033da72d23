/*
 * Replacement for okhttputils (com.zhy.http.okhttp), which no registry serves: request builders
 * and callbacks over okhttp3, which does the HTTP work. Callbacks run on the main thread.
 * One built request; execute runs it asynchronously through okhttp3 and reports to the callback.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public RequestCall readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    public RequestCall writeTimeOut(long millis) {
        writeTimeOut = millis;
        return this;
    }

    public RequestCall connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    public Request getRequest() {
        return request;
    }

    public Call getCall() {
        return call;
    }

    private Call buildCall() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (readTimeOut > 0) {
                b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            if (connTimeOut > 0) {
                b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            client = b.build();
        }
        return client.newCall(request);
    }

    /** Runs the request synchronously. */
    public Response execute() throws IOException {
        call = buildCall();
        return call.execute();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void execute(Callback callback) {
        final Callback cb = callback != null ? callback : Callback.CALLBACK_DEFAULT;
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        // Unlike okhttputils, which calls onBefore directly on the caller's thread before the call
        // is queued, this stub posts it to the main thread, so it can run after the request has
        // already been enqueued.
        utils.deliver(new Runnable() {
            @Override
            public void run() {
                cb.onBefore(request, id);
            }
        });
        call = buildCall();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                fail(utils, cb, c, e);
            }

            @Override
            public void onResponse(final Call c, final Response response) {
                try {
                    if (c.isCanceled()) {
                        fail(utils, cb, c, new IOException("Canceled!"));
                        return;
                    }
                    if (!cb.validateReponse(response, id)) {
                        fail(utils, cb, c, new IOException("request failed , reponse's code is : " + response.code()));
                        return;
                    }
                    final Object result = cb.parseNetworkResponse(response, id);
                    utils.deliver(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResponse(result, id);
                            cb.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    fail(utils, cb, c, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private void fail(OkHttpUtils utils, final Callback cb, final Call c, final Exception e) {
        utils.deliver(new Runnable() {
            @Override
            public void run() {
                cb.onError(c, e, id);
                cb.onAfter(id);
            }
        });
    }
}
