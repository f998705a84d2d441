/*
 * A dialog button action that closes the dialog it belongs to and does nothing else.
 */
package me.dortetix.tomvpn;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DismissListener implements QMUIDialogAction.ActionListener {
    @Override
    public void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
