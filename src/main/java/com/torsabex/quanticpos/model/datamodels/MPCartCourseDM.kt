/*
 * Pairs an optional cart item and course with two false-by-default view flags.
 */
package com.torsabex.quanticpos.model.datamodels

class MPCartCourseDM {
    var cartItemDM: CBCartTableCellItemDM? = null
    var courseDM: CBCartTableCellCourseDM? = null
    var vwTransactionCell: Boolean = false
    var vwOrderNoteView: Boolean = false
}
