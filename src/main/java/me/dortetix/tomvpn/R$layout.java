package me.dortetix.tomvpn;

/**
 * Layout IDs for setContentView: 2131492892 is 0x7F0C001C.
 */
public final class R$layout {
    public static final int activity_index = 2131492892;
    public static final int activity_main = 2131492893;
    public static final int activity_splash = 2131492894;
    public static final int activity_web_view = 2131492895;

    private R$layout() {
    }
}
