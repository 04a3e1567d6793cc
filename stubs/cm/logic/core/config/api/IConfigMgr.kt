// Stand-in for the cm.logic SDK (not served by any registry): the cloud config manager's API.
package cm.logic.core.config.api

import android.app.Activity
import cm.lib.core.api.Manager

interface IConfigMgr : Manager {
    /** Where the config is fetched from, asked for at each request. */
    fun setConfigUrl(url: () -> String)

    /** Fetches the config off the main thread, then tells the listeners, tagged with [from]. */
    fun requestConfigAsync(from: String)

    /** The last config fetched, as JSON text, or null. */
    fun getConfig(): String?

    fun needRequestPermission(): Boolean

    fun addListener(activity: Activity, listener: IConfigMgrListener)
}

interface IConfigMgrListener {
    fun onRequestConfigAsyncComplete(valueRequestComplete: Boolean, from: String?)
}
