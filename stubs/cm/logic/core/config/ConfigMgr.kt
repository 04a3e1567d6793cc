// Stand-in for the cm.logic SDK (not served by any registry): the cloud config manager.
package cm.logic.core.config

import android.os.Message
import cm.lib.CMLibFactory
import cm.lib.core.im.ObservableImpl
import cm.lib.core.intf.ICMHttp
import cm.lib.core.intf.ThreadPool
import cm.lib.core.intf.ThreadTask
import cm.lib.utils.PrefUtils
import cm.logic.core.config.api.IConfigMgr
import cm.logic.core.config.api.IConfigMgrListener
import org.json.JSONObject

/** Fetches the config (the "data" object of the answer); its "need_request_permission" is kept for later starts. */
class ConfigMgr : ObservableImpl<IConfigMgrListener>(), IConfigMgr {
    private var url: () -> String = { "" }
    private var config: String? = null

    override fun setConfigUrl(url: () -> String) {
        this.url = url
    }

    override fun requestConfigAsync(from: String) {
        val pool = CMLibFactory.getInstance().createInstance(ThreadPool::class.java)
        pool.execute(object : ThreadTask() {
            override fun run() {
                val result = CMLibFactory.getInstance().createInstance(ICMHttp::class.java)
                    .post(url(), null, null, 12000, 12000, true, false)
                val data = runCatching { JSONObject(result.getContent()).getJSONObject("data") }.getOrNull()
                pool.postMessage(this, Message().apply { obj = data })
            }

            override fun onComplete(msg: Message?) {
                val data = msg?.obj as JSONObject?
                if (data != null) {
                    config = data.toString()
                    PrefUtils.putBoolean(KEY_NEED_PERMISSION, data.optBoolean(KEY_NEED_PERMISSION, true))
                }
                notifyListener { it.onRequestConfigAsyncComplete(data != null, from) }
            }
        })
    }

    override fun getConfig() = config

    override fun needRequestPermission() = PrefUtils.getBoolean(KEY_NEED_PERMISSION, true)

    private companion object {
        const val KEY_NEED_PERMISSION = "need_request_permission"
    }
}
