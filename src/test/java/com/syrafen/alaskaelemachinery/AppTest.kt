/*
 * Runs the app's commands through App against a controller process on the serial line and checks
 * two things: the app's log in ShadowLog, and the lines the controller prints. Each test instance
 * starts its own controller, and a background thread collects the controller's output into
 * printed. App is built lazily, on first use, after waiting for the controller's first line. until
 * polls a condition while pumping the main looper in 50 ms steps, and got counts how many times
 * the controller reported receiving a frame. stop closes App only if it was built, then kills the
 * controller and waits for it to exit.
 */
package com.syrafen.alaskaelemachinery

import com.bugull.okstream.ByteUtil
import com.syrafen.elelib.Callback
import com.syrafen.elelib.EleDelegate
import com.syrafen.elelib.EleParser
import com.syrafen.elelib.ServiceListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

private const val EXEC = "01 06 00 31 00 01 19 C5"
private const val RESET = "01 06 00 32 00 01 E9 C5"
private const val RESET_CMD = """{"cmd":"reset","params":""}"""

/** The app's commands, run as Start runs them, with stubs/controller.py on /dev/ttyUSB8. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Merging stderr into stdout puts the controller's errors into printed as well, so they never
     * block on a full error pipe.
     */
    private val controller = ProcessBuilder("python3", "stubs/controller.py").redirectErrorStream(true).start()
    private val printed = CopyOnWriteArrayList<String>()
    private val launch = lazy {
        // Waits until the controller has printed anything, at most 100 × 50 ms = 5 s, and then
        // builds App whether or not a line came.
        repeat(100) { if (printed.isEmpty()) Thread.sleep(50) }
        App()
    }
    private val app by launch
    /**
     * Reading delegate forces App to launch, since it binds through the service's onBind.
     */
    private val delegate by lazy { EleDelegate.Stub.asInterface(app.service.get().onBind(null)) }

    init {
        // forEachLine ends once the controller's output closes, which happens after destroy in
        // stop.
        Thread { controller.inputStream.bufferedReader().forEachLine { printed.add(it) } }.start()
    }

    @After
    fun stop() {
        // Checking isInitialized keeps teardown from launching App, and waiting on the controller,
        // just to close it.
        if (launch.isInitialized()) app.close()
        controller.destroy()
        controller.waitFor()
    }

    /**
     * With the default 5000 ms the condition is checked up to 100 times with 50 ms of looper time
     * between checks, plus one final check; false means a timeout, so assertTrue fails.
     */
    private fun until(millis: Long = 5000, done: () -> Boolean): Boolean {
        repeat((millis / 50).toInt()) {
            if (done()) return true
            app.run(50)
        }
        return done()
    }

    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    /**
     * Counts exact matches only, that is, how many times the controller reported receiving this
     * frame.
     */
    private fun got(frame: String) = printed.count { it == "got $frame" }

    private fun pressAndHear(button: String, request: String, reply: String) {
        app.press(button)
        assertTrue(until { logged("listener:true,$reply") })
        assertEquals(1, got(request))
    }

    private fun listener(heard: MutableList<String>) = object : ServiceListener.Stub() {
        override fun onMessage(isSuccess: Boolean, msg: String) {
            heard.add(msg)
        }
    }

    @Test
    fun startOpensTheLineAndSetsRunParams() {
        assertTrue(listOf("btn_run", "btn_setmode", "btn_params", "btn_reset").all { app.button(it).isShown })
        assertTrue(logged("do init"))
        pressAndHear("btn_params", "01 10 00 33 00 03 06 00 01 07 D0 00 C8 2A AB", "01 10 00 33 00 03 70 07")
    }

    @Test
    fun setLocationMode() = pressAndHear("btn_setmode", "01 06 00 30 00 01 48 05", "01 06 00 30 00 01 48 05")

    @Test
    fun reset() = pressAndHear("btn_reset", RESET, RESET)

    @Test
    fun continuousRunGoesOnAfterEachReplyUntilStoppedOr90() {
        app.press("btn_run")
        // After at least two EXEC requests, pressing btn_setmode must stop the loop: after 1.5 s
        // to settle, the count must not change over the next 2.5 s.
        assertTrue(until { got(EXEC) >= 2 })
        app.press("btn_setmode")
        app.run(1500)
        val stopped = got(EXEC)
        app.run(2500)
        assertEquals(stopped, got(EXEC))

        app.press("btn_run")
        // With count preset to 89 after restarting, exactly one more EXEC is sent and none follow
        // in the next 2.5 s.
        app.activity.get().count = 89
        assertTrue(until { got(EXEC) == stopped + 1 })
        app.run(2500)
        assertEquals(stopped + 1, got(EXEC))
    }

    @Test
    fun parserSkipsNoiseJoinsReadsAndDropsBadCrc() {
        val parser = EleParser()
        val buffer = ByteBuffer.allocate(64)
        // Two noise bytes and only the start of a frame yield no frames; the buffer stays in write
        // mode, so the next put appends the rest.
        buffer.put(bytes("FF 00 01 06 00 32"))
        assertTrue(parser.parse(buffer).isNullOrEmpty())
        buffer.put(bytes("00 01 E9 C5 01 06 00 32 00 01 E9 C6"))
        // The second frame differs from RESET only in its last byte and is not returned.
        assertEquals(listOf(RESET), parser.parse(buffer).map { ByteUtil.toHexString(it.rawData) })
    }

    @Test
    fun listenersHearRepliesUntilUnregistered() {
        val heard = CopyOnWriteArrayList<String>()
        val listener = listener(heard)
        delegate.registerListener(listener)
        delegate.onData(RESET_CMD)
        assertTrue(until { RESET in heard })
        delegate.unregisterListener(listener)
        delegate.onData(RESET_CMD)
        // The second reset still reaches the controller, but the unregistered listener hears
        // nothing more; filtering out "runnable" drops heartbeats that may arrive in between.
        assertTrue(until { got(RESET) == 2 })
        app.run(500)
        assertEquals(listOf(RESET), heard.filter { it != "runnable" })
    }

    @Test
    fun onDatabackHandsTheReplyToItsCallback() {
        val replies = CopyOnWriteArrayList<String>()
        delegate.onDataback(RESET_CMD, object : Callback.Stub() {
            override fun onMessage(isSuccess: Boolean, msg: String) {
                replies.add(msg)
            }
        })
        assertTrue(until { replies.isNotEmpty() })
        delegate.onData(RESET_CMD)
        // The callback keeps only the first reply; the later onData reply reaches the log but must
        // not be added to replies.
        assertTrue(until { logged("listener:true,$RESET") && got(RESET) == 2 })
        app.run(500)
        assertEquals(listOf(RESET), replies)
    }

    @Test
    fun heartbeatEvery5Seconds() {
        // 6000 ms leaves one second beyond the 5 s heartbeat period.
        assertTrue(until(6000) { logged("listener:true,runnable") })
    }

    @Test
    fun shutdownStopsHeartbeatAndClosesThePort() {
        val heard = CopyOnWriteArrayList<String>()
        delegate.registerListener(listener(heard))
        app.service.destroy()
        delegate.onData(RESET_CMD)
        // Six seconds covers a heartbeat period, so both a sent reset and a heartbeat would have
        // shown up if the service were still running.
        app.run(6000)
        assertEquals(0, got(RESET))
        assertEquals(listOf<String>(), heard)
    }

    /**
     * toByte keeps the low 8 bits, so "FF" becomes -1.
     */
    private fun bytes(hex: String) = hex.split(" ").map { it.toInt(16).toByte() }.toByteArray()
}
