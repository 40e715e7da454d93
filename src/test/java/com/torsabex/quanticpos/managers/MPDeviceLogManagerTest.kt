package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPDeviceLogManagerTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** A191: POS Operations → Upload Logs, confirmed, leaves this terminal's log file with the back office. */
    @Test
    fun uploadLogsLeavesTheLogsWithTheBackOffice() {
        till.signIn()
        till.sideMenu("POS Operations", "Upload Logs")
        till.tap("Yes")
        till.await { till.office.deviceLogs.isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        val files = (till.office.deviceLogs.single()["request"] as Map<String, Any>)["files"] as List<Map<String, Any>>
        assertTrue(files.toString(), files.single()["name"].toString().endsWith("_heap_dump_pos.hprof.zip"))
    }
}
