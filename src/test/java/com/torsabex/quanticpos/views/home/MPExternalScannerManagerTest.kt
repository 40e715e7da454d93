package com.torsabex.quanticpos.views.home

import android.view.KeyCharacterMap
import android.view.KeyEvent
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPExternalScannerManagerTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** A USB / HID scanner types the item's UPC and Enter on the order screen; the item goes into the cart. */
    @Test
    fun aScannedUpcAddsTheItem() {
        till.signIn()
        val keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("200000000028".toCharArray()).toList() +
            listOf(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER), KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // From the scanner, a keyboard device of its own.
        keys.forEach { till.screen.dispatchKeyEvent(KeyEvent(it.downTime, it.eventTime, it.action, it.keyCode, it.repeatCount, it.metaState, 7, it.scanCode)) }
        till.await { MPAddOrderManager.getCurrentOrder() != null }
        assertEquals(listOf("Clam Chowder"), MPAddOrderManager.getCurrentOrder()!!.checkList!!.flatMap { it.cartList!!.map { c -> c.name } })
    }
}
