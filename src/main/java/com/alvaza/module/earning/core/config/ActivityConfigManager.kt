/*
 * Keeps per-activity counters and flags in PrefUtils under keys built from the activity name, so
 * red packet rain uses red_packet_rain_count and red_packet_rain_pending.
 */
package com.alvaza.module.earning.core.config

import cm.lib.core.api.Manager
import cm.lib.utils.PrefUtils

/**
 * How often each activity's reward was unlocked, and whether one waits to be taken.
 */
class ActivityConfigManager : Manager {

    fun redPacketRainCount() = PrefUtils.getInt("red_packet_rain_count")

    fun isRedPacketRainRewardPending() = PrefUtils.getBoolean("red_packet_rain_pending")

    fun markRedPacketRainRewarded() = markRewarded("red_packet_rain")

    fun shakeCount() = PrefUtils.getInt("shake_count")

    fun isShakeRewardPending() = PrefUtils.getBoolean("shake_pending")

    fun markShakeRewarded() = markRewarded("shake")

    private fun markRewarded(activity: String) {
        // Adds one to the stored count, for example 2 to 3, then sets the pending flag whatever
        // its value was.
        PrefUtils.putInt("${activity}_count", PrefUtils.getInt("${activity}_count") + 1)
        PrefUtils.putBoolean("${activity}_pending", true)
    }
}
