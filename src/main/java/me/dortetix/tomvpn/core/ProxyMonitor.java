package me.dortetix.tomvpn.core;

import android.content.Context;
import android.os.Build;

/**
 * Decides which apps TomVpnService's tunnel leaves out: the app itself, so that its own connection
 * to the line's server does not loop back into the tunnel. Per-app rules need Android 5.
 */
public final class ProxyMonitor {

    public static boolean enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    static ProxyMonitor instance;

    final String excludedApp;

    public ProxyMonitor(Context context) {
        excludedApp = context.getPackageName();
        instance = this;
    }
}
