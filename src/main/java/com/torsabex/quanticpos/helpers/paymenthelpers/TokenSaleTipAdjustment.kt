/*
 * Adjusts the tip on a completed sale through the Valor SDK and reports back through the sale's
 * completion. execute builds a callback, then calls tipAdjust with the transaction number and the
 * transaction's current amount. The callback hides the loader and logs the tip response. It then
 * clears transaction mode on the main dispatcher and hands the caller a response map.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles tip adjustment processing within the token sale flow.
 */
internal class TokenSaleTipAdjustment(
    private val valorSdk: ValorSdk,
    private val request: Gateway,
    private val transionNum: String?,
    private val transModel: MPTransactionObject,
    private val reqLogObjectTip: HashMap<String, Any>,
    private val responseMap: HashMap<String, Any?>,
    private val tipAmnt: Double,
    private val preTipSurcharge: Double,
    private val completion: (Any?, MPError?) -> Unit
) {

    suspend fun execute() {
        val completionBlock: AcceptanceDetailsCallback = { responseMapTip, errorTip ->
            QMessage.hideLoader()
            MPDeviceLogManager.createTransactionResponseLoging(
                responseMapTip,
                reqLogObjectTip, error = errorTip)

            if (null != errorTip || null == responseMapTip) {
                // On a tip error or a missing response, the caller gets the original sale map. The
                // SDK error is rewrapped as this app's MPError, or is null when only the map was
                // missing.
                CoroutineScope(Dispatchers.Main).launch {
                    MPPaxHelperManager.inTransactionMode = false
                    completion(responseMap, errorTip?.let { MPError(it.displayMessage) })
                }
            } else {
                // The copy leaves the original map unchanged. tipAmount is the tip plus the
                // pre-tip surcharge, times 100, so 2.0 and 0.5 give 250.0 as a Double.
                val tempResponseMap = HashMap(responseMap)
                tempResponseMap["tipAmount"] = (tipAmnt + preTipSurcharge) * 100
                CoroutineScope(Dispatchers.Main).launch {
                    MPPaxHelperManager.inTransactionMode = false
                    completion(tempResponseMap, errorTip?.let { MPError(it.displayMessage) })
                }
            }
        }
        // A null transaction number is sent as an empty string.
        valorSdk.tipAdjust(
            request,
            transionNum ?: "",
            transModel.currentAmount,
            completionBlock
        )
    }
}
