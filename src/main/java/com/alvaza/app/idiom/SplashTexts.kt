/*
 * Supplies the splash screen's policy and permission texts from string resources, read through
 * HApplication.app, and the two location permissions it asks for.
 */
package com.alvaza.app.idiom

import android.Manifest
import android.text.SpannableString
import com.quaretor.knowledge.dduo.R

/**
 * 闪屏页的隐私政策、权限说明文案与所需权限
 */
object SplashTexts {

    fun policyContent() = SpannableString(HApplication.app.getString(R.string.policy_content))

    fun permissionContent() = SpannableString(HApplication.app.getString(R.string.permission_content))

    fun permissionList() = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
