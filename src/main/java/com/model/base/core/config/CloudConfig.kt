/*
 * One JSON string in PrefUtils serves all getters, and each getter parses it anew, so a
 * saveConfig() is seen by the very next read.
 */
package com.model.base.core.config

import cm.lib.core.api.Manager
import cm.lib.utils.PrefUtils
import org.json.JSONObject

/**
 * 云控配置：每次读取都取最近一次保存的配置 JSON，缺省的开关为关闭，数值为 0。
 */
class CloudConfig : Manager {

    /**
     * A saved string must be a JSON object, since the JSONObject constructor throws JSONException
     * otherwise.
     */
    private val config get() = JSONObject(PrefUtils.getString(KEY_CONFIG) ?: "{}")

    fun saveConfig(json: String) {
        PrefUtils.putString(KEY_CONFIG, json)
    }

    fun isDevelopBlocked() = config.optBoolean("develop_blocked")

    fun isSmBlocked() = config.optBoolean("sm_blocked")

    fun isMaintaining() = config.optBoolean("maintaining")

    fun needAuth() = config.optBoolean("need_auth")

    fun isAuthEnabled() = config.optBoolean("auth_enabled")

    fun isShowTips() = config.optBoolean("show_tips")

    fun isShumengDataEnabled() = config.optBoolean("shumeng_data")

    /**
     * Null when block_list is absent or is not an array; getString turns each element into text,
     * so [1,"a"] gives ["1","a"].
     */
    fun getBlockList(): List<String>? = config.optJSONArray("block_list")?.let { List(it.length(), it::getString) }

    fun getChancePlan() = config.optInt("chance_plan")

    fun getPlanId() = config.optInt("plan_id")

    fun getCashOut() = config.optInt("cash_out")

    fun getAnswerCashLayer() = config.optInt("answer_cash_layer")

    fun getTaskLayer() = config.optInt("task_layer")

    fun getGoldCashPlan() = config.optInt("gold_cash_plan")

    val qq: String get() = config.optString("qq")

    val qqKey: String get() = config.optString("qq_key")

    private companion object {
        const val KEY_CONFIG = "cloud_config"
    }
}
