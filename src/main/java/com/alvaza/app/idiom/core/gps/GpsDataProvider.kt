/*
 * Gets one GPS fix for its listeners. prepare() registers for updates on the main looper and
 * starts a timer. Whichever comes first, the fix or the timer, unregisters the updates and tells
 * the listeners of success or failure. getGpsData() then reads the stored fix.
 */
package com.alvaza.app.idiom.core.gps

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import cm.lib.CMLibFactory
import cm.lib.core.api.LoopTimer
import cm.lib.core.api.Manager
import cm.lib.core.im.ObservableImpl
import com.alvaza.app.idiom.core.MyFactory

/**
 * 定位数据：prepare() 请求一次 GPS 定位，成功或超时后通知监听者。
 */
class GpsDataProvider : ObservableImpl<GpsDataListener>(), Manager {

    /**
     * A getter, so the system service is fetched at each use from the application that
     * HApplication stored.
     */
    private val locationManager get() = MyFactory.application.getSystemService(LocationManager::class.java)
    private val timeout = CMLibFactory.getInstance().createInstance(LoopTimer::class.java)
    private var location: Location? = null
    private val listener = object : LocationListener {
        override fun onLocationChanged(fix: Location) {
            // Stopping the timer first keeps a failure from following a success, and removing the
            // updates keeps only the first fix.
            timeout.stop()
            locationManager.removeUpdates(this)
            location = fix
            notifyListener { it.onSuccess() }
        }
    }

    fun isGpsOpen() = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    fun prepare() {
        locationManager.removeUpdates(listener)
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper())
        timeout.start(FIX_TIMEOUT, 0) {
            locationManager.removeUpdates(listener)
            notifyListener { it.onFailure() }
        }
    }

    /** The last fix as "longitude,latitude", or "" before the first. */
    fun getGpsData() = location?.let { "${it.longitude},${it.latitude}" } ?: ""

    private companion object {
        const val FIX_TIMEOUT = 15_000L
    }
}
