package com.torsabex.quanticpos.views.pin

import android.hardware.Camera
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.torsabex.quanticpos.utils.qrcodeapi.ZXingScannerView
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.home.MPOrderFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MPCameraScannerDialogTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** On the PIN screen, the camera reads the employee's QR badge and signs the employee in. */
    @Test
    fun theCameraReadsTheEmployeesBadge() {
        till.signIn(pin = "")
        till.tap("QR Code")
        val scanner = till.dialogs().last().window!!.decorView.find(ZXingScannerView::class.java)!!
        // The preview surface is ready, as Android tells the view once it shows.
        scanner.surfaceCreated(scanner.holder)
        till.idle()
        val camera = ZXingScannerView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(scanner) as Camera
        val size = camera.parameters.previewSize
        // The camera's frame: the badge's QR code, as the luminance plane of the preview.
        val code = QRCodeWriter().encode("QR-1111", BarcodeFormat.QR_CODE, size.width, size.height)
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0xFF.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) if (code[x, y]) frame[y * size.width + x] = 0
        shadowOf(camera).invokePreviewCallback(frame)
        till.await { till.screen.getVisibleFragment() is MPOrderFragment }
        assertTrue(till.shown(), till.screen.getVisibleFragment() is MPOrderFragment)
    }
}
