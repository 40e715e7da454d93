/*
 * Holds the state of one print job in a queue: what to print (print object, HTML, receipt data or
 * bitmap), the target printer, retry counts, status flags and error code. Every constructor
 * parameter has a default, so callers set only the fields they need, and otherPrintList can nest
 * further sequences of the same type.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.cbmodels.CBCourse
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral

class MPPrintQueueSequence(
    var isForDemoPrint: Boolean = false,
    var sequenceID: String? = null,
    var printObject: MPPrintObjectOld? = null,
    var htmlString: String? = null,
    var arrayPrintData: ArrayList<MPReceiptDM>? = null,
    var printBitmap: MPImageObject? = null,
    var retryCount: Int? = null,
    var maxRetryCount: Int? = null,
    var isPrinting: Boolean? = null,
    var reason: String? = null,
    var printer: CBPeripheral? = null,
    var dateCreated: Double? = null,
    var createdBy: String? = null,
    var aryCourses: ArrayList<CBCourse>? = null,
    var printerType: String? = null,
    var isNotForOrder: Boolean = false,
    var isForKitchen: Boolean = false,
    var printSuccess: Boolean = false,
    var isCashDrawer: Boolean = false,
    var isOpened: Boolean = false,
    var errorCode: Int? = null,
    var otherPrintList: ArrayList<MPPrintQueueSequence>? = null,
    var printFor: Int? = null,
    var printGroup: Int? = null,
    var origPrinterID: String? = null,
    var isFromHold: Int? = null,
    var totalCartQty: Double? = null,
    var isForLabel: Int? = null,

    var cartNumber: Double? = null,
    var onlyForLabel: Int? = null,
) {
    // isForKitchen and printerType under the names the printer queue writes.
    var forKitchen: Boolean
        /**
         * Both accessors go straight to isForKitchen, so the two names always hold the same value.
         */
        @JvmName("forKitchenValue") get() = isForKitchen
        /**
         * The JvmName is needed because the default setter name setForKitchen is already taken by
         * isForKitchen's setter on the JVM.
         */
        @JvmName("setForKitchenValue") set(value) { isForKitchen = value }

    /**
     * Differs from printerType only by case, so its default getter and setter would clash with
     * printerType's on the JVM; the JvmName annotations keep the signatures apart.
     */
    var PrinterType: String?
        @JvmName("printerTypeAliasValue") get() = printerType
        @JvmName("setPrinterTypeAliasValue") set(value) { printerType = value }
}
