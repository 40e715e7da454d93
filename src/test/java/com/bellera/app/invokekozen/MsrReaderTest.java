package com.bellera.app.invokekozen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.invokekozen.swipereader.common.MsrReader;
import com.bellera.app.invokekozen.swipereader.helpers.Constants;
import com.bellera.app.invokekozen.swipereader.listeners.SwipeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** B15 swipe: MsrReader as the app's Dejavoo gift swipe uses it (read, then a result or the timeout; close). */
@RunWith(RobolectricTestRunner.class)
public class MsrReaderTest {

    @Test
    public void aReadWithoutASwipeEndsInTimeoutAfterTheGivenSeconds() {
        String[] outcome = new String[1];
        MsrReader reader = new MsrReader(ApplicationProvider.getApplicationContext(), 2);
        reader.read(new SwipeResult() {
            @Override
            public void onSuccess(String result) {
                outcome[0] = "track " + result;
            }

            @Override
            public void onTimeOut(String reason) {
                outcome[0] = reason;
            }

            @Override
            public void onFailure(String reason) {
                outcome[0] = "failure " + reason;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(outcome[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Constants.TIMEOUT, outcome[0]);
    }
}
