package me.dortetix.tomvpn;

/**
 * Attribute IDs: 2130968646 is 0x7F040046, which is entry 0x46 of type 0x04.
 */
public final class R$attr {
    public static final int app_content_bg_color = 2130968646;
    public static final int app_primary_color = 2130968647;

    private R$attr() {
    }
}
