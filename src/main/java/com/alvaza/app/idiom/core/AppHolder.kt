package com.alvaza.app.idiom.core

import cm.lib.CMLibFactory

class AppHolder private constructor() {

    fun factory(): CMLibFactory = MyFactory.sInstance

    companion object {
        val instance = AppHolder()
    }
}
