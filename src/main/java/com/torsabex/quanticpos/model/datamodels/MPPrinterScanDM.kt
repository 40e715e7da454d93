/*
 * Holds a printer's model name and IP address, both empty by default.
 */
package com.torsabex.quanticpos.model.datamodels

class MPPrinterScanDM {
    var model: String = ""
    var ipAddress: String = ""
}
