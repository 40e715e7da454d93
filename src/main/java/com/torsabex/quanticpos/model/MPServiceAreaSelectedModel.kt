/*
 * Mutable holder for one service-area selection, gathering bar-tab, table, order, delivery address
 * and customer fields that callers set and read directly; blank strings and nulls mark unset
 * values, and two properties only alias other backing fields.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.model.cbmodels.CBCustomer

class MPServiceAreaSelectedModel{
    var barTabName: String = ""
    var barTransDetailID: String? = null
    var barTabCardType: String = ""
    var serviceAreaName: String = ""
    var serviceAreaID: String = ""
    var serviceAreaType: MPServiceAreaType = MPServiceAreaType.NONE
    var deliveryZoneID: String? = null
    var deliveryDateStr: String = ""

    var firstName: String = ""
    var lastName: String = ""
    var fromOrderScreen: Boolean? = null

    var guestCount: Int = 0
    var tableNum: String = ""
    var tableLayoutID: String = ""
    var tableLabel: String =  ""

    //Orders
    var orderID: String? = null
    /**
     * Kept apart from deliveryDateStr; setting one leaves the other untouched.
     */
    var deliveryDate: Double?  = null
    var addressLine2: String? = null
    var sendTextAfterComplete: Int? = null
    var businessName: String = ""
    var landMark: String? = null
    var revCenterID: String? = null

    //Address
    var addressID: String? = null
    var street: String? = null
    var city: String? = null
    var state: String? = null
    var zipCode: String? = null
    var customerID: String? = null
    var phoneNum: String? = null
    // The name the quick-serve order model is read by.
    var phoneNumber: String?
        get() = phoneNum
        set(value) { phoneNum = value }
    var isFromEdit: Boolean? = null
    // The name the take-out dialog sets it by.
    var fromEdit: Boolean?
        @JvmName("fromEditValue") get() = isFromEdit
        /**
         * Both accessors are renamed because isFromEdit already yields a JVM setter named
         * setFromEdit, which this property's default setter would clash with.
         */
        @JvmName("fromEditValueSet") set(value) { isFromEdit = value }
    /**
     * Separate from landMark; writing one does not update the other.
     */
    var landmark: String? = null


    var customerObj: CBCustomer? = null
    var custAlreadyExist: Boolean = false




}
