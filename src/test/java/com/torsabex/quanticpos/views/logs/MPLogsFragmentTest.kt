package com.torsabex.quanticpos.views.logs

import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPLogsFragmentTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** A190 → A191: with the location's sync log settings, POS Operations → Logging lists the sync logs, and its upload leaves them with the back office. */
    @Test
    fun theSyncLogsAreListedAndUploaded() {
        till.signIn("syncLog:loc-harbor-1" to mapOf("docType" to "syncLog", "locationID" to "loc-harbor-1", "autoUpload" to 0, "uploadInterval" to 60))
        till.sideMenu("POS Operations", "Logging")
        till.await { ".cbllog" in till.shown() }
        assertTrue(till.shown(), ".cbllog" in till.shown())
        till.tap("⇪")
        till.await { till.office.deviceLogs.isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        val files = (till.office.deviceLogs.single()["request"] as Map<String, Any>)["files"] as List<Map<String, Any>>
        assertTrue(files.toString(), files.isNotEmpty() && files.all { it["name"].toString().endsWith(".cbllog") })
    }
}
