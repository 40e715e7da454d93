package com.bellera.app.top.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.top.device.battery_manager.charger.ChargeStatusReceiver;
import com.bellera.app.top.device.internet_service.InternetEventListener;
import com.bellera.app.top.device.internet_service.InternetEventReceiver;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The device state receivers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReceiversTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /** Charging keeps the screen on; unplugged, the sleep time of the parameters applies again. */
    @Test
    public void theChargerSwitchesTheScreenSleepTimeout() throws Exception {
        ChargeStatusReceiver receiver = new ChargeStatusReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(ScreenTimeOut.NEVER_TIMEOUT_FOR_WIZAR,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        receiver.onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(ScreenTimeOut.SLEEP_TIME, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    /** Registered for connectivity changes (as the splash screen does), it names the network or reports none. */
    @Test
    public void connectivityChangesReachTheListener() {
        List<String> events = new ArrayList<>();
        InternetEventReceiver receiver = new InternetEventReceiver();
        receiver.setInternetEventListener(new InternetEventListener() {
            @Override
            public void onNetworkConnected(String type) {
                events.add(type);
            }

            @Override
            public void onNetworkNotConnected() {
                events.add("none");
            }
        });
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("WIFI", "none"), events);
    }
}
