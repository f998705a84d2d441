package me.dortetix.tomvpn;

/**
 * Style IDs: AppTheme 2131755019 is 0x7F10000B.
 */
public final class R$style {
    public static final int AppTheme = 2131755019;
    public static final int QDTextAppearanceListItemSmall = 2131755282;
    public static final int QDTopBar = 2131755283;
    public static final int QDtextAppearanceListItem = 2131755284;

    private R$style() {
    }
}
