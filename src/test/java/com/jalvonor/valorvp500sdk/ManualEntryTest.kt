package com.jalvonor.valorvp500sdk

import android.os.Looper
import java.time.Duration
import androidx.fragment.app.FragmentActivity
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Listener.OnManualResult
import com.jalvonor.valorsdk.R
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.ManualCardInfo
import com.jalvonor.valorsdk.Vo.TransactionInfo
import com.jalvonor.valorsdk.cardForm.view.CardForm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A card keyed in on the manual-entry screen reaches the listener. */
@RunWith(RobolectricTestRunner::class)
class ManualEntryTest {

    @Test
    fun keyedCardIsHandedToTheListener() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
        val activity = controller.setup().get()
        ValorSDK.context = activity
        val info = TransactionInfo().apply { tranCode = Trancode().SALE; tranMode = Tranmode().CREDIT; amount = 1000 }
        var card: ManualCardInfo? = null
        CardTransactionHandler().startManualTransaction(activity, info, object : OnManualResult {
            override fun onSuccess(outpuVO: ManualCardInfo) { card = outpuVO }
            override fun onFailure(errorMessage: String) {}
        })
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = activity.supportFragmentManager.findFragmentByTag("ViewFragment") as ManualEntryFragment
        val form = fragment.requireView().findViewById<CardForm>(R.id.card_form)
        form.getCardEditText().setText("4111111111111111")
        form.getExpirationDateEditText().setText("1230")
        form.getCvvEditText().setText("123")
        // Submits closer than two seconds to the last one are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        fragment.requireView().findViewById<android.view.View>(R.id.proceed_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("4111111111111111", card!!.pan)
        assertEquals("3012", card!!.expiryDate)
    }
}
