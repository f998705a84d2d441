/*
 * Reacts to a full-screen ad owned by the activity behind a CloseAdLoadCallback: clicks are
 * ignored, and dismissal drops the activity's adclose reference and calls loadAdByadclose.
 */
package me.dortetix.tomvpn;

import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;

public final class CloseInterstitialAdCallback extends FullScreenContentCallback {
    public final IndexActivity.CloseAdLoadCallback owner;

    public CloseInterstitialAdCallback(IndexActivity.CloseAdLoadCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d(owner.activity.TAG, "Ad dismissed fullscreen content.");
        owner.activity.adclose = null;
        owner.activity.loadAdByadclose();

    }

}
