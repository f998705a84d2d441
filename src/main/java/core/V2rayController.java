package core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;

import libv2ray.V2rayCore;
import me.dortetix.tomvpn.R;
import service.V2rayVpnService;
import vpn.V2RayState;

/**
 * Starts and stops the VPN service, and measures the line's delay.
 */
public final class V2rayController {

    /**
     * Starts the tunnel for the config; the apps in blockedApps stay outside it.
     */
    public static void startV2ray(Context context, String remark, String config, ArrayList<String> blockedApps) {
        Intent intent = new Intent(context, V2rayVpnService.class);
        intent.putExtra("COMMAND", V2RayState.ServiceCommand.START_SERVICE);
        intent.putExtra("REMARK", remark);
        intent.putExtra("CONFIG", config);
        intent.putStringArrayListExtra("BLOCKED_APPS", blockedApps);
        context.startService(intent);
    }

    public static void stopV2ray(Context context) {
        Intent intent = new Intent(context, V2rayVpnService.class);
        intent.putExtra("COMMAND", V2RayState.ServiceCommand.STOP_SERVICE);
        context.startService(intent);
    }

    /**
     * Times a connection to the line's server off the main thread and shows the result in the view.
     */
    public static void testServerDelay(Context context, TextView view) {
        V2rayCore core = V2rayVpnService.core;
        new Thread(() -> {
            long delay = core == null ? -1 : core.measureDelay();
            String server = core == null ? "" : core.getServer();
            String text = delay >= 0 ? context.getString(R.string.connected_to__in__ms, server, delay)
                    : context.getString(R.string.failed_to_connect_to__, server);
            new Handler(Looper.getMainLooper()).post(() -> view.setText(text));
        }).start();
    }
}
