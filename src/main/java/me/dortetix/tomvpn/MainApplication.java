package me.dortetix.tomvpn;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.tencent.mmkv.MMKV;

import util.AppConfig;

/**
 * Sets up MMKV, the stored ad switch and the ads SDK, and keeps one app open ad loaded for the
 * splash screen.
 */
public class MainApplication extends Application {

    /**
     * Told when the app open ad is gone, whether it was shown, failed or was never loaded.
     */
    public interface AdCloseCallback {
        void onAdClosed();
    }

    private AppOpenAd appOpenAd;

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        // The ad switch an earlier run stored, for the screens that read it before any reply.
        AppConfig.adState = getSharedPreferences("tomvpn", MODE_PRIVATE).getString("offState", "OFF");
        MobileAds.initialize(this, new AdInitListener());
        loadAppOpenAd();
    }

    private void loadAppOpenAd() {
        AppOpenAd.load(this, AppConfig.appOpenId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                appOpenAd = null;
            }
        });
    }

    /**
     * Shows the loaded app open ad, then tells the callback; without an ad the callback is told at
     * once. A shown ad is used up, so the next one is requested.
     */
    public void showAdIfAvailable(Activity activity, AdCloseCallback callback) {
        if (appOpenAd == null) {
            callback.onAdClosed();
            loadAppOpenAd();
            return;
        }
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onAdClosed();
                loadAppOpenAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                callback.onAdClosed();
                loadAppOpenAd();
            }
        });
        ad.show(activity);
    }
}
