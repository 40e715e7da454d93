/*
 * Describes one printer button: its printer type, name and default print type, starting at NONE or
 * empty.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType

class MPPrinterButtons {
    var type: MPPrinterType = MPPrinterType.NONE
    var name: String = ""
    var defaultPrintType: MPPrinterPrintType = MPPrinterPrintType.NONE
}
