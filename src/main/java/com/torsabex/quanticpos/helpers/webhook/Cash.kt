/*
 * Turns a flat string-keyed map of snake_case money fields into nullable Double properties, and
 * turns those properties back into a map. The read path changes the receiver in place and returns
 * it. The write path reads only the instance passed in.
 */
package com.torsabex.quanticpos.helpers.webhook

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class Cash (
     var subtotal: Double? = null,
         var price: Double? = null,
    var totalDiscount: Double? = null,
    var tax: Double? = null,
     var total: Double? = null,
    var balanceAmount: Double? = null,
     var totalExtraCharge: Double? = null,
          var totalTip: Double? = null,
          var paidAmount: Double? = null
){
     /**
      * A key that is absent, or whose value fromAnyToDouble maps to null, leaves the current
      * property unchanged. Calling this twice on one instance therefore merges the two maps rather
      * than resetting fields.
      */
     fun getObjectFromDictonary(dict:Map<String,Any?>): Cash {
          // Subtotal
          fromAnyToDouble(dict["subtotal"])?.let { subtotal = it }
          // Price
          fromAnyToDouble(dict["price"])?.let { price = it }
          // Total Discount
          fromAnyToDouble(dict["total_discount"])?.let { totalDiscount = it }
          // Tax
          fromAnyToDouble(dict["tax"])?.let { tax = it }
          // Total
          fromAnyToDouble(dict["total"])?.let { total = it }
          // Balance Amount
          fromAnyToDouble(dict["balance_amount"])?.let { balanceAmount = it }
          // Total Extra Charge
          fromAnyToDouble(dict["total_extra_charge"])?.let { totalExtraCharge = it }
          // Total Tip
          fromAnyToDouble(dict["total_tip"])?.let { totalTip = it }
          // Paid Amount
          fromAnyToDouble(dict["paid_amount"])?.let { paidAmount = it }
          // Returning the same instance allows chaining, as in Cash().getObjectFromDictonary(map).
          return this
     }

     /**
      * The receiver's own fields are ignored; only model's values are copied.
      */
     fun getHashMapFromObject(model: Cash): HashMap<String, Any?>{

          // All nine keys are always present, with null for unset properties. They match the keys
          // read above, so a round trip keeps every value.
          val hashMap = hashMapOf<String, Any?>(
                  "subtotal" to model.subtotal,
                  "price" to model.price,
                  "total_discount" to model.totalDiscount,
                  "tax" to model.tax,
                  "total" to model.total,
                  "balance_amount" to model.balanceAmount,
                  "total_extra_charge" to model.totalExtraCharge,
                  "total_tip" to model.totalTip,
                  "paid_amount" to model.paidAmount
          )

          return hashMap

     }
}
