/*
 * Logs shake events to EventLogger with no extra data.
 */
package com.alvaza.module.earning.track

import cm.lib.utils.EventLogger

object ShakeTracker {

    fun reportReceived() = EventLogger.log("shake", "received", null)

    fun reportRewardUnlocked() = EventLogger.log("shake", "reward_unlocked", null)
}
