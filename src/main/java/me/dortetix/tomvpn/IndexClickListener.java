/*
 * Routes a view click to one of IndexActivity's static handlers, chosen by the index fixed at
 * construction, so one listener class serves several buttons. Each handler receives the activity
 * and the clicked view.
 */
package me.dortetix.tomvpn;

import android.view.View;

public final class IndexClickListener implements View.OnClickListener {
    public final int index;
    public final IndexActivity activity;

    public IndexClickListener(IndexActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                IndexActivity.onServerListClick(activity, view);
                break;
            case 1:
                IndexActivity.onBottomSheetClick(activity, view);
                break;
            case 2:
                IndexActivity.onConnectClick(activity, view);
                break;
            case 3:
                IndexActivity.onRefreshClick(activity, view);
                break;
            case 4:
                IndexActivity.onHelpClick(activity, view);
                break;
            case 5:
                IndexActivity.onShareClick(activity, view);
                break;
            // Any index outside 0–5, negative values included, ends here, so onRewardClick is the
            // fallback handler.
            default:
                IndexActivity.onRewardClick(activity, view);
                break;
        }
    }
}
