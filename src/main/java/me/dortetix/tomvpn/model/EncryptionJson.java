package me.dortetix.tomvpn.model;

/**
 * A server reply: code 0 means success; data holds the payload (for line lists, ciphertext) and
 * message a text for the user.
 */
public class EncryptionJson {
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
