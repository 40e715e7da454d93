/*
 * Receives coupon print requests; the default body ignores them unless overridden.
 */
package com.torsabex.quanticpos.views.coupon

interface CouponPrintListener {
    fun onPrintClick( data: MPCouponView.CouponsData?) {}

}
