/*
 * Supplies the completion callback for ad SDK initialization; it receives the initialization
 * status and does nothing with it.
 */
package me.dortetix.tomvpn;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdInitListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(final InitializationStatus ignored) {
    }
}
