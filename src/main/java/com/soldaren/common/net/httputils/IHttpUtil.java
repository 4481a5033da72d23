/*
 * Contract for sending a Request as GET or POST, each returning a non-null HttpResponse, plus
 * cancel.
 */
package com.soldaren.common.net.httputils;

import android.support.annotation.NonNull;

import com.soldaren.common.net.Request;

public interface IHttpUtil {

    @NonNull
    HttpResponse doGet(@NonNull Request request);

    @NonNull
    HttpResponse doPost(@NonNull Request request);

    void cancel();
}
