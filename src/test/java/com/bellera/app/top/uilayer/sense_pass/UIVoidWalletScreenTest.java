package com.bellera.app.top.uilayer.sense_pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.device.sense_pass.SensePass;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UICustomerCopyScreen;
import com.bellera.app.top.uilayer.result.UIDeclineScreen;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Wallet refund: a SensePass sale the host holds is refunded whole from the wallet void screen once the customer has
 * paid it, and the stored sale is voided; the host refuses to refund it unpaid, or twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIVoidWalletScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aWalletSaleIsRefundedOnce() throws Exception {
        Activity activity = TopHostServer.startDevice();
        DAO dao = AppDatabase.getDatabase(activity).dao();

        // the wallet sale, started at SensePass as the card-present screen's wallet choice starts it (18.40 goes as
        // 1839.9999999999998 cents)
        BaseActivity.setSummedAmount("$18.40");
        Object[] answer = new Object[1];
        new SensePass().initTxnDataApi(activity, "", "", dao, r -> answer[0] = r);
        TopHostServer.await(() -> answer[0] != null);
        @SuppressWarnings("unchecked")
        String number = new JSONObject(((Response<ResponseBody>) answer[0]).body().string()).getString("TransactionNumber");

        // not paid yet: refused
        assertEquals(UIDeclineScreen.class.getName(), refund(activity, dao, number));
        assertEquals("Transaction is not paid", BaseActivity.getDisplayMsg());
        // the customer's wallet opens the QR's link and pays it
        assertEquals(200, ((HttpsURLConnection) new URL("https://" + System.getProperty("bellera.hostDomain") + "/wallet/pay/" + number)
                .openConnection()).getResponseCode());

        assertEquals(UICustomerCopyScreen.class.getName(), refund(activity, dao, number));
        assertEquals("00", BaseActivity.getRSPCode());
        TopHostServer.await(() -> dao.getAllSuccessWalletTransactions().stream()
                .anyMatch(t -> number.equals(t.getWalletTransactionNumber()) && t.isVoided()));

        // the same sale again: refused
        assertEquals(UIDeclineScreen.class.getName(), refund(activity, dao, number));
        assertEquals("Transaction already refunded", BaseActivity.getDisplayMsg());
    }

    /** The wallet void screen with the one stored sale (as the wallet payment stores it), refunded: the screen it opens. */
    private static String refund(Activity activity, DAO dao, String number) throws Exception {
        for (WalletTransaction t : dao.getAllSuccessWalletTransactions()) {
            t.setVoided(true);
            dao.updateWalletTransaction(t);
        }
        WalletTransaction sale = new WalletTransaction();
        sale.setResponseCode("00");
        sale.amount = "18.40";
        sale.sumAmount = "18.40";
        sale.deviceId = "SN1";
        sale.walletPaymentMethod = "SENSEPASS";
        sale.setWalletMode(true);
        sale.setWalletTransactionNumber(number);
        dao.insertWalletTxn(sale);

        UIVoidWalletScreen screen = Robolectric.buildActivity(UIVoidWalletScreen.class).setup().get();
        TopHostServer.await(() -> screen.findViewById(R.id.av_recentTxnListView).getVisibility() == android.view.View.VISIBLE);
        screen.findViewById(R.id.vh_next_icon).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }
}
