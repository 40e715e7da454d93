package com.torsabex.quanticpos.managers

import android.app.Activity
import android.graphics.Bitmap

import com.torsabex.quanticpos.helpers.QMessage

internal fun hidePayLinkLoaderAndShowDialog(bitmapQrCode: Bitmap?, ctx: Activity?) {
    QMessage.hideLoader()
    // The loader is hidden even without a QR code or activity; then no dialog appears.
    if (bitmapQrCode != null && ctx != null) {
        MPDialogManager.showPaymentLinkDialog(bitmapQrCode, ctx)
    }
}
