package com.torsabex.quanticpos.socket

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.socket.socketconn.MonitoringService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The MQTT monitor service asks the alarm manager to start it again when its task is swiped away. */
@RunWith(RobolectricTestRunner::class)
class MonitoringServiceTest {

    @Test
    fun taskRemovedSchedulesTheServiceAgain() {
        val alarms = shadowOf(MPGlobalCache.globalContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val controller = Robolectric.buildService(MonitoringService::class.java).create()
        assertNull(alarms.nextScheduledAlarm)

        controller.get().onTaskRemoved(Intent())

        val alarm = alarms.nextScheduledAlarm
        assertNotNull(alarm)
        assertEquals(AlarmManager.RTC_WAKEUP, alarm!!.type)
        val restart = shadowOf(alarm.operation).savedIntent
        assertEquals(MonitoringService::class.java.name, restart.component?.className)
        assertEquals(true, shadowOf(alarm.operation).isServiceIntent)
        controller.destroy()
    }
}
