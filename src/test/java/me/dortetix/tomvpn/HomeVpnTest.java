/*
 * Connects HomeActivity through TomVpnService and checks the bonus traffic that ads grant. Each
 * test uses HomeActivityTest.start() with servers already running, and tearDown destroys the
 * screens before stopping the servers. connect() answers the consent request with RESULT_OK.
 * watchGift and takeReward drive the gift dialog, the rewarded ad and the reward dialog, in that
 * order. Traffic and bonus figures are read as byte counts from TrafficConfig, and the ad count
 * and date from the "tomvpn" preferences.
 */
package me.dortetix.tomvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import me.dortetix.tomvpn.core.TomVpnService;
import me.dortetix.tomvpn.config.TrafficConfig;

/**
 * The older screen connects through TomVpnService, and ads grant bonus traffic.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeVpnTest {

    /**
     * One reward: 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    private static final long BONUS = 100L * 1024 * 1024;

    private HomeActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tomvpn", Context.MODE_PRIVATE);
        Host.startServers();
    }

    @After
    public void tearDown() {
        HomeActivityTest.finishAll();
        Host.stopServers();
    }

    private void click(int id) {
        Host.waitFor(() -> true);
        activity.findViewById(id).performClick();
    }

    /**
     * Taps connect and gives the consent the system asks for.
     */
    private void connect() {
        click(R.id.connectButton);
        // The consent request is the next intent started for a result, and RESULT_OK lets the
        // connection go ahead.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
    }

    @Test
    public void connectsMovesTrafficAndDisconnectsFlushingIt() throws Exception {
        SocketChannel apps = Host.openTunnel();
        activity = HomeActivityTest.start();
        connect();
        Host.waitFor(() -> activity.findViewById(R.id.connectedIcon).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.vpn_conne), HomeActivityTest.text(activity, R.id.content_text));
        assertEquals(R.drawable.shape_vpnbtn_disconnect, shadowOf(activity.findViewById(R.id.connectButton).getBackground()).getCreatedFromResId());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(ShadowVpnServiceBuilder.disallowedApps.contains("me.dortetix.tomvpn"));

        // 1 MB from the apps through the tunnel and back from the line's server.
        ByteBuffer back = ByteBuffer.allocate(65536);
        // 16 × 65536 = 1,048,576 bytes each way. The service counts both directions, so
        // trafficBytes reaches 2 MiB.
        for (int i = 0; i < 16; i++) {
            apps.write(ByteBuffer.allocate(65536));
            back.clear();
            while (back.hasRemaining()) {
                apps.read(back);
            }
        }
        Host.waitFor(() -> TomVpnService.trafficBytes == 2 * 1024 * 1024);
        // The screen's tracker takes the count once a second.
        Thread.sleep(1500);

        // After the disconnect, the stored used traffic is 2,097,152 × 1.5 = 3,145,728 bytes,
        // which is 3 × 1024 × 1024.
        click(R.id.connectButton);
        Host.waitFor(() -> activity.findViewById(R.id.connectedIcon).getVisibility() == View.GONE);
        assertFalse(TomVpnService.running);
        assertEquals(activity.getString(R.string.duan), HomeActivityTest.text(activity, R.id.content_text));
        assertEquals(0, shadowOf(notifications).size());
        // Both ways counted one and a half times.
        assertEquals(String.valueOf(3 * 1024 * 1024), TrafficConfig.getUsedTraffic());
    }

    @Test
    public void anHourAfterConnectingTheTunnelStops() throws Exception {
        Host.openTunnel();
        activity = HomeActivityTest.start();
        connect();
        Host.waitFor(() -> activity.findViewById(R.id.connectedIcon).getVisibility() == View.VISIBLE);
        // Sixty minutes of main-looper time must bring the tunnel down on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        Host.waitFor(() -> activity.findViewById(R.id.connectedIcon).getVisibility() == View.GONE);
    }

    @Test
    public void anInvalidSavedAddressToastsAndResetsTheButton() throws Exception {
        activity = HomeActivityTest.start();
        // The saved address is overwritten after start-up, so the connection uses a value that is
        // not a valid line.
        activity.getSharedPreferences("tom_shadowsocksProxyUrl", Context.MODE_PRIVATE).edit().putString("CONFIG_URL_KEY", "not a line").commit();
        connect();
        assertEquals(activity.getString(R.string.improper_url), ShadowToast.getTextOfLatestToast());
        // TrafficConfig.isOpen turning true marks the button as reset.
        Host.waitFor(() -> TrafficConfig.isOpen);
        assertEquals(activity.getString(R.string.duan), HomeActivityTest.text(activity, R.id.content_text));
        assertFalse(TomVpnService.running);
    }

    @Test
    public void aRefusedConsentLeavesTheScreenReadyToConnect() {
        activity = HomeActivityTest.start();
        click(R.id.connectButton);
        // The connecting dialog is captured before the consent is refused, so the test can check
        // that it closed.
        Dialog connecting = ShadowDialog.getLatestDialog();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertFalse(connecting.isShowing());
        click(R.id.connectButton);
        // A second tap must start a new consent request, which shows the screen was left ready.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * The gift dialog's start, the rewarded ad watched to its end, and the reward dialog's OK.
     */
    private void watchGift() {
        click(R.id.layout_gift);
        // The dialog's start button is found by its R.string.sta text.
        Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.sta)).performClick();
    }

    private void takeReward() {
        // The ad is the latest dialog. The toast names the reward as reward_flow followed by
        // "100M".
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.reward_flow) + "100M", ShadowToast.getTextOfLatestToast());
        ad.dismiss();
        Host.waitFor(() -> true);
        // Dismissing the ad brings up the reward dialog, and its OK is tapped.
        Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        Host.waitFor(() -> true);
    }

    @Test
    public void aWatchedGiftAddsAHundredMegabytesFourTimesADay() {
        activity = HomeActivityTest.start();
        watchGift();
        takeReward();
        assertEquals(String.valueOf(BONUS), TrafficConfig.getBonusTraffic());
        assertEquals(1, prefs.getInt("ADCount", 0));
        // 2048 MB + 100 MB = 2148 MB, and 2148 / 1024 = 2.098, which is shown as 2.10G.
        assertEquals("0.00G/2.10G", HomeActivityTest.text(activity, R.id.vip_traffic_txt));

        // At a count of 4 the daily cap is reached: the next gift only shows the jl toast, and the
        // bonus stays at one reward.
        prefs.edit().putInt("ADCount", 4).commit();
        watchGift();
        assertEquals(activity.getString(R.string.jl), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(BONUS), TrafficConfig.getBonusTraffic());
    }

    @Test
    public void aNewDayStartsTheCountAgain() {
        activity = HomeActivityTest.start();
        // A past ADLastTime with the count at 4 must reset the count, so this watch counts as 1
        // and stamps today's date.
        prefs.edit().putInt("ADCount", 4).putString("ADLastTime", "2020-01-01").commit();
        watchGift();
        takeReward();
        assertEquals(1, prefs.getInt("ADCount", 0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getString("ADLastTime", ""));
    }

    @Test
    public void leavingThroughTheBannerOrAnInterstitialGrantsTheBonusUnderTheCap() throws Exception {
        Host.openTunnel();
        activity = HomeActivityTest.start();
        // The banner is the first child of ad_container, and tapping it leaves the app through the
        // ad.
        View banner = ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0);
        banner.performClick();
        Host.waitFor(() -> prefs.getInt("ADCount", 0) == 1);
        assertEquals(String.valueOf(BONUS), TrafficConfig.getBonusTraffic());

        // The interstitial shown on connecting, tapped.
        connect();
        Host.waitFor(() -> activity.findViewById(R.id.connectedIcon).getVisibility() == View.VISIBLE);
        // The interstitial shows on connecting, and tapping its first content child must raise the
        // count to 2 and the bonus to two rewards.
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Host.waitFor(() -> prefs.getInt("ADCount", 0) == 2);
        assertEquals(String.valueOf(2 * BONUS), TrafficConfig.getBonusTraffic());

        // At the cap of 4, a banner tap must change neither the count nor the bonus.
        prefs.edit().putInt("ADCount", 4).commit();
        banner.performClick();
        Host.waitFor(() -> true);
        assertEquals(4, prefs.getInt("ADCount", 0));
        assertEquals(String.valueOf(2 * BONUS), TrafficConfig.getBonusTraffic());
    }
}
