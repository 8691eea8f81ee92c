package com.prinono.sleepkeep.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.prinono.sleepkeep.entity.Realdata
import com.prinono.sleepkeep.event.SnEvent
import com.prinono.sleepkeep.uitls.UserHelper
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Holds the live feed of the device maker: subscribes for the current device, again on each
 * SnEvent while connected, and hands every message text, on OkHttp's thread, to the registered
 * receiver.
 */
class SocketService : Service() {

    private val binder = SocketBinder()
    private var webSocket: WebSocket? = null
    private var receiver: addNewOrderInterface? = null

    override fun onCreate() {
        super.onCreate()
        binder.service = this
        EventBus.getDefault().register(this)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /** The last client is gone: its receiver is dropped until a new client hands one in. */
    override fun onUnbind(intent: Intent?): Boolean {
        receiver = null
        return false
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        webSocket?.close(1000, null)
        webSocket = null
        super.onDestroy()
    }

    @Subscribe
    fun onSnEvent(event: SnEvent) {
        if (webSocket != null) connect()
    }

    private fun connect() {
        webSocket?.close(1000, null)
        val request = Request.Builder().url("ws://api.vendor.example/websocket/realdata").build()
        webSocket = OkGo.getInstance().okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // The maker API's access token, as BOBOCallback sends it.
                webSocket.send(Gson().toJson(Realdata("YOUR_ACCESS_TOKEN", UserHelper.sn)))
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                receiver?.addNewData(text)
            }
        })
    }

    class SocketBinder : Binder() {
        internal var service: SocketService? = null

        fun service_connect_Activity() {
            service?.connect()
        }

        fun addNewOrderInterface(addNewOrderInterface: addNewOrderInterface) {
            service?.receiver = addNewOrderInterface
        }
    }

    interface addNewOrderInterface {
        fun addNewData(json: String)
    }
}
