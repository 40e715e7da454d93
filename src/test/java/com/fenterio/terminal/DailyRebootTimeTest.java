package com.fenterio.terminal;

import static org.junit.Assert.assertEquals;

import com.fenterio.terminal.ingenico.util.TimeUtils;

import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time left until the reader's daily reboot, from the reader's clock. */
@RunWith(RobolectricTestRunner.class)
public class DailyRebootTimeTest {

    @Test
    public void aRebootTimeAlreadyPastIsTomorrows() throws ParseException {
        assertEquals(30 * 60 * 1000L, TimeUtils.getTimeDifference("040000", "033000", "HHmmss"));
        assertEquals(23 * 60 * 60 * 1000L, TimeUtils.getTimeDifference("040000", "050000", "HHmmss"));
    }

    @Test(expected = ParseException.class)
    public void aMalformedTimeIsRefused() throws ParseException {
        TimeUtils.parseTime("later", "HHmm");
    }
}
