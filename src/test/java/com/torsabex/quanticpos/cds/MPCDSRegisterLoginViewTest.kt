package com.torsabex.quanticpos.cds

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager

/** The sign-in and sign-up card of the customer display on the till's second screen. */
@RunWith(RobolectricTestRunner::class)
class MPCDSRegisterLoginViewTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    private fun config(key: String, value: String) = "configuration:$key" to mapOf("docType" to "configuration", "configID" to key,
        "key" to key, "value" to value, "status" to 1)

    /** Sign In on the display's rewards panel opens the card centred on a display whose height isn't 60 % of its width. */
    @Test
    fun signInCardIsCentredOnTheDisplay() {
        val displays = ApplicationProvider.getApplicationContext<Context>().getSystemService(DisplayManager::class.java)
        shadowOf(displays.getDisplay(ShadowDisplayManager.addDisplay("w1000dp-h480dp", Display.TYPE_EXTERNAL))).setFlags(Display.FLAG_PRESENTATION)
        till.signIn(config("enableInternalCDS", "1"), config("enableViewRewardsOnCDSHome", "1"))
        till.await { till.screen.customerDisplayView != null }
        val display = till.screen.customerDisplayView!!.window!!.decorView
        till.tap("Sign In", within = display)
        val form = display.find(MPCDSRegisterLoginView::class.java)!!
        val card = form.find("Already a member?")!!.parent as View
        // Centred by its own height, as the form measures it.
        card.measure(0, 0)
        assertEquals((form.height - card.measuredHeight) / 2, card.top)
    }
}
