/*
 * Checks one IP address for an open Lyntek port and, if the port answers while the scan is still
 * running, adds the address as a Wi-Fi printer. The shared semaphore limits how many of these
 * probes run at once.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPCacheManager
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal class LyntekWifiPortProbe(
    private val semaphore: Semaphore,
    private val dialog: MPPrinterScanDialog,
    private val ipAddress: String,
    private val lyntekPort: Int,
    private val timeoutMs: Int
) {
    suspend operator fun invoke() = semaphore.withPermit {
        // Stops before calling isPortOpen if the scan has already ended or this address has
        // already been recorded.
        if (!dialog.isScanningLyntek || dialog.lyntekFoundIps.contains(ipAddress)) return@withPermit

        val isOpen = dialog.isPortOpen(ipAddress, lyntekPort, timeoutMs)

        // The scan flag is checked again because it may have been cleared while isPortOpen was
        // waiting on its timeout.
        if (isOpen && dialog.isScanningLyntek) {
            val model = if (dialog.contentView.currentDefaultPrintType == MPPrinterPrintType.LABEL) {
                val partnerId = MPCacheManager.launchObj?.partnerID
                when {
                    // The partner ID is compared without regard to case. A null launch object or a
                    // null ID gives false, so the default name is used.
                    partnerId.equals("1b284978-919a-4171-8142-d75bb28a9e4f",true) -> localizedString(R.string.ca_printer)
                    else -> "Lyntek Printer"
                }
            } else {
                "Lyntek Printer"
            }
            dialog.addLyntekWifiPrinter(ipAddress, model)
        }
    }
}
