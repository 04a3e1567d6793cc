/*
 * Callbacks for GpsDataProvider: success once a fix comes, failure on timeout.
 */
package com.alvaza.app.idiom.core.gps

interface GpsDataListener {
    fun onSuccess()
    fun onFailure()
}
