/*
 * Checks HomeActivity's start-up and controls against the servers Host starts, through helpers
 * that HomeVpnTest also uses. start() grants both storage permissions, builds the screen, records
 * its controller in a static list, and blocks until the private selectedLine field is set.
 * finishAll() destroys every recorded screen and runs in tearDown before the servers stop. This
 * way threads left behind by one test cannot outlive it. The tests read the "tomvpn" preferences,
 * the encrypted saved address, toasts, dialogs and started intents.
 */
package me.dortetix.tomvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dortetix.tomvpn.core.TomVpnService;
import me.dortetix.tomvpn.config.TrafficConfig;
import me.dortetix.tomvpn.model.VpnService;
import util.Decryptor;

/**
 * The older main screen: start-up and controls.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The set that start() grants and that refusedPermissionsDisableConnectAndRefresh reports as
     * denied.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private HomeActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tomvpn", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        finishAll();
        Host.stopServers();
    }

    /**
     * A static list shared by every test in this class and in HomeVpnTest, filled by start() and
     * emptied by finishAll().
     */
    private static final List<ActivityController<HomeActivity>> started = new ArrayList<>();

    /**
     * Ends the screens a test started, which stops listening to the VPN service.
     */
    static void finishAll() {
        for (ActivityController<HomeActivity> controller : started) {
            // The lifecycle is run in order: pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /**
     * Starts the screen with the storage permissions granted, as the host would, and waits for its
     * line.
     */
    static HomeActivity start() {
        // The permissions are granted before setup, so the screen finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        started.add(controller);
        HomeActivity activity = controller.get();
        // A screen that never picks a line keeps this call waiting.
        Host.waitFor(() -> line(activity) != null);
        return activity;
    }

    static VpnService line(HomeActivity activity) {
        // The field is read by its name through reflection, so renaming it breaks these tests only
        // at run time.
        return ReflectionHelpers.getField(activity, "selectedLine");
    }

    static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String savedAddress() {
        // The saved address is stored encrypted under CONFIG_URL_KEY in its own preference file.
        // It is decrypted here, and "" is the default when the key is absent.
        return Decryptor.decrypt(activity.getSharedPreferences("tom_shadowsocksProxyUrl", Context.MODE_PRIVATE).getString("CONFIG_URL_KEY", ""));
    }

    @Test
    public void grantedStartUpKeepsTheUuidPicksALineAndShowsNoticeAndTraffic() throws Exception {
        Host.startServers();
        activity = start();
        assertFalse(prefs.getString("uuid", "").isEmpty());
        assertEquals(prefs.getString("uuid", ""), TrafficConfig.readUuid());
        // The chosen line's level must be below 2.
        assertTrue(line(activity).getVpn_lv() < 2);
        // Line id 101 must have saved the aes-256-gcm address on 18101. Any other id must have
        // saved the chacha20 address on 18102.
        assertEquals(line(activity).getId() == 101 ? "ss://aes-256-gcm:hk1-password@127.0.0.1:18101"
                : "ss://chacha20-ietf-poly1305:jp2-password@127.0.0.1:18102", savedAddress());
        Host.waitFor(() -> text(activity, R.id.tipsTxt).equals("Welcome to TomVPN. Lines are refreshed every 5 minutes."));
        // Nothing used yet, against a 2.00G allowance.
        assertEquals("0.00G/2.00G", text(activity, R.id.vip_traffic_txt));
        assertEquals(activity.getString(R.string.lie) + "[server2(HK)]" + activity.getString(R.string.online), text(activity, R.id.now_line_txt));

        // The traffic tracker lives as long as the screen.
        assertTrue(trackers() > 0);
        // After the screens are destroyed, the wait lasts until no matching thread is left.
        finishAll();
        Host.waitFor(() -> trackers() == 0);
    }

    /**
     * Threads sleeping in one of the screen's own runnables.
     */
    private static long trackers() {
        // Counts threads whose stack holds both a frame named "sleep" and a frame from a class
        // nested in HomeActivity, that is, a class name starting with "HomeActivity$". A thread of
        // the screen's that happens not to be sleeping when sampled is not counted.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("sleep"))
                && Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(HomeActivity.class.getName() + "$"))).count();
    }

    @Test
    public void onePermissionHeldAndTheOtherGrantedStartsUp() throws Exception {
        Host.startServers();
        // Only the read permission is held, so setup asks for the rest. The test reads the request
        // and answers it itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        started.add(controller);
        activity = controller.get();
        // The user grants what the dialog asks; the system answers for every permission asked.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Request code 1 with every permission asked marked PERMISSION_GRANTED, matching the
        // grants made just above.
        activity.onRequestPermissionsResult(1, asked, results);
        Host.waitFor(() -> line(activity) != null);
        assertTrue(activity.findViewById(R.id.connectButton).isEnabled());
    }

    @Test
    public void theBackupNoticeStandsInWhenTheNoticeFails() throws Exception {
        Host.startServers();
        // With notice.txt removed from Host's data directory, the notice cannot be served and the
        // screen must show the backup text.
        java.nio.file.Files.delete(Host.data.resolve("notice.txt"));
        activity = start();
        Host.waitFor(() -> text(activity, R.id.tipsTxt).equals("The backup notice: lines are being updated."));
    }

    @Test
    public void refusedPermissionsDisableConnectAndRefresh() throws Exception {
        Host.startServers();
        // No permissions are granted here, and the result below denies both of them.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission), text(activity, R.id.tipsTxt));
        assertFalse(activity.findViewById(R.id.connectButton).isEnabled());
        assertFalse(activity.findViewById(R.id.layout_re).isEnabled());
        assertEquals(activity.getString(R.string.mq), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linesWithinAnHourComeFromTheCache() throws Exception {
        Host.startServers();
        // The first start loads the lines. Rewriting tomline.json with a new line of id 9 and then
        // starting again within the hour must still yield a line other than 9.
        start();
        Host.write("tomline.json", "[{\"id\": 9, \"vpn_name\": \"New\", \"vpn_addr\": \"ss://m:p@127.0.0.1:18101\", \"ssr_ip\": \"127.0.0.1\", \"vpn_lv\": 1}]");
        activity = start();
        assertTrue(line(activity).getId() != 9);
    }

    @Test
    public void aFailingServerMovesOnThroughTheFallbackToTheNextThatAnswers() throws Exception {
        // Only these three ports have servers. Start-up must end on serverUrl3 and store its name
        // as server3(US).
        Host.startServers(18083, 18084, 18085);
        activity = start();
        assertEquals(TrafficConfig.serverUrl3, prefs.getString("connect_server_url", ""));
        assertEquals("server3(US)", prefs.getString("connect_server_name", ""));
    }

    @Test
    public void reloadPicksALineWhileDisconnectedOnly() throws Exception {
        Host.startServers();
        activity = start();
        // Clearing the line lets the reload click prove that it picks one again.
        ReflectionHelpers.setField(activity, "selectedLine", null);
        activity.findViewById(R.id.layout_re).performClick();
        Host.waitFor(() -> line(activity) != null);
        // TomVpnService.running is static, so it is set back to false at the end of the test
        // before the next one runs.
        TomVpnService.running = true;
        Host.waitFor(() -> true);
        activity.findViewById(R.id.layout_re).performClick();
        assertEquals(activity.getString(R.string.vpnws), ShadowToast.getTextOfLatestToast());
        TomVpnService.running = false;
    }

    @Test
    public void aPickedServerIsStoredAndShown() throws Exception {
        Host.startServers();
        activity = start();
        activity.findViewById(R.id.layout_line).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Taps the sheet row showing that text. The sheet must close, and the choice must be
        // stored and shown.
        Host.tapItem(sheet, "server4(RU)");
        assertFalse(sheet.isShowing());
        assertEquals(TrafficConfig.serverUrl4, prefs.getString("connect_server_url", ""));
        assertEquals(activity.getString(R.string.lie) + "[server4(RU)]" + activity.getString(R.string.online), text(activity, R.id.now_line_txt));
        assertEquals(activity.getString(R.string.checkline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpLineInfoPingAndBack() throws Exception {
        Host.startServers();
        activity = start();
        activity.findViewById(R.id.layout_help).performClick();
        // Under the default locale, help opens the English page. The Chinese variant below runs
        // under zh-rCN.
        assertEquals(TrafficConfig.helpUrlEn, shadowOf(activity).getNextStartedActivity().getDataString());

        Host.waitFor(() -> true);
        activity.findViewById(R.id.layout_info).performClick();
        VpnService line = line(activity);
        assertEquals(activity.getString(R.string.selectline) + line.getVpn_name() + " " + line.getId(), ShadowToast.getTextOfLatestToast());

        // This machine has no /system/bin/ping, so the ping reports its failure.
        Host.waitFor(() -> text(activity, R.id.ping_text).equals(activity.getString(R.string.ping_error)));

        // The first back press is consumed: onKeyDown returns true, shows a toast, and does not
        // finish the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(activity.getString(R.string.ts), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void helpOpensTheChinesePageInChinese() throws Exception {
        Host.startServers();
        activity = start();
        activity.findViewById(R.id.layout_help).performClick();
        assertEquals(TrafficConfig.helpUrlZh, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theMenuSharesRatesAndChecksTheVersion() throws Exception {
        Host.startServers();
        activity = start();
        // The dialogs shown at start are dismissed, so the menu sheet becomes the latest dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        tapMenu(activity.getString(R.string.share));
        // Share starts a chooser, and the send intent is carried in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.fxfw) + TrafficConfig.altHelpUrlZh, send.getStringExtra(Intent.EXTRA_TEXT));

        tapMenu(activity.getString(R.string.xingxin));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=me.dortetix.tomvpn", rate.getDataString());

        // The stored time of the last version check is set to 0 before the version item is tapped.
        prefs.edit().putLong("checkVerison_time", 0L).commit();
        // The version item's label is the title followed by " V1.0".
        tapMenu(activity.getString(R.string.title_activity_version) + " V1.0");
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QMUIDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Faster line switching\nFewer disconnects"));
    }

    private void tapMenu(String item) {
        Host.waitFor(() -> true);
        // The sheet opened here is closed by the tapped item, which tapMenu asserts.
        activity.findViewById(R.id.layout_right).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Host.tapItem(sheet, item);
        assertFalse(sheet.isShowing());
    }
}
