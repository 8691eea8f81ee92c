/*
 * Shows the page named by the "webUrl" intent extra in a web view with JavaScript enabled and zoom
 * off. Links open inside the same view. The top-bar back button finishes the activity, and the bar
 * title follows the page title.
 */
package com.prinono.sleepkeep.ui

import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.support.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient

class WebActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun bindUI(rootView: View?) {
        this.findViewById<QMUITopBarLayout>(R.id.barLayout).addLeftBackImageButton().setOnClickListener {
            this.finish()
        }
        // When the intent or the extra is missing, an empty string is passed to loadUrl.
        val url = this.intent?.getStringExtra("webUrl") ?: ""
        this.findViewById<QMUIWebView>(R.id.webView).settings.javaScriptEnabled = true
        this.findViewById<QMUIWebView>(R.id.webView).settings.blockNetworkImage = false
        this.findViewById<QMUIWebView>(R.id.webView).settings.setSupportZoom(false)
        this.findViewById<QMUIWebView>(R.id.webView).loadUrl(url)
        this.findViewById<QMUIWebView>(R.id.webView).setWebViewClient(object: QMUIWebViewClient(true, true) {
            // Returning true after loading the URL in this view keeps every navigation inside the
            // web view. A null URL is ignored.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { view?.loadUrl(it) }
                return true
            }
        })
        this.findViewById<QMUIWebView>(R.id.webView).setWebChromeClient(object: WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // An empty or null title leaves the current bar title unchanged.
                if (this@WebActivity.findViewById<QMUITopBarLayout>(R.id.barLayout) != null) {
                    if (!TextUtils.isEmpty(title)) {
                        // When the page title equals this exact literal, the app name is shown
                        // instead of the page title.
                        if ("网页无法打开" == title) {
                            this@WebActivity.findViewById<QMUITopBarLayout>(R.id.barLayout).setTitle(R.string.app_name)
                        } else {
                            this@WebActivity.findViewById<QMUITopBarLayout>(R.id.barLayout).setTitle(title)
                        }
                    }
                }
            }
        })
    }
}
