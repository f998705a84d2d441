/*
 * Dispatches view clicks to one of five static MainActivity handlers, picked by the index given at
 * construction, passing the activity and the clicked view.
 */
package me.dortetix.tomvpn;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {
    public final int index;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                MainActivity.onFirstViewClick(activity, v);
                break;
            case 1:
                MainActivity.onSecondViewClick(activity, v);
                break;
            case 2:
                MainActivity.onThirdViewClick(activity, v);
                break;
            case 3:
                MainActivity.onFourthViewClick(activity, v);
                break;
            // Index 4 and every value outside 0–3, negatives included, reach onFifthViewClick.
            default:
                MainActivity.onFifthViewClick(activity, v);
                break;
        }
    }
}
