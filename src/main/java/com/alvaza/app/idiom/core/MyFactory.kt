/*
 * Holds a library factory and the application that HApplication sets at start.
 */
package com.alvaza.app.idiom.core

import android.app.Application
import cm.lib.CMLibFactory

/**
 * 应用的对象工厂
 */
object MyFactory {

    val sInstance = CMLibFactory()

    lateinit var application: Application
}
