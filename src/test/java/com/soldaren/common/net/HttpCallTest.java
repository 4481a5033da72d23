/*
 * Drives HttpCall against a LocalHttpServer to check how a built Request becomes an HTTP exchange
 * and then an ApiResponse. Each test builds a Request from a base URL, parameters, a method and a
 * converter. It runs execute() synchronously, then compares the response with what the server
 * recorded in requests. The LIST_PART converter succeeds only when the answer contains a list
 * element. Interceptors are covered too: a request interceptor answers without any network call,
 * and a result interceptor rewrites the converted response.
 */
package com.soldaren.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldaren.common.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpCallTest {

    /** The parser the app's converters stand for: keeps the &lt;list&gt; part of the answer. */
    private static final com.soldaren.common.net.converter.Converter<String> LIST_PART = data -> {
        // getExactXml returns null when no list element is found, which maps to
        // CODE_PARSE_DATA_FAILED. Otherwise the cut bytes are decoded as UTF-8 and returned as the
        // data.
        byte[] list = Util.getExactXml(data, "list");
        return list == null ? new ApiResponse<>(ApiCode.CODE_PARSE_DATA_FAILED, "no list", null)
                : new ApiResponse<>(ApiCode.CODE_SUCCESS, "ok", new String(list, StandardCharsets.UTF_8));
    };

    @Test
    public void getSendsCommonAndCallParamsAndConvertsTheAnswer() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            // The answer wraps the list in an XML declaration and a root element, so the converter
            // must cut out just the list element with its attribute.
            server.respond(200, "<?xml version=\"1.0\"?><root><list id=\"7\"><item/></list></root>".getBytes(StandardCharsets.UTF_8));
            // The common parameters come from the HttpParameters object, and the call's own type
            // parameter is added later with params(key, value). All three should reach the query
            // string of the GET.
            Request request = new Request.Builder()
                    .baseUrl(server.url("/wallpaper/api"))
                    .params(new HttpParameters.Builder().add("user", "u 1").add("prod", "wp1.0").build())
                    .get()
                    .gzip()
                    .params("type", "getlist")
                    .converter(LIST_PART)
                    .build();

            ApiResponse<String> response = HttpCall.<String>create(request).execute();

            assertTrue(response.isSucceed());
            assertEquals("<list id=\"7\"><item/></list>", response.getData());
            LocalHttpServer.Seen seen = server.requests.get(0);
            assertEquals("GET", seen.method);
            assertTrue(seen.uri, seen.uri.startsWith("/wallpaper/api?"));
            // The space in u 1 is form encoded as a plus sign.
            assertTrue(seen.uri, seen.uri.contains("user=u+1"));
            assertTrue(seen.uri, seen.uri.contains("prod=wp1.0"));
            assertTrue(seen.uri, seen.uri.contains("type=getlist"));
        }
    }

    @Test
    public void postBodyIsGzippedAndServerErrorsBecomeRequestErrors() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.respond(200, "<list/>".getBytes(StandardCharsets.UTF_8));
            Request post = new Request.Builder()
                    .baseUrl(server.url("/upload"))
                    .post(new HttpParameters.Builder().add("name", "pic").build())
                    .converter(LIST_PART)
                    .build();
            // The post body is expected to be gzip compressed. LocalHttpServer inflates it before
            // recording it, so the body compares as the plain form text name=pic.
            assertTrue(HttpCall.<String>create(post).execute().isSucceed());
            LocalHttpServer.Seen seen = server.requests.get(0);
            assertEquals("POST", seen.method);
            assertEquals("gzip", seen.contentEncoding);
            assertEquals("name=pic", new String(seen.body, StandardCharsets.UTF_8));

            // A 500 status should give CODE_REQUEST_ERROR and null data, even though the body
            // holds a valid list.
            server.respond(500, "<list/>".getBytes(StandardCharsets.UTF_8));
            ApiResponse<String> failed = HttpCall.<String>create(new Request.Builder()
                    .baseUrl(server.url("/api")).get().converter(LIST_PART).build()).execute();
            assertEquals(ApiCode.CODE_REQUEST_ERROR, failed.getErr());
            assertNull(failed.getData());

            // <config/> contains no list element, so the converter reports a parse failure while
            // the HTTP status is 200.
            server.respond(200, "<config/>".getBytes(StandardCharsets.UTF_8));
            ApiResponse<String> noList = HttpCall.<String>create(new Request.Builder()
                    .baseUrl(server.url("/api")).get().converter(LIST_PART).build()).execute();
            assertEquals(ApiCode.CODE_PARSE_DATA_FAILED, noList.getErr());
        }
    }

    @Test
    public void requestInterceptorAnswersWithoutNetworkAndResultInterceptorRewrites() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.respond(200, "<list>net</list>".getBytes(StandardCharsets.UTF_8));
            // The request interceptor returns its own response, so the server must record no
            // request at all.
            Request cached = new Request.Builder()
                    .baseUrl(server.url("/api")).get().converter(LIST_PART)
                    .setRequestInterceptor(r -> new ApiResponse<>(ApiCode.CODE_SUCCESS, "cache", "<list>cache</list>"))
                    .build();
            assertEquals("<list>cache</list>", HttpCall.<String>create(cached).execute().getData());
            assertTrue(server.requests.isEmpty());

            Request rewritten = new Request.Builder()
                    .baseUrl(server.url("/api")).get().converter(LIST_PART)
                    .setResultInterceptor((com.soldaren.common.net.interceptor.ResultInterceptor<String>) r ->
                            new ApiResponse<>(r.getErr(), r.getPrompt(), r.getData().toUpperCase()))
                    .build();
            assertEquals("<LIST>NET</LIST>", HttpCall.<String>create(rewritten).execute().getData());
            // Only the rewritten request reached the server, so exactly one request is recorded
            // across both calls.
            assertEquals(1, server.requests.size());
        }
    }
}
