package com.bellera.app.top.uilayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Signature: the customer signs on the screen; the signature is saved as a file and kept on the sale's transaction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UISignatureScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void theSignatureIsSavedWithTheTransaction() throws Exception {
        Activity activity = TopHostServer.startDevice();
        DAO dao = AppDatabase.getDatabase(activity).dao();
        Transaction sale = new Transaction();
        sale.txnId = "T-SIGN";
        sale.setInvoice("INV-SIGN");
        sale.amount = "30.00";
        dao.insertTransaction(sale);
        // a card sale, as the card-present screen leaves it
        BaseActivity.setWalletMode(false);
        BaseActivity.setInvoiceNumber("INV-SIGN");
        BaseActivity.setTransactionTitle("SALE");
        BaseActivity.setSummedAmount("$30.00");

        UISignatureScreen screen = Robolectric.buildActivity(UISignatureScreen.class).setup().get();
        View pad = screen.findViewById(R.id.as_signature_view);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 40, 0));
        screen.findViewById(R.id.as_doneButton).performClick();

        TopHostServer.await(() -> dao.findTransactionByInvoice("INV-SIGN").getSignaturePath() != null);
        String path = dao.findTransactionByInvoice("INV-SIGN").getSignaturePath();
        assertNotNull(path);
        assertTrue(path, new File(path).length() > 0);
    }
}
