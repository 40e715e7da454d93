package com.jalvonor.valorvp500sdk

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Listener.OnCardReadListener
import com.jalvonor.valorsdk.Listener.OnResult
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.CardInfo
import com.jalvonor.valorsdk.Vo.TransactionInfo
import com.newland.sdk.emvl3.internal.transaction.EmvL3Impl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A card read on a terminal where no card is presented, one where a chip card is, and the present-card screen. */
@RunWith(RobolectricTestRunner::class)
class CardReadTest {

    @Before
    fun noCardPresented() = EmvL3Impl.PRESENTED.clear()

    @Test
    fun readWithoutACardTimesOut() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val info = TransactionInfo().apply {
            tranCode = Trancode().SALE; tranMode = Tranmode().CREDIT; amount = 1000; cardReadTimeout = 1
        }
        var failure: String? = null
        val done = CountDownLatch(1)
        ValorSDK().StartTran(activity, info, object : OnCardReadListener {
            override fun Fail(errorMsg: String?) { failure = errorMsg; done.countDown() }
            override fun Onprocess(msg: String?) {}
            override fun Success(cardInfo: CardInfo) { done.countDown() }
            override fun onAppSelection(list: MutableList<String>?) = 0
            override fun OnWarning(errorMsg: String?) = 0
            override fun OnNotification(msg: String?, status: Int) {}
        })
        done.await(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Card Read Timeout", failure)
    }

    /** A chip card presented to the reader is read: its card number is confirmed and reaches the caller masked. */
    @Test
    fun presentedChipCardIsRead() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val info = TransactionInfo().apply {
            tranCode = Trancode().SALE; tranMode = Tranmode().CREDIT; amount = 1000; cardReadTimeout = 10
        }
        ValorSDK().SDKInt(activity, 0, object : OnResult {
            override fun Success() {}
            override fun Fail(errorMsg: String?) {}
            override fun Onprocess(msg: String?) {}
        })
        EmvL3Impl.PRESENTED.add(mapOf(
            0 to "4761739001010119".toByteArray(), 11 to byteArrayOf(0),
            0x9F39 to byteArrayOf(0x05), 0x57 to hex("4761739001010119D29122010000000F"), 0x5F24 to hex("291231"),
            0x4F to hex("A0000000031010"), 0x50 to "VISA CREDIT".toByteArray(), 0x82 to hex("3800"), 0x9F26 to hex("1122334455667788"),
            0x9F36 to hex("0001"), 0x95 to hex("0000000000")
        ))
        var card: CardInfo? = null
        var failure: String? = null
        val done = CountDownLatch(1)
        ValorSDK().StartTran(activity, info, object : OnCardReadListener {
            override fun Fail(errorMsg: String?) { failure = errorMsg; done.countDown() }
            override fun Onprocess(msg: String?) {}
            override fun Success(cardInfo: CardInfo) { card = cardInfo; done.countDown() }
            override fun onAppSelection(list: MutableList<String>?) = 0
            override fun OnWarning(errorMsg: String?) = 0
            override fun OnNotification(msg: String?, status: Int) {}
        })
        val end = System.currentTimeMillis() + 20000
        while (!done.await(100, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(null, failure)
        assertEquals("476173******0119", card!!.maskedPan)
        assertEquals("2912", card!!.expiryDate)
    }

    private fun hex(text: String) = ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    /** While the reader waits, the present-card screen shows; its manual entry turns the read into keyed entry. */
    @Test
    fun presentCardScreenTurnsTheReadToManualEntry() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val info = TransactionInfo().apply {
            tranCode = Trancode().SALE; tranMode = Tranmode().CREDIT; amount = 1000; cardReadTimeout = 30; isManual = 1
        }
        val events = java.util.Collections.synchronizedList(mutableListOf<String>())
        ValorSDK().StartTran(activity, info, object : OnCardReadListener {
            override fun Fail(errorMsg: String?) { events.add("fail $errorMsg") }
            override fun Onprocess(msg: String?) {}
            override fun Success(cardInfo: CardInfo) { events.add("card") }
            override fun onAppSelection(list: MutableList<String>?) = 0
            override fun OnWarning(errorMsg: String?) = 0
            override fun OnNotification(msg: String?, status: Int) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.findFragmentByTag("PresentCardFragment") as PresentCardDialogFragment
        assertEquals(true, screen.dialog!!.isShowing)
        screen.mFragmentPresentCardViewBinding.manualEntryView.performClick()

        val end = System.currentTimeMillis() + 10000
        while (activity.supportFragmentManager.findFragmentByTag("ViewFragment") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
        assertEquals("events: $events", true, activity.supportFragmentManager.findFragmentByTag("ViewFragment") is ManualEntryFragment)
    }
}
