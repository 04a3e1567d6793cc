// Plain stand-in for the ad mediation SDK (an ad service is not rebuilt): its listener adapter,
// whose callbacks do nothing until overridden.
package cm.mediation.china.core.mediation.im

import cm.mediation.china.core.mediation.`in`.AdInfo

open class SimpleMediationListener {
    open fun onAdImpression(adInfo: AdInfo) {}
    open fun onAdReward(adInfo: AdInfo) {}
    open fun onAdClosed(adInfo: AdInfo) {}
    open fun onAdFailed(adInfo: AdInfo) {}
}
