package net.jalvovia;

import android.os.Handler;
import android.os.Looper;

/**
 * Network request result callback
 *
 * @param <T> 请求结果
 */
public abstract class ResultCallback<T> {

    /**
     * 主线程回调在主线程运行的异步回调
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 请求成功，在主线程回调
     *
     * @param result 请求结果
     */
    abstract public void onSuccess(T result);

    /**
     * 请求失败，在主线程回调
     */
    abstract public void onFailure();

    /**
     * Fixes T to String; HttpRequest accepts only this variant, and SuccessRunnable always
     * delivers a String.
     */
    public static abstract class StringResultCallback extends ResultCallback<String> {
    }
}
