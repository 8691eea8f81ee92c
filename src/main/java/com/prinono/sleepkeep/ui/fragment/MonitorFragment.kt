/*
 * Shows live heart rate, breathing rate and a monitoring status pushed by SocketService. bindUI
 * sets up the top bar button, binds and starts the service, and shows placeholder text in both
 * readings. Once the service connects, the connection registers a callback that parses each JSON
 * message and updates the views on the UI thread. onDestroy unbinds the same connection, so bindUI
 * must have run first or Android rejects the unbind. The binder field begins as a locally built
 * SocketBinder and is replaced by the one the service hands back.
 */
package com.prinono.sleepkeep.ui.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.View

import com.google.gson.reflect.TypeToken
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.entity.BOBOResult
import com.prinono.sleepkeep.entity.RealDataVO
import com.prinono.sleepkeep.service.SocketService
import com.prinono.sleepkeep.support.BaseFragment
import com.prinono.sleepkeep.support.showToast
import com.prinono.sleepkeep.ui.MainActivity
import com.qmuiteam.qmui.widget.popup.QMUIPopup

import kotlinx.android.synthetic.main.fragment_monitor.*

/**
 * 实时数据界面
 */
class MonitorFragment : BaseFragment() {

    // Until onServiceConnected runs, this is a new local binder, not the one owned by the running
    // service.
    var socketBinder: SocketService.SocketBinder = SocketService.SocketBinder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun bindUI(rootView: View?) {
        barLayout.setTitle(R.string.title_live)
        barLayout.addRightImageButton(R.mipmap.icon_home_mine, R.id.topbarRight)
            .setOnClickListener {
                // The host must be MainActivity, or the cast throws.
                val main = context as MainActivity
                val popup = main.userPopup
                // With no popup yet, a toast is shown and the click ends without opening anything.
                if (popup == null) {
                    showToast("当前无绑定数据")
                    return@setOnClickListener
                }
                popup.setAnimStyle(3)
                // The popup opens below the tapped button, which is passed as the anchor.
                popup.setPreferredDirection(QMUIPopup.DIRECTION_BOTTOM)
                popup.show(it)
            }

        //绑定服务
        val intent = Intent(context, SocketService::class.java)
        // Binding goes through the application context, and the service is also started, so it
        // keeps running after onDestroy unbinds.
        context!!.application.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        context!!.application.startService(intent)

        // "- -" fills both readings until the first message arrives.
        tvHeart.text = String.format(getString(R.string.txt_monitor_unit),"- -")
        tvBreathe.text = String.format(getString(R.string.txt_monitor_unit),"- -")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Ends the binding made in bindUI, so the connection no longer holds this page.
        context!!.application.unbindService(connection)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_monitor
    }

    // onServiceDisconnected does nothing, so socketBinder still points at the old binder after a
    // disconnect.
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast only works when the service returns its own SocketBinder in this process.
            socketBinder = (service as SocketService.SocketBinder)
            socketBinder.service_connect_Activity()
            socketBinder.addNewOrderInterface(object : SocketService.addNewOrderInterface {
                override fun addNewData(json: String) {
                    // Any exception here, such as a null context after the fragment is detached,
                    // is swallowed and the message is dropped.
                    try {
                        //数据解析
                        context!!.runOnUiThread {
                            // A parse failure or a null data payload is caught here, and the views
                            // keep their previous values.
                            try {
                                val data = mGson.fromJson<BOBOResult<RealDataVO>>(
                                    json,
                                    object : TypeToken<BOBOResult<RealDataVO>>() {}.type
                                ).data
                                // TextUtils.isEmpty is true for both null and "", so either shows
                                // the placeholder.
                                if(TextUtils.isEmpty(data.heart)) {
                                    tvHeart.text = String.format(getString(R.string.txt_monitor_unit), "- -")
                                }else{
                                    tvHeart.text = String.format(getString(R.string.txt_monitor_unit), data.heart)
                                }

                                if(TextUtils.isEmpty(data.breathe)) {
                                    tvBreathe.text = String.format(getString(R.string.txt_monitor_unit), "- -")
                                }else{
                                    tvBreathe.text = String.format(getString(R.string.txt_monitor_unit), data.breathe)
                                }

                                // Status 0 shows the animated gif and hides the icon (INVISIBLE
                                // keeps its space). Any other value shows the icon and removes the
                                // gif with GONE. For example, status 2 shows array_monitor_3 with
                                // the icon.
                                when (data.status) {
                                    0 -> {
                                        tvMonitor.setText(R.string.array_monitor_1)
                                        ivMonitor.visibility = View.INVISIBLE
                                        gifMonitor.visibility = View.VISIBLE
                                    }
                                    1 -> {
                                        tvMonitor.setText(R.string.array_monitor_2)
                                        ivMonitor.visibility = View.VISIBLE
                                        gifMonitor.visibility = View.GONE
                                    }
                                    2 -> {
                                        tvMonitor.setText(R.string.array_monitor_3)
                                        ivMonitor.visibility = View.VISIBLE
                                        gifMonitor.visibility = View.GONE
                                    }
                                    3 -> {
                                        tvMonitor.setText(R.string.array_monitor_4)
                                        ivMonitor.visibility = View.VISIBLE
                                        gifMonitor.visibility = View.GONE
                                    }
                                    else -> {
                                        // Negative values and anything above 3 fall here.
                                        tvMonitor.setText(R.string.array_monitor_5)
                                        ivMonitor.visibility = View.VISIBLE
                                        gifMonitor.visibility = View.GONE
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }catch (e :Exception){

                    }
                }
            })
        }
    }
}
