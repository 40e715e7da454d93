package com.torsabex.quanticpos.service

import android.app.Notification
import android.os.Looper
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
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
    }

    private fun text(service: TimerService): String? =
        shadowOf(service).lastForegroundNotification?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun startedServiceShowsTheReplicatorGoingOffline() {
        MPExecutionManager.startTimerServiceIfNotRunning()
        val started = shadowOf(MPGlobalCache.globalContext).nextStartedService
        assertNotNull(started)
        assertEquals(TimerService::class.java.name, started.component?.className)

        controller = Robolectric.buildService(TimerService::class.java, started).create().startCommand(0, 1)
        val service = controller!!.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(localizedString(R.string.app_name),
            notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("", text(service))

        // Nothing listens on this port: the replicator goes offline and the notification says so.
        CouchbaseHelper.connectToCouchDB("timer", "secret", "ws://127.0.0.1:9/timer", 1)
        val offline = localizedString(R.string.offline)
        val deadline = System.currentTimeMillis() + 10_000
        while (text(service) != offline && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(offline, text(service))
    }
}
