/*
 * Turns a failed card-info call into an outcome: HTTP errors whose body parses to a map go to the
 * manager's BIN error parser, and anything else ends as a no-surcharge decline.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPRewardPayModel
import retrofit2.HttpException

internal fun handleCardInfoSurchargeError(
    result: UseCaseResult<HashMap<String, Any?>>,
    rewardModel: MPRewardPayModel,
    completionHandler: (MPRewardPayModel) -> Unit
) {
    // Callers must pass an Error result; a Success here throws ClassCastException.
    val errorMap = result as UseCaseResult.Error
    val exception = errorMap.exception
    var hashMap: HashMap<String, Any?>? = null
    if (exception is HttpException) {
        hashMap = MPUtility.getHashMapFromError(exception)
    }
    if (hashMap != null) {
        MPRewardPayManager.parseBinApiError(rewardModel, hashMap, completionHandler)
    } else {
        declineCardInfoSurcharge(rewardModel, completionHandler)
    }
}
