/*
 * Builds URLs on EarningApiConfig.host, always over https; the login URL adds /api/v1/, the module
 * name and /login.
 */
package com.alvaza.app.idiom.api

import com.alvaza.module.earning.core.EarningApiConfig

object ApiUrls {

    fun getBaseUrl() = "https://${EarningApiConfig.host}"

    fun getLoginUrl(base: String) = "$base/api/v1/${EarningApiConfig.moduleName}/login"
}
