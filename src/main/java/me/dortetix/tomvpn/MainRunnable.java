/*
 * Runs one of two static MainActivity tasks against the stored activity, picked by index.
 */
package me.dortetix.tomvpn;

public final class MainRunnable implements Runnable {
    public final int index;
    public final MainActivity activity;

    public MainRunnable(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only 0 selects runFirstTask; any other index runs runSecondTask.
        if (index == 0) {
            MainActivity.runFirstTask(activity);
        } else {
            MainActivity.runSecondTask(activity);
        }
    }
}
