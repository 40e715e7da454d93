package com.bellera.app.top.uilayer.network;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** B42 network settings: opened for Ethernet the screen shows its page; a tap on the Wi-Fi tile turns to Wi-Fi's, one on
 * Bluetooth (not supported) to none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UINetworkActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void theNetworkAskedForIsShown() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme_Base);
        Activity activity = controller.setup().get();
        TopHostServer.downloadParameters(activity, AppDatabase.getDatabase(activity).dao());

        shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_WIFI, true);
        UINetworkActivity screen = Robolectric.buildActivity(UINetworkActivity.class,
                new Intent(activity, UINetworkActivity.class).putExtra("NETWORK", "ETHERNET")).setup().get();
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
}
