/* Stand-in for Google Mobile Ads (an ad service, not served here); see AdScreen. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner: once loaded it shows "Ad"; a click on it reports opened, left-application and closed.
 */
public class AdView extends TextView {
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdLeftApplication();
                adListener.onAdClosed();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFCFD8DC);
        setMinHeight(adSize.getHeightInPixels(getContext()));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
