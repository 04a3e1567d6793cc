/*
 * Two reward kinds, each carrying the Int that is reported with it.
 */
package com.alvaza.module.earning.bean

/**
 * 奖励类型，value 为接口中的 type
 */
enum class RewardType(val value: Int) {
    RED_PACKET_RAIN(1),
    SHAKE(2)
}
