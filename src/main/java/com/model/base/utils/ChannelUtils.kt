/*
 * Reads the app's own ApplicationInfo with GET_META_DATA; metaData is null when the manifest
 * declares none, and that also yields "".
 */
package com.model.base.utils

import android.app.Application
import android.content.pm.PackageManager

object ChannelUtils {

    /** The channel that the manifest's meta-data "channel" names, or "" without one. */
    fun getAppChannel(app: Application): String =
        app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("channel") ?: ""
}
