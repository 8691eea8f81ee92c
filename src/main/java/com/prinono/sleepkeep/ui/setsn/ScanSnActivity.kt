/*
 * Scans a QR code with the camera view, vibrates, and posts the decoded text as equipNo to a
 * bind-check endpoint; on success it opens SetSn2Activity with that value and closes. The camera
 * is opened in onStart and released in onStop, so it runs only while the screen is visible.
 */
package com.prinono.sleepkeep.ui.setsn

import android.content.Context
import android.os.Vibrator
import android.view.View
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.common.HttpCallback
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.uitls.UiHelper
import com.lzy.okgo.OkGo
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_scan_sn.*

/**
 * 扫二维码绑定设备序列号
 */
class ScanSnActivity : BaseActivity(), QRCodeView.Delegate {

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_sn
    }

    override fun bindEvent() {
    }

    override fun bindUI(rootView: View?) {
        barLayout.setBackgroundAlpha(0)
        barLayout.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // Routes decode results from the scanner view to onScanQRCodeSuccess on this activity.
        zxingview.setDelegate(this)
    }

    override fun onStart() {
        super.onStart()
        // Opening the camera on each start pairs with stopCamera in onStop; startSpot begins
        // decoding frames.
        zxingview.startCamera()
        zxingview.showScanRect()
        zxingview.startSpot()
    }

    override fun onStop() {
        super.onStop()
        zxingview.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        zxingview.onDestroy()
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    private fun showResult(code: String?) {
        // A null scan result is sent as an empty equipNo; tag(this) ties the request to this
        // activity.
        OkGo.post<String>("http://203.0.113.10:8080/app/public/checkBindEquip").tag(this)
            .params("equipNo",code?:"").execute(object : HttpCallback<String>(this) {
                override fun onSuccess(result: String?) {
                    // The bundle passes the raw code, which can be null, under the same "equipNo"
                    // key.
                    val bundler = Bundle().apply { putString("equipNo",code) }
                    UiHelper.openActivity(context,SetSn2Activity::class.java,bundler)
                    finish()
                }

                override fun onFinish() {
                    // resume scanning after a short pause
                    mHandler.postDelayed(object :Runnable{
                        override fun run() {
                            zxingview.startSpot()
                        }
                    },1500)
                }
            })

    }

    override fun onScanQRCodeSuccess(result: String?) {
        // Each decoded code gives a 200 ms vibration and then a server check.
        vibrate()
        showResult(result)
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }
}
