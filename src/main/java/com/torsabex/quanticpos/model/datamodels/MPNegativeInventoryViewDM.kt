/*
 * Carries a stock record, item, sale quantity and a don't-prompt flag for a negative-inventory
 * view.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBStock

class MPNegativeInventoryViewDM {
    var stock : CBStock? = null
    var item : CBItem? = null
    var saleQty : Double? = null
    var dontPrompt = false
}
