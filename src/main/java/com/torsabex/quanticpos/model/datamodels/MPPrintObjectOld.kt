/*
 * Holds everything one print job needs as mutable properties with defaults, so callers set only
 * the fields that matter to them. These include the order, payment and transaction, the printer
 * chosen or overridden, and receipt layout and hide flags. Many switches are nullable Ints rather
 * than Booleans, and the class does not limit their values. A single alias property forwards to
 * one of the constructor fields and stores nothing of its own.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPPrintCopy
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

/**
 * Because this is a data class, copy() is shallow, so the copy shares the same list, HashMap and
 * model objects with the original; equals and hashCode cover only these constructor properties.
 */
data class MPPrintObjectOld(
    var order: CBOrder? = null,
    var sequenceID: String? = null,
    var paymentObject: CBPayment? = null,
    var fromSource: String? = null,
    var lastTrans: CBTransaction? = null,
    var transDetail: CBTransactionDetail? = null,
    var resendStatus: Int = 0,
    var receiptCopy: Int = 0,
    var totalCheckCount: Int? = null,
    var copyType: MPPrintCopy = MPPrintCopy.NONE,
    var checkID: String? = null,
    var fromMultiplePrint: Boolean? = null,
    var printerType: MPPrinterType = MPPrinterType.NONE,
    var courseID: String? = null,
    var isFirePriting: Boolean = false,
    var forceStopDrawer: Boolean = false,
    var isDemoPrint: Boolean = false,
    var isForKitchen: Boolean? = null,
    var printerModel: String = "",
    var discountLoyaltyObj: CBCartDiscountAssociation? = null,
    var isCheckClosed: Int = 0,
    var showCheckClosed: Int = 0,
    var selectedCartIDList: List<String>? = null,
    var isFromFailedPrint: Int? = null,
    var isFromPrintButton: Int? = null,
    var print3CopiesInitial: Int? = null,
    var receiptWidth: Int? = null,
    var isFromReroute: Boolean = false,
    var hideAddress: Boolean = false,
    var hidePhone: Boolean = false,
    var hideWebsite: Boolean = false,
    var selectedPrinter:CBPeripheral? = null,
    var origPrinterID:String? = null,
    var overrideResendStatus:Boolean = false,
    var origResendStatus:Int? = null,
    var isFromHold:Int? = null,
    var createdBy:String? = null,
    var dictModifiers: HashMap<String, ArrayList<String>>? = null,
    var isForLabel: Int? = null,
    var onlyForLabel: Int? = null,
    var cartNumber: Double? = null,
    var overridePrinter:CBPeripheral? = null,
    var addExtraSpace: Boolean = false,
    var extraSpaceCount: Int = 1,
    var receiptType: String? = null,
    var disableLogo: Boolean = false,
    var balancePoints: Double? = null,
    var dictCatNames: HashMap<String, String>? = null,
    var itemExtraCharge: Double? = null,
    var itemTax: Double? = null,
) {
    // The name the failed-print list sets isFromFailedPrint by.
    var fromFailedPrint: Int?
        @JvmName("fromFailedPrintValue") get() = isFromFailedPrint
        // On the JVM, the setter of isFromFailedPrint is already named setFromFailedPrint, so the
        // default accessor names of this alias would clash; the JvmName renames avoid that, and
        // both names read and write the same value.
        @JvmName("fromFailedPrintValueSet") set(value) { isFromFailedPrint = value }
}
