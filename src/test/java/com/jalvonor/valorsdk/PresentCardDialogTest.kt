package com.jalvonor.valorsdk

import android.app.Activity
import android.view.View
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Vo.TransactionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The present-card screen on the customer display shows the sale and its prompt video. */
@RunWith(RobolectricTestRunner::class)
class PresentCardDialogTest {

    @Test
    fun customerDisplayShowsTheSaleAndDismissesWithTheOthers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = TransactionInfo().apply { tranCode = Trancode().SALE; tranMode = Tranmode().CREDIT; amount = 2550 }
        val dialog = PresentCardDialog(activity, 0, info, 0, null)
        dialog.show()

        assertEquals("SALE", dialog.binding.transactionItem.saleType.text.toString())
        assertEquals(View.VISIBLE, dialog.binding.transactionItem.titleAmountLayout.visibility)

        BasePresentation.removeAllPresentations(activity)
        assertFalse(dialog.isShowing)
    }
}
