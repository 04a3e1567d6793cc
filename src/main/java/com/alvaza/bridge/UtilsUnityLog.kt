/*
 * Static entry that flushes EventLogger, the log that AppLogger.init() starts.
 */
package com.alvaza.bridge

import cm.lib.utils.EventLogger

object UtilsUnityLog {

    /** Sends what the app's log holds. */
    fun sendLog() = EventLogger.send()
}
