/*
 * Completes the lookup with no surcharge and an empty response, clearing binCancelled so the
 * outcome reads as declined rather than cancelled.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.MPRewardPayModel

internal fun declineCardInfoSurcharge(
    rewardModel: MPRewardPayModel,
    completionHandler: (MPRewardPayModel) -> Unit
) {
    rewardModel.applySurcharge = false
    rewardModel.responseStr = ""
    rewardModel.binCancelled = false
    completionHandler(rewardModel)
}
