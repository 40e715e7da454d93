/*
 * Suspends while the helper connects to the given peripheral, then passes back the helper's
 * Boolean result unchanged.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.model.cbmodels.CBPeripheral

private suspend fun connectReceiptPrinter(
    helper: MPLyntekPrinterHelper,
    peripheral: CBPeripheral,
): Boolean = helper.connectToPrinterAndWait(peripheral)
