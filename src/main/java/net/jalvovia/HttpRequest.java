/*
 * Builds one OkHttp request in the constructor from a method, a URL with ws/wss rewritten to
 * http/https, and headers, then sends it asynchronously when execute is called. Outcomes travel
 * from OkHttp's thread to the main thread as a SuccessRunnable or FailureRunnable posted through
 * ResultCallback.mainHandler. The request field is fixed at construction, so later changes to url
 * or requestBuilder have no effect unless request is rebuilt. PUT, POST and DELETE get a body from
 * buildRequestBody. GET and any other method string get none.
 */
package net.jalvovia;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP 网络请求
 *
 */
public final class HttpRequest {

    public OkHttpClient client;

    public Request request;

    public Request.Builder requestBuilder;

    public final ResultCallback callback;

    public String url;

    /**
     * PUT POST DELETE 请求的表单数据
     */
    public final Map<String, String> formParams;

    /**
     * The method match is case-sensitive: "post" falls to the default branch and is sent as a GET.
     * A null resultCallback is allowed; results are then dropped in execute.
     */
    public HttpRequest(String method, String url, HashMap<String, String> headers, ResultCallback.StringResultCallback resultCallback) {
        this.url = url;
        this.formParams = null;
        this.callback = resultCallback;
        this.client = new OkHttpClient();
        requestBuilder = new Request.Builder();
        switch (method) {
            case "GET":
                // No method call is needed, because Request.Builder defaults to GET with no body.
                break;
            case "PUT":
                requestBuilder.method("PUT", buildRequestBody());
                break;
            case "POST":
                requestBuilder.method("POST", buildRequestBody());
                break;
            case "DELETE":
                requestBuilder.method("DELETE", buildRequestBody());
                break;
            default:
                break;
        }
        // Fails early with a clear message, since the scheme checks below dereference the URL.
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
        requestBuilder.url(requestUrl);
        // headers must not be null; addHeader checks every key and value before adding it.
        for (var headerKey : headers.keySet()) {
            var headerValue = headers.get(headerKey);
            requestBuilder.addHeader(headerKey, headerValue);
        }
        this.request = requestBuilder.build();
    }

    /**
     * Each call creates a new Call from the same built request, and enqueue returns at once. The
     * callbacks below run later on an OkHttp worker thread.
     */
    public void execute() {
        var call = client.newCall(request);
        Callback responseCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as DNS errors, refused connections or timeouts arrive
                // here.
                if (callback != null) {
                    ResultCallback.mainHandler.post(new FailureRunnable(callback, call, e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                final ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    // A body that fails to read reports the failure instead.
                    var string = "";
                    try {
                        // string() reads the whole body into memory and closes it.
                        string = response.body().string();
                    } catch (IOException e) {
                        ResultCallback.mainHandler.post(new FailureRunnable(resultCallback, call, e));
                        // Returning here stops a success from being posted after the failure.
                        return;
                    }
                    ResultCallback.mainHandler.post(new SuccessRunnable(resultCallback, string));
                }
            }
        };
        call.enqueue(responseCallback);
    }

    /**
     * 构建 PUT POST DELETE 请求的请求体
     *
     * @return okHttp 请求的请求体
     */
    public RequestBody buildRequestBody() {
        if (!TextUtils.isEmpty(null)) {
            MediaType mediaType = null;
            try {
                mediaType = MediaType.get("application/json; charset=utf-8");
            } catch (IllegalArgumentException ignored) {
            }
            return RequestBody.create(mediaType, (String) null);
        } else {
            // Keys and values are added to the form pairwise.
            var formEncodingBuilder = new FormBody.Builder();
            var formParams = this.formParams;
            if (formParams != null) {
                for (var key : formParams.keySet()) {
                    var value = formParams.get(key);
                    // HashMap allows a null key or value, so each pair is checked before it is
                    // added. One bad entry aborts the whole body build.
                    if (key == null) {
                        throw new NullPointerException("name == null");
                    }
                    if (value == null) {
                        throw new NullPointerException("value == null");
                    }
                    formEncodingBuilder.add(key, value);
                }
            }
            // When formParams is null, the form is empty.
            return formEncodingBuilder.build();
        }
    }
}
