/*
 * Carries the data for one image request: the transaction, coupon, payment link or QR data,
 * optional HTML with sizing extras, and flags for header, location details, drawer and display.
 * Fields start null, false, zero or empty.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM

class MPImageObject {
    var trans: CBTransaction?=null
    var couponObj: MPCouponObj?=null
    /**
     * The JVM name keeps this from clashing with couponObj's generated setter.
     */
    @JvmName("setCouponObjValue")
    fun setCouponObj(obj: MPCouponObj?) { couponObj = obj }
    var payLinkObj: MPPaymentLinkObj?=null
    var qrOrderNumObj: MPQROrderNumObj?=null
    var refNumberNumObj: MPQROrderNumObj?=null
    var printObject: MPPrintObjectOld?=null
    var hideHeader : Boolean= false
    var hideLocationDetail : Boolean=false
    var customWidth: Int?=null
    var imageDataList = ArrayList<MPReceiptDM>()
    var htmlStr: String? = null
    var htmlEmptySpace: Boolean? = false
    var forceStopDrawer: Boolean?=false
    var loaderMessage: String? = null
    var displayOnPOS: Boolean? = false
    var htmlExtraHeight: Int? = 0
}
