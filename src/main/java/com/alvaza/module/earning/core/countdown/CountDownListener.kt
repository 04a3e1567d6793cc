/*
 * Receives each count from CountDownManager, from the start value down to 0.
 */
package com.alvaza.module.earning.core.countdown

interface CountDownListener {
    fun onTick(count: Long)
}
