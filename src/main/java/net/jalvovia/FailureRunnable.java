/*
 * Posted to ResultCallback.mainHandler by HttpRequest, so a failed request reaches its callback's
 * onFailure on the Android main thread.
 */
package net.jalvovia;

import okhttp3.Call;

/**
 * 通过目标 Handler 回调请求失败
 *
 */
public final class FailureRunnable implements Runnable {

    public final ResultCallback mResultCallback;

    public FailureRunnable(ResultCallback callback, Call call, Exception e) {
        mResultCallback = callback;
    }

    @Override
    public void run() {
        mResultCallback.onFailure();
    }
}
