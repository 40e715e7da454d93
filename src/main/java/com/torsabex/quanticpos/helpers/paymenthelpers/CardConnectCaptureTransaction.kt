/*
 * Sends a CardConnect capture for a tip adjustment to the current credit gateway and passes the
 * outcome, along with the request log and the completion callback, to the success or error handler
 * on the main thread. The amount captured is the new amount plus what was already paid plus the
 * tab amount. It must be called from a coroutine; the network call runs in the caller's context.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CardConnectCaptureTransaction(
    private val tipModel: MPTransactionObject,
    private val alreadyPaidAmnt: Ref.DoubleRef,
    private val completion: (Any?, MPError?) -> Unit
) {
    suspend operator fun invoke() {
        val selectedPaymentGateway =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // The captured total is the full sum, not just the tip. For example, a current amount of
        // 5.00, an already-paid amount of 20.00 and a tab amount of 0 give 25.00, rounded to two
        // decimals.
        val tipAmount =
            roundTo2Decimal(tipModel.currentAmount + alreadyPaidAmnt.element + tipModel.tabAmount)
        val parentObject = tipModel.parentObject
        // If there is no parent object or transaction detail, the reference and auth code fall
        // back to empty strings rather than failing.
        val transRef = parentObject?.transactionDetail?.transactionRef ?: ""
        val authCode = parentObject?.transactionDetail?.authCode ?: ""
        val request = MPCardConnectHelper.cardConnectCaptureRequest(
            tipAmount, "capture",
            transRef, authCode, "", tipModel.gtWayObject
        )
        request.serviceURl = selectedPaymentGateway?.gateWayURL ?: ""
        val log = MPDeviceLogManager.createTransactionRequestLoging(tipModel, request)
        // This replaces the shared MPApiHelper.apiService with one built for this gateway's URL.
        // It must run before the capture call, and any later caller of apiService gets this base
        // URL.
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(request.serviceURl)
        // Only Success and Error invoke a handler. Any other result returns without calling
        // completion.
        when (val captureRequest = MPApiHelper.cardConnectCaptureRequest(request)) {
            is UseCaseResult.Success -> withContext(Dispatchers.Main) {
                captureTransactionSuccess(captureRequest, log, completion)
            }

            is UseCaseResult.Error -> withContext(Dispatchers.Main) {
                captureTransactionError(captureRequest, log, completion)
            }

            else -> {

            }
        }
    }
}
