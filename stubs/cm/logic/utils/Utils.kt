// Stand-in for the cm.logic SDK (not served by any registry): its utilities.
package cm.logic.utils

import android.content.Context
import cm.lib.CMLibFactory
import cm.lib.utils.DeviceUtils
import cm.lib.utils.PermissionRequester
import cm.lib.utils.PrefUtils
import org.json.JSONObject
import java.util.UUID

object PermissionUtils {
    fun allGranted(permissions: List<String>) =
        permissions.all { PermissionRequester.isGranted(CMLibFactory.getApplication(), it) }
}

/**
 * Plain stand-in for the device-ID service: the id is made once and kept, as the service would
 * keep its own. An id of only '0' characters is what the service gives when it fails.
 */
object ShumengUtils {
    private var initialized = false

    fun init(context: Context) {
        initialized = context.applicationContext != null
    }

    fun isInitialized() = initialized

    fun getShumengId(context: Context): String = DeviceUtils.getShumengId()
        ?: UUID.randomUUID().toString().also { PrefUtils.putString(DeviceUtils.KEY_SHUMENG_ID, it) }

    fun getShumengData(scene: String): String =
        JSONObject().put("scene", scene).put("id", DeviceUtils.getShumengId()).toString()
}
