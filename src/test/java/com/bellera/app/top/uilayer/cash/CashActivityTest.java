package com.bellera.app.top.uilayer.cash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UICustomerCopyScreen;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Cash tender: the cash handed over gives the change, and the sale is stored as a cash transaction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CashActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void cashInGivesTheChangeAndStoresTheSale() throws Exception {
        Activity activity = TopHostServer.startDevice();
        BaseActivity.setTipAmount("");
        BaseActivity.setActualAmount("$12.50");
        BaseActivity.setSummedAmount("$12.50");

        CashActivity screen = Robolectric.buildActivity(CashActivity.class,
                new Intent(activity, CashActivity.class).putExtra("cashAmount", "12.50")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the customer hands over $20.00, typed on the keypad
        for (int key : new int[] {R.id.keypad_key_2, R.id.keypad_key_0, R.id.keypad_key_0, R.id.keypad_key_0}) {
            screen.findViewById(R.id.ma_amountEntryKeyBoard).findViewById(key).performClick();
        }
        assertEquals("7.50", ((TextView) screen.findViewById(R.id.editTextCashChange)).getText().toString());

        screen.findViewById(R.id.ac_toolbar).findViewById(R.id.tl_nextLinear).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(UICustomerCopyScreen.class.getName(), next[0].getComponent().getClassName());
        WalletTransaction stored = AppDatabase.getDatabase(activity).dao().findTxnBasedOnTxnNo(BaseActivity.getWalletPaymentTxnNumber());
        assertEquals("CASH", stored.getTransactionType());
        assertEquals("$12.50", stored.getSumAmount());
    }
}
