// Stand-in for QMUI 1.x QMUIWebView: only the members this app calls.
package com.qmuiteam.qmui.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class QMUIWebView extends WebView {
    public QMUIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
