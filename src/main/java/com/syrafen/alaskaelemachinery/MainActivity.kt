/*
 * Drives the bound service from a test screen. Every command is a CmdBean serialized by Gson and
 * passed to the delegate's onData, and any call made while the binder is still null is skipped.
 * One second after binding, the screen opens the serial port and registers a listener. The run
 * button starts a chain: the runnable sends exec, and each listener message posts it again until
 * count reaches 90. The other buttons set isIntercept, so pending messages stop re-posting it.
 */
package com.syrafen.alaskaelemachinery

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.syrafen.elelib.EleDelegate
import com.syrafen.elelib.ServiceListener

class MainActivity : AppCompatActivity() {

    /**
     * Gson produces {"cmd":...,"params":...}; e.g. CmdBean("run_params", [1,200,2000]) gives
     * {"cmd":"run_params","params":[1,200,2000]}, which the service reads by index.
     */
    data class CmdBean<T>(val cmd: String, val params: T)

    private var listener: ServiceListener? = null

    /**
     * Null until onServiceConnected fires; every send goes through ?. so commands issued before
     * then are dropped.
     */
    private var serviceDelegate: EleDelegate? = null
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logger.d("connection connected")
            service?.run {
                serviceDelegate = EleDelegate.Stub.asInterface(this)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.d("connection disconnected")
        }
    }

    var count = 0
    /**
     * When true, messages from the service stop re-posting the runnable; it starts true so nothing
     * loops until the run button is pressed.
     */
    var isIntercept = true
    val handler = Handler(Looper.getMainLooper())
    val runnable = object : Runnable {
        override fun run() {
            // Caps the chain at 90 exec commands, count 0 through 89; later posts do nothing until
            // the run button resets count.
            if (count < 90) {
                doRun()

                Logger.d("count:$count")
                count++
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val intent = Intent("com.syrafen.elelib.eleservice")
        intent.setPackage("com.syrafen.alaskaelemachinery")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        bindService(intent, connection, BIND_AUTO_CREATE)



        //连续运行
        findViewById<Button>(R.id.btn_run).setOnClickListener {
            isIntercept = false
            count = 0
            handler.post(runnable)
        }
        //设置定位模式
        findViewById<Button>(R.id.btn_setmode).setOnClickListener {
            isIntercept = true

            val recordBean = CmdBean("set_location_mode", "")
            val gson = Gson()
            val recordStr = gson.toJson(recordBean)

            serviceDelegate?.onData(recordStr)
        }
        //参数设置
        findViewById<Button>(R.id.btn_params).setOnClickListener {
            isIntercept = true

            val recordBean = CmdBean("run_params", arrayListOf<Int>(1,200,2000))
            val gson = Gson()
            val recordStr = gson.toJson(recordBean)

            serviceDelegate?.onData(recordStr)
        }
        //重置
        findViewById<Button>(R.id.btn_reset).setOnClickListener {
            isIntercept = true

            val recordBean = CmdBean("reset", "")
            val gson = Gson()
            val recordStr = gson.toJson(recordBean)

            serviceDelegate?.onData(recordStr)
        }

        // Waits one second so the asynchronous bind has likely connected; if serviceDelegate is
        // still null, the port is never opened and the listener never registered.
        Handler(Looper.getMainLooper()).postDelayed({

            val recordBean = CmdBean("serial_open", "/dev/ttyUSB8")
            val gson = Gson()
            val recordStr = gson.toJson(recordBean)

            serviceDelegate?.onData(recordStr)

            listener = object: ServiceListener.Stub() {
                override fun onMessage(isSuccess: Boolean, msg: String?) {
                    Logger.d("listener:$isSuccess,$msg")
                    // Any broadcast, including the service's five-second heartbeat, lands here, so
                    // while running the runnable is re-posted about two seconds after each
                    // message.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!isIntercept) {
                            handler.postDelayed(runnable, 1000)
                        }
                    }, 1000)
                }
            }
            serviceDelegate?.registerListener(listener)

            Logger.d("do init")
        }, 1000)
    }

    fun doRun() {
        val recordBean = CmdBean("exec", 1)
        val gson = Gson()
        val recordStr = gson.toJson(recordBean)

        serviceDelegate?.onData(recordStr)
    }

    /**
     * Unregisters the listener while still bound, then drops runnable posts already queued on
     * handler.
     */
    override fun onDestroy() {
        super.onDestroy()
        serviceDelegate?.unregisterListener(listener)
        handler.removeCallbacks(runnable)
        unbindService(connection)
    }
}
