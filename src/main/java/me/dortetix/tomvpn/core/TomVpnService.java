package me.dortetix.tomvpn.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import engine.PacketEngine;
import me.dortetix.tomvpn.R;

/**
 * The older screen's VPN service: runs the tunnel for configUrl (an ss:// or http(s) proxy URL)
 * through the packet engine, adds the bytes it moves to trafficBytes, and tells every listener its
 * status on the main thread. Clearing running stops it.
 */
public class TomVpnService extends VpnService implements Runnable {

    public interface VpnStateListener {
        void onVpnStatusChanged(String status, Boolean isRunning);
    }

    public static volatile boolean running;
    public static String configUrl;
    /**
     * Bytes moved since the screen last took them, and bytes a second.
     */
    public static volatile long trafficBytes;
    public static volatile long trafficRate;

    private static final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();

    public static void addStatusListener(VpnStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeStatusListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        ParcelFileDescriptor tun = null;
        PacketEngine engine = null;
        try {
            Builder builder = new Builder().setSession(getString(R.string.app_name)).setMtu(1500)
                    .addAddress("10.8.0.2", 32).addRoute("0.0.0.0", 0).addDnsServer("1.1.1.1");
            if (ProxyMonitor.instance != null) {
                builder.addDisallowedApplication(ProxyMonitor.instance.excludedApp);
            }
            // Without the user's VPN consent there is no tunnel.
            tun = builder.establish();
            if (tun == null) {
                throw new IOException("no tunnel");
            }
            Uri server = Uri.parse(configUrl);
            int port = server.getPort() != -1 ? server.getPort() : "https".equals(server.getScheme()) ? 443 : 80;
            engine = new PacketEngine(server.getHost(), port);
            engine.start(tun.getFileDescriptor());
            tell(getString(R.string.vpn_connected), true);
            long moved = 0;
            while (running) {
                Thread.sleep(100);
                long now = engine.getUploadBytes() + engine.getDownloadBytes();
                trafficBytes += now - moved;
                trafficRate = (now - moved) * 10;
                moved = now;
            }
        } catch (IOException | InterruptedException | PackageManager.NameNotFoundException e) {
            // The tunnel could not be made; the listeners hear it stopped.
        } finally {
            running = false;
            if (engine != null) {
                engine.stop();
            }
            if (tun != null) {
                try {
                    tun.close();
                } catch (IOException ignored) {
                }
            }
            tell(getString(R.string.vpn_disconnected_status), false);
            stopSelf();
        }
    }

    private void tell(String status, boolean isRunning) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (VpnStateListener listener : listeners) {
                listener.onVpnStatusChanged(status, isRunning);
            }
        });
    }
}
