/*
 * Mutable flags, all true by default, behind the dialog's three checkboxes.
 */
package com.torsabex.quanticpos.dialogs.entertext

data class MPItemNameCopyOptions(
    var kitchenName: Boolean =true,
    var receiptName : Boolean =true,
    var webName: Boolean =true

)
