package com.torsabex.quanticpos.views.terminal

import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.terminal.settings.MPSettingTerminalFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MPSettingTerminalFragmentTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /**
     * A terminal's settings, from Change Terminal, store an option and the online orders' printer on its document;
     * the bar's terminal, which had both, loses them (one terminal takes the online orders).
     */
    @Test
    fun terminalSettingsAreStoredOnTheTerminal() {
        till.signIn("terminal:term-2" to mapOf("enableOnlinePrinting" to 1, "onlinePeripheralID" to "per-kitchen-1"))
        till.sideMenu("POS Operations", "Change Terminal")
        assertTrue(till.shown(), till.shown().contains("Front Counter||⚙|Get access|Bar||⚙|Get access|"))
        till.tap("⚙")
        till.await { till.screen.getVisibleFragment() is MPSettingTerminalFragment }
        var row: View = till.screen.window.decorView.find("Enable Online/Future Orders Printing")!!
        while (row.find(MPSwitchCommon::class.java) == null) row = row.parent as View
        row.find(MPSwitchCommon::class.java)!!.performClick()
        till.idle()
        till.tap("Select")
        val popup = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow
        val list = popup.contentView.find(ListView::class.java)!!
        list.performItemClick(list.adapter.getView(1, null, list), 1, 0)
        till.idle()
        assertTrue(till.shown(), till.shown().contains("Redirect online printing on|Counter Receipt|"))
        val stored = CouchbaseDBHelper.getTerminalForTerminalID("term-1", "loc-harbor-1")!!
        assertEquals(1, stored.enableOnlinePrinting)
        assertEquals("per-receipt-1", stored.onlinePeripheralID)
        val bar = CouchbaseDBHelper.getTerminalForTerminalID("term-2", "loc-harbor-1")!!
        assertEquals(0, bar.enableOnlinePrinting)
        assertEquals("", bar.onlinePeripheralID)
    }
}
