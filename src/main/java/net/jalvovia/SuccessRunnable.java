/*
 * Carries the response body string from HttpRequest's network thread to the main thread, where run
 * hands it to onSuccess.
 */
package net.jalvovia;

/**
 * 通过目标 Handler 回调请求成功
 *
 */
public final class SuccessRunnable implements Runnable {

    public final ResultCallback mResultCallback;
    public final Object mObject;

    public SuccessRunnable(ResultCallback callback, String result) {
        mResultCallback = callback;
        mObject = result;
    }

    @Override
    public void run() {
        mResultCallback.onSuccess(mObject);
    }
}
