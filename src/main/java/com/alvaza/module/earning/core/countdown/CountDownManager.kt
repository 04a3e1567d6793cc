/*
 * Drives one LoopTimer and hands each count to the listeners.
 */
package com.alvaza.module.earning.core.countdown

import cm.lib.CMLibFactory
import cm.lib.core.api.LoopTimer
import cm.lib.core.api.ManagedObject
import cm.lib.core.im.ObservableImpl

/**
 * Counts down: after the delay, listeners get from, then one less each interval, down to 0.
 */
class CountDownManager : ObservableImpl<CountDownListener>(), ManagedObject {

    private val timer = CMLibFactory.getInstance().createInstance(LoopTimer::class.java)

    fun start(delay: Long, interval: Long, from: Long) {
        var count = from
        timer.start(delay, interval) {
            // Post-decrement: a start of 2 gives ticks 2, 1 and 0. After tick 0 the count is -1,
            // so the timer stops while the last tick still goes out.
            val tick = count--
            if (count < 0) timer.stop()
            notifyListener { it.onTick(tick) }
        }
    }

    fun stop() = timer.stop()
}
