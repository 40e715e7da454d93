package com.torsabex.quanticpos.views.servicearea

import android.widget.EditText
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.views.servicearea.HarborFloor.click
import com.torsabex.quanticpos.views.servicearea.HarborFloor.find
import com.torsabex.quanticpos.views.servicearea.HarborFloor.texts
import com.torsabex.quanticpos.views.servicearea.listing.MPServiceAreaView
import com.torsabex.quanticpos.views.servicearea.orders.MPServiceAreaOrderItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MPServiceAreaOrderOptionsTest {

    @Before
    fun openDatabase() = HarborFloor.open()

    @After
    fun closeDatabase() = HarborFloor.close()

    /** A65: a bar tab's long press offers its options; the tab is renamed, then deleted. */
    @Test
    fun barTabIsRenamedAndDeleted() {
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "tab1", orderNumber = "31", locationID = HarborFloor.LOCATION,
            serviceAreaID = "sa-bar", serviceAreaType = 3, status = 1, dateCreated = MPUtility.getCurrentMilliSecond(), tabName = "Jo"))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        val areaView = find(screen.getVisibleFragment()!!.view!!, MPServiceAreaView::class.java).single()
        click(areaView, "Bar")
        HarborFloor.idle()
        find(areaView, MPServiceAreaOrderItemView::class.java).single().performLongClick()
        HarborFloor.idle()
        val options = ShadowDialog.getLatestDialog()
        find(options.window!!.decorView, EditText::class.java).first().setText("Jordan")
        click(options.window!!.decorView, "Done")
        assertEquals("Jordan", CouchbaseDBHelper.getOrderByOrderID("tab1", HarborFloor.LOCATION)!!.tabName)

        find(areaView, MPServiceAreaOrderItemView::class.java).single().performLongClick()
        HarborFloor.idle()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Delete")
        assertNull(CouchbaseDBHelper.getOrderByOrderID("tab1", HarborFloor.LOCATION))
    }
}
