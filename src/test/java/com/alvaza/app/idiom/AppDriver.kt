package com.alvaza.app.idiom

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.alvaza.app.idiom.dialog.OpenGPSDialog
import com.alvaza.module.earning.core.EarningApiConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Runs the app in Robolectric with the backend stand-in, doing the user's and the device's part
 * (agree, grant, turn GPS on, give a fix) as far as its flags say, and printing what appears.
 */
class AppDriver(responses: File) {
    val backend = BackendServer(responses).also { it.trust(); EarningApiConfig.host = it.host }
    val app = RuntimeEnvironment.getApplication()
    val location = shadowOf(app.getSystemService(LocationManager::class.java))
    var agree = true
    var grant = true
    var giveFix = true
    lateinit var splash: ActivityController<SplashActivity>
    var started: Intent? = null
    private var toasts = 0
    private val dialogs = HashSet<Dialog>()
    private var handledRequest: ShadowActivity.PermissionsRequest? = null

    fun launch() = apply {
        splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        splash.setup()
    }

    /** Lets the app work, a step at a time, until [until] holds or 10 s have passed. */
    fun drive(until: () -> Boolean = { started != null }) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < deadline) step(10)
    }

    fun step(ms: Long) {
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        ShadowDialog.getShownDialogs().filter { it.isShowing && dialogs.add(it) }.forEach {
            println("dialog: ${it.javaClass.simpleName} ${texts(it.window!!.decorView)}")
        }
        shadowOf(app).nextStartedActivity?.let {
            if (it.component != null) started = it
            println("activity: ${it.component?.className ?: it.action} ${it.extras ?: ""}")
        }
        val activity = splash.get()
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog is AlertDialog && dialog.isShowing && agree) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        if (dialog is OpenGPSDialog && dialog.isShowing) {
            dialog.viewBinding.tvOpen.performClick()
            location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            splash.pause().stop().restart().resume()
        }
        val request = shadowOf(activity).lastRequestedPermission
        if (request != null && request !== handledRequest) {
            handledRequest = request
            if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(0))
        }
        if (giveFix && location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty()) {
            location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.16 })
        }
    }

    fun finish() {
        splash.pause().stop().destroy()
        backend.stop()
    }

    companion object {
        fun texts(view: View): List<CharSequence> = when (view) {
            is TextView -> listOf(view.text).filter { it.isNotEmpty() }
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
