/*
 * Mutable holder for one customer note, with styled text and integer flags.
 */
package com.torsabex.quanticpos.model.datamodels

import android.text.SpannableString
import android.text.SpannableStringBuilder

class MPCustomerNoteDM {

    /**
     * Styled note text; stays null until set, unlike the string fields.
     */
    var note: SpannableStringBuilder? = null
    var createdDateTxt: SpannableString? = null
    var title = ""
    var empName = ""
    var dateTxt = ""
    var timeTxt = ""
    var description = ""
    var noteID = ""
    var addToOrder: Int? = 0
    var isForPrint: Int? = 0
    var isLookup: Int? = 0

}
