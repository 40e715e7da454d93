package com.torsabex.quanticpos.managers

import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence

/**
 * Sending the current check's items to the kitchen from the order screen's Send buttons.
 */
object MPKitchenManager {

    /**
     * Items sent before (resendStatus 1) are sent again at once unless the employee's role has
     * "disableResendTicket"; then a manager's PIN is asked for. New items go at once.
     */
    fun validateManagerPinForSendTicket(resendStatus: Int, tabType: OrderTabSelected, fromSource: String) {
        if (resendStatus == 1 && !hasUnsentItems() && MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_DisableResendTicket) == 1) {
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin), localizedString(R.string.ok),
                localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process), localizedString(R.string.send),
                ResendTicketListener(resendStatus, tabType, fromSource))
            return
        }
        doCodeToResendTicket(resendStatus, tabType, fromSource)
    }

    private fun hasUnsentItems(): Boolean =
        MPAddOrderManager.getCurrentCheck()?.cartList?.any { it.sentToKitchen != 1 && it.isClosed != 1 } == true

    /**
     * Marks the check's unsent items (all of them on a resend) as sent and stores them; Send then
     * leaves the order, Send and Stay keeps it open.
     */
    fun doCodeToResendTicket(resendStatus: Int, tabType: OrderTabSelected, fromSource: String) {
        val order = MPAddOrderManager.getCurrentOrder()
        val carts = MPAddOrderManager.getCurrentCheck()?.cartList?.filter { it.isClosed != 1 && (resendStatus == 1 || it.sentToKitchen != 1) }
        if (order == null || carts.isNullOrEmpty()) {
            QMessage.showToast(localizedString(R.string.please_add_item_to_cart))
            return
        }
        val now = MPUtility.getCurrentMilliSecond()
        carts.forEach {
            it.sentToKitchen = 1
            it.isSent = 1
            it.dateModified = now
        }
        order.isAllSentToKitchen = if (MPAddOrderManager.getAllCartItemByOrder(order).all { it.sentToKitchen == 1 }) 1 else 0
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
        QMessage.showToast(localizedString(R.string.sent_to_kitchen))
        if (tabType == OrderTabSelected.Send) performRedirectionAfterSendWithDelay() else MPAddOrderManager.refreshCartUI()
    }

    /** After a send the order is put aside and the screen readies the next one. */
    fun performRedirectionAfterSendWithDelay() {
        Handler(Looper.getMainLooper()).postDelayed({
            MPAddOrderManager.getCurrentOrder()?.let { MPDocLockManager.releaseLockRequest(it.orderID) }
            MPAddOrderManager.removeCurrentOrder(true)
            MPAddOrderManager.moveOnServiceAreaIfDefaultIsNotQuickServe()
        }, 300)
    }

    /** The order's items of a printed ticket ([cartIDs], or all that are not sent yet) are now sent. */
    fun markItemsSentToKitchen(order: CBOrder, cartIDs: List<String>?) {
        val now = MPUtility.getCurrentMilliSecond()
        val carts = MPAddOrderManager.getAllCartItemByOrder(order)
        carts.filter { if (cartIDs.isNullOrEmpty()) it.sentToKitchen != 1 && it.isClosed != 1 else cartIDs.contains(it.cartID) }.forEach {
            it.sentToKitchen = 1
            it.isSent = 1
            it.dateModified = now
        }
        order.isAllSentToKitchen = if (carts.all { it.sentToKitchen == 1 }) 1 else 0
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
    }

    /** A held item whose time has come goes to the kitchen. */
    fun sendHeldCartToKitchen(cart: CBCart) {
        CouchbaseDBHelper.updateSelectedKeysForCartDocumentinBatch(
            hashMapOf(cart.cartID to hashMapOf("sentToKitchen" to 1, "isSent" to 1, "dateModified" to MPUtility.getCurrentMilliSecond()))
        )
    }

    /** A failed kitchen ticket printed again: the order's ticket for [printObj], on its selected printer. */
    fun createItemIDListFromOrder(printObj: MPPrintObjectOld) {
        val order = printObj.order ?: return
        MPPrinterManager.createPrintObjOld(printObj.resendStatus, order, printObj.paymentObject, printObj.checkID, printObj.fromSource ?: "", printObj.selectedPrinter)
    }

    /** A failed kitchen job rebuilt as a printer object for its (rerouted) printer; null when it has no printer. */
    fun addPrintInQueue(model: MPPrintQueueSequence): MPPrinterObject? {
        val printer = model.printer ?: return null
        return MPPrinterObject(arrayPrintData = model.arrayPrintData, order = model.printObject?.order, printer = printer, customObject = model)
    }
}
