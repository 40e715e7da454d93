package com.bellera.app.top.uilayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Amount entry: an amount typed on the terminal's keypad starts a sale on the card-present screen (the host's tip is
 * on paper), and the attempt is tracked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIAmountEntryScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aTypedAmountStartsASale() throws Exception {
        Activity activity = TopHostServer.startDevice();

        UIAmountEntryScreen screen = Robolectric.buildActivity(UIAmountEntryScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int key : new int[] {R.id.keypad_key_1, R.id.keypad_key_0, R.id.keypad_key_0, R.id.keypad_key_0}) {
            screen.findViewById(R.id.ma_amountEntryKeyBoard).findViewById(key).performClick();
        }
        assertEquals("10.00", ((TextView) screen.findViewById(R.id.ma_amountEntryEdt)).getText().toString());
        screen.findViewById(R.id.ma_amountEntryKeyBoard).findViewById(R.id.keypad_key_ok).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(UICardPresentScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("$10.00", BaseActivity.getSummedAmount());
        // The attempt is tracked (the parameters' SOS types enable transaction logs)
        com.bellera.app.top.utility.local_db.DAO dao = AppDatabase.getDatabase(activity).dao();
        TopHostServer.await(() -> dao.findAppTrackBasedOnEvent("TxnAttemptLog") != null);
    }

    /** The battery receiver the amount screen registers raises the low-battery alert at 5 % unplugged, not at 50 %. */
    @Test
    public void aLowBatteryRaisesTheAlert() throws Exception {
        Activity activity = TopHostServer.startDevice();
        UIAmountEntryScreen screen = Robolectric.buildActivity(UIAmountEntryScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();

        screen.sendBroadcast(battery(50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        screen.sendBroadcast(battery(5));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotEquals(before, alert);
        assertTrue(alert.isShowing());
    }

    /** The calculator opens with the amount typed so far. */
    @Test
    public void theCalculatorOpensWithTheTypedAmount() throws Exception {
        Activity activity = TopHostServer.startDevice();
        new CommonAppPreference(activity).putBoolean("calculatorEnabled", true);
        UIAmountEntryScreen screen = Robolectric.buildActivity(UIAmountEntryScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int key : new int[] {R.id.keypad_key_1, R.id.keypad_key_0, R.id.keypad_key_0, R.id.keypad_key_0}) {
            screen.findViewById(R.id.ma_amountEntryKeyBoard).findViewById(key).performClick();
        }
        screen.findViewById(R.id.ma_calculator_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.00", ((TextView) screen.findViewById(R.id.frag_cal_amnt_EntryEdt)).getText().toString());
    }

    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING);
    }
}
