/*
 * Library factory for the earning module, built from pairs of interface and class: ReceiveAwardApi
 * with ReceiveAwardPresenter, and RewardAdController with RewardAdManager.
 */
package com.alvaza.module.earning.core

import cm.lib.CMLibFactory
import com.alvaza.module.earning.core.receiveaward.ReceiveAwardApi
import com.alvaza.module.earning.core.receiveaward.ReceiveAwardPresenter
import com.alvaza.module.earning.core.rewardad.RewardAdController
import com.alvaza.module.earning.core.rewardad.RewardAdManager

/**
 * 收益模块的对象工厂
 */
object ComponentFactory {

    val instance = CMLibFactory(
        ReceiveAwardApi::class.java to ReceiveAwardPresenter::class.java,
        RewardAdController::class.java to RewardAdManager::class.java
    )
}
