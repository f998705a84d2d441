/*
 * Performs the activity's deferred startup on the UI thread. It asks for VPN permission when the
 * system needs it, then starts the connecting animation and sets the status text from the current
 * connection state. It then loads a server line, registers the status receiver, checks the monthly
 * reset, shows traffic, checks for updates and fetches the notice, and last increments a stored
 * launch count.
 */
package me.dortetix.tomvpn;

import android.content.Intent;
import android.net.VpnService;

import vpn.V2RayState;

public final class UiStartupRunnable implements Runnable {

    public final StartupRunnable parent;

    public UiStartupRunnable(StartupRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        IndexActivity activity = parent.activity;
        Intent intent = VpnService.prepare(activity.getApplicationContext());
        // prepare returns null once permission has been granted, so the consent screen opens only
        // when needed.
        if (intent != null) {
            activity.activityResultLauncher.launch(intent);
        }

        activity.setAnim();
        switch (V2RayState.connectionState.toString()) {
            case "V2RAY_CONNECTED": {
                activity.contentText.setText(activity.getString(R.string.yljz));
                break;
            }
            case "V2RAY_CONNECTING": {
                activity.contentText.
                        setText(activity.getString(R.string.wait));

                break;
            }
            case "V2RAY_DISCONNECTED": {
                activity.contentText.setText(activity.getString(R.string.djlj));
                break;
            }
        }
        activity.getProxyUrl();
        activity.onStatusChanged();
        activity.checkReset();
        activity.showTraffic();
        activity.checkVersion();
        activity.getMsgByGitlab();
        int openNum = activity.mmkv.getInt("openNum", 1);
        activity.mmkv.putInt("openNum", openNum + 1);
    }
}
