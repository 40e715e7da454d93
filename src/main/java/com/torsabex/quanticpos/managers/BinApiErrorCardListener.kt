/*
 * Connects a card-number prompt to the surcharge lookup. An entered number is stored on the shared
 * reward model and passed on with the same completion handler. Cancelling clears the surcharge
 * fields, flags the lookup as cancelled and returns the model on the main thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.entercard.CardNumberListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPRewardPayModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BinApiErrorCardListener(
    private val rewardModel: MPRewardPayModel,
    private val completionHandler: (rewardModel: MPRewardPayModel) -> Unit
) : CardNumberListener {
    override fun onEnterCardNumber(enteredCardNumber: String) {
        QMessage.showLoader("Please wait while paying...")
        rewardModel.cardNumber = enteredCardNumber
        MPRewardPayManager.callCardInfoToCheckSurchargeOld(rewardModel, completionHandler)
    }

    override fun onCancelled() {
        CoroutineScope(Dispatchers.Main).launch {
            rewardModel.apply {
                applySurcharge = false
                responseStr = ""
                binCancelled = true
            }
            completionHandler.invoke(rewardModel)
        }

    }
}
