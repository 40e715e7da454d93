/*
 * Holds one customer's contact, tax, loyalty and address details as mutable fields, mostly empty
 * strings; nullable ones start null.
 */
package com.torsabex.quanticpos.model.datamodels

import java.util.ArrayList

class MPCustomerDM {
    var customerID: String = ""
    var fullName: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var phoneNo: String = ""
    var emailID: String = ""
    var isSelected: Boolean = false
    var priceListID : ArrayList<String>? = null

    var workPhone: String = ""
    var emailAlt: String = ""
    var dob: String = ""
    var tinNumber: String = ""
    var companyName: String = ""
    var membershipNumber: String = ""
    var isTaxExempt : Int? = null
    // The name the customer editor sets it by.
    var taxExempt: Int?
        @JvmName("taxExemptValue") get() = isTaxExempt
        /**
         * Both accessors go straight to isTaxExempt, so the two names always agree. The JvmName
         * renames avoid a clash with setTaxExempt, the setter Kotlin generates for isTaxExempt.
         */
        @JvmName("taxExemptValueSet") set(value) { isTaxExempt = value }
    var disableLoyalty : Int?= null
    var rewardID : String = ""
    var type: String = ""
    var totalSpent: String = ""
    var creditLimit: Double? = null
    var points : String = ""

    var billingAddress : String = ""
    var deliveryAddress : String = ""
    var defaultAddress : String = ""
}
