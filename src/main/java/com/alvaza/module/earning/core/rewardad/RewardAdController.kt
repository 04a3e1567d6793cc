package com.alvaza.module.earning.core.rewardad

import android.app.Activity
import cm.lib.core.api.ManagedObject

interface RewardAdController : ManagedObject {

    /**
     * callBack receives the ad id, ecpm and reward extra, in that order.
     */
    fun showRewardAd(
        activity: Activity,
        adKey: String,
        requestScene: String,
        showScene: String,
        autoFinish: Boolean,
        callBack: (String, String, String) -> Unit
    )

    fun release()

}
