/*
 * Writes a lookup outcome onto the reward model, then returns that same model through the
 * completion callback.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.MPRewardPayModel

/**
 * Records a finished lookup and resets binCancelled.
 */
internal fun applyCardInfoSurcharge(
    rewardModel: MPRewardPayModel,
    surcharge: Boolean,
    responseStr: String,
    completionHandler: (MPRewardPayModel) -> Unit
) {
    rewardModel.applySurcharge = surcharge
    rewardModel.responseStr = responseStr
    rewardModel.binCancelled = false
    // Runs on the caller's thread; no dispatcher switch happens here.
    completionHandler(rewardModel)
}
