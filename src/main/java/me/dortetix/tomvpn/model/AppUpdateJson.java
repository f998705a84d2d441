package me.dortetix.tomvpn.model;

/**
 * The update check's reply: the latest version code, where to get it and what changed.
 */
public class AppUpdateJson {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int ver_code;
        private String url;
        private String update_message;

        public int getVer_code() {
            return ver_code;
        }

        public String getUrl() {
            return url;
        }

        public String getUpdate_message() {
            return update_message;
        }
    }
}
