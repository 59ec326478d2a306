/*
 * Registers the Logger adapter once at process start, pretty-formatting output and tagging it with
 * the package name before any activity or service logs.
 */
package com.syrafen.alaskaelemachinery

import android.app.Application
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

class MApp : Application() {
    override fun onCreate() {
        super.onCreate()

        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .tag(packageName)
            .build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }
}
