package com.bellera.app.top.uilayer.demo_mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The library's stored-transaction screen (reached from demo mode). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AllTransactionsActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Stored-transaction maintenance: the stored transactions are listed, latest first, and the selected one is deleted. */
    @Test
    public void theSelectedStoredTransactionIsDeleted() throws Exception {
        BaseActivity.initTransactionDetails();
        DAO dao = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext()).dao();
        dao.deleteAllTxn();
        dao.insertTransaction(transaction("T-1", "4.00"));
        dao.insertTransaction(transaction("T-2", "9.00"));

        AllTransactionsActivity screen = Robolectric.buildActivity(AllTransactionsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.aat_recyclerView);
        TopHostServer.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // the most recent first: T-2
        View latest = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rtl_transactionCard);
        latest.performClick();
        screen.findViewById(R.id.aat_delete_icon).performClick();

        TopHostServer.await(() -> list.getAdapter().getItemCount() == 1);
        assertNull(dao.findTransactionByTxnId("T-2"));
        assertEquals("4.00", dao.findTransactionByTxnId("T-1").amount);
    }

    /** Idle timeout: a screen left alone for the idle time closes itself. */
    @Test
    public void anIdleScreenClosesItself() throws Exception {
        long idle = ScreenTimeOut.SCREEN_TIME_OUT;
        ScreenTimeOut.SCREEN_TIME_OUT = 2000;
        try {
            BaseActivity.initTransactionDetails();
            AllTransactionsActivity screen = Robolectric.buildActivity(AllTransactionsActivity.class).setup().get();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen.isFinishing());
            TopHostServer.await(screen::isFinishing);
            assertEquals(1, shadowOf(screen).getResultCode());
        } finally {
            ScreenTimeOut.SCREEN_TIME_OUT = idle;
        }
    }

    private static Transaction transaction(String txnId, String amount) {
        Transaction transaction = new Transaction();
        transaction.txnId = txnId;
        transaction.amount = amount;
        transaction.setSumAmount(amount);
        return transaction;
    }
}
