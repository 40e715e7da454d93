package com.torsabex.quanticpos.views.settings

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.pin.MPPinFragment
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPSettingsReSyncTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** Settings → Re-sync, confirmed, syncs the whole data again (a document the till lost comes back) and returns to the PIN. */
    @Test
    fun reSyncBringsBackTheWholeData() {
        till.signIn()
        val db = CouchbaseHelper.getCouchbaseDatabase()!!
        db.purge("item:item-burger")
        till.sideMenu("Settings")
        till.tap("Re-sync")
        till.tap("Yes")
        till.await { db.getDocument("item:item-burger") != null && till.screen.getVisibleFragment() is MPPinFragment }
        assertNotNull(db.getDocument("item:item-burger"))
        assertTrue(till.screen.getVisibleFragment() is MPPinFragment)
    }
}
