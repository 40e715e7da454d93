/*
 * Runs one discovery session through the static Epson Discovery API for a single fixed listener.
 * isDiscovering turns repeated start or stop calls into no-ops. Each found device is converted to
 * DiscoveredPrinterInfo, logged and forwarded. The flag turns on only after Discovery.start
 * returns and off only after Discovery.stop returns, so the started and stopped events follow a
 * successful call rather than come before it.
 */
package com.mirefen.pos.printer

import android.content.Context
import com.epson.epos2.Epos2Exception
import com.epson.epos2.discovery.Discovery
import com.epson.epos2.discovery.DiscoveryListener
import com.epson.epos2.discovery.FilterOption
import com.mirefen.pos.printer.api.DiscoveredPrinterInfo
import com.mirefen.pos.printer.utils.LogUtils

/**
 * Manager class for Epson printer discovery operations.
 *
 * This class uses the Epson Discovery SDK to scan for available printers
 * and reports each one found to the given [PrinterDiscoveryListener].
 */
class PrinterDiscoveryManager(
    private val context: Context,
    private val listener: PrinterDiscoveryListener
) {
    private var isDiscovering = false
    private var filterOption: FilterOption? = null

    /**
     * A null target becomes an empty string and a null name becomes "Unknown Printer"; the address
     * fields pass through unchanged.
     */
    private val discoveryListener = DiscoveryListener { deviceInfo ->
        val info = DiscoveredPrinterInfo(
            deviceType = deviceInfo.deviceType,
            target = deviceInfo.target ?: "",
            deviceName = deviceInfo.deviceName ?: "Unknown Printer",
            ipAddress = deviceInfo.ipAddress,
            macAddress = deviceInfo.macAddress,
            bdAddress = deviceInfo.bdAddress,
            leBdAddress = deviceInfo.leBdAddress,
        )
        LogUtils.d(
            TAG,
            """
                        Printer discovered ->
                        Name: ${info.deviceName}
                        Target: ${info.target}
                        Type: ${info.deviceType}
                        IP: ${info.ipAddress}
                        MAC: ${info.macAddress}
                        BT: ${info.bdAddress}
                        LE_BT: ${info.leBdAddress}
            """.trimIndent()
        )
        listener.onPrinterFound(info)
    }

    /**
     * Starts the printer discovery process.
     */
    fun startDiscovery() {
        if (isDiscovering) {
            return
        }

        val filterOption = FilterOption().apply {
            deviceType = 1
            epsonFilter = 0
            usbDeviceName = 1
        }
        this.filterOption = filterOption

        try {
            Discovery.start(context, filterOption, discoveryListener)
            isDiscovering = true
            listener.onDiscoveryStarted()
        } catch (e: Exception) {
            // A failed start leaves isDiscovering false and sends only onDiscoveryError, so the
            // next startDiscovery tries again.
            listener.onDiscoveryError(e)
        }
    }

    /**
     * Stops the printer discovery process.
     */
    fun stopDiscovery() {
        if (!isDiscovering) {
            return
        }

        // If Discovery.stop throws, isDiscovering stays true, including for status 6, so
        // startDiscovery keeps returning early until a stop succeeds. Only Epos2Exception is
        // caught.
        try {
            Discovery.stop()
            isDiscovering = false
            listener.onDiscoveryStopped()
        } catch (e: Epos2Exception) {
            // Error status 6 is not reported to the listener
            if (e.errorStatus != 6) {
                listener.onDiscoveryError(e)
            }
        }
    }

    companion object {
        private const val TAG = "PrinterDiscoveryManager"
    }
}
