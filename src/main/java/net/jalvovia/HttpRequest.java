package net.jalvovia;

import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.a0_2;
import okhttp3.b0_2;
import okhttp3.d0_2;
import okhttp3.e_2;
import okhttp3.p_2;
import okhttp3.r_2;
import okhttp3.s_2;
import okhttp3.u_2;
import okhttp3.v_2;
import okhttp3.x_2;
import okhttp3.y_2;

import okio.f_2;

/**
 * HTTP 网络请求
 *
 */
public final class HttpRequest {

    public v_2 client;

    public y_2 request;

    public y_2.a_2 requestBuilder;

    public final ResultCallback callback;

    public String url;

    /**
     * PUT POST DELETE 请求的表单数据
     */
    public final Map<String, String> formParams;

    public HttpRequest(String method, String url, HashMap<String, String> headers, ResultCallback.StringResultCallback resultCallback) {
        this.url = url;
        this.formParams = null;
        this.callback = resultCallback;
        this.client = new v_2();
        requestBuilder = new y_2.a_2();
        // Any method other than PUT, POST or DELETE, including lowercase names, adds no body.
        switch (method) {
            case "GET":
                break;
            case "PUT":
                requestBuilder.c("PUT", buildRequestBody());
                break;
            case "POST":
                requestBuilder.c("POST", buildRequestBody());
                break;
            case "DELETE":
                requestBuilder.c("DELETE", buildRequestBody());
                break;
            default:
                break;
        }
        var requestUrl = this.url;
        if (requestUrl == null) {
            throw new NullPointerException("url == null");
        }
        // ws/wss URLs are mapped to http/https
        if (requestUrl.regionMatches(true, 0, "ws:", 0, 3)) {
            requestUrl = "http:" + requestUrl.substring(3);
        } else if (requestUrl.regionMatches(true, 0, "wss:", 0, 4)) {
            requestUrl = "https:" + requestUrl.substring(4);
        }
        var urlBuilder = new s_2.a_2();
        urlBuilder.b(null, requestUrl);
        requestBuilder.a = urlBuilder.a();
        // headers must not be null; every key and value goes through r_2.a_2.b before being added
        // to the builder.
        for (var headerKey : headers.keySet()) {
            var headerValue = headers.get(headerKey);
            var headersBuilder = requestBuilder.c_3;
            r_2.a_2.b(headerKey, headerValue);
            headersBuilder.a(headerKey, headerValue);
        }
        // The request is fixed here, so later changes to url do not affect it.
        this.request = requestBuilder.a();
    }

    /**
     * Each call builds a new call object; the response body is delivered through the main handler.
     */
    public void execute() {
        var service = client;
        var call = new x_2(client, request, false);
        call.d = service.g.a;
        e_2 responseCallback = new e_2() {
            public void a(b0_2 response) {
                final ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    // On IOException the body becomes an empty string, and onSuccess is still
                    // called with it.
                    var string = "";
                    try {
                        d0_2 body = response.h;
                        f_2 source = body.f();
                        try {
                            u_2 contentType = body.d();
                            // Falls back to w0.c_2.i when the content type names no charset or an
                            // unsupported one.
                            Charset charset = w0.c_2.i;
                            if (contentType != null) {
                                try {
                                    String charsetName = contentType.b;
                                    if (charsetName != null) {
                                        charset = Charset.forName(charsetName);
                                    }
                                } catch (IllegalArgumentException ignored) {
                                }
                            }
                            string = source.k(w0.c_2.b(source, charset));
                        } finally {
                            // The source is closed in finally, even when reading throws.
                            w0.c_2.d(source);
                        }
                    } catch (IOException e) {
                        new RuntimeException("failure");
                        string = "";
                    }
                    // Posting makes onSuccess run on the main looper thread rather than the thread
                    // that read the response.
                    ResultCallback.mainHandler.post(new SuccessRunnable(resultCallback, string));
                }
            }
        };
        // The check and set of call.g happen under one lock, so two concurrent starts cannot both
        // pass.
        synchronized (call) {
            if (call.g) {
                throw new IllegalStateException("Already Executed");
            }
            call.g = true;
        }
        call.c.c_3 = c1.f_2.a.j();
        service.b_3.a(call.new a_2(responseCallback));
    }

    /**
     * 构建 PUT POST DELETE 请求的请求体
     *
     * @return okHttp 请求的请求体
     */
    public a0_2 buildRequestBody() {
        if (!TextUtils.isEmpty(null)) {
            u_2 mediaType = null;
            try {
                mediaType = u_2.a("application/json; charset=utf-8");
            } catch (IllegalArgumentException ignored) {
            }
            return a0_2.c(mediaType, null);
        } else {
            // Keys and values are encoded pairwise into two parallel lists of equal length.
            var formEncodingBuilder = new ArrayList<String>();
            var keys = new ArrayList<String>();
            var formParams = this.formParams;
            if (formParams != null) {
                for (var key : formParams.keySet()) {
                    var value = formParams.get(key);
                    var encodeSet = " \"':;<=>@[]^`{}|/\\?#&!$(),~";
                    // A null key or value aborts body building with NullPointerException.
                    if (key == null) {
                        throw new NullPointerException("name == null");
                    }
                    if (value == null) {
                        throw new NullPointerException("value == null");
                    }
                    keys.add(s_2.a(key, 0, key.length(), encodeSet, false, false, true, true, null));
                    formEncodingBuilder.add(s_2.a(value, 0, value.length(), encodeSet, false, false, true, true, null));
                }
            }
            // When formParams is null, both lists are empty.
            return new p_2(keys, formEncodingBuilder);
        }
    }
}
