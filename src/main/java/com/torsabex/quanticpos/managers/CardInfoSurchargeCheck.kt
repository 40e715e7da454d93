/*
 * Runs a card BIN lookup against the gateway's lookup URL and routes the result to a follow-up
 * class. If the response's Info map holds a Boolean IsSurcharge, the model and the serialized
 * response go to CardInfoSurchargeApplyNew. Otherwise, a usable Precision opens the enter-card
 * dialog, and any other response goes through showMessage. Lookup errors go to
 * CardInfoSurchargeResultError. All follow-ups except the dialog run on the main dispatcher with
 * the same reward model and completion handler.
 */
package com.torsabex.quanticpos.managers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.model.MPRewardPayModel
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Looks up the card BIN to decide whether a surcharge applies; falls back to the
 * enter-card dialog or a message when the lookup gives no surcharge flag.
 */
class CardInfoSurchargeCheck(
    private val gateway: CBPaymentGateway,
    private val rewardModel: MPRewardPayModel,
    private val completionHandler: (MPRewardPayModel) -> Unit
) {

    suspend operator fun invoke() {
        // Set base URL for bin lookup
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(gateway.binLookupURL)
        val responseLevel: HashMap<String, Any?> = hashMapOf(
            "dtl" to 4,
            "vbs" to "true"
        )

        when (val result = MPApiHelper.cardInfoBinLookUp(rewardModel.token, rewardModel.cardNumber, responseLevel)) {
            is UseCaseResult.Success -> {
                // This is an unchecked cast, so a Success whose data is not a HashMap throws
                // ClassCastException here.
                val map: HashMap<String, Any?> = result.data as HashMap<String, Any?>
                var precision: Int? = null
                if (map.containsKey("Info") && map["Info"] != null) {
                    // If Info is not a LinkedTreeMap, info is null and Precision is read with a
                    // strict Int cast. If Info is a map without a Boolean IsSurcharge, precision
                    // stays null and showMessage runs.
                    val info = map["Info"] as? LinkedTreeMap<*, *>
                    if (info != null) {
                        if (info.containsKey("IsSurcharge")) {
                            val isSurcharge = info["IsSurcharge"] as? Boolean
                            if (isSurcharge != null) {
                                val responseStr = MPGlobals.mpJsonParser.toJson(map)
                                withContext(Dispatchers.Main) {
                                    CardInfoSurchargeApplyNew(rewardModel, isSurcharge, responseStr, completionHandler).invoke()
                                }
                                // Returning here skips the precision fallback below.
                                return
                            }
                        }
                    } else {
                        precision = map["Precision"] as? Int
                    }
                } else {
                    // When Info is absent or null, Precision is parsed leniently: 6.0 becomes
                    // "6.0" and then 6, while a missing key becomes "null" and yields null.
                    precision = map["Precision"].toString().toDoubleOrNull()?.toInt()
                }

                if (precision == null || isNilOrZero(precision)) {
                    delay(200)
                    showMessage(map)
                } else {
                    delay(200)
                    MPDialogManager.showEnterCardDialog(precision, rewardModel.ctx, CardInfoSurchargeEnterCard(rewardModel, completionHandler))
                }
            }
            is UseCaseResult.Error -> {
                delay(200)
                withContext(Dispatchers.Main) {
                    CardInfoSurchargeResultError(result, rewardModel, completionHandler).invoke()
                }
            }
            else -> {  }
        }
    }


    private suspend fun showMessage(map: HashMap<String, Any?>) {
        val msg = map["Msg"] as? String
        val message: String = msg ?: ""
        if (message.isNotEmpty()) {
            
        }
        withContext(Dispatchers.Main) {
            CardInfoSurchargeMessage(rewardModel, completionHandler).invoke()
        }
    }
}
