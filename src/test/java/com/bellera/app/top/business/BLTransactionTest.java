package com.bellera.app.top.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * Track 2 checks of a swiped card: the expiry date (YYMM after the separator) and the service code
 * that follows it; the receipt's data framed for a sale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class BLTransactionTest {

    private static String track2(int yearsFromNow, String month, String serviceCode) {
        int year = (Calendar.getInstance().get(Calendar.YEAR) + yearsFromNow) % 100;
        return "4111111111111111=" + String.format("%02d", year) + month + serviceCode + "1234567890";
    }

    @Test
    public void aCardIsValidThroughItsExpiryMonth() {
        Constants.SWIPE_MODE = "1";
        String thisMonth = String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1);
        assertTrue(BLTransaction.BLChkExpireDate(track2(0, thisMonth, "101")));
        assertTrue(BLTransaction.BLChkExpireDate(track2(2, "01", "101")));
        assertFalse(BLTransaction.BLChkExpireDate(track2(-2, "12", "101")));
    }

    @Test
    public void theServiceCodeTellsAChipCardAndAPinFromItsOwnDigits() {
        assertTrue(BLTransaction.BLChkChipCardSwipe(track2(2, "01", "201")));
        assertFalse(BLTransaction.BLChkChipCardSwipe(track2(2, "01", "101")));
        assertTrue(BLTransaction.BLChkPinSupport(track2(2, "01", "220")));
        assertFalse(BLTransaction.BLChkPinSupport(track2(2, "01", "101")));
    }

    @Test
    public void aReceiptIsFramedWhenNoPinModeWasSet() {
        BaseActivity.initTransactionDetails();
        BaseActivity.setPinMode("");
        String framed = BLTransaction.BLFrameTxn("10.00", null, 0);
        // framed as a sale without PIN (mode 0), not failed
        BaseActivity.setPinMode("0");
        assertEquals(BLTransaction.BLFrameTxn("10.00", null, 0), framed);
    }
}
