/*
 * Reads RequestResults and the saved session state: bodies count only for 2xx codes, codes are
 * checked through ParamEncoder, and the token and flags live in PrefUtils.
 */
package com.model.base.utils

import cm.lib.core.api.RequestResult
import cm.lib.utils.PrefUtils
import com.model.base.bean.BaseBean

object ResponseUtils {

    private const val KEY_TOKEN = "token"

    /** The body of a 2xx answer, else "". */
    fun getBody(result: RequestResult): String = if (result.code in 200..299) result.getContent() else ""

    /** Whether the body's code is the success code. */
    fun checkBody(body: String) = ParamEncoder.checkCode(ParamEncoder.decode(body).optInt("code"))

    /**
     * Same as getBody: a 404 gives "", and a 200 gives its content.
     */
    fun extractData(result: RequestResult) = getBody(result)

    /**
     * Null counts as failure; otherwise the bean passes only with ParamEncoder's success code, 1.
     */
    fun isSuccess(bean: BaseBean<*>?) = bean != null && ParamEncoder.checkCode(bean.code)

    fun saveToken(token: String?) = PrefUtils.putString(KEY_TOKEN, token)

    fun getToken() = PrefUtils.getString(KEY_TOKEN)

    fun setForceLogin(force: Boolean) = PrefUtils.putBoolean("force_login", force)

    fun setWechatBound(bound: Boolean) = PrefUtils.putBoolean("wechat_bound", bound)
}
