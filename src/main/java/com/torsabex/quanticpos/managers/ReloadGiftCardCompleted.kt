/*
 * Records a completed gift-card reload. It fills the print object and a new reload transaction
 * record from the amount, the cart item, the card holders, and current location, employee and
 * terminal data, then attaches the record to the item. The card digits and token arrive in
 * Ref.ObjectRef holders and are read through element, with null becoming an empty string. The item
 * is fully updated before the completion handler runs, the receipt prints after that, and the
 * loader is hidden last.
 */
package com.torsabex.quanticpos.managers

import kotlin.jvm.internal.Ref
import android.content.Context
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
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

internal fun showReloadResultOnMain(
    mpGiftCardPrintObject: MPGiftCardPrintObject,
    amount: Double,
    last4CardNumber: Ref.ObjectRef<String?>,
    item: MPAddItemModel,
    cardID: Ref.ObjectRef<String?>,
    resultDict: HashMap<String, Any?>,
    completionHandler: ((MPGiftCardPrintObject, MPAddItemModel) -> Unit)?,
    showPrintDialog: Boolean,
    context: Context
) {
    // The balance comes from the amount argument, while requestedAmount and amount both come from
    // item.amount; giftBalance later copies this balance.
    mpGiftCardPrintObject.balanceValue = amount
    mpGiftCardPrintObject.entryType =
        MPGiftCardManager.getEntryType()
    mpGiftCardPrintObject.cardLastDigit = last4CardNumber.element ?: ""
    mpGiftCardPrintObject.requestedAmount = item.amount
    mpGiftCardPrintObject.cardType =
        MPGiftCardOption.RELOAD.rawValue
    mpGiftCardPrintObject.amount = item.amount

    val giftTransactionDetailObject = CBGiftTransactionDetail().getObjectFromDictonary(
        hashMapOf("" to "")
    )
    giftTransactionDetailObject.amount = mpGiftCardPrintObject.amount

    giftTransactionDetailObject.commChannel = MPLocationManager.getCommChannel()
    giftTransactionDetailObject.locationID = MPLocationManager.getLocationID()
    // Both master fields stay null when getLocationObject returns null.
    giftTransactionDetailObject.masterLocationID = MPLocationManager.getLocationObject()?.masterLocationID
    giftTransactionDetailObject.masterCommChannel = MPLocationManager.getLocationObject()?.masterCommChannel

    giftTransactionDetailObject.createdBy = MPEmployeeManager.getCurrentEmployeeID()
    giftTransactionDetailObject.dateCreated =
        MPUtility.getCurrentMilliSecond()
    giftTransactionDetailObject.entryMethod =
        MPGiftCardManager.getEntryType()
    giftTransactionDetailObject.gateWay =
        MPPaymentGateway.METISGIFT.rawValue
    giftTransactionDetailObject.maskedCardNumber = last4CardNumber.element ?: ""
    giftTransactionDetailObject.paymentType =
        MPOrderPayType.METIS_GIFT.rawValue
    giftTransactionDetailObject.cardType =
        MPOrderPayType.METIS_GIFT.rawValue
    giftTransactionDetailObject.terminalID =
        MPTerminalManager.getTerminalID()
    giftTransactionDetailObject.transType =
        MPGiftTransactionType.RELOAD.rawValue

    giftTransactionDetailObject.giftCardPhone = item.giftCardPhone
    giftTransactionDetailObject.giftCardEmail = item.giftCardEmail

    // This generated ID is also written to item.customCartID, which links the cart item to its
    // transaction record.
    giftTransactionDetailObject.applicationId =
        MPUtility.getUniqueUuid()
    item.customCartID = giftTransactionDetailObject.applicationId

    var getCurrentGateway: CBPaymentGateway? = null
    // If the lookup throws, the error is ignored and the reload still completes; gatewayID is then
    // left unset, as it is when the lookup returns null.
    try {
        getCurrentGateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.METISGIFT)
    } catch (e: Exception) {
        // ignore
    }
    if (getCurrentGateway != null)
        giftTransactionDetailObject.gatewayID = getCurrentGateway.gatewayID

    // This is a second UUID, separate from applicationId.
    giftTransactionDetailObject.transactionID =
        MPUtility.getUniqueUuid()
    giftTransactionDetailObject.transType =
        MPGiftTransactionType.RELOAD.rawValue
    giftTransactionDetailObject.token = cardID.element ?: ""
    giftTransactionDetailObject.giftBalance = mpGiftCardPrintObject.balanceValue
    (resultDict["cardID"] as? String)?.let { giftTransactionDetailObject.giftCardID = it }
    item.giftTransDetail = giftTransactionDetailObject

    // The handler receives the item with giftTransDetail already attached; status is not set here,
    // unlike the failure paths, which set it to -1.
    completionHandler?.invoke(mpGiftCardPrintObject, item)
    if (showPrintDialog) MPGiftCardManager.printGiftCardReceipt(context, mpGiftCardPrintObject)

    // The != true check treats a null flag as display enabled.
    if (item.disableGiftCardLoadDisplay != true) {
        QMessage.hideLoader()
    }
}
