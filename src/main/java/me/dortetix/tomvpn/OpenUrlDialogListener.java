package me.dortetix.tomvpn;

import android.content.Intent;
import android.net.Uri;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * Dialog action that closes the dialog, then opens the url in whichever app handles ACTION_VIEW.
 */
public final class OpenUrlDialogListener implements com.qmuiteam.qmui.widget.dialog.i_2.a_2 {

    public final IndexActivity.UrlDialogCallback owner;
    public final String url;

    public OpenUrlDialogListener(IndexActivity.UrlDialogCallback owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void a(QMUIDialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // This throws ActivityNotFoundException if no installed app can view the url.
        owner.activity.startActivity(intent);
    }
}
