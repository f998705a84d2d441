package me.dortetix.tomvpn.model;

/**
 * One v2ray line of the line list. server_lv 1 is a normal line, above 1 a VIP line. protocol is
 * trojan, vless or vmess, network tcp or ws; uuid is the user id, or the password for trojan.
 */
public class LineEntity {
    private int server_lv;
    private String server_name;
    private String server_protocol;
    private String server_network;
    private String server_address;
    private int server_port;
    private String server_uuid;
    private String server_path;
    private String server_host;

    public int getServer_lv() {
        return server_lv;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getServer_protocol() {
        return server_protocol;
    }

    public String getServer_network() {
        return server_network;
    }

    public String getServer_address() {
        return server_address;
    }

    public int getServer_port() {
        return server_port;
    }

    public String getServer_uuid() {
        return server_uuid;
    }

    public String getServer_path() {
        return server_path;
    }

    public String getServer_host() {
        return server_host;
    }
}
