// Stand-in for QMUI 1.x QMUIWebViewClient: only the members this app calls.
package com.qmuiteam.qmui.widget.webview;

import android.webkit.WebViewClient;

public class QMUIWebViewClient extends WebViewClient {
    /** The two flags tune QMUI's own web view extras, which this stand-in does not have; they are accepted and ignored. */
    public QMUIWebViewClient(boolean needDispatchSafeAreaInset, boolean decodeUrl) {
    }
}
