package me.dortetix.tomvpn;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * Dialog action that only closes the dialog and does nothing else.
 */
public final class DismissDialogListener implements com.qmuiteam.qmui.widget.dialog.i_2.a_2 {
    @Override
    public void a(QMUIDialog dialog) {
        dialog.dismiss();
    }
}
