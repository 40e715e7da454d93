package com.jalvonor.valorvp500sdk

import android.Manifest
import android.app.Activity
import android.os.Looper
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Listener.OnRKIResult
import com.jalvonor.valorsdk.Listener.OnResult
import com.jalvonor.valorsdk.Listener.OnlinePinListener
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TransactionInfo
import com.newland.nsdk.core.api.internal.pinentry.PINEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rklhost.RklKeyHost
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

/**
 * Online PIN entry on the customer PIN pad: the PIN entered is encrypted under the PIN key that the remote key
 * load put in the processor's slot; a processor whose slot holds no key fails the request.
 */
@RunWith(RobolectricTestRunner::class)
class OnlinePinTest {

    private fun requestPin(processor: Int): List<String> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ValorSDK().SDKInt(activity, 0, object : OnResult {
            override fun Success() {}
            override fun Fail(errorMsg: String?) {}
            override fun Onprocess(msg: String?) {}
        })
        val host = RklKeyHost().group("VA-VALOR-Newland-1394", "0123456789ABCDEFFEDCBA9876543210", "FFFF987654")
        host.start(18301)
        try {
            RkiDownloader().downloadKeys(activity, "", object : OnRKIResult {
                override fun Success() {}
                override fun Fail(errorMsg: String) {}
                override fun Onprocess(msg: String) {}
            })
        } finally {
            host.stop()
        }
        PINEntry.ENTERED.clear()
        PINEntry.ENTERED.add("1234")
        val info = TransactionInfo().apply {
            tranCode = Trancode().SALE; tranMode = Tranmode().DEBIT; amount = 1000; processorIndex = processor
        }
        val outcome = CopyOnWriteArrayList<String>()
        val listener = object : OnlinePinListener {
            override fun Success(pinblock: String, ksn: String) { outcome.addAll(listOf(pinblock, ksn)) }
            override fun Fail(errorMsg: String) { outcome.add(errorMsg) }
        }
        val handler = CardTransactionHandler()
        val callback = Ref.ObjectRef<TransactionCallback>()
        callback.element = OnlinePinHandler(handler, listener)
        OnlinePinCoroutine(handler, info, callback, listener).start()
        val deadline = System.currentTimeMillis() + 20000
        while (outcome.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return outcome
    }

    @Test
    fun pinEnteredIsEncryptedUnderTheLoadedPinKey() {
        val (pinBlock, ksn) = requestPin(TransactionConstants.tsysProcessor)
        assertEquals(16, pinBlock.length)
        assertNotEquals("041234FFFFFFFFFF", pinBlock.uppercase())
        assertEquals("FFFF987654", ksn.substring(0, 10).uppercase())
        assertEquals(1, ksn.substring(15).toInt(16) and 0x1FFFFF)
    }

    @Test
    fun pinPadWithoutAKeyFailsTheRequest() {
        assertEquals(listOf("No PIN key in slot 70"), requestPin(TransactionConstants.epx))
    }
}
