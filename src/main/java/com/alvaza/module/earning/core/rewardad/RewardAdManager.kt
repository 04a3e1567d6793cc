/*
 * Shows rewarded ads through the mediation AdManager and calls back with the ad id, ecpm and
 * reward extra once the ad has paid out. showRewardAd resets the per-show state and then either
 * asks for the ad with a toast or shows it and registers adListener. The listener ignores events
 * for any other ad key. dispatchResult decides when the callback fires, and release detaches the
 * listener afterwards.
 */
package com.alvaza.module.earning.core.rewardad

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import cm.lib.utils.MediationUtils
import cm.lib.utils.ToastUtils
import cm.mediation.china.core.mediation.`in`.AdInfo
import cm.mediation.china.core.mediation.`in`.AdManager
import cm.mediation.china.core.mediation.im.SimpleMediationListener

class RewardAdManager : RewardAdController {

    private val adManager: AdManager = MediationUtils.getAdManager()
    private var activity: Activity? = null
    private var adKey: String = ""
    private var showScene: String = ""
    private var rewardEarned = false
    private var rewardExtra: String = ""
    private var adClosed = false
    private var callBack: (String, String, String) -> Unit = { _, _, _ -> }
    private var onAdFailed: () -> Unit = {}
    private var onRewardResult: (Boolean) -> Unit = { _ -> }
    /**
     * When true, the callback needs both a reward and a close event. Each show starts as true, and
     * onAdImpression may switch it off.
     */
    private var waitForClose: Boolean = true
    private var autoFinish = false

    override fun showRewardAd(
        activity: Activity,
        adKey: String,
        requestScene: String,
        showScene: String,
        autoFinish: Boolean,
        callBack: (String, String, String) -> Unit
    ) {
        // All flags are reset so that a reward or close left from an earlier show cannot fire this
        // show's callback early.
        this.autoFinish = autoFinish
        this.activity = activity
        this.adKey = adKey
        waitForClose = true
        this.showScene = showScene
        this.callBack = callBack
        this.rewardEarned = false
        this.rewardExtra = ""
        this.adClosed = false

        // While the ad is still loading, only a toast is shown and no second request is made.
        if (adManager.isAdLoading(adKey)) {
            ToastUtils.show("广告还没准备好，请稍后重试")
            return
        }
        // When the ad is not loaded, a load is started and the call ends. The caller must call
        // showRewardAd again once the ad is ready.
        if (!adManager.isAdLoaded(this.adKey)) {
            adManager.requestAd(this.adKey, requestScene)
            ToastUtils.show("广告还没准备好，请稍后重试")
            return
        }
        adManager.showAd(activity, this.adKey, showScene)
        if (activity is AppCompatActivity) {
            adManager.addListener(activity, adListener)
        } else {
            adManager.addListener(adListener)
        }
    }

    override fun release() {
        adManager.removeListener(adListener)
    }

    private val adListener = object : SimpleMediationListener() {
        override fun onAdReward(adInfo: AdInfo) {
            if (!adInfo.isSameAdKey()) return
            rewardEarned = true
            rewardExtra = adInfo.extra ?: ""
            dispatchResult(adInfo)
        }

        override fun onAdClosed(adInfo: AdInfo) {
            if (!adInfo.isSameAdKey()) return
            adClosed = true
            dispatchResult(adInfo)
        }

        override fun onAdFailed(adInfo: AdInfo) {
            if (!adInfo.isSameAdKey()) return
            onAdFailed.invoke()
        }

        override fun onAdImpression(adInfo: AdInfo) {
            if (!adInfo.isSameAdKey()) return
            // Only an impression typed rewarded_video keeps the wait for close. Any other type
            // lets the next reward or close event trigger the callback.
            waitForClose = adInfo.adType == "rewarded_video"
        }
    }

    /**
     * Example for rewarded_video: onAdReward alone sets rewardEarned and returns, and the callback
     * fires once onAdClosed also arrives, in either order. Otherwise the first reward or close
     * calls back, with rewardExtra still empty if the close came first.
     */
    private fun dispatchResult(adInfo: AdInfo) {
        if (waitForClose) {
            if (rewardEarned && adClosed) {
                callBack.invoke(adInfo.adId, adInfo.ecpm ?: "", rewardExtra)
                release()
            }
        } else {
            callBack.invoke(adInfo.adId, adInfo.ecpm ?: "", rewardExtra)
            release()
        }
    }

    private fun AdInfo.isSameAdKey(): Boolean {
        return this.adKey == this@RewardAdManager.adKey
    }
}
