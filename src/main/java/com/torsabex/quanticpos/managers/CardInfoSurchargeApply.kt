/*
 * Copies a surcharge decision and the lookup response text onto the reward model, clears
 * binCancelled, and then passes the model to the completion handler synchronously.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.MPRewardPayModel

class CardInfoSurchargeApply(
    private val rewardModel: MPRewardPayModel,
    private val surcharge: Boolean,
    private val responseStr: String,
    private val completionHandler: (MPRewardPayModel) -> Unit
) {
    operator fun invoke() {
        rewardModel.applySurcharge = surcharge
        rewardModel.responseStr = responseStr
        rewardModel.binCancelled = false
        completionHandler(rewardModel)
    }
}
