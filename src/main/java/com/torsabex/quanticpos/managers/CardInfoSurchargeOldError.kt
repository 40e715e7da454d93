/*
 * Handles a failed BIN lookup. An HttpException whose error body MPUtility converts to a map goes
 * to MPRewardPayManager.parseBinApiError. Any other outcome resets the model to no surcharge and
 * calls the handler directly.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPRewardPayModel
import retrofit2.HttpException

class CardInfoSurchargeOldError(
    private val result: UseCaseResult<*>,
    private val rewardModel: MPRewardPayModel,
    private val completionHandler: (MPRewardPayModel) -> Unit
) {
    operator fun invoke() {
        // This cast throws ClassCastException unless the result passed in is an Error.
        val exception = (result as UseCaseResult.Error).exception
        val hashMap = when (exception) {
            is HttpException -> MPUtility.getHashMapFromError(exception)
            else -> null
        }
        if (null != hashMap) {
            MPRewardPayManager.parseBinApiError(rewardModel, hashMap, completionHandler)
        } else {
            rewardModel.applySurcharge = false
            rewardModel.responseStr = ""
            rewardModel.binCancelled = false
            completionHandler(rewardModel)
        }
    }

}
