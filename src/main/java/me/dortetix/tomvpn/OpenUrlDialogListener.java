/*
 * Dialog action that dismisses its dialog, then opens the stored url through an ACTION_VIEW intent
 * started from the activity held by the UrlDialogCallback.
 */
package me.dortetix.tomvpn;

import android.content.Intent;
import android.net.Uri;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class OpenUrlDialogListener implements QMUIDialogAction.ActionListener {

    public final IndexActivity.UrlDialogCallback owner;
    public final String url;

    public OpenUrlDialogListener(IndexActivity.UrlDialogCallback owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
        // ACTION_VIEW with a data URI lets the system pick the app that opens it, such as a
        // browser for an http link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        owner.activity.startActivity(intent);
    }
}
