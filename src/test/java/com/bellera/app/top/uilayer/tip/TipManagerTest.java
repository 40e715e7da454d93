package com.bellera.app.top.uilayer.tip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.SeekBar;

import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The tip seek bar's animation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TipManagerTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void theSeekBarEndsOnTheTip() throws Exception {
        Activity activity = TopHostServer.startDevice();
        SeekBar seek = new SeekBar(activity);
        TipManager.getInstance().animateSeek(seek, 20);
        // the sweep and the timer's end are over after two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(20, seek.getProgress());
    }
}
