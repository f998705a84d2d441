package net.jalvovia;

import okhttp3.x_2;

/**
 * 通过目标 Handler 回调请求失败
 *
 */
public final class FailureRunnable implements Runnable {

    public final ResultCallback mResultCallback;

    /**
     * Only the callback is kept; the call and exception are not passed on to onFailure.
     */
    public FailureRunnable(ResultCallback callback, x_2 call, Exception e) {
        mResultCallback = callback;
    }

    @Override
    public void run() {
        mResultCallback.onFailure();
    }
}
