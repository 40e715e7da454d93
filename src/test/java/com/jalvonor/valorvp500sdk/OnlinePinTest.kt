package com.jalvonor.valorvp500sdk

import android.app.Activity
import android.os.Looper
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Listener.OnResult
import com.jalvonor.valorsdk.Listener.OnlinePinListener
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TransactionInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.jvm.internal.Ref

/** E12: online PIN entry on the customer PIN pad reports the pad's outcome to the listener. */
@RunWith(RobolectricTestRunner::class)
class OnlinePinTest {

    @Test
    fun pinPadWithoutAKeyFailsTheRequest() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ValorSDK().SDKInt(activity, 0, object : OnResult {
            override fun Success() {}
            override fun Fail(errorMsg: String?) {}
            override fun Onprocess(msg: String?) {}
        })
        val info = TransactionInfo().apply { tranCode = Trancode().SALE; tranMode = Tranmode().DEBIT; amount = 1000 }
        var failure: String? = null
        val listener = object : OnlinePinListener {
            override fun Success(pinblock: String, ksn: String) {}
            override fun Fail(errorMsg: String) { failure = errorMsg }
        }
        val handler = CardTransactionHandler()
        val callback = Ref.ObjectRef<TransactionCallback>()
        callback.element = OnlinePinHandler(handler, listener)
        OnlinePinCoroutine(handler, info, callback, listener).start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals("No PIN key in slot 67", failure)
    }
}
