/*
 * Bound service that turns JSON commands from EleDelegate clients into frames built by EleSender
 * and writes them to a serial connection. serial_open must come first: it creates mSM, and other
 * commands are skipped while mSM is null. Each chunk of received serial data is hex-encoded,
 * handed once to the callback saved by the latest onDataback, and broadcast to every registered
 * listener. A background thread also broadcasts "runnable" every five seconds until the service is
 * destroyed.
 */
package com.syrafen.elelib

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteCallbackList
import com.bugull.okserial.SerialConnectionManager
import com.bugull.okstream.ByteUtil
import com.bugull.okstream.Options
import com.bugull.okstream.delivery.IActionReceiver
import com.bugull.okstream.pojo.SerialData
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.json.JSONObject

class EleService : Service(), CoroutineScope by MainScope(), IActionReceiver {
    private var mSM: SerialConnectionManager? = null

    /**
     * RemoteCallbackList drops entries whose process dies and needs beginBroadcast and
     * finishBroadcast around iteration.
     */
    private val listeners = RemoteCallbackList<ServiceListener>()

    private val gson = Gson()
    private val sender = EleSender()

    private var heartbeat: Thread? = null

    // the Callback of the last onDataback, told the next reply
    @Volatile
    private var backCallback: Callback? = null

    override fun onBind(intent: Intent?): IBinder? {
        Logger.d("onBind")
        return mBinding
    }

    override fun onCreate() {
        Logger.d("Service:onCreate")
        super.onCreate()
        // Started on create, not on bind, so heartbeats run even with no clients; clearRes
        // interrupts it.
        heartbeat = Thread(ListenerRunnable()).apply { start() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.d("Service:onStartCommand")
        return Service.START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Logger.d("Service:onUnBind")
        // Returning true makes the system call onRebind when clients bind again later.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        clearRes()
        cancel()
        mSM?.unRegisterReceiver(this)
        mSM?.close()
        Logger.d("Service:onDestroy")
    }

    private fun clearRes() {
        heartbeat?.interrupt()
    }

    private val mBinding: IBinder = object : EleDelegate.Stub() {

        override fun onData(msg: String?) {
            if (msg == null) {
                return
            }

            // Malformed JSON makes this constructor throw JSONException; a missing or unknown cmd
            // matches no branch and does nothing.
            val json = JSONObject(msg)
            if (json.optString("cmd", "") != null) {
                when(json.optString("cmd", "")) {
                    "set_location_mode" -> {
                        mSM?.send(sender.setLocationMode())
                    }
                    "run_params" -> {
                        val array = json.optJSONArray("params")
                        array?.let {
                            // Missing indices fall back to 1, 200 and 2000, the same values the
                            // activity sends; e.g. [3] gives poles 3, speed 200, pulse_width 2000.
                            val poles = it.optInt(0, 1)
                            val speed = it.optInt(1, 200)
                            val pulse_width = it.optInt(2, 2000)

                            mSM?.send(sender.setRunParams(poles, speed, pulse_width))
                        }
                    }
                    "exec" -> {
                        // {"cmd":"exec","params":1} yields 1; a missing or non-numeric value
                        // yields -1.
                        val type = json.optInt("params", -1)
                        mSM?.send(sender.setExec(type))
                    }
                    "reset" -> {
                        mSM?.send(sender.reset())
                    }
                    "serial_open" -> {
                        val url = json.optString("params", "/dev/ttyUSB8")
                        // Closes any earlier connection first so reopening does not leave the
                        // previous port open.
                        mSM?.close()
                        val options = Options.OptionsBuilder().isDebug(true).readInterval(100)
                            .writeDelay(100).parser(EleParser()).build()
                        mSM = SerialConnectionManager(options, url, 9600)
                        mSM?.open()
                        mSM?.registerReceiver(this@EleService)
                    }
                }
            }
        }

        override fun onDataback(msg: String?, callback: Callback?) {
            // Only the latest callback is kept; it answers whatever serial data arrives next, not
            // a reply matched to this command.
            backCallback = callback
            onData(msg)
        }

        override fun registerListener(listener: ServiceListener?) {
            listener?.apply {
                listeners.register(this)
            }
        }

        override fun unregisterListener(listener: ServiceListener?) {
            listener?.apply {
                listeners.unregister(this)
            }
        }
    }

    private inner class ListenerRunnable: Runnable {
        override fun run() {
            // An interrupt ends the loop either at this check or through the exception
            // Thread.sleep throws when interrupted mid-sleep.
            while (!Thread.currentThread().isInterrupted) {
                broadcast("runnable")
                try {
                    Thread.sleep(1000 * 5)
                } catch (ex: Exception) {
                    break
                }
            }
        }
    }

    override fun onReceive(serialData: SerialData?) {
        if (serialData == null) {
            return
        }

        val hex = ByteUtil.toHexString(serialData.rawData)
        backCallback?.let {
            // Cleared before the call so the callback fires for one reply only.
            backCallback = null
            it.onMessage(true, hex)
        }

        broadcast(hex)
    }

    // the heartbeat thread and the serial reader both broadcast, one at a time
    private fun broadcast(msg: String) = synchronized(listeners) {
        val count = listeners.registeredCallbackCount
        listeners.beginBroadcast()
        for (i in 0 until count) {
            listeners.getBroadcastItem(i).onMessage(true, msg)
        }
        listeners.finishBroadcast()
    }
}
