/*
 * Stand-in for Google Mobile Ads (an ad service, not served here). Ads load at once. A full-screen
 * ad is a plain full-screen dialog: showing it reports it shown; a tap on it is a click and closes
 * it; closing it reports (for a rewarded ad, the reward, then) the dismissal.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class AdScreen {

    public static void show(Context context, Runnable onClick, Runnable onClose) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF37474F);
        ad.setOnClickListener(v -> {
            onClick.run();
            dialog.dismiss();
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
    }
}
