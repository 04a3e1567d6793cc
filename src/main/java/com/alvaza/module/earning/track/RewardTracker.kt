/*
 * All four reports go through report(), which logs under the reward category with the action name.
 */
package com.alvaza.module.earning.track

import cm.lib.utils.EventLogger
import org.json.JSONObject

/**
 * 领奖弹窗的埋点，from 为活动标识
 */
object RewardTracker {

    fun reportReceive(from: String, money: String) = report(from, "receive", money)

    fun reportFinish(from: String) = report(from, "finish")

    fun reportClose(from: String) = report(from, "close")

    fun reportKeepOn(from: String) = report(from, "keep_on")

    private fun report(from: String, action: String, value: String? = null) {
        // putOpt leaves out a null value, so only receive events carry a value.
        EventLogger.log("reward", action, JSONObject().put("from", from).putOpt("value", value))
    }
}
