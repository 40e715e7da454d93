/*
 * Clears the surcharge fields, marks the lookup as not cancelled and passes the model to the
 * handler on the caller's thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.MPRewardPayModel

internal fun binLookupNotCancelled(rewardModel: MPRewardPayModel, completionHandler: (MPRewardPayModel) -> Unit) {
    rewardModel.apply {
        applySurcharge = false
        responseStr = ""
        binCancelled = false
    }
    completionHandler.invoke(rewardModel)
}
