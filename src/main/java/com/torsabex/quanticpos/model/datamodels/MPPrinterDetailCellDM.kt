/*
 * Holds one printer detail row: heading, value, optional dropdown choices, and the printer or cash
 * drawer it belongs to.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPPrinterDetailCellType

import java.util.ArrayList

class MPPrinterDetailCellDM {
    var printerID = ""
    var cashDrawerID: String? = null
    var heading = ""
    var value = ""
    var dropDownArray: ArrayList<String>? = null
    var selectedCount = 0
    var contentType = MPPrinterDetailCellType.None
    var tag = 0
    var identifierID = ""
    var contentID = ""
}
