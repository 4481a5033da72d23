/*
 * Replacement for okhttputils (com.zhy.http.okhttp), which no registry serves: request builders
 * and callbacks over okhttp3, which does the HTTP work. Callbacks run on the main thread.
 * A request's callback: parseNetworkResponse runs on the network thread, the others on the main
 * thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    /** Download/upload progress, 0..1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Whether the response counts as a success (by default, a 2xx code). */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public static final Callback CALLBACK_DEFAULT = new Callback() {
        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Object response, int id) {
        }
    };
}
