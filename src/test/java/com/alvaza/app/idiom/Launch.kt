/*
 * Drives a full launch through AppDriver on the chosen response folder, prints the class and
 * extras of the last started activity, then releases the driver.
 */
package com.alvaza.app.idiom

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as Android does and walks it through the splash, printing the flow:
 * mvn -q test -Dtest=Launch [-Dresponses=folder]
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        val driver = AppDriver(File(System.getProperty("responses") ?: "stubs/backend/sample")).launch()
        driver.drive()
        println("ended on: ${driver.started?.component?.className} ${driver.started?.extras ?: ""}")
        driver.finish()
    }
}
