package me.dortetix.tomvpn;

/**
 * Mipmap IDs: ad_gift is 0x7F0D0000, the first entry of type 0x0D.
 */
public final class R$mipmap {
    public static final int ad_gift = 2131558400;
    public static final int tom_logo = 2131558401;

    private R$mipmap() {
    }
}
