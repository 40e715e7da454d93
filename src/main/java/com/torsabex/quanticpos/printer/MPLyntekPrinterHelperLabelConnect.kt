package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.model.cbmodels.CBPeripheral

/** Connects to the receipt printer before label prints are sent and reports whether the connection succeeded. */
internal class MPLyntekPrinterHelperLabelConnect(private val helper: MPLyntekPrinterHelper, private val peripheral: CBPeripheral) {
    /**
     * Suspends while connecting and passes the helper's Boolean result back unchanged.
     */
    suspend operator fun invoke(): Boolean = helper.connectToPrinterAndWait(peripheral)
}
