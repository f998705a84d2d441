/*
 * Drives the index screen's connect button against the servers Host starts before each test and
 * stops after it. The tests check the V2Ray state, the button drawable and status text, the
 * notification and the disallowed apps, the one-hour and half-hour cut-offs, and the traffic
 * booked into USE_TRAFFIC. A test opens a tunnel with Host.openTunnel before connecting, and the
 * channel returned plays the role of the device's apps. Traffic figures are decimal strings in the
 * "tomvpn" preferences.
 */
package me.dortetix.tomvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import tools.AppUtils;
import vpn.V2RayState;

/**
 * Connect and disconnect from the index screen's button, through the app's VPN service.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * The app's own preference file, where the tests read and preset USE_TRAFFIC and
     * sp_Reset_Time.
     */
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tomvpn", Context.MODE_PRIVATE);
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        Host.stopServers();
    }

    /**
     * Returns only once the screen shows a line name and sp_Reset_Time holds a value. The traffic
     * totals asserted later start from the figure written at that point.
     */
    private IndexActivity startWithLine() {
        IndexActivity activity = IndexActivityTest.start();
        Host.waitFor(() -> !IndexActivityTest.text(activity, R.id.text_line).isEmpty() && !prefs.getString("sp_Reset_Time", "").isEmpty());
        return activity;
    }

    /**
     * On a device whose language writes a decimal comma.
     */
    @Test
    @Config(qualifiers = "de")
    public void connectsMovesTrafficAndDisconnectsBookingIt() throws Exception {
        SocketChannel apps = Host.openTunnel();
        IndexActivity activity = startWithLine();
        activity.findViewById(R.id.connectButton).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.connectedIcon).getVisibility() == View.VISIBLE);
        assertEquals(V2RayState.ConnectionState.V2RAY_CONNECTED, V2RayState.connectionState);
        // While connected, the button's background is the stop drawable.
        assertEquals(R.drawable.ic_baseline_stop_24, shadowOf(activity.findViewById(R.id.connectButton).getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.yljz), activity.contentText.getText().toString());
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(Arrays.asList(AppUtils.banApps), ShadowVpnServiceBuilder.disallowedApps);

        // 1.5 MB from the apps through the tunnel, echoed back by the line's server.
        byte[] chunk = new byte[65536];
        // Each round writes 64 KiB and reads until 64 KiB have come back, so one chunk's echo
        // completes before the next is sent. 24 × 65536 = 1,572,864 bytes, which is 1.5 MB each
        // way.
        ByteBuffer back = ByteBuffer.allocate(chunk.length);
        for (int i = 0; i < 24; i++) {
            apps.write(ByteBuffer.wrap(chunk));
            back.clear();
            while (back.hasRemaining()) {
                apps.read(back);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Which server answers depends on the chosen line: "Tokyo 01" is on port 18101, any other
        // line on 18102.
        String server = "127.0.0.1:" + (IndexActivityTest.text(activity, R.id.text_line).equals("Tokyo 01") ? 18101 : 18102);
        Host.waitFor(() -> IndexActivityTest.text(activity, R.id.server_test).startsWith("Connected to " + server + " in "));

        // The second click disconnects. The booked total is then 1.0 + (1.5 + 1.5) × 1.5 = 5.5 MB.
        // Under the de qualifier the string must still be written with a decimal point, or
        // parseDouble would throw.
        activity.findViewById(R.id.connectButton).performClick();
        Host.waitFor(() -> V2RayState.connectionState == V2RayState.ConnectionState.V2RAY_DISCONNECTED);
        Host.waitFor(() -> activity.getString(R.string.djlj).equals(activity.contentText.getText().toString()));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(View.GONE, activity.findViewById(R.id.connectedIcon).getVisibility());
        // New month's 1.0 MB, plus 1.5 MB up and 1.5 MB down counted one and a half times.
        assertEquals(5.5, Double.parseDouble(prefs.getString("USE_TRAFFIC", "")), 0.001);

        // A new connection counts from zero: a minute with no traffic books nothing, then its
        // 0.5 MB each way is booked as 1.5 MB.
        apps = Host.openTunnel();
        activity.findViewById(R.id.connectButton).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.connectedIcon).getVisibility() == View.VISIBLE);
        // Sixty-five one-second idles carry the looper clock past a minute with no traffic, and
        // the total must stay at 5.5.
        for (int i = 0; i < 65; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(5.5, Double.parseDouble(prefs.getString("USE_TRAFFIC", "")), 0.001);
        // 8 × 65536 bytes is 0.5 MB each way. (0.5 + 0.5) × 1.5 = 1.5, so the total becomes 5.5 +
        // 1.5 = 7.0.
        for (int i = 0; i < 8; i++) {
            apps.write(ByteBuffer.wrap(chunk));
            back.clear();
            while (back.hasRemaining()) {
                apps.read(back);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.connectButton).performClick();
        Host.waitFor(() -> activity.getString(R.string.djlj).equals(activity.contentText.getText().toString()));
        assertEquals(7.0, Double.parseDouble(prefs.getString("USE_TRAFFIC", "")), 0.001);

        // Without a tunnel the service stops at once; the delay test names no earlier line.
        ShadowVpnServiceBuilder.tunnel = null;
        activity.findViewById(R.id.connectButton).performClick();
        // With no earlier line named, the expected message ends right after "to ".
        Host.waitFor(() -> IndexActivityTest.text(activity, R.id.server_test).equals("Failed to connect to "));
    }

    @Test
    public void theTimerStopsTheTunnelAfterAnHour() throws Exception {
        // The channel is not used; the tunnel only has to exist for the connection to come up.
        Host.openTunnel();
        IndexActivity activity = startWithLine();
        activity.findViewById(R.id.connectButton).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.connectedIcon).getVisibility() == View.VISIBLE);
        // At 59 minutes of looper time, even after Host.runServices, the state must still be
        // connected. One more minute reaches the hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        Host.runServices();
        assertEquals(V2RayState.ConnectionState.V2RAY_CONNECTED, V2RayState.connectionState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Host.waitFor(() -> activity.getString(R.string.djlj).equals(activity.contentText.getText().toString()));
    }

    @Test
    public void overTheLimitTheTimerStopsTheTunnelAfterHalfAnHour() throws Exception {
        // Stamping sp_Reset_Time with the current month, in the same yyyyMM form, keeps the preset
        // figure of 20480 in place. With that figure, 30 minutes of looper time must bring the
        // disconnect.
        prefs.edit().putString("USE_TRAFFIC", "20480").putString("sp_Reset_Time", new SimpleDateFormat("yyyyMM").format(new Date())).commit();
        Host.openTunnel();
        IndexActivity activity = startWithLine();
        activity.findViewById(R.id.connectButton).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.connectedIcon).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        Host.waitFor(() -> activity.getString(R.string.djlj).equals(activity.contentText.getText().toString()));
    }

    @Test
    public void anUnreachableLineFailsTheDelayTest() throws Exception {
        // Replaces the line list with a single trojan line on port 18999, where none of Host's
        // servers listens.
        Host.write("lines.json", "[{\"server_lv\": 1, \"server_name\": \"Gone\", \"server_protocol\": \"trojan\", \"server_network\": \"tcp\","
                + " \"server_address\": \"127.0.0.1\", \"server_port\": 18999, \"server_uuid\": \"p\"}]");
        Host.openTunnel();
        IndexActivity activity = startWithLine();
        activity.findViewById(R.id.connectButton).performClick();
        Host.waitFor(() -> IndexActivityTest.text(activity, R.id.server_test).equals("Failed to connect to 127.0.0.1:18999"));
        assertEquals(V2RayState.ConnectionState.V2RAY_DISCONNECTED, V2RayState.connectionState);
    }

    @Test
    public void aRefusedConsentToasts() {
        IndexActivity activity = IndexActivityTest.start();
        // Without any click, the next intent started for a result is the consent request the
        // screen made on start. It is answered with RESULT_CANCELED.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.XTerminatedIntervention), ShadowToast.getTextOfLatestToast());
    }
}
