package com.bellera.app.top.uilayer.ui_noreceipt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UICustomerCopyScreen;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Receipt by e-mail: the customer-copy screen's e-mail choice keeps the address on the sale's transaction (sent with its upload). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIEmailReceiptActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void theAddressIsKeptOnTheTransaction() throws Exception {
        Activity activity = TopHostServer.startDevice();
        DAO dao = AppDatabase.getDatabase(activity).dao();
        Transaction sale = new Transaction();
        sale.txnId = "T-MAIL";
        sale.amount = "15.00";
        dao.insertTransaction(sale);
        // the approved card sale as the card-present screen leaves it
        BaseActivity.setWalletMode(false);
        BaseActivity.setTxnId("T-MAIL");
        BaseActivity.setTransactionTitle("SALE");
        BaseActivity.setSummedAmount("$15.00");
        BaseActivity.setRSPCode("00");

        UICustomerCopyScreen copy = Robolectric.buildActivity(UICustomerCopyScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        copy.findViewById(R.id.cardViewEmail).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(copy).getNextStartedActivity()) != null);
        assertEquals(UIEmailReceiptActivity.class.getName(), next[0].getComponent().getClassName());

        UIEmailReceiptActivity email = Robolectric.buildActivity(UIEmailReceiptActivity.class, next[0]).setup().get();
        ((EditText) email.findViewById(R.id.er_emailEdt)).setText("guest@example.com");
        email.findViewById(R.id.tl_nextLinear).performClick();
        TopHostServer.await(() -> (next[0] = shadowOf(email).getNextStartedActivity()) != null);
        assertEquals("guest@example.com", dao.findTransactionByTxnId("T-MAIL").getEmail());
    }
}
