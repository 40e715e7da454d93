/*
 * Holds one order row: totals and payments, customer and service-area details, status flags,
 * styled display text and selection state. Every stored field has a default, so a new instance is
 * open (isClosed 0), unselected and zero-valued, with the nullable fields null. Several fields
 * also have an alias property that stores nothing itself and reads or writes the same backing
 * field, so setting either name changes both. Each alias accessor gets its own JVM name through
 * @JvmName.
 */
package com.torsabex.quanticpos.model.datamodels

import android.text.SpannableStringBuilder

import com.torsabex.quanticpos.helpers.MPOrderType
import com.torsabex.quanticpos.utils.MPTheme

import java.util.ArrayList

class MPOrderDM {
    var canBeSelected:Boolean = false
    var total:Double = 0.0
    var isInvoiceSent: Int? = null
    /**
     * Defaults to 0, as isClosed does, so a new instance is not refunded.
     */
    var isRefunded: Int = 0
    /** isRefunded under the name the service-area list uses. */
    var refunded: Number
        /**
         * Reads back the Int in isRefunded. The setter truncates any Number with toInt, so 1.9 is
         * stored as 1.
         */
        @JvmName("refundedValue") get() = isRefunded
        @JvmName("setRefundedValue") set(value) { isRefunded = value.toInt() }
    var amount:Double = 0.0
    var tipAmount:Double = 0.0
    var dateCreated:Double = 0.0
    var orderDate:String? = null
    var orderNum:String = ""
    var orderDateTime:SpannableStringBuilder? = null
    var orderID:String = ""
    var locationID:String = ""
    var payType:SpannableStringBuilder? = null
    var isClosed : Int = 0
    /**
     * Kotlin already generates a getter named isClosed() for an is-prefixed property, so this
     * function needs a different JVM name to avoid a clash.
     */
    @JvmName("isClosedValue")
    fun isClosed(): Int = isClosed
    /**
     * This field is separate from orderType below, and both default to MYORDERS.
     */
    var displayType: MPOrderType = MPOrderType.MYORDERS
    var appType: String? = null
    var serviceAreaType:Int = 0
    var splitCountText: String = ""
    var customerName : String = ""
    var tabTransID:String = ""
    var shouldEnableTransfer:Boolean = true
    var shouldEnableMerge:Boolean = true
    var closeType:String = ""
    var isForTabOnly = true
    var orderName:String = ""
    var serviceAreaName :String = ""
    var serviceAreaID :String = ""
    var refNum:String = ""
    var errorMsg: String = ""
    var empName:String = ""
    var subTotalAmount:Double = 0.0
    var statusTxt:String = ""
    var custName:String = ""
    var phone:String = ""
    var address:String = ""
    var isPartiallyPaid:Boolean = false
    var partiallyPaid: Boolean
        @JvmName("partiallyPaidValue") get() = isPartiallyPaid
        @JvmName("setPartiallyPaidValue") set(value) { isPartiallyPaid = value }
    var balanceAmount :Double? = null
    var paidAmount:Double? = null
    var isPickedUp :Int? = null
    var isDelivered :Int? = null
    var plateform:String? = null
    var customField:StringBuilder? = null
    var isOfflineTxn:Boolean = false
    /**
     * Renamed for the same reason as isClosedValue, since isOfflineTxn() is already the property's
     * getter.
     */
    @JvmName("isOfflineTxnValue")
    fun isOfflineTxn(): Boolean = isOfflineTxn
    var driverName:String? = null
    var isNewOrder:Int? = null
    var surcharge:Double = 0.0
    /**
     * Starts at -1, which is never a valid list index.
     */
    var itemPosition = -1
    var orderType:MPOrderType = MPOrderType.MYORDERS
    var dateTime:String? = null
    /**
     * Starts as an empty list rather than null, so cards can be added without a null check.
     */
    var cardDetails:ArrayList<MPCardDM> = ArrayList()

    var isSelected:Boolean = false
    var selected: Boolean
        @JvmName("selectedValue") get() = isSelected
        @JvmName("setSelectedValue") set(value) { isSelected = value }

    var tabName:String? = null
    var showNewOrderIcon:Boolean = false
    /**
     * Read from MPTheme.whiteColor when each instance is constructed.
     */
    var bgColor = MPTheme.whiteColor
    var layoutID:String? = null

    // The names the service-area order list sets these by; a null closed is 0.
    var delivered: Int?
        @JvmName("deliveredValue") get() = isDelivered
        @JvmName("setDeliveredValue") set(value) { isDelivered = value }
    var pickedUp: Int?
        @JvmName("pickedUpValue") get() = isPickedUp
        @JvmName("setPickedUpValue") set(value) { isPickedUp = value }
    var newOrder: Int?
        @JvmName("newOrderValue") get() = isNewOrder
        @JvmName("setNewOrderValue") set(value) { isNewOrder = value }
    var invoiceSent: Int?
        @JvmName("invoiceSentValue") get() = isInvoiceSent
        @JvmName("setInvoiceSentValue") set(value) { isInvoiceSent = value }
    var closed: Int?
        @JvmName("closedValue") get() = isClosed
        @JvmName("setClosedValue") set(value) { isClosed = value ?: 0 }

}
