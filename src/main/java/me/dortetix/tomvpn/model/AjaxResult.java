package me.dortetix.tomvpn.model;

/**
 * A notice reply: code 0 with the message to show.
 */
public class AjaxResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
