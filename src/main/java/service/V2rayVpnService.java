/*
 * onStartCommand routes a STOP_SERVICE command to stopService and any other intent, after copying
 * its remark, config and blocked apps, to startService. startService marks the state connecting,
 * opens the tunnel and starts the core on a worker thread, whose outcome is posted back to the
 * main-thread handler. onCoreStarted then marks it connected and starts the ticker, while
 * stopService undoes every step. tun doubles as the running marker: stopService nulls it, which
 * lets a core that finishes starting after a stop shut itself down.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;

import libv2ray.V2rayCore;
import vpn.TrafficFormatter;
import vpn.V2RayState;

/**
 * The app's VPN service: opens the tunnel with the blocked apps left out of it, runs the v2ray core
 * on it with the line's config, keeps V2RayState.connectionState true to what happens and, while
 * running, broadcasts V2RAY_CONNECTION_INFO each second. A stop broadcasts the disconnected state
 * once and ends the service.
 */
public class V2rayVpnService extends VpnService implements ServiceController {

    /**
     * The core of the line started last, for the delay test; a new start forgets the previous one.
     */
    public static V2rayCore core;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ParcelFileDescriptor tun;
    private String remark;
    private String config;
    private ArrayList<String> blockedApps;
    private int seconds;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            seconds++;
            sendInfo();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Enum constants come back as the same instance after serialization, so == matches the
        // command; a null intent neither starts nor stops.
        if (intent != null && intent.getSerializableExtra("COMMAND") == V2RayState.ServiceCommand.STOP_SERVICE) {
            stopService();
        } else if (intent != null) {
            remark = intent.getStringExtra("REMARK");
            config = intent.getStringExtra("CONFIG");
            blockedApps = intent.getStringArrayListExtra("BLOCKED_APPS");
            startService();
        }
        return START_NOT_STICKY;
    }

    @Override
    public Service getService() {
        return this;
    }

    @Override
    public void startService() {
        // Cleared first so that neither sendInfo nor the delay test reads the previous line's core
        // while this one connects.
        core = null;
        V2RayState.callback = this;
        V2RayState.coreVersion = V2rayCore.version();
        V2RayState.connectionState = V2RayState.ConnectionState.V2RAY_CONNECTING;
        sendInfo();
        Builder builder = new Builder().setSession(remark).setMtu(1500)
                .addAddress("26.26.26.1", 30).addRoute("0.0.0.0", 0).addDnsServer("1.1.1.1");
        for (String app : blockedApps) {
            try {
                builder.addDisallowedApplication(app);
            } catch (PackageManager.NameNotFoundException ignored) {
                // An app that is not installed has nothing to leave out.
            }
        }
        // Without the user's VPN consent there is no tunnel.
        tun = builder.establish();
        // stopService here still broadcasts the disconnected state and ends the service.
        if (tun == null) {
            stopService();
            return;
        }
        ParcelFileDescriptor device = tun;
        new Thread(() -> {
            try {
                V2rayCore started = new V2rayCore(config);
                // Published before start so that a stopService during a slow start can already
                // reach and stop this core.
                core = started;
                started.start(device.getFileDescriptor());
                // Posted so that state changes, sendInfo and the ticker all run on the main
                // thread, the same thread as stopService.
                handler.post(() -> onCoreStarted(started));
            } catch (Exception e) {
                // Any failure, such as a config the core rejects, ends in the same stop path.
                handler.post(this::stopService);
            }
        }).start();
    }

    private void onCoreStarted(V2rayCore started) {
        if (tun == null) {
            // Stopped while the core was connecting.
            started.stop();
            return;
        }
        // DURATION counts from the moment of connection, not from the start request.
        seconds = 0;
        V2RayState.connectionState = V2RayState.ConnectionState.V2RAY_CONNECTED;
        sendInfo();
        handler.postDelayed(ticker, 1000);
    }

    @Override
    public void stopService() {
        // Removed first so that no tick can broadcast after the disconnected state.
        handler.removeCallbacks(ticker);
        if (core != null) {
            core.stop();
        }
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException ignored) {
            }
            tun = null;
        }
        V2RayState.connectionState = V2RayState.ConnectionState.V2RAY_DISCONNECTED;
        sendInfo();
        stopSelf();
    }

    @Override
    public boolean onProtect(int socket) {
        // protect() keeps the socket's traffic outside the tunnel; V2RayState.callback points at
        // this service from startService on.
        return protect(socket);
    }

    @Override
    public void onRevoke() {
        // Called when the VPN permission is taken away, so the core and tunnel are torn down as on
        // a normal stop.
        stopService();
    }

    private void sendInfo() {
        // While connecting the counters read 0 even if core is already set.
        boolean running = core != null && V2RayState.connectionState != V2RayState.ConnectionState.V2RAY_CONNECTING;
        long upload = running ? core.getUploadBytes() : 0;
        long download = running ? core.getDownloadBytes() : 0;
        Intent info = new Intent("V2RAY_CONNECTION_INFO");
        // Limits the broadcast to this app's own receivers.
        info.setPackage(getPackageName());
        info.putExtra("STATE", V2RayState.connectionState);
        // For example, seconds = 3725 gives 3725/3600 = 1 hour, 3725/60 % 60 = 2 minutes and 3725
        // % 60 = 5 seconds, each passed through padTwoDigits.
        info.putExtra("DURATION", TrafficFormatter.padTwoDigits(seconds / 3600) + ":"
                + TrafficFormatter.padTwoDigits(seconds / 60 % 60) + ":" + TrafficFormatter.padTwoDigits(seconds % 60));
        info.putExtra("UPLOAD_TRAFFIC", TrafficFormatter.formatSpeed(upload, false));
        info.putExtra("UPLOAD_TRAFFIC_MB", TrafficFormatter.formatMegabytes(upload));
        info.putExtra("DOWNLOAD_TRAFFIC_MB", TrafficFormatter.formatMegabytes(download));
        sendBroadcast(info);
    }
}
