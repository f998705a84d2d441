package me.dortetix.tomvpn.config;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

/**
 * The older screen's addresses, ad unit ids and traffic quota, and its traffic store: the uuid, the
 * used and the bonus traffic (in bytes) and the month they count for, kept in a file on external
 * storage, which the storage permissions guard and which outlasts a reinstall. Every server address
 * points at the stand-in backend on this machine; serverUrl1..5 are ciphertext for Decryptor.
 */
public final class TrafficConfig {

    public static final String serverUrl1 = "36CBB2E829A5CB7294E6707C205210EE9062A4D3A724BC51B00FA9B70E51D97EC82E2DD191642BD3C95D6631B981EB63C6DD";
    public static final String serverUrl2 = "56B8232363A22013BBB3465E85C18DA870A984F443BDC274F54E1995006B0F8E830376DA1ABCE91A4D1A42A22550BCCC13DD";
    public static final String serverUrl3 = "916E2CA464287EE546608691918B98603C0209DC54CD6C7747CE5AC8D08FBC36B5BF7AA1BCC3748BB1CA5FC8D8C2FE7DFAA1";
    public static final String serverUrl4 = "4201830632D2DB02E98D2EB3A26AB6616BCA22A68F9395B9CD7778B5D5202DA6B65A0219BA058117C901781A784E3158DAEE";
    public static final String serverUrl5 = "1A5D71CAEDD7AFC81F4E08A9412C9CA612C9D26C89D0660E2A36AA89CE2A67D56412C1A667B7D070A17AD49455B99B229E5B";

    public static String baseUrl = "http://127.0.0.1:18080";
    public static String overseasBaseUrl = "http://127.0.0.1:18081";
    public static String fallbackLineUrl = "http://127.0.0.1:18080/v2/tomLine/backup";
    public static String noticeUrl = "http://127.0.0.1:18080/tom/notice";
    public static String backupNoticeUrl = "http://127.0.0.1:18080/tom/notice/backup";
    public static String helpUrlZh = "http://127.0.0.1:18080/help/zh.html";
    public static String helpUrlEn = "http://127.0.0.1:18080/help/en.html";
    public static String altHelpUrlZh = "http://127.0.0.1:18081/help/zh.html";
    public static String altHelpUrlEn = "http://127.0.0.1:18081/help/en.html";

    public static String rewardedAdUnitId = "ca-app-pub-3940256099942544/5224354917";
    public static String bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    public static String connectedInterstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static String disconnectedInterstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static String refreshInterstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Monthly traffic in GB, before the bonus; the bonus can't lift use past maxTrafficQuota.
     */
    public static double baseTrafficQuota = 2.0;
    public static double maxTrafficQuota = 5.0;

    /**
     * True while disconnected: the next press of the button connects.
     */
    public static boolean isOpen = true;
    public static boolean connected = false;
    public static boolean trafficExceeded = false;

    private static File store() {
        return new File(Environment.getExternalStorageDirectory(), "tomvpn/tomvpn.properties");
    }

    private static String read(String key, String defaultValue) {
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(store())) {
            values.load(in);
        } catch (IOException e) {
            return defaultValue;
        }
        return values.getProperty(key, defaultValue);
    }

    private static boolean write(String key, String value) {
        Properties values = new Properties();
        File file = store();
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException ignored) {
            // A first write starts an empty store.
        }
        values.setProperty(key, value);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean hasStoragePermission() {
        File dir = store().getParentFile();
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && (dir.isDirectory() ? dir.canWrite() : dir.mkdirs());
    }

    public static String readUuid() {
        return read("uuid", "");
    }

    public static void writeUuid(String uuid) {
        write("uuid", uuid);
    }

    /**
     * A new uuid, kept in the store; "" when the store can't be written.
     */
    public static String createUuid() {
        String uuid = UUID.randomUUID().toString();
        return write("uuid", uuid) ? uuid : "";
    }

    public static String getUsedTraffic() {
        return read("used", "0");
    }

    public static Boolean saveUsedTraffic(Long bytes) {
        return write("used", String.valueOf(bytes));
    }

    public static String getBonusTraffic() {
        return read("bonus", "0");
    }

    public static Boolean saveBonusTraffic(Long bytes) {
        return write("bonus", String.valueOf(bytes));
    }

    /**
     * The yyyyMM month the traffic counts for, or "" before the first.
     */
    public static String getMonth() {
        return read("month", "");
    }

    public static void saveMonth(String month) {
        write("month", month);
    }

    public static void resetTrafficData() {
        write("used", "0");
        write("bonus", "0");
    }

    /**
     * Bytes in GB, the unit of the quota.
     */
    public static Double convertBytes(Long bytes) {
        return bytes / (1024.0 * 1024.0 * 1024.0);
    }

    public static String formatSize(Double gigabytes) {
        return String.format(Locale.US, "%.2f", gigabytes);
    }
}
