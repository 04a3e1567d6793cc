/*
 * Test harness for the launch flow. AppDriver runs a local server that answers from a folder of
 * JSON files and starts SplashActivity under Robolectric. Its step() advances the main looper,
 * prints new toasts, dialogs and started activities, and answers prompts as its flags say.
 * BackendTest gives plain tests a server on their own folder and a MainActivity to host dialogs.
 */
package com.alvaza.app.idiom

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.alvaza.app.idiom.dialog.OpenGPSDialog
import com.alvaza.app.idiom.main.MainActivity
import com.alvaza.module.earning.core.EarningApiConfig
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*

/**
 * Runs the app in Robolectric with the backend stand-in, doing the user's and the device's part
 * (agree, grant, turn GPS on, give a fix) as far as its flags say, and printing what appears.
 */
class AppDriver(val responses: File) {
    // Serving starts at construction and sets EarningApiConfig.host to the server's host, so URLs
    // built afterwards reach it.
    val backend = serve(responses)
    val app = RuntimeEnvironment.getApplication()
    val location = shadowOf(app.getSystemService(LocationManager::class.java))
    var agree = true
    // Permissions granted when asked; any others requested are denied.
    var grant = SplashTexts.permissionList()
    // When false, no fix is given and the GPS wait runs until its timeout.
    var giveFix = true
    lateinit var splash: ActivityController<SplashActivity>
    val intents = ArrayList<Intent>()
    // The latest recorded intent that names a component; drive() stops by default once one exists.
    val started get() = intents.lastOrNull { it.component != null }
    private var toasts = 0
    private val dialogs = HashSet<Dialog>()
    // lastRequestedPermission stays set after it is answered, so this remembers it and each
    // request is answered once.
    private var handledRequest: ShadowActivity.PermissionsRequest? = null

    /** Starts the splash anew; the one before, finished or not, is destroyed as the system would. */
    fun launch(extras: Bundle = Bundle()) = apply {
        if (::splash.isInitialized) splash.pause().stop().destroy()
        // The app's launcher intent with extras added, so the splash starts as it would from the
        // home screen.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtras(extras)
        splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
    }

    /** Lets the app work, a step at a time, until [until] holds or 10 s have passed. */
    fun drive(until: () -> Boolean = { started != null }) {
        // The deadline is 10 000 ms of real time, while each step moves the looper clock by 10 ms.
        val deadline = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < deadline) step(10)
    }

    fun step(ms: Long) {
        // The short real sleep gives background threads, such as ParamEncoder's pool, time to post
        // back.
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // Only a rise in the toast count is noticed, so of several toasts in one step just the
        // latest is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        // dialogs.add is false for a dialog already seen, so each showing dialog prints once.
        ShadowDialog.getShownDialogs().filter { it.isShowing && dialogs.add(it) }.forEach {
            println("dialog: ${it.javaClass.simpleName} ${texts(it.window!!.decorView)}")
        }
        // nextStartedActivity takes one intent from the queue per step, so several starts print
        // over successive steps.
        shadowOf(app).nextStartedActivity?.let {
            intents += it
            println("activity: ${it.component?.className ?: it.action} ${it.extras ?: ""}")
        }
        val activity = splash.get()
        val dialog = ShadowDialog.getLatestDialog()
        // Presses the positive button of any showing AlertDialog, but only while agree is true.
        if (dialog is AlertDialog && dialog.isShowing && agree) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        if (dialog is OpenGPSDialog && dialog.isShowing) {
            dialog.viewBinding.tvOpen.performClick()
            // Enables GPS in the shadow, then runs the splash through stop and restart to resume,
            // as a return from settings would.
            location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            splash.pause().stop().restart().resume()
        }
        val request = shadowOf(activity).lastRequestedPermission
        if (request != null && request !== handledRequest) {
            handledRequest = request
            // Grants only those requested permissions listed in grant; the rest stay denied.
            shadowOf(app).grantPermissions(*request.requestedPermissions.filter { it in grant }.toTypedArray())
            // The results array is empty, so only the shadow's granted permissions tell which were
            // given.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(0))
        }
        // A fix goes out at every step while a GPS listener is registered; GpsDataProvider
        // unregisters on the first one, so it gets a single fix.
        if (giveFix && location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty()) {
            location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.16 })
        }
    }

    fun finish() {
        // Twenty 10 ms steps let queued work finish and print before teardown.
        repeat(20) { step(10) }
        splash.pause().stop().destroy()
        backend.stop()
    }

    companion object {
        /**
         * Also calls trust() on the server, then points the app's host at it.
         */
        fun serve(responses: File) = BackendServer(responses).also { it.trust(); EarningApiConfig.host = it.host }

        /** Idles the main looper, 10 ms of its clock at a time, until [done] or 10 s have passed. */
        fun idleUntil(done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < deadline) {
                Thread.sleep(5)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            }
        }

        /** A response folder: the cloud config's data, the login answer, and other files by name. */
        fun responses(config: String = "{}", login: String = """{"code":1,"data":{"access_token":"t1"}}""", vararg files: Pair<String, String>): File {
            // Each call makes a fresh temp folder. The config and login files are written last, so
            // they replace same-named entries given in files.
            val folder = Files.createTempDirectory("responses").toFile()
            (files.toList() + ("config_data" to """{"code":1,"data":$config}""") + ("login" to login))
                .forEach { (name, text) -> File(folder, "$name.json").writeText(text) }
            return folder
        }

        /**
         * Collects non-empty texts depth-first; for example, a layout with a title and an empty
         * label gives just the title.
         */
        fun texts(view: View): List<CharSequence> = when (view) {
            is TextView -> listOf(view.text).filter { it.isNotEmpty() }
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}

/** A test with the backend stand-in on a response folder of its own, and a screen to show dialogs on. */
abstract class BackendTest {
    /**
     * Each test instance gets its own empty folder, and the test writes answer files into it.
     */
    val folder: File = Files.createTempDirectory("responses").toFile()
    val backend = AppDriver.serve(folder)
    /**
     * A started and resumed MainActivity on which dialogs can be shown.
     */
    val activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun stop() = backend.stop()
}
