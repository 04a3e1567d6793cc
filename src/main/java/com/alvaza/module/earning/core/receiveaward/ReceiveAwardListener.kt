/*
 * Outcome of an award claim; each callback carries sourceOf as given, with either the server's
 * failure or the parsed amounts.
 */
package com.alvaza.module.earning.core.receiveaward

import com.alvaza.module.earning.bean.ReceiveAwardBean

interface ReceiveAwardListener {

    /** code is the server's code, 0 when no answer came; msg is its message, if any. */
    fun onReceiveAwardFailed(sourceOf: String, code: Int, msg: String?)

    fun onReceiveAwardSuccess(sourceOf: String, bean: ReceiveAwardBean)
}
