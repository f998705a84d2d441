/*
 * Holds the integer identifier of one array resource as a constant.
 */
package me.dortetix.tomvpn;

public final class R$array {
    public static final int bypass_private_route = 2130903040;

    private R$array() {
    }
}
