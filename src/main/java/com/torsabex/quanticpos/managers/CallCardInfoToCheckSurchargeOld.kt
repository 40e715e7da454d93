/*
 * Asks the gateway's BIN lookup service whether the entered card carries a surcharge, then reports
 * back on the main thread. MPApiHelper.apiService is reassigned to a service built on the
 * gateway's lookup URL before each request. A Success whose CardInfo map holds a Boolean Surcharge
 * goes to applySurchargeResult, with the whole response serialised to JSON. Any other Success, and
 * any Error, goes to notifyCompletion or notifyError after a 200 ms pause. An Empty result calls
 * nothing, so the handler is not invoked.
 */
package com.torsabex.quanticpos.managers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPRewardPayModel
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun callCardInfoToCheckSurchargeOld(
    cbPaymentGateway: CBPaymentGateway,
    rewardModel: MPRewardPayModel,
    completionHandler: (MPRewardPayModel) -> Unit
) {
    MPApiHelper.apiService = RetrofitUtil.createBaseApiService(
        cbPaymentGateway.binLookupURL
    )
    val hashMap = hashMapOf<String, Any?>()
    hashMap["CardNumber"] = rewardModel.cardNumber
    hashMap["Amount"] = rewardModel.amount
    when (val resultData = MPApiHelper.cardInfoBinLookUpOld(rewardModel.token, hashMap)) {
        is UseCaseResult.Success -> {
            var surchargeFound = false
            if (resultData.data.containsKey("CardInfo") && resultData.data["CardInfo"] != null) {
                val cardInfo = resultData.data["CardInfo"] as? LinkedTreeMap<String, Any?>
                if (cardInfo != null && cardInfo.containsKey("Surcharge")) {
                    val surcharge = cardInfo["Surcharge"] as? Boolean
                    if (surcharge != null) {
                        val binLookUpStr = MPGlobals.mpJsonParser.toJson(resultData.data)
                        withContext(Dispatchers.Main) {
                            applySurchargeResult(rewardModel, surcharge, binLookUpStr, completionHandler)
                        }
                        // This is set only after the result has been delivered, so the fallback
                        // below cannot send a second callback.
                        surchargeFound = true
                    }
                }
            }
            // The lookup response carried no usable surcharge flag
            if (!surchargeFound) {
                delay(200)
                withContext(Dispatchers.Main) {
                    notifyCompletion(rewardModel, completionHandler)
                }
            }
        }

        is UseCaseResult.Error -> {
            delay(200)
            withContext(Dispatchers.Main) {
                notifyError(resultData, rewardModel, completionHandler)
            }
        }

        is UseCaseResult.Empty -> {}
    }
}
