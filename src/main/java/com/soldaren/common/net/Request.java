/*
 * Describes an HTTP call in final fields: URL, GET or POST, timeouts, headers, query parameters,
 * an optional body, interceptors, a result converter, a gzip flag and a tag. The call is assembled
 * through the nested Builder. The builder holds HttpParameters builders, and build() turns each
 * into an HttpParameters; newBuilder() goes the other way, so a request can be varied and rebuilt.
 * A relative URL and a base URL can be joined in either order.
 */
package com.soldaren.common.net;

import android.support.annotation.Nullable;

import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.net.converter.VoidConverter;
import com.soldaren.common.net.interceptor.RequestInterceptor;
import com.soldaren.common.net.interceptor.ResultInterceptor;

import java.util.Collections;
import java.util.List;

public class Request {

    final String url;
    final HttpMethod method;
    final int connectTimeout;
    final int readTimeout;
    final Object tag;
    final HttpParameters headers;
    final HttpParameters params;
    final HttpParameters body;
    final ResultInterceptor<?> resultInterceptor;
    final RequestInterceptor<?> requestInterceptor;
    final Converter<?> converter;
    final boolean gzip;

    Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.gzip = builder.gzip;
        this.params = builder.paramsBuilder.build();
        this.headers = builder.headersBuilder.build();
        // body stays null unless method() or post() supplied one, which is how a request without a
        // body is told apart; headers and params come from builders created up front.
        this.body = builder.bodyBuilder == null ? null : builder.bodyBuilder.build();
        this.resultInterceptor = builder.resultInterceptor;
        this.requestInterceptor = builder.requestInterceptor;
        this.converter = builder.converter;
        // With no tag set, the request uses itself as its tag, so tag() is not null.
        this.tag = builder.tag != null ? builder.tag : this;
    }

    /**
     * 提交参数，null if this request is get
     */
    @Nullable
    public HttpParameters body() {
        return body;
    }

    /**
     * 获取body参数
     */
    public List<String> bodys(String key) {
        // Gives an empty list instead of failing when there is no body, as for a GET built without
        // one.
        return body == null ? Collections.<String>emptyList() : body.values(key);
    }

    public int connectTimeout() {
        return connectTimeout;
    }

    public Converter<?> converter() {
        return converter;
    }

    public boolean gzip() {
        return gzip;
    }

    /**
     * 请求头
     */
    public String header(String name) {
        return headers.get(name);
    }

    /**
     * 请求头
     */
    public HttpParameters headers() {
        return headers;
    }

    public HttpMethod method() {
        return method;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * 获取参数
     */
    public String param(String name) {
        return params.get(name);
    }

    /**
     * 获取参数
     */
    public HttpParameters params() {
        return params;
    }

    public int readTimeout() {
        return readTimeout;
    }

    public RequestInterceptor<?> requestIntercepor() {
        return requestInterceptor;
    }

    public ResultInterceptor<?> resultIntercepor() {
        return resultInterceptor;
    }

    /**
     * 请求标记
     */
    public Object tag() {
        return tag;
    }

    @Override
    public String toString() {
        // A self tag is printed as null, because appending the tag itself would call this toString
        // again without end.
        return "Request{"
                + "method=" + method + ", url="
                + url + ", tag=" + (tag != this ? tag : null) + '}';
    }

    /**
     * 请求地址
     */
    public String url() {
        return url;
    }

    public List<String> headers(String name) {
        return headers.values(name);
    }

    public List<String> params(String name) {
        return params.values(name);
    }

    public static class Builder {

        ResultInterceptor<?> resultInterceptor;
        RequestInterceptor<?> requestInterceptor;
        Converter<?> converter;
        String url;
        Object tag;
        HttpMethod method = HttpMethod.GET;
        int connectTimeout;
        int readTimeout;
        HttpParameters.Builder headersBuilder = new HttpParameters.Builder();
        HttpParameters.Builder bodyBuilder;
        HttpParameters.Builder paramsBuilder;
        boolean gzip = false;

        public Builder() {
            // These defaults, together with the VoidConverter default, leave the URL as the only
            // value needed before build().
            this.connectTimeout = 30000;
            this.readTimeout = 30000;
            this.converter = VoidConverter.Ins;
            this.paramsBuilder = new HttpParameters.Builder();
            this.headersBuilder = new HttpParameters.Builder();
        }

        /**
         * 添加请求头
         */
        public Builder addHeader(String key, String value) {
            // Goes through add, while header() goes through set, so the two can treat a key that
            // is already present differently.
            headersBuilder.add(key, value);
            return this;
        }

        public Builder addParams(String key, String val) {
            paramsBuilder.add(key, val);
            return this;
        }

        /**
         * 如果 url 是 相对路径的话，拼接Url
         */
        public Builder baseUrl(String baseUrl) {
            if (url == null) {
                url = baseUrl;
            } else if (!url.startsWith("http")) {
                url = baseUrl + url;
            }
            return this;
        }

        public Request build() {
            // url is the one required field; every other field has a default.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }

        /**
         * 连接超时
         */
        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * 返回内容的类型转换
         */
        public Builder converter(Converter<?> converter) {
            if (converter == null) {
                // Rejecting null keeps converter() non-null for every request built from this
                // builder.
                throw new NullPointerException("converter == null");
            }
            this.converter = converter;
            return this;
        }

        public Builder get() {
            // Also drops any body set earlier, since method() replaces bodyBuilder.
            return method(HttpMethod.GET, null);
        }

        /**
         * 是否使用gzip传输
         */
        public Builder gzip() {
            gzip = true;
            return this;
        }

        /**
         * 设置请求头
         */
        public Builder header(String key, String value) {
            headersBuilder.set(key, value);
            return this;
        }

        public Builder headers(HttpParameters p) {
            // Replaces the whole header builder, so headers added before this call are discarded;
            // add single headers after it.
            headersBuilder = p.newBuilder();
            return this;
        }

        public Builder method(HttpMethod method, @Nullable HttpParameters body) {
            if (method == null) {
                throw new NullPointerException("method == null");
            }
            this.method = method;
            // A null body leaves bodyBuilder null, so the built request has no body, even for
            // POST.
            this.bodyBuilder = body == null ? null : body.newBuilder();
            return this;
        }

        public Builder params(String key, String val) {
            paramsBuilder.set(key, val);
            return this;
        }

        public Builder post(HttpParameters body) {
            return method(HttpMethod.POST, body);
        }

        /**
         * 返回数据读取超时
         */
        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * 移除请求头
         */
        public Builder removeHeader(String key) {
            headersBuilder.removeAll(key);
            return this;
        }

        public Builder removeParams(String key) {
            paramsBuilder.removeAll(key);
            return this;
        }

        public Builder setRequestInterceptor(RequestInterceptor<?> requestInterceptor) {
            this.requestInterceptor = requestInterceptor;
            return this;
        }

        public Builder setResultInterceptor(ResultInterceptor<?> resultInterceptor) {
            this.resultInterceptor = resultInterceptor;
            return this;
        }

        /**
         * 请求标记
         */
        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Sets the URL target of this request.
         */
        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }
            if (!url.startsWith("http") && this.url != null) {
                this.url = this.url + url;
            } else {
                this.url = url;
            }
            return this;
        }

        /**
         * 设置参数
         */
        public Builder params(HttpParameters p) {
            // Replaces the whole parameter builder, discarding parameters added before this call.
            paramsBuilder = p.newBuilder();
            return this;
        }

        /**
         * Seeds the builder from a built request so it can be changed and rebuilt. The tag taken
         * here is the stored one, which is the old request itself when none was set, so the new
         * request keeps that old request as its tag.
         */
        public Builder(Request request) {
            this.url = request.url;
            this.method = request.method;
            this.connectTimeout = request.connectTimeout;
            this.readTimeout = request.readTimeout;
            this.paramsBuilder = request.params.newBuilder();
            this.headersBuilder = request.headers.newBuilder();
            this.bodyBuilder = request.body == null ? null : request.body.newBuilder();
            this.converter = request.converter;
            this.tag = request.tag;
        }
    }

    /**
     * Only these two verbs exist; get() and post() are shortcuts for method().
     */
    enum HttpMethod {
        GET,
        POST
    }

}
