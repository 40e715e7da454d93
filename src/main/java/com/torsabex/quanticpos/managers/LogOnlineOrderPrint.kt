/*
 * Records audit data for an online order print and asks MPPrinterManager to create the print
 * object. The map holds the check count, the KDS list as JSON, each check's cart item names as
 * JSON, and 0/1 flags for payment and peripheral. The peripheral is passed to the print call only
 * when present, and each branch uses its own source tag.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral

fun logOnlineOrderPrint(latestOrder: CBOrder, paymnt: CBPayment?, periphrl: CBPeripheral?, resendStatus: Int, checkID: String?) {
    var logDict = HashMap<String, Any?>()
    logDict["ordercheckcount"] = latestOrder.checkList?.count() ?: 0
    logDict["orderkdslistID"] = latestOrder.kdsList?.toList()?.toJsonString()
    // Despite the key, this stores a JSON list of item-name lists, one per check, not a count.
    logDict["ordercartcount"] = latestOrder.checkList?.map {it.cartList?.map {it.name}}?.toJsonString()
    logDict["orderpayment"] = if(paymnt == null) 0 else 1
    if(periphrl != null) {
        logDict["onlineprinter"] = 1
        MPPrinterManager.createPrintObjOld(
                resendStatus,
                latestOrder,
                paymnt,
                checkID,
                "printAnyOnlineOrderIfExist1",
                periphrl)
        // In both branches the audit log is written after the print object is created, with the
        // same map.
        MPPrinterManager.saveAuditOnlineOrderLogs(latestOrder, logDict)
    } else {
        logDict["onlineprinter"] = 0
        MPPrinterManager.createPrintObjOld(
                resendStatus,
                latestOrder,
                paymnt,
                checkID,
                "printAnyOnlineOrderIfExist2"
        )
        MPPrinterManager.saveAuditOnlineOrderLogs(latestOrder, logDict)
    }
}
