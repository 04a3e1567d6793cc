/*
 * Wraps the library's HTTP client and thread pool for JSON posts: post() encodes the map, sends it
 * on a pool thread, and returns the RequestResult to the callback through the pool's message.
 */
package com.model.base.utils

import android.os.Message
import cm.lib.CMLibFactory
import cm.lib.core.api.RequestResult
import cm.lib.core.intf.ICMHttp
import cm.lib.core.intf.ThreadPool
import cm.lib.core.intf.ThreadTask
import org.json.JSONException
import org.json.JSONObject

/**
 * Requests carry their parameters as one JSON object, and answers are JSON objects with a code,
 * of which [SUCCESS_CODE] is success.
 */
object ParamEncoder {

    private const val SUCCESS_CODE = 1

    fun encode(params: Map<String, Any?>) = JSONObject(params)

    /** The answer's JSON object, or an empty one when the text is none. */
    fun decode(body: String?): JSONObject = try {
        // JSONObject("") throws JSONException, so null, "" or any text that is not an object all
        // end as {}, while {"code":1} decodes to that object.
        JSONObject(body ?: "")
    } catch (e: JSONException) {
        JSONObject()
    }

    fun checkCode(code: Int) = code == SUCCESS_CODE

    /**
     * Posts [params] off the main thread, with the saved token when [withToken], and hands the
     * answer to [callback] on the main thread.
     */
    fun post(url: String, params: Map<String, Any?>, withToken: Boolean, callback: (RequestResult) -> Unit) {
        val pool = CMLibFactory.getInstance().createInstance(ThreadPool::class.java)
        pool.execute(object : ThreadTask() {
            override fun run() {
                // Built on the pool thread at send time, so the latest saved token is used; with
                // no token saved, an empty token header is sent.
                val headers = if (withToken) mapOf("token" to (ResponseUtils.getToken() ?: "")) else null
                val result = CMLibFactory.getInstance().createInstance(ICMHttp::class.java)
                    .post(url, encode(params), headers, 12000, 12000, true, false)
                // The result travels in the message's obj and comes back in onComplete.
                pool.postMessage(this, Message().apply { obj = result })
            }

            override fun onComplete(msg: Message?) {
                callback(msg?.obj as RequestResult)
            }
        })
    }
}
