package com.bellera.app.top.uilayer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The settings' transaction list: the stored transactions, read off the main thread, are listed on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TxnActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
        setAsyncTaskExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Test
    public void theStoredTransactionsAreListed() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class);
        host.get().setTheme(R.style.AppTheme_Base);
        DAO dao = AppDatabase.getDatabase(host.setup().get()).dao();
        Transaction transaction = new Transaction();
        transaction.setTransactionType("SALE");
        transaction.setDueAmount("$10.00");
        dao.insertTransaction(transaction);

        // the screen's database read is held until the screen is up, as a device's takes its time
        List<Runnable> reads = new ArrayList<>();
        setAsyncTaskExecutor(reads::add);
        TxnActivity screen = Robolectric.buildActivity(TxnActivity.class).setup().get();
        Throwable[] failed = new Throwable[1];
        Thread read = new Thread(() -> {
            try {
                reads.forEach(Runnable::run);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        read.start();
        read.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failed[0]);
        assertEquals(dao.getAllTransactions().size(), ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
    }

    private static void setAsyncTaskExecutor(Executor executor) {
        ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor", ClassParameter.from(Executor.class, executor));
    }
}
