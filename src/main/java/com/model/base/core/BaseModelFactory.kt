package com.model.base.core

import cm.lib.CMLibFactory

/**
 * 基础模块的对象工厂
 */
class BaseModelFactory private constructor() : CMLibFactory() {

    fun factory(): CMLibFactory = this

    companion object {
        val sInstance = BaseModelFactory()

        val instance get() = sInstance
    }
}
