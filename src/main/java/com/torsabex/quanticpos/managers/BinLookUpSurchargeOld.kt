/*
 * Authenticates against the gateway's BIN lookup service with its stored credentials, then either
 * continues to the older card-info surcharge check with the returned bearer token or reports a
 * lookup error on the main thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPRewardPayModel
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun binLookUpSurchargeOld(
    paymentGateway: CBPaymentGateway,
    rewardModel: MPRewardPayModel,
    completionHandler: (MPRewardPayModel) -> Unit
) {
    // Swaps the shared service object, so later MPApiHelper calls in this flow go to the lookup
    // URL.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiService(paymentGateway.binLookupURL)
    val emptyMap = HashMap<String, Any?>()
    emptyMap["UserName"] = paymentGateway.gatewayUser
    emptyMap["Password"] = paymentGateway.gatewayPassword
    when (val result = MPApiHelper.authBinLookUpOld(emptyMap)) {
        is UseCaseResult.Success<*> -> {
            val data = result.data as HashMap<String, Any?>
            val token = data["BearerToken"] as? String
            // A null or empty token counts as a failure.
            if (!token.isNullOrEmpty()) {
                // Saved on the model, which is the object passed on to the card-info check.
                rewardModel.token = token
                MPRewardPayManager.callCardInfoToCheckSurchargeOld(rewardModel, completionHandler)
            } else {
                withContext(Dispatchers.Main) { reportBinLookUpError(rewardModel, completionHandler) }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) { reportBinLookUpError(rewardModel, completionHandler) }
        }
        else -> Unit
    }
}
