package com.bellera.app.top.uilayer.tap_on_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.NFCReaderActivity;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.NFCSpotFinderActivity;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.view.NfcFinderView;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;

/** NFC antenna: with no tap zone stored yet, the finder's prompt leads to the reader page that locates it; back closes the finder. */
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

    /** From the finder's prompt, each tap on the reader page ends the current zone's attempt and moves on to the next zone. */
    @Test
    public void tapsAreCountedZoneByZone() {
        BaseActivity.initTransactionDetails();
        NFCSpotFinderActivity finder = Robolectric.buildActivity(NFCSpotFinderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        finder.findViewById(R.id.nfp_nfcProceedCardView).performClick();
        Intent next = shadowOf(finder).getNextStartedActivity();

        shadowOf(finder.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(finder);
        shadowOf(adapter).setEnabled(true);
        NFCReaderActivity reader = Robolectric.buildActivity(NFCReaderActivity.class, next).setup().get();
        NfcFinderView zone1 = reader.findViewById(R.id.anr_nfcFinderView1);
        NfcFinderView zone2 = reader.findViewById(R.id.anr_nfcFinderView2);
        NfcFinderView zone3 = reader.findViewById(R.id.anr_nfcFinderView3);

        for (int i = 0; i < 3; i++) {
            shadowOf(adapter).dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }

        // one attempt a zone, then zone 1's second attempt begins
        assertEquals(1, zone1.getTapDetectCount());
        assertEquals(1, zone2.getTapDetectCount());
        assertEquals(1, zone3.getTapDetectCount());
        assertEquals(View.VISIBLE, zone1.findViewById(R.id.vnf_attempt1AnimView).getVisibility());
        assertTrue(zone1.findViewById(R.id.vnf_attempt2Linear).isShown());
    }
}
