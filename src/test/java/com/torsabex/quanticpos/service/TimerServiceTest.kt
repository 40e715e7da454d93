package com.torsabex.quanticpos.service

import android.app.Notification
import android.os.Looper
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPTimerManager
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPExecutionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The PIN screen's refresh starts the sync status service, whose notification follows the replicator. */
@RunWith(RobolectricTestRunner::class)
class TimerServiceTest {

    private var controller: ServiceController<TimerService>? = null

    @After
    fun tearDown() {
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(true)
        controller?.destroy()
        MPTimerManager.stopTimer()
    }

    private fun text(service: TimerService): String? =
        shadowOf(service).lastForegroundNotification?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    // The replicator reports from its own thread through the main looper.
    private fun awaitText(service: TimerService, expected: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (text(service) != expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(expected, text(service))
    }

    @Test
    fun startedServiceFollowsTheReplicator() {
        MPExecutionManager.startTimerServiceIfNotRunning()
        val started = shadowOf(MPGlobalCache.globalContext).nextStartedService
        assertNotNull(started)
        assertEquals(TimerService::class.java.name, started.component?.className)

        controller = Robolectric.buildService(TimerService::class.java, started).create().startCommand(0, 1)
        val service = controller!!.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(localizedString(R.string.app_name),
            notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // Nothing listens on this port: the replicator goes offline, then stops when told to.
        CouchbaseHelper.connectToCouchDB("timer", "secret", "ws://127.0.0.1:1/timer", 1)
        awaitText(service, localizedString(R.string.offline))
        CouchbaseHelper.stopReplicator(false)
        awaitText(service, localizedString(R.string.stopped))
    }
}
