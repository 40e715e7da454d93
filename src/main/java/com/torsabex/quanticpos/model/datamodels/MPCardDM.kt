/*
 * Holds card display data in mutable fields; each starts at a default, cardIcon at null.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.utils.MPTheme

class MPCardDM {
    var cardType: String = ""
    var cardNumber: String = ""
    var entryMethod: String = ""
    var cardIcon: Int? = null
    var cardColor: Int = MPTheme.colorExtraLightGreen
}
