/*
 * Builds a payment link for an order and shows it as a QR receipt. Link resources are prepared on
 * the main thread. The link object is filled from the order and the current check ID, and the
 * bitmap is rendered on the caller's dispatcher. The receipt is then shown back on the main
 * thread.
 */
package com.torsabex.quanticpos.managers

import android.app.Activity

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.model.MPPaymentLinkObj
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.receipts.MPPrintableData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

internal suspend fun payLinkClickTask(order: CBOrder, ctx: Activity) {

    withContext(Dispatchers.Main) {
        MPPaymentManager.prepareLinkResources()
    }

    val obj = MPPaymentLinkObj()
    obj.orderID = order.orderID
    obj.checkID = MPAddOrderManager.getCurrentCheckID()
    obj.locationID = order.locationID
    obj.commChannel = order.commChannel

    // The QR is square, 60% of the receipt width: a width of 384 gives 230.4, rounded to 230.
    val paymentLinkQrImg = MPCommonFunctions.getBitmapForPaymentLink(
        obj,
        (MPPrintableData.receiptWidth * 0.60).roundToInt(),
        (MPPrintableData.receiptWidth * 0.60).roundToInt()
    )

    withContext(Dispatchers.Main) {
        MPPaymentManager.showPaymentLinkReceipt(paymentLinkQrImg, ctx)
    }
}
