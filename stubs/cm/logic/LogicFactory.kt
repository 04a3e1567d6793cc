// Stand-in for the cm.logic SDK (not served by any registry): its object factory.
package cm.logic

import cm.lib.CMLibFactory
import cm.logic.core.config.ConfigMgr
import cm.logic.core.config.api.IConfigMgr

object LogicFactory {
    private val factory = CMLibFactory(IConfigMgr::class.java to ConfigMgr::class.java)

    fun getInstance() = factory
}
