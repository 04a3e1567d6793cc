// Stand-in for the cm.lib SDK (not served by any registry): its object factory and application holder.
package cm.lib

import android.app.Application
import cm.lib.core.api.Manager
import cm.lib.core.intf.ICMHttp
import cm.lib.core.intf.ICMHttpImpl

/**
 * Creates objects by type: [impls] maps an interface to the class that implements it, any other
 * class is created as it is. A [Manager] is made once and handed out again; anything else is new.
 */
open class CMLibFactory(vararg impls: Pair<Class<*>, Class<*>>) {
    private val impls = mapOf(*impls)
    private val managers = HashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> createInstance(type: Class<T>): T {
        val create = { (impls[type] ?: type).getDeclaredConstructor().newInstance() as Any }
        return (if (Manager::class.java.isAssignableFrom(type)) managers.getOrPut(type, create) else create()) as T
    }

    companion object {
        private val instance = CMLibFactory(ICMHttp::class.java to ICMHttpImpl::class.java)

        fun getInstance() = instance

        fun getApplication(): Application = AppContext.getApplication()
    }
}

object AppContext {
    private lateinit var application: Application

    fun init(app: Application) {
        application = app
    }

    fun getApplication() = application
}
