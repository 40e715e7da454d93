/*
 * Mutable holder that bundles a cart, an item, a quantity and the selected modifiers with integer
 * and boolean flags, so an inventory check's inputs and outcome travel as one object.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPSelectedModifier

class MPValidateInventoryObject {

    var isSuccess = 0
    var cbOrder: CBCart? = null
    var item: CBItem? = null
    var addQuantity: Double = 0.0
    var addedCart: CBCart? = null
    var isNegativeInventValidated = 0
    var selectedMods: ArrayList<MPSelectedModifier>? = null
    var showNegativceInventPopup = 0
    var showMssage = true
    var isFromPOS = true
    var isFromSelfOrdering = false
    var isFrom = ""
    var restMessage = ""
    /**
     * Starts as null, unlike addQuantity, which defaults to 0.0.
     */
    var updatedCartQuantity: Double? = null
    var isFromReorder = false
}
