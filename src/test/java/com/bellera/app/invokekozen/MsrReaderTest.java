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

import vendor.kozen.hardware.msr.V1_0.IMsr;

import java.time.Duration;

/** Swipe: MsrReader as the app's Dejavoo gift swipe uses it (read, then the swiped card's tracks or the timeout). */
@RunWith(RobolectricTestRunner.class)
public class MsrReaderTest {

    @Test
    public void aSwipedCardIsReadAndWithoutASwipeTheReadEndsInTimeoutAfterTheGivenSeconds() {
        IMsr.SWIPED.clear();
        String[] outcome = new String[1];
        MsrReader reader = new MsrReader(ApplicationProvider.getApplicationContext(), 2);
        SwipeResult result = new SwipeResult() {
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
        };
        IMsr.SWIPED.add("%B4761739001010119^CARDHOLDER/TEST^29121011000000000000?");
        reader.read(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("track %B4761739001010119^CARDHOLDER/TEST^29121011000000000000?", outcome[0]);

        outcome[0] = null;
        reader.read(result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(outcome[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Constants.TIMEOUT, outcome[0]);
    }
}
