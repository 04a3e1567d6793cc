/*
 * Singleton wrapper whose init() starts EventLogger's log keeping.
 */
package com.alvaza.app.idiom.log

import cm.lib.utils.EventLogger

class AppLogger private constructor() {

    /** Starts keeping the app's log; the bridge's sendLog() sends it. */
    fun init() = EventLogger.start()

    companion object {
        val instance = AppLogger()
    }
}
