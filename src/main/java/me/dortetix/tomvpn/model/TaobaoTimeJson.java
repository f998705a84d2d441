package me.dortetix.tomvpn.model;

/**
 * The time service's reply; data.t is the server time in epoch milliseconds.
 */
public class TaobaoTimeJson {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String t;

        public String getT() {
            return t;
        }
    }
}
