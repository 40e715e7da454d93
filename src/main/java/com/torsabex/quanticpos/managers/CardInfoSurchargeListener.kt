/*
 * Handles the card-number dialog: a submitted number shows a loader, is stored on the model and
 * starts the surcharge check, while a cancel completes on the main thread with no surcharge and
 * binCancelled set.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.entercard.CardNumberListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPRewardPayModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CardInfoSurchargeListener(
    private val rewardModel: MPRewardPayModel,
    private val completionHandler: (MPRewardPayModel) -> Unit
) : CardNumberListener {

    override fun onEnterCardNumber(enteredCardNumber: String) {
        QMessage.showLoader("Please wait while paying...")
        rewardModel.cardNumber = enteredCardNumber
        MPRewardPayManager.callCardInfoToCheckSurcharge(rewardModel, completionHandler)
    }

    override fun onCancelled() {
        // Posts to the main dispatcher, so the callback runs on the UI thread whichever thread
        // delivered the cancel.
        CoroutineScope(Dispatchers.Main).launch {
            // Card entry was cancelled: no surcharge, flag the model as cancelled
            rewardModel.applySurcharge = false
            rewardModel.responseStr = ""
            rewardModel.binCancelled = true
            completionHandler(rewardModel)
        }
    }
}
