package me.dortetix.tomvpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's side of VpnService.Builder, which this JVM lacks: the addresses and routes are
 * taken as given, the apps left out of the tunnel are recorded, and establish() hands out the
 * tunnel device that the host made (null, as without the user's consent, when it made none).
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    static ParcelFileDescriptor tunnel;
    static final List<String> disallowedApps = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowedApps.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        return tunnel;
    }

    static void reset() {
        tunnel = null;
        disallowedApps.clear();
    }
}
