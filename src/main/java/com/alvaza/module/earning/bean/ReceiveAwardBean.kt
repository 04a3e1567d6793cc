package com.alvaza.module.earning.bean

/**
 * 领取奖励的结果：本次金额、余额与距提现的差额（元）
 */
class ReceiveAwardBean(val money: Double, val balance_money: Double, val cahsout_money_diff: Double)
