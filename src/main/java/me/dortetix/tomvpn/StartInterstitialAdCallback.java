/*
 * On dismissal of the ad tied to a StartAdLoadCallback's activity, logs under its TAG, nulls
 * mInterstitialAd and then calls loadAdBystart; clicks are ignored.
 */
package me.dortetix.tomvpn;

import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;

public final class StartInterstitialAdCallback extends FullScreenContentCallback {
    public final IndexActivity.StartAdLoadCallback owner;

    public StartInterstitialAdCallback(IndexActivity.StartAdLoadCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d(owner.activity.TAG, "Ad dismissed fullscreen content.");
        owner.activity.mInterstitialAd = null;
        owner.activity.loadAdBystart();
    }

}
