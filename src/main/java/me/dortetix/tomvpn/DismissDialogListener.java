/*
 * Dialog action that only dismisses the dialog it was pressed on, ignoring the action index.
 */
package me.dortetix.tomvpn;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class DismissDialogListener implements QMUIDialogAction.ActionListener {
    @Override
    public void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
