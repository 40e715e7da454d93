package com.jalvonor.valorvp500sdk

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Listener.OnCardReadListener
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.CardInfo
import com.jalvonor.valorsdk.Vo.TransactionInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** E11, E14: a card read on a terminal where no card is presented, on the present-card screen. */
@RunWith(RobolectricTestRunner::class)
class CardReadTest {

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

    /** E14: while the reader waits, the present-card screen shows; its manual entry turns the read into keyed entry. */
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
