package com.torsabex.quanticpos.views.coupon

import android.widget.EditText
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.views.servicearea.HarborFloor.click
import com.torsabex.quanticpos.views.servicearea.HarborFloor.find
import com.torsabex.quanticpos.views.servicearea.HarborFloor.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MPCouponFragmentTest {

    @Before
    fun openDatabase() = HarborFloor.open()

    @After
    fun closeDatabase() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        HarborFloor.close()
    }

    /** A coupon voucher as the back office replicates it: ten prints allowed, issued yesterday. */
    private fun coupon(id: String, name: String, code: String, days: Int) = CBQuery.save("couponVoucher:$id", mapOf("docType" to "couponVoucher",
        "couponID" to id, "name" to name, "couponCode" to code, "locationID" to HarborFloor.LOCATION, "qty" to 10, "status" to 1,
        "issuedOn" to MPUtility.getCurrentMilliSecond() - 86_400_000.0, "expDate" to MPUtility.getCurrentMilliSecond() + 86_400_000.0 * days,
        "dateCreated" to MPUtility.getCurrentMilliSecond(), "discountType" to "percentage", "discountAmount" to 10.0))

    /** The side menu's Coupon lists the live coupons (not an expired one), the search narrows them, and printing two stores their codes. */
    @Test
    fun couponsAreListedSearchedAndPrinted() {
        coupon("cp-1", "Spring Ten", "SPRING10", 30)
        coupon("cp-2", "Old Deal", "OLD5", -1)
        coupon("cp-3", "Lunch Five", "LUNCH5", 30)
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Coupon")
        val view = screen.getVisibleFragment()!!.view!!
        assertTrue(texts(view).containsAll(listOf("Spring Ten", "SPRING10", "Lunch Five", "LUNCH5")))
        assertFalse("Old Deal" in texts(view))

        find(view, EditText::class.java).single().setText("lunch")
        HarborFloor.idle()
        assertFalse("Spring Ten" in texts(view))
        click(view, "Print Coupon")
        val quantity = ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView
        click(quantity, "Clear")
        click(quantity, "2")
        click(quantity, "Print")
        assertEquals(2, CouchbaseDBHelper.getCouponVoucherByCouponID(HarborFloor.LOCATION, "cp-3")!!.getCouponList()!!.size)
    }
}
