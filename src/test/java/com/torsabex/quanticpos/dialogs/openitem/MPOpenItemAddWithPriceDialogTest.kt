package com.torsabex.quanticpos.dialogs.openitem

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.model.datamodels.MPOpenItemDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import android.widget.TextView
import android.view.View

/** An open item's name and price come from the dialog's name field and keypad (digits read as cents). */
@RunWith(RobolectricTestRunner::class)
class MPOpenItemAddWithPriceDialogTest {

    private var received: MPOpenItemDM? = null
    private val listener = object : CatalogueListener {
        override fun onOpenItemUpdate(newObj: MPOpenItemDM) { received = newObj }
    }

    private fun open(model: MPOpenItemDM): MPOpenItemAddWithPriceDialog {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = MPOpenItemAddWithPriceDialog(model, activity, listener)
        dialog.show()
        return dialog
    }

    private fun MPOpenItemAddWithPriceDialog.tap(id: Int) {
        findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun keypadAndNameMakeTheOpenItem() {
        val dialog = open(MPOpenItemDM().apply { productName = "Open Item" })
        listOf(R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnDel, R.id.btnZero).forEach { dialog.tap(it) }
        assertEquals("12.30", dialog.findViewById<TextView>(R.id.tvAmount).text.toString())
        dialog.findViewById<TextView>(R.id.txtItemName).text = "Soup of the day"
        dialog.tap(R.id.btnApply)
        assertEquals("Soup of the day", received!!.updatedProductName)
        assertEquals(12.30, received!!.autoFilledAmount, 0.0)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun anEmptyNameIsRefused() {
        val dialog = open(MPOpenItemDM())
        dialog.findViewById<TextView>(R.id.txtItemName).text = ""
        dialog.tap(R.id.btnFive)
        dialog.tap(R.id.btnApply)
        assertNull(received)
    }
}
