package com.torsabex.quanticpos.views.giftcard

import android.content.Context
import android.hardware.Camera
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import com.epson.epos2.printer.Printer
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.utils.qrcodeapi.ZXingScannerView
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MPGiftCardFragmentTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /**
     * With the gift gateway on term-1 and its side-menu setting on, the side menu's Gift Card Balance asks for the
     * PIN of a card the camera read, then shows the seeded card's balance from the gift service and prints it; a card
     * the service does not know gets its refusal, and a card issued with a PIN tells its balance for that PIN only.
     */
    @Test
    fun balanceOfAScannedCardIsShown() {
        till.signIn("terminal:term-1" to mapOf("gatewayIDList" to listOf("gw-valor-1", "gw-metis-1")),
            "configuration:showGiftCardBalanceInSideMenu" to mapOf("docType" to "configuration", "configID" to "showGiftCardBalanceInSideMenu",
                "key" to "showGiftCardBalanceInSideMenu", "value" to "1", "status" to 1))
        till.sideMenu("Gift Card Balance")
        val (number, pin) = till.fields()
        till.tap(ApplicationProvider.getApplicationContext<Context>().getString(R.string.icon_camera))
        val scanner = till.dialogs().last().window!!.decorView.find(ZXingScannerView::class.java)!!
        scanner.surfaceCreated(scanner.holder)
        till.idle()
        val camera = ZXingScannerView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(scanner) as Camera
        val size = camera.parameters.previewSize
        // The camera's frame: the card's QR code, as the luminance plane of the preview.
        val code = QRCodeWriter().encode("6011000000001234", BarcodeFormat.QR_CODE, size.width, size.height)
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0xFF.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) if (code[x, y]) frame[y * size.width + x] = 0
        shadowOf(camera).invokePreviewCallback(frame)
        till.await { number.text.toString() == "6011000000001234" }
        till.tap("Done")
        assertTrue(till.shown(), "Please enter pin" in till.shown())

        pin.setText("1234")
        till.tap("Done")
        till.await { "$25.00" in till.shown() }
        assertTrue(till.shown(), "$25.00" in till.shown() && "1234" in till.shown())

        val printed = Printer.SENT.size
        till.tap(ApplicationProvider.getApplicationContext<Context>().getString(R.string.icon_printer))
        till.awaitPrinted(printed + 1)
        assertTrue(Printer.SENT.drop(printed).isNotEmpty())

        number.setText("6011000000009999")
        till.tap("Done")
        till.await { "Card not found." in till.shown() }
        assertTrue(till.shown(), "Card not found." in till.shown())
        till.tap("Ok")

        // The back office's own gift card page issues a card with its PIN.
        val post = URL(till.office.baseURL() + "/apis/giftcardtransaction").openConnection() as HttpURLConnection
        post.requestMethod = "POST"; post.doOutput = true
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        post.outputStream.use { it.write("connID=harborcafe&type=issue&cardNumber=6011000000005678&pin=4321&amount=30".toByteArray()) }
        assertTrue(post.inputStream.bufferedReader().readText().contains("\"status\":1"))
        number.setText("6011000000005678")
        pin.setText("1111")
        till.tap("Done")
        till.await { "Invalid PIN." in till.shown() }
        assertTrue(till.shown(), "Invalid PIN." in till.shown())
        till.tap("Ok")
        pin.setText("4321")
        till.tap("Done")
        till.await { "$30.00" in till.shown() }
        assertTrue(till.shown(), "$30.00" in till.shown())
    }

    /** Swipe: with the MSR setting on, a card reader typing the card's track on the screen shows its balance. */
    @Test
    fun aSwipedCardShowsItsBalance() {
        till.signIn("terminal:term-1" to mapOf("gatewayIDList" to listOf("gw-valor-1", "gw-metis-1")),
            *arrayOf("showGiftCardBalanceInSideMenu", "enableMSRSwipeGiftCard").map { key -> "configuration:$key" to mapOf(
                "docType" to "configuration", "configID" to key, "key" to key, "value" to "1", "status" to 1) }.toTypedArray())
        till.sideMenu("Gift Card Balance")
        val keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(";6011000000001234=1234?".toCharArray()).toList() +
            listOf(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER), KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // From the reader, a keyboard device of its own.
        keys.forEach { till.screen.dispatchKeyEvent(KeyEvent(it.downTime, it.eventTime, it.action, it.keyCode, it.repeatCount, it.metaState, 7, it.scanCode)) }
        till.await { "$25.00" in till.shown() }
        assertTrue(till.shown(), "$25.00" in till.shown())
    }

    /**
     * Digital card: one the back office issued to a phone is asked for by that phone and its balance shown, then
     * sent again to that phone; a phone that holds no card is refused.
     */
    @Test
    fun aDigitalCardsBalanceIsShownByItsPhone() {
        till.signIn("terminal:term-1" to mapOf("gatewayIDList" to listOf("gw-valor-1", "gw-metis-1")),
            *arrayOf("showGiftCardBalanceInSideMenu", "enableDigitalGiftCard").map { key -> "configuration:$key" to mapOf(
                "docType" to "configuration", "configID" to key, "key" to key, "value" to "1", "status" to 1) }.toTypedArray())
        // The back office's own gift card page issues the card to its holder's phone.
        val post = URL(till.office.baseURL() + "/apis/giftcardtransaction").openConnection() as HttpURLConnection
        post.requestMethod = "POST"; post.doOutput = true
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        post.outputStream.use { it.write("connID=harborcafe&type=issue&phone=5551234567&amount=30".toByteArray()) }
        assertTrue(post.inputStream.bufferedReader().readText().contains("\"status\":1"))

        till.sideMenu("Gift Card Balance")
        till.tap("Digital card")
        val phone = till.fields()[0]
        phone.setText("5559876543")
        till.tap("Done")
        till.await { "Card not found." in till.shown() }
        assertTrue(till.shown(), "Card not found." in till.shown())

        phone.setText("5551234567")
        till.tap("Done")
        till.await { "$30.00" in till.shown() }
        assertTrue(till.shown(), "$30.00" in till.shown())

        // Resend gift card: the card is sent again to the phone.
        till.tap("Resend gift card")
        till.await { synchronized(till.office.outbox) { till.office.outbox.any { it["to"] == "5551234567" } } }
        val sent = synchronized(till.office.outbox) { till.office.outbox.single { it["to"] == "5551234567" } }
        assertTrue(sent.toString(), (sent["request"] as Map<*, *>)["amount"] == 30.0)
    }
}
