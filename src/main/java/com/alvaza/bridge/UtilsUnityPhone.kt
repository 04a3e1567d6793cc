/*
 * Device checks read through the library's application and DeviceUtils. Developer options count as
 * off when the setting is absent, and a null id counts as unusable.
 */
package com.alvaza.bridge

import android.provider.Settings
import cm.lib.CMLibFactory
import cm.lib.utils.DeviceUtils

object UtilsUnityPhone {

    /** Whether the system's developer options are on. */
    fun isOpenDevelopSetting() = Settings.Global.getInt(
        CMLibFactory.getApplication().contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
    ) != 0

    /** Whether the device-ID service gave a usable id: one that is not only '0' characters. */
    fun isSmEnable() = DeviceUtils.getShumengId()?.any { it != '0' } == true
}
