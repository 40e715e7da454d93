/*
 * Pairs an optional check cell item and course, both null initially.
 */
package com.torsabex.quanticpos.model.datamodels

class MPCheckCartCourseDM {
    var cartItemDM: MPSingleCheckCellItemDM? = null
    var courseDM: CBCheckCartTableCellCourseDM? = null
}
