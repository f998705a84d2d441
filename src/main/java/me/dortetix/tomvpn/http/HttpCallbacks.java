package me.dortetix.tomvpn.http;

import network.RequestHandle;

public final class HttpCallbacks {

    /**
     * The outcome of an HttpUtil request, told on the main thread.
     */
    public interface ResponseCallback {
        void onFailure(RequestHandle request, Exception e);

        void onSuccess(String result);
    }
}
