package com.bellera.app.top.uilayer.tap_on_phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.NFCReaderActivity;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.NFCSpotFinderActivity;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** B52 NFC antenna: with no tap zone stored yet, the finder's prompt leads to the reader page that locates it; back closes the finder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class NFCSpotFinderActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void theFinderLeadsToTheReaderPage() {
        BaseActivity.initTransactionDetails();
        NFCSpotFinderActivity finder = Robolectric.buildActivity(NFCSpotFinderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        finder.findViewById(R.id.nfp_nfcProceedCardView).performClick();
        assertEquals(NFCReaderActivity.class.getName(), shadowOf(finder).getNextStartedActivity().getComponent().getClassName());

        finder.onBackPressed();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(finder).getResultCode());
    }
}
