package com.torsabex.quanticpos.views

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.views.holdsend.MPHoldSendScreenView
import com.torsabex.quanticpos.views.home.MPOrderFragment
import com.torsabex.quanticpos.views.pin.MPPinFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The order screen's activity opens on the PIN screen, and a signed-in employee goes on to the order screen. */
@RunWith(RobolectricTestRunner::class)
class MPOrderScreenTest {

    @Test
    fun pinScreenHandsOverToTheOrderScreen() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MPOrderScreen::class.java)
            .putExtra("screen_type", "pin_screen")
        val screen = Robolectric.buildActivity(MPOrderScreen::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.getVisibleFragment() is MPPinFragment)

        MPCommonFunctions.goToOrderScreen()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.getVisibleFragment() is MPOrderFragment)
    }

    /** The order screen's Hold & Send button opens the hold screen over the catalogue. */
    @Test
    fun holdAndSendButtonOpensTheHoldScreen() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MPOrderScreen::class.java)
            .putExtra("screen_type", "pin_screen")
        val screen = Robolectric.buildActivity(MPOrderScreen::class.java, intent).setup().get()
        MPCommonFunctions.goToOrderScreen()
        shadowOf(Looper.getMainLooper()).idle()
        val orderScreen = screen.getVisibleFragment() as MPOrderFragment

        orderScreen.onBottomBarButtonClicked(MaterialTextView(screen), OrderTabSelected.HoldAndSend)
        val rightView = orderScreen.contentView!!.rightView
        assertTrue(rightView.getChildAt(rightView.childCount - 1) is MPHoldSendScreenView)
    }
}
