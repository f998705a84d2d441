package me.dortetix.tomvpn;

/**
 * Every field is a constant expression, so its number is copied into the code that reads it; a
 * changed value only takes effect there once that code is compiled again.
 */
public final class R$id {
    public static final int ad_view_container = 2131296326;
    public static final int ad_view_container2 = 2131296327;
    public static final int ads_layout = 2131296331;
    /**
     * The four btn_ ids run consecutively from 2131296365 to 2131296368.
     */
    public static final int btn_connection = 2131296365;
    public static final int btn_trojan = 2131296366;
    public static final int btn_vless_ws = 2131296367;
    public static final int btn_vmess_kcp = 2131296368;
    public static final int connected_server_delay = 2131296397;
    public static final int connection_duration = 2131296398;
    public static final int connection_speed = 2131296399;
    public static final int connection_traffic = 2131296400;
    public static final int content_layout = 2131296405;
    public static final int content_text = 2131296406;
    public static final int core_version = 2131296410;
    public static final int empty_button = 2131296454;
    public static final int frameLayout = 2131296477;
    /**
     * iv_wave, iv_wave_1 and iv_wave_2 are three separate ids, 2131296519 to 2131296521.
     */
    public static final int iv_wave = 2131296519;
    public static final int iv_wave_1 = 2131296520;
    public static final int iv_wave_2 = 2131296521;
    public static final int layout_Line = 2131296526;
    public static final int layout_for_test = 2131296527;
    public static final int layout_gift = 2131296528;
    public static final int layout_help = 2131296529;
    public static final int layout_pc = 2131296530;
    public static final int layout_re = 2131296531;
    public static final int layout_right = 2131296532;
    public static final int layout_server = 2131296533;
    public static final int layout_traffic = 2131296534;
    public static final int line_text = 2131296542;
    public static final int main_container = 2131296546;
    public static final int ping_text = 2131296638;
    public static final int progressBar = 2131296641;
    public static final int qmuidemo = 2131296666;
    public static final int server_delay = 2131296700;
    public static final int server_test = 2131296701;
    public static final int splash_activity_image = 2131296719;
    public static final int splash_activity_title = 2131296720;
    /**
     * tag1 to tag4 are consecutive, 2131296744 to 2131296747.
     */
    public static final int tag1 = 2131296744;
    public static final int tag2 = 2131296745;
    public static final int tag3 = 2131296746;
    public static final int tag4 = 2131296747;
    /**
     * SplashActivity looks up its countdown TextView with this id; if the loaded layout has no
     * such view, findViewById returns null and the first onTick throws when it sets the text.
     */
    public static final int timer = 2131296782;
    public static final int tips_txt = 2131296783;
    public static final int top_layout = 2131296790;
    public static final int topbar = 2131296791;
    public static final int topbar_left_button = 2131296792;
    public static final int topbar_left_button1 = 2131296793;
    public static final int topbar_name = 2131296794;
    public static final int topbar_right_about_button = 2131296795;
    public static final int topbar_right_change_button = 2131296796;
    public static final int v2ray_json_config = 2131296813;
    public static final int vip_traffic_txt = 2131296822;
    public static final int webView = 2131296825;

    private R$id() {
    }
}
