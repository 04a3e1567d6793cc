/*
 * Builds the real_name URL on the base URL and posts through ParamEncoder with the saved token as
 * a header, so the callback runs on the main thread.
 */
package com.alvaza.app.idiom.util

import com.alvaza.app.idiom.api.ApiUrls
import com.alvaza.module.earning.core.EarningApiConfig
import com.model.base.utils.ParamEncoder
import com.model.base.utils.ResponseUtils

object AuthUtils {

    /** Posts name and ID number to the real-name check; [callback] gets the answer's body, "" for none. */
    fun requestAuth(name: String, idcard: String, callback: (String?) -> Unit) {
        val url = "${ApiUrls.getBaseUrl()}/api/v1/${EarningApiConfig.moduleName}/real_name"
        ParamEncoder.post(url, mapOf("name" to name, "idcard" to idcard), true) {
            callback(ResponseUtils.getBody(it))
        }
    }
}
