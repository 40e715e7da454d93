/*
 * Handles the prompt about items not yet sent to the kitchen. Positive sends the cart first, and
 * both answers then run the move for the stored type. The callback receives false on positive and
 * true on negative.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPOrderScreenMovingOutType

class PromptForItemNotSentToKitchenListener(
    private val moveType: MPOrderScreenMovingOutType,
    private val callBack: ((isStayHere: Boolean) -> Unit)?
) : CommonListeners {
    override fun onPositive() {
        MPExecutionManager.cartScreenSendClicked("promptForItemNotSentToKitchen")
        MPExecutionManager.doCodeToMoveFromOrderScrenType(moveType)
        callBack?.invoke(false)
    }

    override fun onNegative() {
        MPExecutionManager.doCodeToMoveFromOrderScrenType(moveType)
        callBack?.invoke(true)
    }
}
