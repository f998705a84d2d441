/*
 * Run on a background thread, it hands the activity's startup work to the UI thread.
 */
package me.dortetix.tomvpn;

public final class StartupRunnable implements Runnable {

    public final IndexActivity activity;

    public StartupRunnable(final IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new UiStartupRunnable(this));
    }
}
