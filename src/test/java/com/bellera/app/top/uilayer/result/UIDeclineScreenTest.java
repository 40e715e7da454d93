package com.bellera.app.top.uilayer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIVoidScreen;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Result: a declined sale shows its amount and the host's message; OK closes the screen with result 1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIDeclineScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Decline: a void of a sale the host doesn't hold is declined by the host; the void screen opens the decline
     * screen, which shows the host's message and the sale's amount, and its OK closes it and the void screen with result 1.
     */
    @Test
    public void aDeclineShowsTheHostsMessage() throws Exception {
        DAO dao = AppDatabase.getDatabase(startDevice()).dao();
        // an approved sale stored as the card-present screen stores it, whose RRN the host's open batch doesn't hold
        dao.deleteAllTxn();
        Transaction sale = new Transaction();
        sale.setResponseCode("00");
        sale.setRrnCode("100000000000");
        sale.setTransactionTitle("SALE");
        sale.setTxnCode(1);
        sale.setAmount("10.00");
        sale.setSumAmount("10.00");
        sale.setInvoice("4");
        sale.setCardMaskPan("476173******0119");
        sale.setTxnDateTime("2026-12-16 10:00:00");
        dao.insertTransaction(sale);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        UIVoidScreen voidScreen = Robolectric.buildActivity(UIVoidScreen.class).setup().get();
        RecyclerView list = voidScreen.findViewById(R.id.av_recentTxnListView);
        TopHostServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        voidScreen.findViewById(R.id.av_cNumberEdt).clearFocus();
        voidScreen.findViewById(R.id.av_invoiceEdt).clearFocus();
        // the only sale is selected without a tap
        assertTrue(((android.widget.CompoundButton) list.getChildAt(0).findViewById(R.id.rtl_checkBox)).isChecked());
        Dialog before = ShadowDialog.getLatestDialog();
        voidScreen.findViewById(R.id.vh_nextLinear).performClick();
        TopHostServer.await(() -> ShadowDialog.getLatestDialog() != before);
        // the void's confirmation shows its buttons, and neither the tax-removal prompt nor the duplicate's reprint/wait row
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.cad_positiveBtn).isShown());
        assertFalse(confirm.findViewById(R.id.local_tax_check).isShown());
        assertFalse(confirm.findViewById(R.id.state_tax_label).isShown());
        assertFalse(confirm.findViewById(R.id.dup_reprint).isShown());
        assertFalse(confirm.findViewById(R.id.dup_wait).isShown());
        confirm.findViewById(R.id.cad_positiveBtn).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(voidScreen).getNextStartedActivity()) != null);
        assertEquals(UIDeclineScreen.class.getName(), next[0].getComponent().getClassName());

        UIDeclineScreen screen = Robolectric.buildActivity(UIDeclineScreen.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25", BaseActivity.getRSPCode());
        assertEquals("TRANSACTION NOT FOUND", ((TextView) screen.findViewById(R.id.ad_respMsgTxt)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.ad_amountTxt)).getText().toString().contains("10.00"));

        screen.findViewById(R.id.ad_OkButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        shadowOf(voidScreen).receiveResult(next[0], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(voidScreen.isFinishing());
        assertEquals(1, shadowOf(voidScreen).getResultCode());
    }

    /** A partial approval shows the amount the host approved, in the approved colours, not the amount asked. */
    @Test
    public void aPartialApprovalShowsTheApprovedAmount() throws Exception {
        startDevice();
        BaseActivity.setTransactionTitle("SALE");
        BaseActivity.setSummedAmount("$10.00");
        BaseActivity.setApprovedAmnt("$6.00");
        BaseActivity.setRSPCode("10");
        BaseActivity.setDisplayMsg("PARTIAL APPROVAL");

        UIPartialApprovalScreen screen = Robolectric.buildActivity(UIPartialApprovalScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$6.00", ((TextView) screen.findViewById(R.id.ad_amountTxt)).getText().toString());
        assertEquals(screen.getString(R.string.txncompletepartial), ((TextView) screen.findViewById(R.id.ad_status_text)).getText().toString());
        assertEquals(screen.getResources().getColor(R.color.green_dark), ((TextView) screen.findViewById(R.id.ad_amountTxt)).getCurrentTextColor());
    }

    /**
     * A partial approval the parameters don't allow (their transaction types lack 7): the card-present screen turns it
     * into a decline and keeps a reversal; the decline screen voids the part the host approved and drops the reversal,
     * and only then lets its OK close it.
     */
    @Test
    public void aPartialApprovalDeclinedIsVoidedAtTheHost() throws Exception {
        DAO dao = AppDatabase.getDatabase(startDevice()).dao();
        TopHostServer.closeBatch();
        String rrn = TopHostServer.switchSale("000005", "6.00").getString("rrn");
        dao.deleteReversalTxn();
        Reversal reversal = new Reversal();
        reversal.setRrnCode(rrn);
        reversal.setAmount("10.0");
        reversal.setPartialApprovalVoid("1");
        dao.insertReversal(reversal);
        BaseActivity.setTransactionTitle("SALE");
        BaseActivity.setSummedAmount("$10.00");
        BaseActivity.setRRNCode(rrn);
        BaseActivity.setDueAmnt("4.00");
        BaseActivity.setRSPCode("05");
        BaseActivity.setDisplayMsg("PARTIAL APPROVAL DECLINE");

        UIDeclineScreen screen = Robolectric.buildActivity(UIDeclineScreen.class).setup().get();
        TopHostServer.await(() -> dao.getReversalCount() == 0);
        // the host's open batch no longer counts the sale
        assertEquals(0, TopHostServer.closeBatch().getInt("count"));
        screen.findViewById(R.id.ad_OkButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    /** The device as its start leaves it, with the seeded TPN's parameters from the host and no sale going on. */
    private static Activity startDevice() throws Exception {
        Activity activity = TopHostServer.startDevice();
        BaseActivity.setDeviceTPNNumber(TopHostServer.TPN);
        BaseActivity.setWalletMode(false);
        return activity;
    }
}
