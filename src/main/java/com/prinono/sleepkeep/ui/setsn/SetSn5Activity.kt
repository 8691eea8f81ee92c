/*
 * Shows the Wi-Fi network the phone is on, so that the device whose number arrives in the
 * launching intent can be configured over it, and starts an EsptouchAsyncTask4 with the SSID,
 * BSSID and password. A receiver registered in onCreate passes Wi-Fi and location-provider changes
 * to onWifiChanged. That method fills the SSID field, stores the BSSID bytes as the tag of the
 * password field, and enables or greys out the confirm button. The confirm handler reads that tag
 * back, so the button stays unclickable until onWifiChanged has seen a connected network outside
 * the 5 GHz band. A running task is cancelled before a new one starts, when Wi-Fi drops and in
 * onDestroy.
 */
package com.prinono.sleepkeep.ui.setsn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.espressif.iot.esptouch.IEsptouchListener
import com.espressif.iot.esptouch.IEsptouchResult
import com.espressif.iot.esptouch.util.TouchNetUtil
import com.prinono.sleepkeep.AppManager
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.common.EsptouchAsyncTask4
import com.prinono.sleepkeep.event.StepEvent
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.support.showToast
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import org.greenrobot.eventbus.EventBus

class SetSn5Activity : BaseActivity() {

    /**
     * Guards unregisterReceiver in onDestroy, because unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private var mReceiverRegistered = false

    @JvmField
    var mTask: EsptouchAsyncTask4? = null
    private var equipNo: String = ""

    @JvmField
    val myListener = IEsptouchListener { result -> onEsptoucResultAddedPerform(result) }
    /**
     * Both actions end in onWifiChanged. A location-provider change re-reads the connection info,
     * because onWifiChanged handles an unreadable SSID as its own case.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            val action = intent.action
            if (action == null) {
                return
            }
            val wifiManager = context?.applicationContext
                ?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            when (action) {
                LocationManager.PROVIDERS_CHANGED_ACTION -> {
                    val info = wifiManager.connectionInfo
                    onWifiChanged(info)
                }
                WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                    val info: WifiInfo
                    // Prefers the WifiInfo carried in the broadcast and falls back to asking
                    // WifiManager when the extra is absent.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        info = intent.getParcelableExtra<WifiInfo>(WifiManager.EXTRA_WIFI_INFO)
                    } else {
                        info = wifiManager.connectionInfo
                    }
                    onWifiChanged(info)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_set_sn_5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering usually delivers the
        // current state at once and fills the form without waiting for a change.
        val filter = IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        registerReceiver(mReceiver, filter)
        mReceiverRegistered = true
    }

    override fun onDestroy() {
        super.onDestroy()
        mTask?.cancelEsptouch()
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver)
        }
    }

    override fun bindUI(rootView: View?) {
        findViewById<QMUITopBarLayout>(R.id.barLayout)
            .setTitle(R.string.title_set_sn_5)
        findViewById<QMUITopBarLayout>(R.id.barLayout).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // A non-empty "show" extra hides the step indicator. A missing equipNo becomes an empty
        // string, which is then formatted into txt_device.
        intent?.extras?.let {
            equipNo = it.getString("equipNo") ?: ""
            val show = it.getString("show") ?: ""
            if (!TextUtils.isEmpty(show)) {
                findViewById<View>(R.id.viewStep).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutStep).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvSetSn).text = String.format(getString(R.string.txt_device), equipNo)
        }
    }

    override fun bindEvent() {
        findViewById<Button>(R.id.btnSure).setOnClickListener {
            val text = findViewById<EditText>(R.id.etWifi).text.toString()
            if (TextUtils.isEmpty(text)) {
                showToast(getString(R.string.msg_wifi_name))
                return@setOnClickListener
            }
            val ssidBytes = text.toByteArray()
            // onWifiChanged stores the BSSID bytes in this tag, and the button only becomes
            // clickable after that has happened.
            val bssid = findViewById<EditText>(R.id.etPwd).tag as ByteArray
            val pwd = findViewById<EditText>(R.id.etPwd).text.toString().trim()
            val pwdBytes = pwd.toByteArray()
            // Cancels the previous run so that two tasks are never active together.
            if (mTask != null) {
                mTask!!.cancelEsptouch()
            }
            mTask = EsptouchAsyncTask4(this@SetSn5Activity)
            mTask?.execute(ssidBytes, bssid, pwdBytes, "1".toByteArray(), byteArrayOf(0))
        }

        findViewById<TextView>(R.id.tvJump).setOnClickListener {
            EventBus.getDefault().post(StepEvent())
            AppManager.getInstance().finishActivity(this)
        }

        // This must come after setOnClickListener, which makes the view clickable again. The
        // button stays disabled until onWifiChanged finds a usable network.
        findViewById<Button>(R.id.btnSure).isClickable = false
    }

    private fun onWifiChanged(info: WifiInfo?) {
        // A networkId of -1 means the phone is not associated with any network.
        val disconnected = info == null || info.networkId == -1
        if (disconnected) {
            // wifi disconnected
            findViewById<EditText>(R.id.etWifi).setText(R.string.txt_not_wifi)
            if (mTask != null) {
                mTask!!.cancelEsptouch()
                mTask = null
                showMessage(getString(R.string.msg_change_wifi))
            }
            findViewById<Button>(R.id.btnSure).isClickable = false
            findViewById<Button>(R.id.btnSure).setBackgroundResource(R.drawable.shape_gray_radius4_bg)
        } else {
            // wifi is ok
            val unknownSsidFlag = "<unknown ssid>" == info!!.ssid
            // If the SSID can't be read, the field is cleared and made editable so the user can
            // type the name. Otherwise the field is filled and locked.
            if (unknownSsidFlag) {
                findViewById<EditText>(R.id.etWifi).setText("")
                findViewById<EditText>(R.id.etWifi).isEnabled = true
            } else {
                var ssidOrigin: String? = info.ssid
                // WifiInfo wraps UTF-8 names in quotes, so "\"Home\"" becomes Home. A name without
                // surrounding quotes is kept as it is.
                if (ssidOrigin != null && ssidOrigin.startsWith("\"") && ssidOrigin.endsWith("\"")) {
                    ssidOrigin = ssidOrigin.substring(1, ssidOrigin.length - 1)
                }
                findViewById<EditText>(R.id.etWifi).setText(ssidOrigin)
                findViewById<EditText>(R.id.etWifi).isEnabled = false
            }
            val bssid = info.bssid
            findViewById<EditText>(R.id.etPwd).tag = TouchNetUtil.parseBssid2bytes(bssid)
            // WifiInfo.getFrequency exists from API 21 on, so older devices skip the band check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The value is in MHz. For example, 5180 falls in 4901..5899 and blocks the
                // button, while 2437 passes on.
                val frequency = info.frequency
                // the device cannot be configured over a 5 GHz network
                if (frequency in 4901..5899) {
                    showMessage(getString(R.string.msg_5g_wifi))
                    findViewById<Button>(R.id.btnSure).isClickable = false
                    findViewById<Button>(R.id.btnSure).setBackgroundResource(R.drawable.shape_gray_radius4_bg)
                    return
                }
            }
            // This point is reached only for a connected network outside the 5 GHz range.
            findViewById<Button>(R.id.btnSure).isClickable = true
            findViewById<Button>(R.id.btnSure).setBackgroundResource(R.drawable.shape_main_radius4_bg)
        }
    }

    private fun onEsptoucResultAddedPerform(result: IEsptouchResult) {

    }
}
