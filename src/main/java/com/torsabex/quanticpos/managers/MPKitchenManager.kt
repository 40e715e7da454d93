package com.torsabex.quanticpos.managers

import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.MPMqttHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBKDS
import com.torsabex.quanticpos.model.cbmodels.CBKDSItem
import com.torsabex.quanticpos.model.cbmodels.CBKDSLocation
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence

/**
 * Sending the current check's items to the kitchen from the order screen's Send buttons.
 */
object MPKitchenManager {

    /**
     * Items sent before (resendStatus 1: nothing new to send) are sent again at once unless the employee's role has
     * "disableResendTicket"; then a manager's PIN is asked for. New items go at once.
     */
    fun validateManagerPinForSendTicket(resendStatus: Int, tabType: OrderTabSelected, fromSource: String) {
        if (resendStatus == 1 && MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_DisableResendTicket) == 1) {
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin), localizedString(R.string.ok),
                localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process), localizedString(R.string.send),
                ResendTicketListener(resendStatus, tabType, fromSource))
            return
        }
        doCodeToResendTicket(resendStatus, tabType, fromSource)
    }

    /**
     * Sends the check's unsent items (all of them on a resend) to the kitchen, but those held for later; Send
     * then leaves the order, Send and Stay keeps it open.
     */
    fun doCodeToResendTicket(resendStatus: Int, tabType: OrderTabSelected, fromSource: String) {
        val order = MPAddOrderManager.getCurrentOrder()
        val carts = MPAddOrderManager.getCurrentCheck()?.cartList?.filter { it.isClosed != 1 && it.sentToHold != 1 && (resendStatus == 1 || it.sentToKitchen != 1) }
        if (order == null || carts.isNullOrEmpty()) {
            QMessage.showToast(localizedString(R.string.please_add_item_to_cart))
            return
        }
        sendCartsToKitchen(order, carts, resendStatus, MPAddOrderManager.getCurrentCheckID(), fromSource)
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

    /** A held item whose time has come goes to the kitchen, once, and is held no more. */
    fun sendHeldCartToKitchen(cart: CBCart) {
        MPCBSocketManager.clearHoldTicketEntryFor(listOf(cart.cartID))
        // The order open on the screen is the one marked, so that storing it later keeps the send.
        val order = MPAddOrderManager.getCurrentOrder()?.takeIf { it.orderID == cart.orderID }
            ?: CouchbaseDBHelper.getOrderByOrderID(cart.orderID, cart.locationID) ?: return
        sendCartsToKitchen(order, MPAddOrderManager.getAllCartItemByOrder(order).filter { it.cartID == cart.cartID }.onEach { it.sentToHold = 0 }, 0, cart.checkID, "holdTicket")
        if (order === MPAddOrderManager.getCurrentOrder()) MPAddOrderManager.refreshCartUI()
    }

    /** [carts] of [order] go to the kitchen displays and the kitchen printer, and are stored as sent. */
    private fun sendCartsToKitchen(order: CBOrder, carts: List<CBCart>, resendStatus: Int, checkID: String?, fromSource: String) {
        if (carts.isEmpty()) return
        val cartIDs = carts.map { it.cartID }
        createKDSDocument(order, carts, checkID)
        markItemsSentToKitchen(order, cartIDs)
        MPPrinterManager.createPrintObjOld(resendStatus, order, null, checkID, fromSource, cartIDs = cartIDs)
    }

    /**
     * The kitchen displays' ticket of a send: the sent items, for the location's stations that serve the order's
     * service area (a station without service areas serves them all); the order keeps the stations it went to.
     */
    private fun createKDSDocument(order: CBOrder, carts: List<CBCart>, checkID: String?) {
        val stations = CBQuery.first(CBQuery.where(CBModelObjects.CB_DocType_KDSLocation, "locationID" to order.locationID))
            ?.let { CBKDSLocation().getObjectFromDictonary(CBQuery.nn(it)) }?.stationList
            ?.filter { it.saList.isNullOrEmpty() || it.saList!!.contains(order.serviceAreaID) }?.mapNotNull { it.kdsID }.orEmpty()
        order.kdsList = ArrayList(((order.kdsList ?: arrayListOf()) + stations).distinct())
        val now = MPUtility.getCurrentMilliSecond()
        val kdsID = MPUtility.getUniqueUuid()
        val kds = CBKDS(commChannel = order.commChannel, dateCreated = now, dateModified = now, docType = CBModelObjects.CB_DocType_KDS,
            locationID = order.locationID, orderID = order.orderID, refNumber = order.refNumber, orderNumber = order.orderNumber,
            createdBy = MPEmployeeManager.getCurrentEmployeeID(), empName = order.empName,
            assoItemList = ArrayList(carts.map { CBKDSItem(it.cartID, it.name, it.quantity) }), saID = order.serviceAreaID,
            saType = order.serviceAreaType, saName = order.serviceAreaName, tableNum = order.tableNum, tabName = order.tabName,
            custName = order.customerName, custPhone = order.custPhoneNum, kdsID = kdsID, note = order.orderNote, isClosed = 0,
            checkID = checkID, deviceID = MPUtility.getDeviceID(), kdsList = ArrayList(stations))
        CBQuery.saveNew(CBModelObjects.CB_DocType_KDS, kdsID, CBKDS().getHashMapFromObject(kds))
        MPMqttHelper.updateKDSWithMqttIfValid(order)
    }

    /** A failed kitchen ticket printed again: the order's ticket of [printObj]'s items, on its selected printer. */
    fun createItemIDListFromOrder(printObj: MPPrintObjectOld) {
        val order = printObj.order ?: return
        MPPrinterManager.createPrintObjOld(printObj.resendStatus, order, printObj.paymentObject, printObj.checkID, printObj.fromSource ?: "", printObj.selectedPrinter, printObj.selectedCartIDList)
    }

    /** A failed kitchen job rebuilt as a printer object for its (rerouted) printer; null when it has no printer. */
    fun addPrintInQueue(model: MPPrintQueueSequence): MPPrinterObject? {
        val printer = model.printer ?: return null
        return MPPrinterObject(arrayPrintData = model.arrayPrintData, order = model.printObject?.order, printer = printer, customObject = model)
    }
}
