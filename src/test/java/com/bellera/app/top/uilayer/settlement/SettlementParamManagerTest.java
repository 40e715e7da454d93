package com.bellera.app.top.uilayer.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.AutoSettlementInfo;
import com.bellera.app.top.business.models.parameters.Settlement;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIAmountEntryScreen;
import com.bellera.app.top.uilayer.taskScheduler.ScheduledTaskReceiver;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

/**
 * Auto-settlement alarm: with automatic settlement set for 23:45 the amount screen sets the alarm for that time;
 * the alarm fired marks the settlement ready to run; a failed settlement sets its retry alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SettlementParamManagerTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private DAO dao;

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
        if (dao != null) {
            dao.deleteAllSettlement();
            dao.deleteAutoSettlementInfo();
        }
    }

    @Test
    public void theAmountScreenSetsTheSettlementAlarm() throws Exception {
        Activity activity = TopHostServer.startDevice();
        dao = AppDatabase.getDatabase(activity).dao();
        // the parameters' SETL section as the download stores it: automatic settlement at 23:45, retried 2 times
        dao.deleteAllSettlement();
        dao.deleteAutoSettlementInfo();
        Settlement settlement = new Settlement();
        settlement.setSETTLEMENT_OPTION("1");
        settlement.setSETTLEMENT_MODE("2");
        settlement.setAUTO_SETTLEMENT_MODE("1");
        settlement.setAUTOMATIC_SETTLEMENT("{\"hour\":\"23\",\"minute\":\"45\"}");
        settlement.setPRINT_REPORT("0");
        settlement.setSETTLEMENT_TIMES("2");
        settlement.setSETTLEMENT_MIN("5");
        dao.insertSettlement(settlement);

        UIAmountEntryScreen screen = Robolectric.buildActivity(UIAmountEntryScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        TopHostServer.await(() -> alarms.getNextAlarmClock() != null && dao.findAutoSettlementInfo(1001) != null);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextAlarmClock().getTriggerTime());
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        AutoSettlementInfo scheduled = dao.findAutoSettlementInfo(1001);
        assertTrue(scheduled.isScheduled());
        assertEquals("23", scheduled.getTaskHour());

        // the alarm fires
        new ScheduledTaskReceiver().onReceive(activity, new Intent(activity, ScheduledTaskReceiver.class).putExtra("settlement", 1001));
        TopHostServer.await(() -> dao.findAutoSettlementInfo(1001).isReadyToFire());
        assertNotNull(dao.getSettlement());

        // the settlement fails: its retry alarm rings SETTLEMENT_MIN (5) minutes later
        long failedAt = System.currentTimeMillis();
        SettlementParamManager.reScheduleSettlement(screen, dao);
        TopHostServer.await(() -> Math.abs(alarms.getNextAlarmClock().getTriggerTime() - failedAt - 300_000) < 10_000);
    }
}
