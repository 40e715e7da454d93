package com.mirefen.pos.printer

import com.mirefen.pos.printer.api.DiscoveredPrinterInfo

/**
 * Listener for receiving printer discovery events
 */
interface PrinterDiscoveryListener {
    /**
     * Called when a printer is discovered
     * @param deviceInfo Information about the discovered printer
     */
    fun onPrinterFound(deviceInfo: DiscoveredPrinterInfo)

    /**
     * Called when discovery starts
     */
    fun onDiscoveryStarted()

    /**
     * Called when discovery stops
     */
    fun onDiscoveryStopped()

    /**
     * Called when discovery encounters an error
     * @param error The exception that occurred
     */
    fun onDiscoveryError(error: Exception)
}
