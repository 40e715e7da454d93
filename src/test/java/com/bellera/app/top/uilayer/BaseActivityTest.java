package com.bellera.app.top.uilayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.ScreenTimerBuffer;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The screens' base: with no timers in the in-memory buffer, a screen loads them from the stored parameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class BaseActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private final long screenTimeOut = ScreenTimeOut.SCREEN_TIME_OUT;

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
        ScreenTimeOut.SCREEN_TIME_OUT = screenTimeOut;
    }

    @Test
    public void anEmptyTimerBufferLoadsTheStoredTimers() throws Exception {
        Activity activity = TopHostServer.startDevice();
        ScreenTimer stored = AppDatabase.getDatabase(activity).dao().getScreenTimer();
        UIUpdateAppScreen screen = Robolectric.buildActivity(UIUpdateAppScreen.class).setup().get();
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        screen.screenTimerBuffer = new ScreenTimerBuffer();
        ScreenTimeOut.SCREEN_TIME_OUT = -1;

        screen.initTimerDB();
        TopHostServer.await(() -> crash[0] != null || ScreenTimeOut.SCREEN_TIME_OUT != -1);
        assertNull(String.valueOf(crash[0]), crash[0]);
        assertEquals(stored.getIDLE_SCREEN_TIMER() * 1000L, ScreenTimeOut.SCREEN_TIME_OUT);
    }
}
