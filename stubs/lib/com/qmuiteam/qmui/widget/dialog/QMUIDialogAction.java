// Stand-in for QMUI 1.x QMUIDialogAction: only the members this app calls.
package com.qmuiteam.qmui.widget.dialog;

/** One button of a QMUIDialog: its text resource and its listener. */
public class QMUIDialogAction {
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    final int textRes;
    final ActionListener listener;

    QMUIDialogAction(int textRes, ActionListener listener) {
        this.textRes = textRes;
        this.listener = listener;
    }
}
