package me.dortetix.tomvpn;

public final class R$drawable {
    /**
     * The fifteen icon entries are consecutive, running from 2131230849 to 2131230863 in
     * alphabetical order.
     */
    public static final int icon_catz = 2131230849;
    public static final int icon_help = 2131230850;
    public static final int icon_line = 2131230851;
    public static final int icon_pc = 2131230852;
    public static final int icon_popup_close_dark = 2131230853;
    public static final int icon_popup_close_with_bg_dark = 2131230854;
    public static final int icon_quick_action_ad = 2131230855;
    public static final int icon_quick_action_good = 2131230856;
    public static final int icon_quick_action_line = 2131230857;
    public static final int icon_quick_action_share = 2131230858;
    public static final int icon_quick_action_version = 2131230859;
    public static final int icon_re = 2131230860;
    public static final int icon_sub = 2131230861;
    public static final int icon_tro = 2131230862;
    public static final int icon_vip = 2131230863;
    /**
     * shape_circle and shape_circle_green are separate identifiers one apart.
     */
    public static final int shape_circle = 2131230930;
    public static final int shape_circle_green = 2131230931;
    public static final int tom_logo_sm = 2131230934;

    private R$drawable() {
    }
}
