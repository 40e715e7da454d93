/*
 * Integer codes for the kinds of cells in printer detail settings.
 */
package com.torsabex.quanticpos.helpers

enum class MPPrinterDetailCellType(val rawValue: Int) {
    TypeSwitch(1),
    None(0),
    Text(2),
    DropDown(3),
    PopUpList(4);
}
