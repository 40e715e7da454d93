/*
 * Builds a USB serial prober whose ProbeTable maps two product IDs under one vendor ID to
 * FtdiSerialDriver, so those devices open with that driver. Each call creates a fresh table and
 * prober.
 */
package com.torsabex.quanticpos.utils

import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.FtdiSerialDriver
import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.ProbeTable
import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.UsbSerialProber
import kotlin.jvm.JvmStatic

object CustomProber {
    @JvmStatic
    fun getCustomProber(): UsbSerialProber {
        val customTable = ProbeTable()
        customTable.addProduct(0x1234, 0x0001, FtdiSerialDriver::class.java)
        customTable.addProduct(0x1234, 0x0002, FtdiSerialDriver::class.java)
        return UsbSerialProber(customTable)
    }
}
