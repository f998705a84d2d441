package util;

import android.content.SharedPreferences;

/**
 * The addresses, ad unit ids and traffic settings of the app. Every server address points at the
 * stand-in backend on this machine (stubs/backend); serverUrl1..4 are ciphertext that Decryptor
 * turns into base URLs.
 */
public final class AppConfig {

    public static String baseUrl = "http://127.0.0.1:18080";
    public static String baseUrlGlobal = "http://127.0.0.1:18081";

    public static final String serverUrl1 = "AD4AB8855560252C03022000032708934F5451266C7DC5F4E567C7FA22A0E1AC22563E9B7F1B158F34C5CF0B5139FD4CD237";
    public static final String serverUrl2 = "A84CF77C17A2A9AE13935F47E2C67EB1CD53EB5A6721A0B55E15B315E7B35AA76F74DA64C0CE7790615485D8EA42C648ABA7";
    public static final String serverUrl3 = "D38B0C108B788F84250CF8FA762672D6841631549ED9E03608A34096DF1E258E27BFBD472E5ADFFE6A9796F898FA91238289";
    public static final String serverUrl4 = "AF04174839CF232B6A621ECBCE9BEF67A8593F5D9A4FC6547DF61DB26270A2C3B994997F03486F37F598855FE439D00F6D0E";

    public static String messageUrl = "http://127.0.0.1:18080/tom/notice";
    public static String helpUrlZh = "http://127.0.0.1:18080/help/zh.html";
    public static String helpUrlEn = "http://127.0.0.1:18080/help/en.html";
    public static String shareUrl = "http://127.0.0.1:18080/download.html";
    public static String MANUAL_URL = "http://127.0.0.1:18080/manual/en.html";
    public static String MANUAL_URL_ZH = "http://127.0.0.1:18080/manual/zh.html";

    /**
     * "ON" turns the interstitial and rewarded ads on; the backend's ad switch replaces it.
     */
    public static String adState = "OFF";
    public static String appOpenId = "ca-app-pub-3940256099942544/9257395921";
    public static String bannerId1 = "ca-app-pub-3940256099942544/6300978111";
    public static String bannerId2 = "ca-app-pub-3940256099942544/6300978111";
    public static String adStartId = "ca-app-pub-3940256099942544/1033173712";
    public static String adCloseId = "ca-app-pub-3940256099942544/1033173712";
    public static String adRefreshId = "ca-app-pub-3940256099942544/1033173712";
    public static String rewardedId = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Monthly traffic limit in MB.
     */
    public static Double trafficLimit = 10240.0;

    /**
     * The yyyyMM key of the month whose traffic reset has run, or "" before the first one.
     */
    public static String getResetTime(SharedPreferences prefs) {
        return prefs.getString("sp_Reset_Time", "");
    }

    /**
     * Stores the traffic used this month, in MB.
     */
    public static void setUseTraffic(SharedPreferences prefs, double useTraffic) {
        prefs.edit().putString("USE_TRAFFIC", String.valueOf(useTraffic)).commit();
    }
}
