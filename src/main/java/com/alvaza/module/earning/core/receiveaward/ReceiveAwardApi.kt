/*
 * Declares a reward-claim request whose outcome is reported to observing ReceiveAwardListener
 * instances, on an object that is also a Manager.
 */
package com.alvaza.module.earning.core.receiveaward

import cm.lib.core.api.Manager
import cm.lib.core.api.Observable

interface ReceiveAwardApi :
    Manager,
    Observable<ReceiveAwardListener> {

    fun startReceiveAward(
        source: String,
        type: Int,
        subtype: Int? = null,
        sourceId: Int? = null,
        extend: String? = "",
        adId: String,
        adEcpm: String,
        transId: String
    )
}
