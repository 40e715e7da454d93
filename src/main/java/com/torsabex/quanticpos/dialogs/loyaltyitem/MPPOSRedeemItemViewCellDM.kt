/*
 * Holds the display and state values for one redeemable loyalty item cell: points, selection,
 * colours, image and ID.
 */
package com.torsabex.quanticpos.dialogs.loyaltyitem

class MPPOSRedeemItemViewCellDM {
    var availablePoints: Double = 0.0
    var isCDS: Boolean = false
    var isSelected: Boolean = false
    var pointsNeeded: Double = 0.0
    var itemImageURl: String = ""
    var itemName: String = ""
    var bgColor: String = ""
    var fontColor: String = ""
    var itemID: String = ""
}
