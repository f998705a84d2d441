/*
 * Implements AdCloseCallback with an empty onAdClosed, so closing triggers nothing.
 */
package me.dortetix.tomvpn;

public final class NoOpAppCallback implements MainApplication.AdCloseCallback {
    @Override
    public void onAdClosed() {
    }
}
