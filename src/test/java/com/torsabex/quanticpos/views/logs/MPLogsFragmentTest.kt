package com.torsabex.quanticpos.views.logs

import androidx.core.content.FileProvider
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPLogsFragmentTest {

    private val till = HarborTill()

    /** Each test has its own data folder, but FileProvider keeps the roots of the first test that asked it. */
    @Before
    fun forgetProviderRoots() {
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stop() = till.stop()

    /** With the location's sync log settings, POS Operations → Logging lists the sync logs, and its upload leaves them with the back office. */
    @Test
    fun theSyncLogsAreListedAndUploaded() {
        till.signIn("syncLog:loc-harbor-1" to mapOf("docType" to "syncLog", "locationID" to "loc-harbor-1", "autoUpload" to 0, "uploadInterval" to 60))
        // A log file of the sync engine, as it writes them.
        val log = File(CouchbaseHelper.syncLogFilePath, "cbl_info_1765900000000.cbllog").apply { parentFile!!.mkdirs(); writeText("replicator idle\n") }
        till.sideMenu("POS Operations", "Logging")
        till.await { log.name in till.shown() }
        assertTrue(till.shown(), log.name in till.shown())
        till.tap("⇪")
        till.await { till.office.deviceLogs.isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        val files = (till.office.deviceLogs.single()["request"] as Map<String, Any>)["files"] as List<Map<String, Any>>
        assertTrue(files.toString(), files.any { it["name"].toString().endsWith(log.name) && it["content"] == "replicator idle\n" })
    }

    /** POS Operations → Upload Logs, confirmed, leaves this terminal's log file with the back office. */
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
