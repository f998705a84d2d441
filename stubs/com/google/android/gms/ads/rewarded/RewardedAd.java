/* Stand-in for Google Mobile Ads (an ad service, not served here); see AdScreen. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdScreen;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Both APIs: the new static load with show(Activity, OnUserEarnedRewardListener), and the old
 * constructor with loadAd, isLoaded and show(Activity, RewardedAdCallback).
 */
public class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        callback.onAdLoaded(new RewardedAd(context, adUnitId));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = fullScreenContentCallback != null ? fullScreenContentCallback : new FullScreenContentCallback() {
        };
        callback.onAdShowedFullScreenContent();
        // Every close grants the reward and then reports the dismissal; the SDK grants it only
        // when the user earns it.
        AdScreen.show(activity, callback::onAdClicked, () -> {
            listener.onUserEarnedReward(new RewardItem());
            callback.onAdDismissedFullScreenContent();
        });
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = true;
        // The old API also always succeeds synchronously here, unlike the SDK's network load,
        // which can fail.
        callback.onRewardedAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        callback.onRewardedAdOpened();
        AdScreen.show(activity, () -> {
        }, () -> {
            callback.onUserEarnedReward(new RewardItem());
            callback.onRewardedAdClosed();
        });
    }
}
