package com.bellera.app.top.uilayer.ui_noreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIAmountEntryScreen;
import com.bellera.app.top.uilayer.UICustomerCopyScreen;
import com.bellera.app.top.uilayer.UIReprintReceiptActivity;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Receipts printed on the terminal's built-in printer (a P8): the first commit frames each receipt but hands the
 * printer no layout, so the printer refuses it and the screens show their print error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIReceiptPrintTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private DAO startP8() throws Exception {
        ShadowBuild.setModel("P8");
        Activity activity = TopHostServer.startDevice();
        DAO dao = AppDatabase.getDatabase(activity).dao();
        DeviceDetails device = dao.getDeviceDetails();
        device.setDeviceModelName(Build.MODEL);
        dao.updateDeviceDetails(device);
        return dao;
    }

    /** The merchant copy of an approved sale goes to the printer at once, and the customer copy from its print choice. */
    @Test
    public void anApprovedSalesCopiesGoToThePrinter() throws Exception {
        startP8();
        // the approved card sale as the card-present screen leaves it, the terminal's own sale (no SPIn request)
        BaseActivity.setWalletMode(false);
        BaseActivity.setSpinMode(false);
        BaseActivity.setTransactionTitle("SALE");
        BaseActivity.setSummedAmount("$12.50");
        BaseActivity.setCardLast4digits("1111");
        BaseActivity.setCardType("VISA");
        BaseActivity.setAppCode("A1B2C3");
        BaseActivity.setRSPCode("00");

        UICustomerCopyScreen copy = Robolectric.buildActivity(UICustomerCopyScreen.class).setup().get();
        View sheet = copy.findViewById(R.id.spl_printingCardView);
        TextView title = copy.findViewById(R.id.spl_printTypeTxt);
        String refused = copy.getString(R.string.UNABLE_TO_PRINT_COPY);
        TopHostServer.await(() -> sheet.getVisibility() == View.VISIBLE && refused.contentEquals(title.getText()));
        assertEquals("xxxx 1111", ((TextView) copy.findViewById(R.id.cc_cardNumTxt)).getText().toString());

        copy.findViewById(R.id.spl_pintOkButton).performClick();
        assertEquals(View.GONE, sheet.getVisibility());
        copy.findViewById(R.id.cardViewPrint).performClick();
        TopHostServer.await(() -> sheet.getVisibility() == View.VISIBLE && refused.contentEquals(title.getText()));
    }

    /** The amount screen's reprint: an empty history is refused, the last sale's merchant copy goes to the printer. */
    @Test
    public void theLastReceiptIsReprinted() throws Exception {
        DAO dao = startP8();
        dao.deleteAllTxn();
        UIAmountEntryScreen amount = Robolectric.buildActivity(UIAmountEntryScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        amount.findViewById(R.id.bsd_card_reprintReceipt).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(amount).getNextStartedActivity()) != null);
        assertEquals(UIReprintReceiptActivity.class.getName(), next[0].getComponent().getClassName());

        UIReprintReceiptActivity empty = Robolectric.buildActivity(UIReprintReceiptActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.arr_errorLayout).getVisibility());
        Dialog none = ShadowDialog.getLatestDialog();
        empty.findViewById(R.id.arr_nextLinear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(none, ShadowDialog.getLatestDialog());

        Transaction sale = new Transaction();
        sale.txnId = "T-REPRINT";
        sale.responseCode = "00";
        sale.setTransactionTitle("SALE");
        sale.cardMaskPan = "XXXXXXXXXXXX1111";
        sale.amount = "12.50";
        sale.sumAmount = "$12.50";
        sale.invoice = "7";
        sale.txnDateTime = "2026-12-17 08:00:00";
        dao.insertTransaction(sale);
        UIReprintReceiptActivity reprint = Robolectric.buildActivity(UIReprintReceiptActivity.class, next[0]).setup().get();
        TopHostServer.await(() -> reprint.findViewById(R.id.arr_recentTxnListView).getVisibility() == View.VISIBLE);
        reprint.findViewById(R.id.arr_nextLinear).performClick();
        Dialog merchant = ShadowDialog.getLatestDialog();
        assertEquals(reprint.getString(R.string.NEED_MERCHANT),
                ((TextView) merchant.findViewById(R.id.cad_contentTxt)).getText().toString());
        merchant.findViewById(R.id.cad_positiveBtn).performClick();
        String refused = reprint.getString(R.string.UNABLE_TO_PRINT);
        TopHostServer.await(() -> ShadowDialog.getLatestDialog() != merchant
                && refused.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cad_contentTxt)).getText()));
        assertEquals("xxxxxx1111", BaseActivity.getCardMaskPan());
    }
}
