/*
 * Camera-button callback whose default does nothing, so overriding it is optional.
 */
package com.torsabex.quanticpos.dialogs.scancoupon

interface ScanCouponListener {
    fun onCameraClick() {}
}
