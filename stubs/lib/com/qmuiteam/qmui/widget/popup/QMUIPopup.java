// Stand-in for QMUI 1.x QMUIPopup: only the members this app calls.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** A PopupWindow shown below (or above) its anchor; subclasses supply the content. */
public class QMUIPopup {
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;
    public static final int DIRECTION_NONE = 2;

    final Context context;
    final PopupWindow window;
    int direction;
    int animStyle;

    public QMUIPopup(Context context, int direction) {
        this.context = context;
        this.direction = direction;
        window = new PopupWindow(context);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
    }

    /** Kept for the caller's sake; the stand-in always uses the platform's popup animation. */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setPreferredDirection(int direction) {
        this.direction = direction;
    }

    public void show(View anchor) {
        if (window.isShowing()) {
            return;
        }
        if (direction == DIRECTION_TOP) {
            window.showAsDropDown(anchor, 0, -anchor.getHeight() - Math.max(window.getHeight(), 0));
        } else {
            window.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        window.dismiss();
    }

    public boolean isShowing() {
        return window.isShowing();
    }
}
