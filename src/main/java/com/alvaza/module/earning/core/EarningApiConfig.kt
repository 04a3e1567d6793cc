/*
 * Builds the relative paths of the earning endpoints from moduleName, and buildHostUrl turns any
 * of them into a full HTTPS address. Each getter rereads moduleName, so moduleName and host must
 * be set before building a request.
 */
package com.alvaza.module.earning.core

import cm.lib.AppContext

/**
 * 收益系统 API 路径配置
 */
object EarningApiConfig {
    /**
     * 模块名（用于 URL 前缀）
     */
    var moduleName: String = "idiom"

    /**
     * API 域名
     */
    var host: String = ""

    /**
     * 基础路径（自动拼接）
     */
    private fun buildBasePath(): String = "/api/v1/$moduleName/"

    /**
     * 配置数据接口
     */
    val configDataUrl get() = "${buildBasePath()}config_data"

    /**
     * 领取奖励接口
     */
    val receiveAwardUrl get() = "${buildBasePath()}receive_award"

    /**
     * 抽奖列表接口
     */
    val drawListUrl get() = "${buildBasePath()}draw_list"

    /**
     * 抽奖接口
     */
    val awardDrawUrl get() = "${buildBasePath()}award_draw"

    /**
     * 提款接口
     */
    val cashoutHundredUrl get() = "${buildBasePath()}cashout_hundred"

    /**
     * 广告计数接口
     */
    val adCountUrl get() = "${buildBasePath()}ad_count"

    /**
     * 清除数据接口
     */
    val cleanDataUrl get() = "${buildBasePath()}clean_data"

    fun String.buildHostUrl(): String {
        return "https://$host$this/${AppContext.getApplication().packageName}"
    }
}
