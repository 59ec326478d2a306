// The app's host on this machine: Robolectric stands in for Android. As Android would, it creates EleService,
// hands its binder to MainActivity's bind of com.syrafen.elelib.eleservice, builds MainActivity from the
// manifest and keeps the main looper going in real time. With the controller on the line (stubs/controller.py):
//   mvn -q test -Dtest=Start -Dbuttons=btn_params,btn_run -Dseconds=5
// presses the buttons in that order, lets each run for the seconds given and prints the app's log.
package com.syrafen.alaskaelemachinery

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.Button
import com.syrafen.elelib.EleService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val app = App()
        for (button in System.getProperty("buttons", "").split(',').filter { it.isNotBlank() }) {
            app.press(button)
            app.run(1000 * System.getProperty("seconds", "5").toLong())
        }
        app.close()
    }
}

/** EleService and MainActivity, bound and started as Android starts them, and the port opened. */
class App {
    val service = Robolectric.buildService(EleService::class.java).create()
    val activity = run {
        val intent = Intent("com.syrafen.elelib.eleservice").setPackage("com.syrafen.alaskaelemachinery")
            .addCategory(Intent.CATEGORY_DEFAULT)
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(application, EleService::class.java), service.get().onBind(intent))
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    init {
        run(1500)
    }

    fun button(name: String): Button = activity.get().run {
        findViewById(resources.getIdentifier(name, "id", packageName))
    }

    fun press(name: String) = button(name).performClick()

    /** Keeps the main looper going for [millis] of real time. */
    fun run(millis: Long) = repeat((millis / 50).toInt()) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    fun close() {
        activity.destroy()
        service.destroy()
    }
}
