package com.bellera.app.top.uilayer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/** Network settings: opened for Ethernet the screen shows its page; a tap on the Wi-Fi tile turns to Wi-Fi's, one on
 * Bluetooth (not supported) to none. The Wi-Fi page follows the Wi-Fi receiver's connectivity changes, the mobile
 * page the mobile-data receiver's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UINetworkActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    private ActivityController<UINetworkActivity> opened;

    @After
    public void tearDown() {
        // left as the app leaves it, its receivers unregistered
        if (opened != null) opened.pause();
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void theNetworkAskedForIsShown() throws Exception {
        Activity activity = TopHostServer.startDevice();
        shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_WIFI, true);
        opened = Robolectric.buildActivity(UINetworkActivity.class,
                new Intent(activity, UINetworkActivity.class).putExtra("NETWORK", "ETHERNET")).setup();
        UINetworkActivity screen = opened.get();
        ViewPager pager = screen.findViewById(R.id.an_networkPager);
        RecyclerView tiles = screen.findViewById(R.id.an_switchRecyclerView);
        TopHostServer.await(() -> pager.getAdapter() != null && tiles.getAdapter() != null && tiles.getAdapter().getItemCount() == 4);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(screen.getString(R.string.ethernet), ((TextView) screen.findViewById(R.id.an_titleTxt)).getText().toString());

        // the grid laid out as the screen shows it
        tiles.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 480, 400);
        // Bluetooth is never supported: its tile turns no page
        tiles.getChildAt(3).performClick();
        assertEquals(2, pager.getCurrentItem());
        tiles.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(screen.getString(R.string.wifi), ((TextView) screen.findViewById(R.id.an_titleTxt)).getText().toString());
    }

    /** Wi-Fi lost, the page says so; connected again (a weak signal), it shows the network, rated by its signal in dBm. */
    @Test
    public void theWifiPageFollowsTheWifiReceiver() throws Exception {
        Activity activity = TopHostServer.startDevice();
        opened = Robolectric.buildActivity(UINetworkActivity.class,
                new Intent(activity, UINetworkActivity.class).putExtra("NETWORK", "WIFI")).setup();
        UINetworkActivity screen = opened.get();
        TopHostServer.await(() -> screen.findViewById(R.id.fwi_ssidTxt) != null);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = screen.findViewById(R.id.fwi_ssidTxt);
        assertEquals("Not Connected", shown.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fwi_noWIfiLinear).getVisibility());

        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Harbor");
        shadowOf(info).setRssi(-90);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"Harbor\"", shown.getText().toString());
        assertEquals("72 MB/s", ((TextView) screen.findViewById(R.id.fwi_networkSpeedTxt)).getText().toString());
        assertEquals("Weak", ((TextView) screen.findViewById(R.id.fwi_signalStrengthTxt)).getText().toString());
    }

    /** Wi-Fi on and connected, then the connection lost: the page shows it and leaves Wi-Fi on. */
    @Test
    public void aLostConnectionLeavesWifiOn() throws Exception {
        Activity activity = TopHostServer.startDevice();
        opened = Robolectric.buildActivity(UINetworkActivity.class,
                new Intent(activity, UINetworkActivity.class).putExtra("NETWORK", "WIFI")).setup();
        UINetworkActivity screen = opened.get();
        TopHostServer.await(() -> screen.findViewById(R.id.fwi_ssidTxt) != null);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.CompoundButton) screen.findViewById(R.id.fwi_wifiSwitch)).isChecked());

        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not Connected", ((TextView) screen.findViewById(R.id.fwi_ssidTxt)).getText().toString());
        assertTrue(wifi.isWifiEnabled());
    }

    /** Mobile data connected on the mobile page, with no operator to check it against: the page asks whether to check anyway. */
    @Test
    public void mobileDataOnChecksThePreferredNetwork() throws Exception {
        Activity activity = TopHostServer.startDevice();
        opened = Robolectric.buildActivity(UINetworkActivity.class,
                new Intent(activity, UINetworkActivity.class).putExtra("NETWORK", "MOBILE")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert != before && alert.isShowing());
        assertEquals("Unable to detect preferred Network \nCheck Anyway?",
                ((TextView) alert.findViewById(R.id.cad_contentTxt)).getText().toString());
    }
}
