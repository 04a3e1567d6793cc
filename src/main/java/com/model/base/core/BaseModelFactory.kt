/*
 * A CMLibFactory with a private constructor, reached only through sInstance.
 */
package com.model.base.core

import cm.lib.CMLibFactory

/**
 * 基础模块的对象工厂
 */
class BaseModelFactory private constructor() : CMLibFactory() {

    companion object {
        val sInstance = BaseModelFactory()
    }
}
