package com.bellera.app.top.uilayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * App update: the update card's download (as TimerHeartBeat starts it) asks the host's discovery for a newer build,
 * downloads its file and opens the package installer on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIUpdateAppScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private DAO dao;
    private DeviceDetails device;
    private String[] stored;

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
        if (device != null) {
            device.setBuildNumber(stored[0]);
            device.setDeviceManufacturerSHORT(stored[1]);
            device.setDeviceModelSHORT(stored[2]);
            dao.updateDeviceDetails(device);
        }
    }

    @Test
    public void anOlderBuildDownloadsTheNewOneAndOpensTheInstaller() throws Exception {
        Activity activity = TopHostServer.startDevice();
        dao = AppDatabase.getDatabase(activity).dao();
        BaseActivity.setDeviceTPNNumber(TopHostServer.TPN);
        device = dao.getDeviceDetails();
        stored = new String[] {device.getBuildNumber(), device.getDeviceManufacturerSHORT(), device.getDeviceModelSHORT()};
        // this device runs build 104; the host's current build is 105
        device.setBuildNumber("104");
        device.setDeviceManufacturerSHORT("PAX");
        device.setDeviceModelSHORT("A920");
        dao.updateDeviceDetails(device);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Intent intent = new Intent(activity, UIUpdateAppScreen.class).putExtra("intentAutoDownload", "autoDownload");
        UIUpdateAppScreen screen = Robolectric.buildActivity(UIUpdateAppScreen.class, intent).setup().get();
        Intent[] installer = new Intent[1];
        TopHostServer.await(() -> (installer[0] = shadowOf(screen).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(installer[0].getAction()));
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertEquals("app-1.0.5.apk", installer[0].getData().getLastPathSegment());
    }
}
