/*
 * When an ad tied to a RefreshAdLoadCallback's activity is dismissed, logs under the activity's
 * TAG, nulls adrefresh and calls loadADByadrefresh; clicks do nothing.
 */
package me.dortetix.tomvpn;

import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;

/** A callback extending the {@link FullScreenContentCallback}, to receive events from ad. */
public final class RefreshInterstitialAdCallback extends FullScreenContentCallback {

    public final IndexActivity.RefreshAdLoadCallback owner;

    public RefreshInterstitialAdCallback(IndexActivity.RefreshAdLoadCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d(owner.activity.TAG, "Ad dismissed fullscreen content.");
        // Cleared before loadADByadrefresh is called, so that call starts with no reference to the
        // dismissed ad.
        owner.activity.adrefresh = null;
        owner.activity.loadADByadrefresh();
    }

}
