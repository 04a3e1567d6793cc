/*
 * Reads the app's tasks from ActivityManager; for example, tasks holding 1 and 2 activities give
 * true.
 */
package com.alvaza.app.idiom.util

import android.app.ActivityManager
import com.alvaza.app.idiom.HApplication

object ActivityUtils {

    /** Whether one of the app's tasks holds more than one activity. */
    fun shouldResetTask() = HApplication.app.getSystemService(ActivityManager::class.java)
        .appTasks.any { it.taskInfo.numActivities > 1 }
}
