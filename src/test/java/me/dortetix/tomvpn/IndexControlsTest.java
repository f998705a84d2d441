/*
 * Checks the index screen's buttons and the sheets and dialogs they open. The tests press views
 * directly and then read back what the screen did: the intents it started, the toasts it showed,
 * the MMKV entries it wrote and its private fields. Most tests first wait for a line to appear and
 * close the update dialog that start-up opens. Sheet items are found by their text and tapped
 * through Host.tapItem.
 */
package me.dortetix.tomvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetListItemView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import util.AppConfig;
import vpn.V2RayState;

/**
 * The index screen's controls: server list, menu grid, refresh, help, share, reward and back.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexControlsTest {

    /**
     * Set by each test through startWithLine or IndexActivityTest.start.
     */
    private IndexActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @After
    public void tearDown() {
        Host.stopServers();
    }

    /**
     * The line must be shown first, because several controls act on it.
     */
    private void startWithLine() {
        activity = IndexActivityTest.start();
        Host.waitFor(() -> !IndexActivityTest.text(activity, R.id.text_line).isEmpty());
        // The start-up's update dialog is not what these tests look at.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /**
     * Opens a sheet with the button and taps its item with the text; returns the sheet.
     */
    private Dialog tap(int button, String item) {
        // The button opens the sheet at once, so the latest dialog is that sheet.
        activity.findViewById(button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Host.tapItem(sheet, item);
        // The condition is already true, so this runs only one frame and the started services,
        // letting the tap's effects settle.
        Host.waitFor(() -> true);
        return sheet;
    }

    @Test
    public void aPickedServerIsStoredAndShownCheckedNextTime() {
        startWithLine();
        // Picking server3 must close the sheet and store its URL and name.
        Dialog sheet = tap(R.id.layout_server, "server3");
        assertFalse(sheet.isShowing());
        assertEquals(AppConfig.serverUrl3, MMKV.defaultMMKV().getString("connect_server_url", ""));
        assertEquals("server3", MMKV.defaultMMKV().getString("connect_server_name", ""));
        // Reopening the list must show only server3 checked.
        activity.findViewById(R.id.layout_server).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Host.waitFor(() -> Host.findText(root, "server3") != null);
        assertEquals(View.VISIBLE, mark(Host.findText(root, "server3")));
        assertEquals(View.INVISIBLE, mark(Host.findText(root, "server2")));
    }

    /**
     * Climbs from the text to its list item and returns the visibility of the item's private check
     * mark.
     */
    private static int mark(View text) {
        View item = (View) text.getParent();
        while (!(item instanceof QMUIBottomSheetListItemView)) {
            item = (View) item.getParent();
        }
        return ((View) ReflectionHelpers.getField(item, "mMarkView")).getVisibility();
    }

    @Test
    public void eachMenuItemDoesItsAction() throws Exception {
        startWithLine();
        // The share item must close the menu and open a chooser.
        assertFalse(tap(R.id.layout_right, activity.getString(R.string.dp_date_txt_3)).isShowing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        tap(R.id.layout_right, activity.getString(R.string.dp_date_txt_54));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // The rating item must target the app's store page inside the store app's package.
        assertEquals("market://details?id=me.dortetix.tomvpn", rate.getDataString());
        assertEquals("com.android.vending", rate.getPackage());

        // The notice item must fetch the notice again, so changing the file shows on screen.
        Host.write("notice.txt", "Maintenance tonight");
        tap(R.id.layout_right, activity.getString(R.string.dp_date_txt_21));
        Host.waitFor(() -> IndexActivityTest.text(activity, R.id.tips_txt).equals("Maintenance tonight"));

        // Clearing the stored check time makes the version item check again, and the update dialog
        // must reappear.
        MMKV.defaultMMKV().putLong("checkVerison_time", 0L);
        // The version item's label carries the version after the string.
        tap(R.id.layout_right, activity.getString(R.string.dp_date_txt_4) + " V1.0");
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QMUIDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshPicksALineAtMostEveryTenSecondsAndNotWhileConnected() {
        startWithLine();
        // The first refresh picks a line and says so.
        activity.findViewById(R.id.layout_re).performClick();
        assertEquals(activity.getString(R.string.location_ok), ShadowToast.getTextOfLatestToast());
        // A second tap straight after falls within the ten-second gap and gets the wait toast.
        activity.findViewById(R.id.layout_re).performClick();
        assertEquals(activity.getString(R.string.local_qq), ShadowToast.getTextOfLatestToast());
        // The connection state is set directly; refreshing while connected is refused.
        V2RayState.connectionState = V2RayState.ConnectionState.V2RAY_CONNECTED;
        activity.findViewById(R.id.layout_re).performClick();
        assertEquals(activity.getString(R.string.cannot_test), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensTheEnglishPage() {
        // Help needs no line, so the test does not wait for one.
        activity = IndexActivityTest.start();
        activity.findViewById(R.id.layout_help).performClick();
        assertEquals(AppConfig.helpUrlEn, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void helpOpensTheChinesePageInChinese() {
        activity = IndexActivityTest.start();
        activity.findViewById(R.id.layout_help).performClick();
        assertEquals(AppConfig.helpUrlZh, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOffersTheTextAndUrlInAChooser() {
        activity = IndexActivityTest.start();
        activity.findViewById(R.id.layout_pc).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title reuses the rating string, and the sent text is the share string
        // followed by the share URL.
        assertEquals(activity.getString(R.string.dp_date_txt_54), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.dp_date_txt_55) + AppConfig.shareUrl, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The app's process starts again after a run that stored the backend's ad switch as "ON".
     */
    private static void launchAfterARunWithAdsOn() {
        // Host reset AppConfig.adState to "OFF"; rerunning the application's onCreate after
        // storing "ON" acts as a new process reading the stored switch.
        RuntimeEnvironment.getApplication().getSharedPreferences("tomvpn", Context.MODE_PRIVATE).edit().putString("offState", "ON").commit();
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void aWatchedRewardSwitchesToAVipLine() throws Exception {
        launchAfterARunWithAdsOn();
        startWithLine();
        // The gift button is shown only with ads on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_gift).getVisibility());
        watchReward();
        assertEquals("VIP Singapore", IndexActivityTest.text(activity, R.id.text_line));
        String config = ReflectionHelpers.getField(activity, "v2ray_json_config");
        // The checks match the template's spacing, so they would fail if the template's formatting
        // changed.
        assertTrue(config.contains("\"protocol\": \"trojan\"") && config.contains("\"port\": 18201") && config.contains("vip-password-2f9a"));
    }

    @Test
    public void aRewardWithoutVipLinesKeepsTheLine() throws Exception {
        // The only line is level one, so there is no VIP line to switch to.
        Host.write("lines.json", "[{\"server_lv\": 1, \"server_name\": \"Only\", \"server_protocol\": \"vmess\", \"server_network\": \"tcp\","
                + " \"server_address\": \"127.0.0.1\", \"server_port\": 18101, \"server_uuid\": \"u\"}]");
        launchAfterARunWithAdsOn();
        startWithLine();
        watchReward();
        // The reward must toast and keep "Only" as the shown line.
        assertEquals(activity.getString(R.string.wd_get_s), ShadowToast.getTextOfLatestToast());
        assertEquals("Only", IndexActivityTest.text(activity, R.id.text_line));
    }

    /**
     * Accepts the offer, closes the ad dialog that follows, and runs one frame so the reward is
     * handled.
     */
    private void watchReward() {
        activity.findViewById(R.id.layout_gift).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        Host.findText(offer.getWindow().getDecorView(), activity.getString(R.string.wd_ok)).performClick();
        assertFalse(offer.isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        Host.waitFor(() -> true);
    }

    @Test
    public void oneBackPressAsksForASecond() {
        activity = IndexActivityTest.start();
        // The first back press is consumed, with a toast asking for a second, and the activity
        // keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(activity.getString(R.string.qdexit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
