/*
 * Manager that reports award-dialog closes to EventReporter under one event name, with the reward
 * type's value and the outcome.
 */
package com.alvaza.module.earning.core.active

import cm.lib.core.api.Manager
import cm.lib.utils.EventReporter
import com.alvaza.module.earning.bean.RewardType

class ActiveRewardManager : Manager {

    /** Reports that the award dialog of [type] closed, and whether the award came. */
    fun notifyDialogClosed(type: RewardType, success: Boolean) {
        EventReporter.report("event_type_earning_activity_close", type.value, success)
    }
}
