package me.dortetix.tomvpn.model;

/**
 * One line of the older screen's line list: vpn_addr is the encrypted proxy URL (ss:// or
 * http(s)), ssr_ip the address to ping, and lines with vpn_lv below 2 are for everyone.
 */
public class VpnService {
    private int id;
    private String vpn_name;
    private String vpn_addr;
    private String ssr_ip;
    private int vpn_lv;

    public int getId() {
        return id;
    }

    public String getVpn_name() {
        return vpn_name;
    }

    public String getVpn_addr() {
        return vpn_addr;
    }

    public String getSsr_ip() {
        return ssr_ip;
    }

    public int getVpn_lv() {
        return vpn_lv;
    }
}
