// Stand-in for QMUI 1.x QMUIStatusBarHelper: only the members this app calls.
package com.qmuiteam.qmui.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public final class QMUIStatusBarHelper {
    private QMUIStatusBarHelper() {
    }

    /** Lets the content draw under a translucent status bar (API 19 and up). */
    public static void translucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
