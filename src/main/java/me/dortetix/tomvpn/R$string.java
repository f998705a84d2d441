package me.dortetix.tomvpn;

/**
 * Each value is a resource number, not the text itself, and as a constant expression it is copied
 * into the code that reads it.
 */
public final class R$string {
    public static final int about = 2131689499;
    public static final int ad_cancel = 2131689500;
    public static final int ad_comment = 2131689501;
    /**
     * ad_comment, ad_comment1 and ad_comment2 are three consecutive identifiers, 2131689501 to
     * 2131689503.
     */
    public static final int ad_comment1 = 2131689502;
    public static final int ad_comment2 = 2131689503;
    public static final int ad_err_msg = 2131689504;
    public static final int ad_msg = 2131689505;
    public static final int ad_msg1 = 2131689506;
    public static final int ad_ok = 2131689507;
    public static final int ad_title = 2131689508;
    public static final int ad_vip_error1 = 2131689509;
    public static final int ad_vip_tips1 = 2131689510;
    /**
     * The values skip 2131689511 between ad_vip_tips1 and app_name, so neighbouring names do not
     * always differ by one.
     */
    public static final int app_name = 2131689512;
    public static final int appraise = 2131689514;
    public static final int appraise_error = 2131689515;
    public static final int award_msg1 = 2131689516;
    public static final int award_msg2 = 2131689517;
    public static final int bind_service = 2131689518;
    public static final int btn1v2 = 2131689521;
    public static final int btn2v2 = 2131689522;
    public static final int btn_sx_msg = 2131689523;
    public static final int cancel_title = 2131689524;
    public static final int check_use_tips = 2131689528;
    public static final int click_on_close = 2131689531;
    public static final int click_on_open = 2131689532;
    public static final int connected = 2131689551;
    public static final int connected_to__in__ms = 2131689552;
    /**
     * connecting and connecting1 are separate identifiers, 2131689553 and 2131689554.
     */
    public static final int connecting = 2131689553;
    public static final int connecting1 = 2131689554;
    public static final int connection_status = 2131689555;
    public static final int disconnected = 2131689557;
    public static final int discover_new_versions = 2131689558;
    public static final int download_the_update = 2131689559;
    public static final int err_invalid_url = 2131689560;
    public static final int failed_to_connect_to__ = 2131689565;
    public static final int get_more_msg = 2131689569;
    public static final int get_node = 2131689570;
    public static final int global_proxy = 2131689571;
    public static final int initialize = 2131689574;
    public static final int initialize_failed = 2131689575;
    public static final int invalid_configuration = 2131689576;
    public static final int is_closing = 2131689577;
    public static final int know = 2131689579;
    public static final int layout4_text = 2131689580;
    public static final int layout4_title = 2131689581;
    public static final int node_error = 2131689640;
    public static final int node_error_re = 2131689641;
    public static final int node_tips1 = 2131689642;
    public static final int node_tips2 = 2131689643;
    public static final int node_title = 2131689644;
    public static final int not_connected = 2131689645;
    /**
     * Like every field here, this is an int that points to a string resource; code that needs the
     * text must resolve it through getString first.
     */
    public static final int notification_channel_id = 2131689646;
    public static final int notification_channel_name = 2131689647;
    public static final int notification_starting_service = 2131689648;
    public static final int notification_state = 2131689649;
    public static final int notification_title = 2131689650;
    public static final int now_node_title = 2131689654;
    /**
     * SplashActivity.onTick places this text after "v", the version name and a space, then appends
     * the seconds left, so the first tick ends with 3.
     */
    public static final int open_msg1 = 2131689662;
    /**
     * SplashActivity.onFinish places this text after the version with no count appended.
     */
    public static final int open_msg2 = 2131689663;
    public static final int pc_title = 2131689669;
    public static final int ping_msg = 2131689670;
    public static final int press_exit_again = 2131689671;
    public static final int prompt = 2131689672;
    public static final int prompt_txt = 2131689673;
    public static final int qx_msg = 2131689676;
    public static final int re_get_node = 2131689677;
    public static final int re_msg = 2131689678;
    public static final int re_msg2 = 2131689679;
    public static final int re_msg3 = 2131689680;
    public static final int read_btn_1 = 2131689681;
    public static final int read_btn_2 = 2131689682;
    public static final int read_content = 2131689683;
    public static final int read_title = 2131689684;
    public static final int server_msg = 2131689693;
    public static final int server_msg1 = 2131689694;
    public static final int server_title = 2131689695;
    public static final int share_title = 2131689696;
    public static final int share_txt = 2131689697;
    public static final int speed_line = 2131689698;
    public static final int stop_service = 2131689700;
    public static final int storage_tips = 2131689701;
    public static final int storage_toast = 2131689702;
    public static final int support_tom = 2131689703;
    public static final int support_tom_msg = 2131689704;
    public static final int the_current_version = 2131689705;
    public static final int traffic_tilte1 = 2131689706;
    public static final int traffic_tips1 = 2131689707;
    /**
     * tro_tip1 to tro_tip3 are 2131689708 to 2131689710, followed directly by tro_title1 to
     * tro_title3 at 2131689711 to 2131689713.
     */
    public static final int tro_tip1 = 2131689708;
    public static final int tro_tip2 = 2131689709;
    public static final int tro_tip3 = 2131689710;
    public static final int tro_title1 = 2131689711;
    public static final int tro_title2 = 2131689712;
    public static final int tro_title3 = 2131689713;
    public static final int usage = 2131689714;
    public static final int user_notes = 2131689715;
    public static final int vpn_connected_status = 2131689716;
    public static final int vpn_disconnected_status = 2131689717;
    /**
     * The five webview entries are consecutive, 2131689719 to 2131689723, one above
     * vpn_disconnected_status's 2131689717 plus a skipped value.
     */
    public static final int webview_btn1 = 2131689719;
    public static final int webview_err = 2131689720;
    public static final int webview_msg1 = 2131689721;
    public static final int webview_msg2 = 2131689722;
    public static final int webview_title = 2131689723;

    private R$string() {
    }
}
