/*
 * Logs red packet rain events to EventLogger under the red_packet_rain category; only errors carry
 * data, a JSON object holding the message.
 */
package com.alvaza.module.earning.track

import cm.lib.utils.EventLogger
import org.json.JSONObject

object RedPacketRainTracker {

    fun reportError(msg: String) = EventLogger.log("red_packet_rain", "error", JSONObject().put("msg", msg))

    fun reportReceived() = EventLogger.log("red_packet_rain", "received", null)

    fun reportRewardUnlocked() = EventLogger.log("red_packet_rain", "reward_unlocked", null)
}
