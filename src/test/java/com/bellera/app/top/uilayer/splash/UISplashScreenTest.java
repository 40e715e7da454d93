package com.bellera.app.top.uilayer.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.top.R;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;

/** The splash's start-up checks, from its launch: permissions, the NFC check and the developer-options check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UISplashScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
        System.clearProperty("bellera.buildMode");
    }

    /** A phone without NFC is stopped at the error card. */
    @Test
    public void aPhoneWithoutNfcIsStopped() {
        UISplashScreen splash = launch(false);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.aspl_proceedErrorCardView).getVisibility());
        assertEquals(splash.getString(R.string.tap_no_nfc), ((TextView) splash.findViewById(R.id.aspl_errorMsgTxt)).getText().toString());
    }

    /** With NFC, a release build finds developer options on and stops at their card. */
    @Test
    public void aReleaseBuildWithDeveloperOptionsOnIsStopped() {
        System.setProperty("bellera.buildMode", "PROD");
        Settings.Secure.putInt(ApplicationProvider.getApplicationContext().getContentResolver(),
                Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 1);
        UISplashScreen splash = launch(true);
        assertEquals(View.GONE, splash.findViewById(R.id.aspl_proceedErrorCardView).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.aspl_developerOptionCardView).getVisibility());
    }

    /** The splash launched with its permissions granted, on a phone with or without NFC, after its logo's animation. */
    private static UISplashScreen launch(boolean nfc) {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowNfcAdapter.setNfcHardwareExists(nfc);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
        UISplashScreen splash = Robolectric.buildActivity(UISplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }
}
