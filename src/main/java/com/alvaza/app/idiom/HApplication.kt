/*
 * Runs once per process at start: it stores the app in static holders, registers the activity
 * tracker, sets the backend host and points the config manager at its URL.
 */
package com.alvaza.app.idiom

import android.app.Application
import android.content.Context
import cm.lib.AppContext
import cm.logic.LogicFactory
import cm.logic.core.config.api.IConfigMgr
import com.alvaza.app.idiom.core.MyFactory
import com.alvaza.module.earning.core.EarningApiConfig
import com.alvaza.module.earning.core.EarningApiConfig.buildHostUrl
import com.alvaza.module.earning.util.ActivityCloser
import com.quaretor.knowledge.dduo.R

class HApplication : Application() {

    fun context(): Context = applicationContext

    override fun onCreate() {
        super.onCreate()
        // Set first, because the lateinit app throws if anything reads it earlier.
        app = this
        AppContext.init(this)
        MyFactory.application = this
        registerActivityLifecycleCallbacks(ActivityCloser)
        // Every backend URL is built on this one host setting.
        EarningApiConfig.host = getString(R.string.backend_host)
        // Given as a lambda, so the URL is built from host when it is called rather than now, and
        // a host set later is used.
        LogicFactory.getInstance().createInstance(IConfigMgr::class.java)
            .setConfigUrl { EarningApiConfig.configDataUrl.buildHostUrl() }
    }

    companion object {
        lateinit var app: HApplication
    }
}
