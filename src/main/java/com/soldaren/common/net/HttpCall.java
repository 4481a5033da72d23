/*
 * Runs one Request exactly once, either on the network IO executor with results posted to the main
 * thread (enqueue) or on the caller's thread (execute). An optional request interceptor may supply
 * the response and skip the network. Otherwise the http util sends a GET or POST. Any code other
 * than 2000000 becomes a CODE_REQUEST_ERROR response, and successful bytes go through the
 * request's converter. The result interceptor then may replace the converted or intercepted
 * response, and the executed flag makes each instance single-use.
 */
package com.soldaren.common.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.httputils.HttpCode;
import com.soldaren.common.net.httputils.HttpResponse;
import com.soldaren.common.net.httputils.IHttpUtil;
import com.soldaren.common.net.httputils.OkHttpUtil;
import com.soldaren.common.net.interceptor.RequestInterceptor;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public class HttpCall<T> implements Call<T> {
    private static final String TAG = "HttpCall";
    private Request request;
    /**
     * Set by the first enqueue or execute; a second call on the same instance throws
     * IllegalStateException.
     */
    private boolean executed;
    private boolean canceled;
    private IHttpUtil httpUtil;

    public static <T> HttpCall<T> create(@NonNull Request request) {
        return create(request, null);
    }

    public static <T> HttpCall<T> create(@NonNull Request request, IHttpUtil httpUtil) {
        return new HttpCall<>(request, httpUtil);
    }

    private HttpCall(@NonNull Request request, IHttpUtil httpUtil) {
        this.request = request;
        // Without a supplied IHttpUtil, each call creates its own OkHttpUtil.
        if (httpUtil == null) {
            this.httpUtil = new OkHttpUtil();
        } else {
            this.httpUtil = httpUtil;
        }
    }

    @Override
    public void cancel() {
        // Before enqueue or execute this does nothing, so isCanceled stays false.
        if (executed) {
            httpUtil.cancel();
            canceled = true;
        }
    }

    @Override
    public void enqueue(@Nullable final HttpCallback<T> callback) {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }

        // Set before the task is submitted, so a second enqueue fails at once on the calling
        // thread.
        executed = true;
        AppExecutors.getInstance().networkIO().execute(() -> {
            ApiResponse<T> response = null;

            // 拦截
            response = interceptRequest();
            // A non-null interceptor result skips both the network and the converter, but still
            // passes through the result interceptor below.
            if (response == null) {
                HttpResponse httpResponse = doRequest();

                // 1. callback 为空，且不需要对 ApiResponse 进行拦截
                if (callback == null && request.resultInterceptor == null) {
                    return;
                }


                // 2. 请求失败，分发（2000000 表示请求成功）
                if (httpResponse.code != 2000000) {
                    // Failures skip the result interceptor and reach the callback as the prompt
                    // and code from failResponse.
                    ApiResponse<T> failResponse = failResponse(httpResponse);

                    // 分发callback
                    if (callback != null) {
                        AppExecutors.getInstance().mainThread().execute(() ->
                                callback.onFail(failResponse.getPrompt(), failResponse.getErr()));
                    }
                    return;
                }

                // 3. 请求成功，解析
                response = parseBytes(httpResponse.bytes);
            }

            // Also reached when the request interceptor supplied the response, hence the check is
            // repeated here.
            if (callback == null && request.resultInterceptor == null) {
                return;
            }

            // If the converter or the result interceptor throws, the exception leaves this task
            // and no callback runs.
            ApiResponse<T> result = applyResultInterceptor(response);

            // The branch is chosen by err after interception, so an interceptor can turn a success
            // into onFail or the reverse.
            if (result.getErr() != ApiCode.CODE_SUCCESS) {
                if (callback != null) {
                    AppExecutors.getInstance().mainThread().execute(() ->
                            callback.onFail(result.getPrompt(), result.getErr()));
                }

            } else {
                if (callback != null) {
                    AppExecutors.getInstance().mainThread().execute(() ->
                            callback.onSuccess(result));
                }
            }
        });
    }

    @Override
    public ApiResponse<T> execute() {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;

        ApiResponse<T> response = null;

        // 拦截
        response = interceptRequest();
        if (response == null) {
            // Unlike enqueue, a failure is returned as the fail response, and parsing exceptions
            // reach the caller.
            HttpResponse httpResponse = doRequest();

            // 请求失败，返回（2000000 表示请求成功）
            if (httpResponse.code != 2000000) {
                return failResponse(httpResponse);
            }

            // 请求成功
            response = parseBytes(httpResponse.bytes);
        }

        // Also applied to a response supplied by the request interceptor.
        response = applyResultInterceptor(response);

        return response;
    }

    @Override
    public boolean isCanceled() {
        // True only if cancel ran after enqueue or execute had started.
        return canceled;
    }

    private ApiResponse<T> interceptRequest() {
        RequestInterceptor requestInterceptor = request.requestInterceptor;
        if (requestInterceptor != null) {
            try {
                return requestInterceptor.intercept(request);
            } catch (Exception e) {
                // An interceptor exception is printed and treated as no interception, so the real
                // request is still sent.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据请求方法发起请求
     */
    @NonNull
    private HttpResponse doRequest() {
        switch (request.method) {
            case GET:
                return httpUtil.doGet(request);

            case POST:
                return httpUtil.doPost(request);
        }
        // Any method other than GET or POST falls back to GET.
        return httpUtil.doGet(request);
    }

    /**
     * 请求失败时，统一返回 CODE_REQUEST_ERROR
     * @param response 请求返回
     * @return apiResponse
     */
    private ApiResponse<T> failResponse(HttpResponse response) {
        // Both branches build the same response, so every failure reaches callers as
        // CODE_REQUEST_ERROR with the same prompt.
        if (response.code == HttpCode.CODE_UNKNOW
                || response.code == HttpCode.CODE_NO_RESULT) {
            return new ApiResponse<>(ApiCode.CODE_REQUEST_ERROR, "请求失败", null);
        }

        return new ApiResponse<>(ApiCode.CODE_REQUEST_ERROR, "请求失败", null);
    }

    /**
     * 将字节流解析成 T
     *
     * @param bytes 字节流
     * @return ApiResponse
     */
    @SuppressWarnings("unchecked")
    private ApiResponse<T> parseBytes(byte[] bytes) {
        try {
            // Any exception, including one from a null converter, becomes IllegalArgumentException
            // without the original attached.
            return (ApiResponse<T>) request.converter.convert(bytes);
        } catch (Exception e) {
            throw new IllegalArgumentException("converter unmatched");
        }
    }

    /**
     * 将字节流解析器结果进行拦截
     *
     * @param apiResponse ApiResponse 对象
     * @return 拦截器的结果
     */
    private ApiResponse<T> applyResultInterceptor(ApiResponse<T> apiResponse) {
        ResultInterceptor resultInterceptor = request.resultInterceptor;
        if (resultInterceptor != null) {
            try {
                // The interceptor's return value replaces the response, and its exceptions become
                // IllegalArgumentException.
                apiResponse = resultInterceptor.intercept(apiResponse);
            } catch (Exception e) {
                throw new IllegalArgumentException("result interceptor unmatched");
            }
        }
        return apiResponse;
    }
}
