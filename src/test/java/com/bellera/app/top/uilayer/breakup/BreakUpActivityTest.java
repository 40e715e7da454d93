package com.bellera.app.top.uilayer.breakup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.interfaces.MultiStatusCallBack;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Break-up tax: with tax on in the parameters, the local and state tax of an amount are handed back once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class BreakUpActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void theTaxOfAnAmountIsHandedBackOnce() throws Exception {
        Activity activity = TopHostServer.startDevice();
        DAO dao = AppDatabase.getDatabase(activity).dao();
        Tip downloaded = dao.getTip();
        Tip tip = dao.getTip();
        tip.setTAX("1");
        tip.setLOCAL_TAX("2");
        tip.setSTATE_TAX("5");
        dao.deleteAllTip();
        dao.insertTip(tip);
        try {
            BaseActivity.setWalletMode(false);
            BaseActivity.setActualAmount("$10.00");
            BaseActivity.setTransactionTitle("SALE");
            BaseActivity.setTxnCode(1);
            BaseActivity.setTransactionType(1);
            BreakUpActivity breakUp = Robolectric.buildActivity(BreakUpActivity.class).setup().get();

            // prepareTax's helper, as it asks for the card and the cash tax
            Method calculateTaxData = BreakUpActivity.class.getDeclaredMethod("calculateTaxData", double.class, MultiStatusCallBack.class);
            calculateTaxData.setAccessible(true);
            List<String> taxes = new ArrayList<>();
            calculateTaxData.invoke(breakUp, 10.0, (MultiStatusCallBack) (local, state) -> taxes.add(local + " " + state));
            TopHostServer.await(() -> !taxes.isEmpty());
            assertEquals(Collections.singletonList("0.2 0.5"), taxes);
        } finally {
            // the parameters as downloaded, and no tax on the sale, for the tests after this one
            dao.deleteAllTip();
            dao.insertTip(downloaded);
            BreakUpManager.getInstance().clearTaxData();
        }
    }
}
