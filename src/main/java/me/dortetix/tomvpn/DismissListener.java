package me.dortetix.tomvpn;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * Cancel button action: closes the dialog and does nothing else.
 */
final class DismissListener implements com.qmuiteam.qmui.widget.dialog.i_2.a_2 {
    @Override
    public void a(QMUIDialog dialog) {
        dialog.dismiss();
    }
}
