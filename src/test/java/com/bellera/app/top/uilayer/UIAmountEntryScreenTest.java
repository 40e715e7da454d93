package com.bellera.app.top.uilayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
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

    /** A pinpad sale sent on from the break-up screen carries the next trace number, even when the stored one is read slowly. */
    @Test
    public void aPinpadSaleCarriesTheNextTraceNumber() throws Exception {
        Activity activity = TopHostServer.startDevice();
        DAO stored = AppDatabase.getDatabase(activity).dao();
        Alltransactioninvoice invoice = new Alltransactioninvoice();
        invoice.setTraceNum(7);
        stored.insertInvoice(invoice);
        int next = stored.fetchLastTraceNum() + 1;
        BaseActivity.setTransactionTitle("SALE");
        UIAmountEntryScreen screen = Robolectric.buildActivity(UIAmountEntryScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.dao = (DAO) Proxy.newProxyInstance(DAO.class.getClassLoader(), new Class<?>[] {DAO.class}, (proxy, method, args) -> {
            if (method.getName().equals("fetchLastTraceNum")) {
                Thread.sleep(500);
            }
            return method.invoke(stored, args);
        });
        String[] refId = new String[1];
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("CommonAppPreference", Context.MODE_PRIVATE);
        SharedPreferences.OnSharedPreferenceChangeListener listener = (changed, key) -> {
            if ("lastTxnRefId".equals(key) && refId[0] == null) {
                refId[0] = changed.getString(key, null);
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(listener);

        screen.onActivityResult(9, 1, new Intent().putExtra("PINPAD_REQ_AMOUNT", "10.00"));
        TopHostServer.await(() -> refId[0] != null);
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
        // the reference is the trace number followed by the time (HHmmss)
        assertEquals(String.valueOf(next), refId[0].substring(0, refId[0].length() - 6));
        // no pinpad answers here: the local options are offered
        TopHostServer.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.loa_submitbtn) != null);
    }

    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING);
    }
}
