/*
 * Resets the reward model to no surcharge, an empty response string and binCancelled false, then
 * passes it to the completion handler synchronously.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.MPRewardPayModel

class CardInfoSurchargeReset(
    private val rewardModel: MPRewardPayModel,
    private val completionHandler: (MPRewardPayModel) -> Unit
) {
    operator fun invoke() {
        rewardModel.applySurcharge = false
        rewardModel.responseStr = ""
        rewardModel.binCancelled = false
        completionHandler(rewardModel)
    }
}
