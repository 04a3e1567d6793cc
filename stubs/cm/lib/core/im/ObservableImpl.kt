// Stand-in for the cm.lib SDK (not served by any registry): its listener list.
package cm.lib.core.im

import android.app.Activity
import cm.lib.core.api.Observable

open class ObservableImpl<T> : Observable<T> {
    /** Each listener with the activity it lives in, if any: a destroyed one's listener is dropped. */
    private val listeners = LinkedHashMap<T, Activity?>()

    @Synchronized
    override fun addListener(listener: T) {
        listeners[listener] = null
    }

    @Synchronized
    fun addListener(activity: Activity, listener: T) {
        listeners[listener] = activity
    }

    @Synchronized
    override fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    fun notifyListener(call: (T) -> Unit) {
        val current = synchronized(this) {
            listeners.entries.removeAll { it.value?.isDestroyed == true }
            ArrayList(listeners.keys)
        }
        current.forEach(call)
    }
}
