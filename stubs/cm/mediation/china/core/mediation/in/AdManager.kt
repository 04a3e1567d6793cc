// Plain stand-in for the ad mediation SDK (an ad service is not rebuilt): an ad loads when asked
// for, and showing it plays impression, reward and close to the listeners after showAd returns.
package cm.mediation.china.core.mediation.`in`

import android.app.Activity
import android.os.Handler
import android.os.Looper
import cm.lib.core.im.ObservableImpl
import cm.mediation.china.core.mediation.im.SimpleMediationListener
import java.util.UUID

class AdInfo(val adKey: String, val adType: String, val adId: String, val ecpm: String?, val extra: String?)

class AdManager : ObservableImpl<SimpleMediationListener>() {
    private val handler = Handler(Looper.getMainLooper())
    private val loading = HashSet<String>()
    private val loaded = HashSet<String>()

    fun isAdLoading(adKey: String) = adKey in loading

    fun isAdLoaded(adKey: String) = adKey in loaded

    fun requestAd(adKey: String, scene: String) {
        loading += adKey
        handler.post {
            loading -= adKey
            loaded += adKey
        }
    }

    fun showAd(activity: Activity, adKey: String, scene: String) {
        loaded -= adKey
        val info = AdInfo(adKey, "rewarded_video", UUID.randomUUID().toString(), null, scene)
        handler.post {
            notifyListener { it.onAdImpression(info) }
            notifyListener { it.onAdReward(info) }
            notifyListener { it.onAdClosed(info) }
        }
    }
}
