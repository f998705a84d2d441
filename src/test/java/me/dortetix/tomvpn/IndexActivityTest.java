/*
 * Drives the index screen through real start-ups under Robolectric against the local backend that
 * Host serves, then checks what the screen stores in MMKV and in the "tomvpn" preferences and what
 * it shows. Each test begins with fresh servers and a fresh copy of the backend data. A test may
 * change a data file through Host.write before or between start-ups to steer the next reply. The
 * start and text helpers are shared with IndexControlsTest. Every wait goes through Host.waitFor,
 * because replies arrive on other threads and only reach the screen while the main looper runs.
 */
package me.dortetix.tomvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.dortetix.tomvpn.model.LineEntity;
import util.AppConfig;

/**
 * The index screen's start-up and what it gets from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @After
    public void tearDown() {
        Host.stopServers();
    }

    /**
     * Builds and shows the screen, then waits until its start-up has counted this launch. From an
     * empty store the count goes from the default 1 to 2, so a return means the start-up code has
     * run that far.
     */
    static IndexActivity start() {
        int launches = MMKV.defaultMMKV().getInt("openNum", 1);
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // A bare setup() is not enough: the count is written after work that needs the looper
        // turned, which Host.waitFor does one frame at a time.
        Host.waitFor(() -> MMKV.defaultMMKV().getInt("openNum", 1) > launches);
        return activity;
    }

    static String text(IndexActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startUpKeepsTemplatesPicksServerAsksConsentAndCountsLaunches() throws Exception {
        IndexActivity activity = start();
        MMKV mmkv = MMKV.defaultMMKV();
        // Each of the six protocol and transport templates must be copied unchanged from the
        // assets into MMKV under its own name.
        for (String template : new String[]{"trojan", "trojan_ws", "vless", "vless_ws", "vmess", "vmess_ws"}) {
            String expected = tools.AppUtils.readStream(activity.getAssets().open(template + ".json"));
            assertEquals(expected, mmkv.getString(template, ""));
        }
        assertEquals(AppConfig.serverUrl2, mmkv.getString("connect_server_url", ""));
        assertEquals("server2", mmkv.getString("connect_server_name", ""));
        // The start-up must have launched some activity for a result.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.djlj), activity.contentText.getText().toString());
        assertEquals(2, mmkv.getInt("openNum", 0));
        // A second launch in the same test adds one more, so the counter is kept across launches
        // rather than set once.
        start();
        assertEquals(3, mmkv.getInt("openNum", 0));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleDefaultsToServerOne() {
        start();
        assertEquals(AppConfig.serverUrl1, MMKV.defaultMMKV().getString("connect_server_url", ""));
        assertEquals("server1", MMKV.defaultMMKV().getString("connect_server_name", ""));
    }

    @Test
    public void showsALevelOneLineWithItsConfigAndKeepsVipLines() throws Exception {
        IndexActivity activity = start();
        // The line name is filled only after the lines reply arrives, so the test waits for it
        // before reading the config.
        Host.waitFor(() -> !text(activity, R.id.text_line).isEmpty());
        String name = text(activity, R.id.text_line);
        // The level-one line is not fixed, since either entry may be chosen, so both branches
        // below are checked.
        assertTrue(name, name.equals("Tokyo 01") || name.equals("Seoul 02"));
        // The built config is read from a private field; its first outbound is the proxy made from
        // the chosen line.
        JSONObject proxy = new JSONObject((String) ReflectionHelpers.getField(activity, "v2ray_json_config"))
                .getJSONArray("outbounds").getJSONObject(0);
        JSONObject server = proxy.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        assertEquals("127.0.0.1", server.getString("address"));
        if (name.equals("Tokyo 01")) {
            assertEquals("vmess", proxy.getString("protocol"));
            assertEquals(18101, server.getInt("port"));
            assertEquals("5c9d6f0e-1b2a-4c3d-8e4f-a1b2c3d4e5f6", server.getJSONArray("users").getJSONObject(0).getString("id"));
            assertEquals("tcp", proxy.getJSONObject("streamSettings").getString("network"));
        } else {
            assertEquals("vless", proxy.getString("protocol"));
            assertEquals(18102, server.getInt("port"));
            assertEquals("0f1e2d3c-4b5a-4968-8776-a5b4c3d2e1f0", server.getJSONArray("users").getJSONObject(0).getString("id"));
            assertEquals("/ray", proxy.getJSONObject("streamSettings").getJSONObject("wsSettings").getString("path"));
        }
        // VIP entries are kept apart from the shown line; the stock data has exactly one.
        List<LineEntity> vip = ReflectionHelpers.getField(activity, "vipLineList");
        assertEquals(1, vip.size());
        assertEquals("VIP Singapore", vip.get(0).getServer_name());
    }

    @Test
    public void aSecondStartWithinFiveMinutesUsesTheCachedLines() throws Exception {
        IndexActivity first = start();
        Host.waitFor(() -> !text(first, R.id.text_line).isEmpty());
        // The file changes between the two start-ups. If the second start-up fetched again, it
        // would show "New line"; the assert fails in that case.
        Host.write("lines.json", "[{\"server_lv\": 1, \"server_name\": \"New line\", \"server_protocol\": \"vmess\", \"server_network\": \"tcp\","
                + " \"server_address\": \"127.0.0.1\", \"server_port\": 18101, \"server_uuid\": \"u\"}]");
        IndexActivity second = start();
        Host.waitFor(() -> !text(second, R.id.text_line).isEmpty());
        assertFalse(text(second, R.id.text_line).equals("New line"));
    }

    @Test
    public void aReplyWithoutCodeToasts() throws Exception {
        // With the lines file gone, the test expects a reply with no code, a toast, and no line
        // name.
        java.nio.file.Files.delete(Host.data.resolve("lines.json"));
        IndexActivity activity = start();
        Host.waitFor(() -> activity.getString(R.string.xtlx).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(activity, R.id.text_line));
    }

    @Test
    public void theAdSwitchFollowsTheVersionCode() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tomvpn", Context.MODE_PRIVATE);
        start();
        // The stock data gives "ON", which is both stored in the preferences and set in
        // AppConfig.adState, which Host reset to "OFF".
        Host.waitFor(() -> "ON".equals(prefs.getString("offState", "")));
        assertEquals("ON", AppConfig.adState);
        // The second start-up must pick up the version entry over the default, giving "OFF".
        Host.write("adswitch.properties", "default=ON\n10=OFF\n");
        start();
        Host.waitFor(() -> "OFF".equals(prefs.getString("offState", "")));
        assertEquals("OFF", AppConfig.adState);
    }

    @Test
    public void theNoticeFillsTheTipsAndABlankOneLeavesThem() throws Exception {
        IndexActivity activity = start();
        Host.waitFor(() -> !text(activity, R.id.tips_txt).isEmpty());
        assertEquals("Welcome to TomVPN. Lines are refreshed every 5 minutes.", text(activity, R.id.tips_txt));
        // A blank notice of spaces only must not replace the tips already shown.
        Host.write("notice.txt", "   ");
        activity.getMsgByGitlab();
        // Nothing changes on screen to wait for here, so the test lets the looper run for a second
        // before it checks that the old tips remain.
        long end = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("Welcome to TomVPN. Lines are refreshed every 5 minutes.", text(activity, R.id.tips_txt));
    }

    @Test
    public void aHigherVersionOpensTheUpdateDialogWhoseDownloadOpensTheUrl() {
        IndexActivity activity = start();
        // The stock version data is newer than the app's, so start-up shows the update dialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QMUIDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(Host.findText(dialog.getWindow().getDecorView(), "Faster line switching\nFewer disconnects"));
        // Tapping the download label must open the download URL in a view intent and close the
        // dialog.
        Host.findText(dialog.getWindow().getDecorView(), activity.getString(R.string.loadVerison2)).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/download.html", view.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLowerVersionOpensNoDialog() throws Exception {
        // A version code below the app's must show no dialog. The stored check time tells when the
        // check has finished.
        Host.write("version.json", "{\"ver_code\": 9, \"url\": \"http://127.0.0.1:18080/download.html\", \"update_message\": \"old\"}");
        start();
        Host.waitFor(() -> MMKV.defaultMMKV().getLong("checkVerison_time", 0) > 0);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof QMUIDialog));
    }

    @Test
    public void aNewMonthResetsUsedTraffic() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tomvpn", Context.MODE_PRIVATE);
        // A stored reset month older than the current one must trigger the reset on start-up.
        prefs.edit().putString("sp_Reset_Time", "202001").putString("USE_TRAFFIC", "5000").commit();
        IndexActivity activity = start();
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        Host.waitFor(() -> month.equals(prefs.getString("sp_Reset_Time", "")));
        // After the reset the usage is stored as "1.0", which shows as 0.00G.
        assertEquals("1.0", prefs.getString("USE_TRAFFIC", ""));
        assertEquals(activity.getString(R.string.traffic_used) + "0.00G/10.0G", text(activity, R.id.vip_traffic));
    }

    @Test
    public void usageOverTheLimitShowsTrafficOver() {
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        RuntimeEnvironment.getApplication().getSharedPreferences("tomvpn", Context.MODE_PRIVATE).edit()
                .putString("sp_Reset_Time", month).putString("USE_TRAFFIC", "11264").commit();
        IndexActivity activity = start();
        assertEquals(activity.getString(R.string.traffic_used) + "11.00G/10.0G", text(activity, R.id.vip_traffic));
        assertEquals(activity.getString(R.string.traffic_over), text(activity, R.id.pingText));
    }
}
