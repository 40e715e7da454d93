/*
 * Mutable holder for one table's display values, with colorBg taken from MPTheme.serviceAreaColor.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.utils.MPTheme

class MPTableDM {
    var tableName = ""
    var layoutID = ""
    var empName = ""
    var tableState = 0
    var elapsedTime = ""
    var colorBg = MPTheme.serviceAreaColor

}
