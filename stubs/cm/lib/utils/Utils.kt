// Stand-in for the cm.lib SDK (not served by any registry): its utilities.
package cm.lib.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import cm.lib.CMLibFactory
import cm.mediation.china.core.mediation.`in`.AdManager
import com.toast.safe.util.SafeToast
import org.json.JSONArray
import org.json.JSONObject

object PermissionRequester {
    private const val REQUEST_CODE = 0x7e11
    private var pending: ((Boolean, List<String>, List<String>) -> Unit)? = null

    fun isGranted(context: Context, permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** Asks the system for what is not granted yet; the answer comes through [onRequestPermissionsResult]. */
    fun request(
        activity: Activity, permissions: List<String>,
        callback: (success: Boolean, granted: List<String>, denied: List<String>) -> Unit
    ) {
        val missing = permissions.filterNot { isGranted(activity, it) }
        if (missing.isEmpty()) {
            callback(true, permissions, emptyList())
        } else {
            pending = callback
            activity.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        }
    }

    /** The activity hands the system's answer on from its onRequestPermissionsResult. */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>) {
        val callback = pending?.takeIf { requestCode == REQUEST_CODE } ?: return
        pending = null
        val (granted, denied) = permissions.partition { isGranted(activity, it) }
        callback(denied.isEmpty(), granted, denied)
    }
}

object PrefUtils {
    private val prefs get() = CMLibFactory.getApplication().getSharedPreferences("cm_lib", Context.MODE_PRIVATE)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getBoolean(key: String, default: Boolean = false) = prefs.getBoolean(key, default)
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    fun getString(key: String): String? = prefs.getString(key, null)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun getInt(key: String) = prefs.getInt(key, 0)
}

object ToastUtils {
    fun show(text: String) {
        SafeToast.show(Toast.makeText(CMLibFactory.getApplication(), text, Toast.LENGTH_SHORT))
    }
}

object DeviceUtils {
    /** The id that the device-ID service last gave, if any. */
    fun getShumengId(): String? = PrefUtils.getString(KEY_SHUMENG_ID)

    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    const val KEY_SHUMENG_ID = "shumeng_id"
}

/** Keeps the app's log from [start] on; [send] hands what it holds to [EventReporter]. */
object EventLogger {
    private var entries: JSONArray? = null

    @Synchronized
    fun start() {
        if (entries == null) entries = JSONArray()
    }

    @Synchronized
    fun log(tag: String, action: String, data: JSONObject?) {
        entries?.put(JSONObject().put("tag", tag).put("action", action).putOpt("data", data))
    }

    @Synchronized
    fun send() {
        val held = entries?.takeIf { it.length() > 0 } ?: return
        EventReporter.report("event_log", held)
        entries = JSONArray()
    }
}

/** Stand-in for the analytics service: each event goes to the system log under the tag "EventReporter". */
object EventReporter {
    fun report(event: String, vararg values: Any?) {
        Log.i("EventReporter", "$event ${values.joinToString(" ")}")
    }
}

object JsonUtils {
    fun put(json: JSONObject, key: String, value: Any?) {
        json.putOpt(key, value)
    }
}

object StringUtils {
    fun isNotEmpty(text: CharSequence?) = !text.isNullOrEmpty()
}

object ViewUtils {
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

object MediationUtils {
    private val adManager = AdManager()

    fun getAdManager() = adManager
}

object ResourceUtils {
    fun getString(id: Int): String = CMLibFactory.getApplication().getString(id)
}
