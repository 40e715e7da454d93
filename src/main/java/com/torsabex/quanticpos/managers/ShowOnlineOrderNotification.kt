/*
 * Shows the in-app alert for a new online order on MPOrderScreen and starts its sound. On the PIN
 * screen it uses the button-less view, and only if that view is not already showing. Elsewhere it
 * hides the button-less view and shows the full view, unless the full view is already visible.
 * When continuous sound is enabled for the terminal, playOnlineOrderSoundUntilAccepted is used,
 * and otherwise playOnlineOrderSoundForFiveSeconds.
 */
package com.torsabex.quanticpos.managers

import android.app.Activity
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.views.MPOrderScreen

suspend fun showOnlineOrderNotification(
    isPinScreen: Boolean,
    act: Activity,
    terminal: CBTerminal,
    order: CBOrder,
    wholeOrder: CBOrder
) {
    if (isPinScreen) {
        // act must be an MPOrderScreen or this cast throws. The caller passes the top activity
        // only after checking that it is one.
        if (!(act as MPOrderScreen).isOnlineOrderViewNoButtonsVisible()) {
            if ((terminal?.let {
                    MPCommonFunctions.isOnlineOrderContinuousSoundEnabled(
                        it.terminalID
                    )
                }) == 1
            ) {
                MPExecutionManager.playOnlineOrderSoundUntilAccepted(
                    order.orderID
                )
            } else {
                MPExecutionManager.playOnlineOrderSoundForFiveSeconds(
                    order.orderID
                )
            }
            var map: HashMap<String, Any> = HashMap()
            // The reloaded full order, not the list entry, goes into the bundle under cborder.
            map.put("cborder", wholeOrder)
            (act as MPOrderScreen).showOnlineNotificationWithoutButtons(bundl = map)

        }


    } else {
        // The button-less view is hidden first so the two views are not shown together.
        if (!(act as MPOrderScreen).isOnlineOrderViewVisible()) {
            (act as MPOrderScreen).hideOnlineOrderNotificationNoButtons()


            if (terminal?.let {
                    MPCommonFunctions.isOnlineOrderContinuousSoundEnabled(
                        it.terminalID
                    )
                } == 1
            ) {
                MPExecutionManager.playOnlineOrderSoundUntilAccepted(order.orderID)
            } else {
                MPExecutionManager.playOnlineOrderSoundForFiveSeconds(order.orderID)
            }

            // Only the full view gets a callback that stops the order sound. The button-less view
            // gets none.
            var map: HashMap<String, Any> = HashMap()
            map.put("cborder", wholeOrder)
            (act as MPOrderScreen).showOnlineNotification(bundl = map,soundinAction = {MPExecutionManager.stopOnlineOrderSound()})

        }
    }

}
