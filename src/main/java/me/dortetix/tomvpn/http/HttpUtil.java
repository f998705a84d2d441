/*
 * Sends the older screen's requests through HttpRequest with no headers: fetch POSTs and get GETs,
 * and both go through request, which hands a reply's text on to the ResponseCallback unchanged.
 */
package me.dortetix.tomvpn.http;

import java.io.IOException;
import java.util.HashMap;

import net.jalvovia.HttpRequest;
import net.jalvovia.ResultCallback;
import network.RequestHandle;

/**
 * The older screen's requests, made by HttpRequest.
 */
public final class HttpUtil {

    /**
     * Line lists are fetched by POST, as the index screen's are.
     */
    public static void fetch(String url, HttpCallbacks.ResponseCallback callback) {
        request("POST", url, callback);
    }

    public static void get(String url, HttpCallbacks.ResponseCallback callback) {
        request("GET", url, callback);
    }

    private static void request(String method, String url, HttpCallbacks.ResponseCallback callback) {
        new HttpRequest(method, url, new HashMap<>(), new ResultCallback.StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure() {
                callback.onFailure(new RequestHandle(method, url), new IOException(method + " " + url + " failed"));
            }
        }).execute();
    }
}
