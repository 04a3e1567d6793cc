/*
 * Tracks the resumed activity through lifecycle callbacks, so close() can finish it without a
 * reference being passed in.
 */
package com.alvaza.module.earning.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Knows the resumed activity, the one that the award dialog stands on, and finishes it on close().
 * The application registers it.
 */
object ActivityCloser : Application.ActivityLifecycleCallbacks {

    private var current: Activity? = null

    fun close() {
        // Does nothing when no activity is tracked.
        current?.finish()
    }

    override fun onActivityResumed(activity: Activity) {
        current = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only if the destroyed activity is still current, so a newer resumed one is kept
        // and no destroyed activity stays referenced.
        if (current === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
