/*
 * Completes a successful gift card issue. It fills the print object from the balance, entry type,
 * last four digits and item amount. It then builds a CBGiftTransactionDetail from the location,
 * employee, terminal and gateway managers and attaches it to the item model. The card token is the
 * passed card number, unless the item is in DIGITAL mode and the result map holds a String under
 * "cardNumber". Once the detail is attached, the optional completion handler runs first, then the
 * optional receipt print, and the loader is hidden last unless the item disables gift card load
 * display.
 */
package com.torsabex.quanticpos.managers

import kotlin.jvm.internal.Ref
import android.content.Context
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.MPGiftTransactionType
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBGiftTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

fun issueGiftCardReloadSuccess(
    mpGiftCardPrintObject: MPGiftCardPrintObject,
    balanceAmount: Double,
    last4CardNumber: Ref.ObjectRef<String>,
    currentItemModel: MPAddItemModel,
    cardNumber: String,
    resultMap: HashMap<String, Any>,
    completionHandler: ((MPGiftCardPrintObject, MPAddItemModel) -> Unit)?,
    shouldPrintReceipt: Boolean,
    ctx: Context
) {
    // Set basic gift card print object fields
    mpGiftCardPrintObject.balanceValue = balanceAmount
    mpGiftCardPrintObject.entryType = MPGiftCardManager.getEntryType()
    // cardLastDigit is read from the caller's Ref holder, so it takes whatever value was last
    // stored in element.
    mpGiftCardPrintObject.cardLastDigit = last4CardNumber.element
    // requestedAmount and amount both come from the item amount, so an issue always prints the
    // requested value as the charged value.
    mpGiftCardPrintObject.requestedAmount = currentItemModel.amount
    mpGiftCardPrintObject.cardType = MPGiftCardOption.ISSUE.rawValue
    mpGiftCardPrintObject.amount = currentItemModel.amount
    // Handle digital gift cards
    var tempCardNumber = cardNumber
    if (currentItemModel.giftMode === MPGiftCardActionMode.DIGITAL) {
        // The is-check guards the override: a missing key or a non-String value keeps the passed
        // card number.
        if (resultMap.get("cardNumber") is String) {
            tempCardNumber = resultMap.get("cardNumber").toString()
        }
    }
    // Create gift transaction detail
    var details = CBGiftTransactionDetail().getObjectFromDictonary(
        HashMap<String, Any?>(
            mapOf(
                "" to "" as Any?
            )
        )
    )
    // Fill transaction details
    details.amount = mpGiftCardPrintObject.amount as Double?
    details.locationID = MPLocationManager.getLocationID()
    details.masterLocationID = MPLocationManager.getLocationObject()?.masterLocationID
    details.masterCommChannel = MPLocationManager.getLocationObject()?.masterCommChannel
    details.commChannel = MPLocationManager.getCommChannel()
    details.createdBy = MPEmployeeManager.getCurrentEmployeeID()
    details.dateCreated = MPUtility.getCurrentMilliSecond()
    details.entryMethod = MPGiftCardManager.getEntryType()
    details.gateWay = MPPaymentGateway.METISGIFT.rawValue
    details.maskedCardNumber = last4CardNumber.element
    details.paymentType = MPOrderPayType.METIS_GIFT.rawValue
    details.token = tempCardNumber
    details.cardType = MPOrderPayType.METIS_GIFT.rawValue
    // Writing the token back keeps the item's giftCardNum and the detail's token equal.
    currentItemModel.giftCardNum = tempCardNumber

    (resultMap.get("cardID") as? String)?.let {
        // giftCardID is set only when the result map holds a String under "cardID"; otherwise it
        // stays as the newly built detail had it.
        details.giftCardID = it

    }
    details.transType = MPGiftTransactionType.ISSUE.rawValue
    details.terminalID = MPTerminalManager.getTerminalID()
    details.giftCardPhone = currentItemModel.giftCardPhone ?: ""
    details.giftCardEmail = currentItemModel.giftCardEmail
    details.applicationId = MPUtility.getUniqueUuid()
    // One generated UUID serves as both the detail's applicationId and the item's customCartID,
    // which links the cart entry to its transaction.
    currentItemModel.customCartID = details.applicationId
    // Get METIS gift gateway details

    var gateway: CBPaymentGateway? = null
    // A lookup that throws is swallowed and leaves gateway null, so gatewayID is left unset
    // instead of aborting the issue.
    try {
        gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.METISGIFT)
    } catch (_: Exception) {
    }
    gateway?.let {
        details.gatewayID = it.gatewayID
    }

    // transactionID gets its own UUID, separate from applicationId.
    details.transactionID = MPUtility.getUniqueUuid()
    details.transType = MPGiftTransactionType.ISSUE.rawValue
    // giftBalance carries balanceAmount through the print object set at the top.
    details.giftBalance = mpGiftCardPrintObject.balanceValue as Double?
    // Add details to the item
    currentItemModel.giftTransDetail = details
    // Call completion handler
    if (completionHandler != null) completionHandler(
        mpGiftCardPrintObject,
        currentItemModel
    )
    // Print receipt if needed
    if (shouldPrintReceipt) {
        MPGiftCardManager.printGiftCardReceipt(ctx, mpGiftCardPrintObject)

    }
    // Hide loader if needed
    if (currentItemModel.disableGiftCardLoadDisplay != true) {
        QMessage.hideLoader()
    }
}
