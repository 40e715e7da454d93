/*
 * Renders an MPImageObject into a receipt bitmap for the given width. A coupon object takes
 * priority: its code becomes a QR image laid into a coupon receipt, and none of the other parts
 * are drawn. Otherwise a sale receipt view is built, measured and captured as a bitmap. Then a
 * payment-link image, an order-number QR and a reference-number image are merged in, in that
 * order, each only when its object is present. A coupon code that yields no QR image shows a toast
 * and gives null.
 */
package com.torsabex.quanticpos.managers

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.combine
import com.torsabex.quanticpos.helpers.combineInCenter
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.receipts.MPSaleReceiptView

fun getBitmapFromImageObj(obj: MPImageObject, receiptWidth: Int) : Bitmap? {
    var receiptImage: Bitmap?
    if (obj.couponObj != null) {
        val code : String = obj.couponObj?.code ?: ""
        // The QR side is 60% of receiptWidth, truncated by toInt; for example, a width of 576
        // gives 345.6, so the image is 345 by 345.
        val barcode = MPCommonFunctions.createQRCode(code, (receiptWidth * 0.6).toInt(), (receiptWidth * 0.6).toInt())
        receiptImage = if(barcode != null) {
                    val voucher = obj.couponObj?.newCoupon
                    // The coupon layout is sized by MPPrintableData.receiptWidth, not by the
                    // receiptWidth parameter, which only sizes the QR here.
                    MPPrintableData.getBitmapForCouponReceipt(MPUtility.commonContext, barcode, voucher, MPPrintableData.receiptWidth)
               } else {
                   QMessage.showToast("Coupon Code not convertible")
                   null
               }
    } else {
        // Falls back to the global context when no top activity is set, so the receipt view can
        // still be built.
        val activity = MPUtility.topActivity ?: MPGlobalCache.globalContext
        val receiptCard = MPSaleReceiptView(activity, obj)
        receiptCard.layoutParams = ViewGroup.LayoutParams(
                receiptWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        receiptCard.setFrameOfActivityView()
        // AT_MOST caps the card at receiptWidth, and UNSPECIFIED height lets it grow to fit all
        // its content; the view must be measured before it is captured.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(receiptWidth, View.MeasureSpec.AT_MOST)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        receiptCard.measure(widthSpec, heightSpec)
        receiptImage = MPUtility.getBitmapFromView(receiptCard, receiptWidth)
        if (obj.payLinkObj != null) {
            val barcode = MPPrintableData.getBitmapForPaymentLinkReceipt(MPUtility.commonContext, obj.payLinkObj!!)
            if (barcode != null) {
                receiptImage = receiptImage.combine(barcode)
            }
        }
        if (obj.qrOrderNumObj != null) {
            // The QR is half the receipt printer's width, and an empty model name is passed when
            // no receipt printer is set.
            val printWidth = (MPCommonFunctions().getPrinterWidth(MPPrinterManager.getReceiptPrinter()?.model ?: "") * 0.5).toInt()
            val orderNum = obj.qrOrderNumObj?.refNumber ?: ""
            val customerName = obj.qrOrderNumObj?.customerName
            val receiptCopy = obj.qrOrderNumObj?.receiptCopy ?: 0
            val qrString = MPCommonFunctions.getCreateOrderNumberQRString(refNumber = orderNum, customerName, receiptCopy)
            val barcode = MPPrintableData.getBitmapForQROrderNumReceipt(qrString, printWidth)
            // The bitmap is built before this check, but it is merged only for a non-empty string;
            // a null bitmap leaves the receipt unchanged.
            if(qrString.isNotEmpty()) {
                receiptImage = if (barcode != null) receiptImage.combineInCenter(barcode) else receiptImage
            }
        }
        // Runs after the order-number block, so when both objects exist, this image is merged
        // after the order-number QR.
        if (obj.refNumberNumObj != null) {
            val printWidth = (MPCommonFunctions().getPrinterWidth(MPPrinterManager.getReceiptPrinter()?.model ?: "") * 0.5).toInt()
            val refNum = obj.refNumberNumObj?.refNumber ?: ""
            val qrString = MPCommonFunctions.getCreateRefNumberQRString(refNum)
            val barcode = MPPrintableData.getBitmapForBarCodeRefNumReceipt(qrString, printWidth)
            if(qrString.isNotEmpty()) {
                receiptImage = if (barcode != null) receiptImage.combineInCenter(barcode) else receiptImage
            }
        }
    }
    return receiptImage
}
