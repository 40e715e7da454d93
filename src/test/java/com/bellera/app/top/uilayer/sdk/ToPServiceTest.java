package com.bellera.app.top.uilayer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.UserSdk;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIVoidScreen;
import com.bellera.app.top.uilayer.batchprofile.UIBatchDataActivity;
import com.bellera.app.top.uilayer.UISettlementScreen;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.pre_sale_ticket.UITxnStatusActivity;
import com.bellera.app.top.uilayer.tip_adjust.UITipAdjustScreen;
import com.bellera.app.top.uilayer.tip_adjust.UITipSummaryScreen;
import com.bellera.app.top.utility.CertificateStorageUtil;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** ToPService, as the app's Tap-on-Phone helper calls it, with a registered session, against the host stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ToPServiceTest {
    private Activity activity;
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Before
    public void setUp() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme_Base);
        controller.setup();
        // the device details its start stores and the session registerDevice stores
        DAO dao = AppDatabase.getDatabase(activity).dao();
        if (dao.getDeviceDetails() == null) {
            DeviceDetails device = new DeviceDetails();
            device.setDeviceSerialNum("SN1");
            device.setBuildNumber("105");
            dao.insertDeviceDetails(device);
        }
        dao.deleteAllUserSdk();
        UserSdk session = new UserSdk();
        session.setSessionId("S-1");
        session.setSessionDate(String.valueOf(System.currentTimeMillis()));
        session.setSessionExpireTime("86400000");
        dao.insertUserSDK(session);
        new CommonAppPreference(activity).putString("tpn", TopHostServer.TPN);
        BaseActivity.setDeviceTPNNumber(TopHostServer.TPN);
    }

    /**
     * A device registers with the seeded TPN and its 12-character merchant code: the host accepts it and the library
     * resets the device for the TPN, up to where it unregisters the SoftPOS service (README); a shorter code is refused,
     * and so is a wrong one by the host.
     */
    @Test
    public void registerDeviceWithTheSeededMerchantCode() throws Exception {
        JSONObject[] result = new JSONObject[1];
        ToPService.OnRegisterListener listener = new ToPService.OnRegisterListener() {
            @Override
            public void onRegisterSuccess(JSONObject r) {
                result[0] = r;
            }

            @Override
            public void onRegisterError(JSONObject r) {
                result[0] = r;
            }

            @Override
            public void onProcess(String r) {
            }
        };
        new ToPService(activity).registerDevice(TopHostServer.TPN, "MK100001", listener);
        TopHostServer.await(() -> result[0] != null);
        assertEquals("Invalid Merchant code", result[0].getString("message"));

        result[0] = null;
        new ToPService(activity).registerDevice(TopHostServer.TPN, "MK1000000009", listener);
        TopHostServer.await(() -> result[0] != null);
        assertEquals("Invalid TPN or merchant key", result[0].getString("message"));

        result[0] = null;
        new ToPService(activity).registerDevice(TopHostServer.TPN, TopHostServer.MERCHANT_KEY, listener);
        TopHostServer.await(() -> result[0] != null);
        assertEquals(result[0].toString(), "16", result[0].getString("error_code"));
    }

    /**
     * The open batch is fetched from the host; empty (a zero sale declined) it is refused, with a sale the batch
     * screen opens and settles it at the host.
     */
    @Test
    public void showBatchOpensTheBatchScreenWithTheHostsOpenBatch() throws Exception {
        // the switch closes the device's batch (a request without amount), so the open batch starts empty
        TopHostServer.closeBatch();
        // a sale of zero is declined at the switch and leaves the batch empty
        TopHostServer.switchSale("000000", "0.00");
        JSONObject[] failed = new JSONObject[1];
        new ToPService(activity).showBatch("S-1", new ToPService.OnBatchViewListener() {
            @Override
            public void onBatchViewSuccess(JSONObject result) {
            }

            @Override
            public void onBatchViewFailed(JSONObject result) {
                failed[0] = result;
            }

            @Override
            public void onRegisterNeeded(JSONObject result) {
                failed[0] = result;
            }
        });
        Intent[] boarding = new Intent[1];
        TopHostServer.await(() -> (boarding[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("BATCH", boarding[0].getStringExtra("txType"));

        Robolectric.buildActivity(BoardingActivity.class, boarding[0]).setup();
        TopHostServer.await(() -> failed[0] != null);
        assertEquals("There is no Transaction in the Batch", failed[0].getString("message"));

        TopHostServer.switchSale("000001", "12.50");
        BoardingActivity screen = Robolectric.buildActivity(BoardingActivity.class, boarding[0]).setup().get();
        Intent[] batch = new Intent[1];
        TopHostServer.await(() -> (batch[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(UIBatchDataActivity.class.getName(), batch[0].getComponent().getClassName());
        BatchProfiles profiles = (BatchProfiles) batch[0].getSerializableExtra("intentBatch");
        assertNotNull(profiles);
        assertEquals(1, profiles.getTotal_transactions());
        assertEquals(12.50, profiles.getBatch_total(), 0.001);

        // Settled at the host, the settlement screen shows it approved
        UIBatchDataActivity batchScreen = Robolectric.buildActivity(UIBatchDataActivity.class, batch[0]).setup().get();
        TopHostServer.await(() -> batchScreen.findViewById(R.id.ab_settleBtnTxt).getVisibility() == android.view.View.VISIBLE);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        batchScreen.findViewById(R.id.ab_settleBtnTxt).performClick();
        TopHostServer.await(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.cad_positiveBtn).performClick();
        Intent[] settled = new Intent[1];
        TopHostServer.await(() -> (settled[0] = shadowOf(batchScreen).getNextStartedActivity()) != null);
        assertEquals(UISettlementScreen.class.getName(), settled[0].getComponent().getClassName());
        assertEquals("00", settled[0].getStringExtra("Resp"));
        Robolectric.buildActivity(UISettlementScreen.class, settled[0]).setup();
    }

    /**
     * A Tap-on-Phone sale started through ToPService reaches the card-present screen, which takes the gateway's
     * certificate from the host and goes on to the SoftPOS part, where the card is read.
     */
    @Test
    public void aSaleReachesTheCardPresentScreen() throws Exception {
        Intent boarding = perform(new JSONObject().put("type", "SALE").put("amount", "10.00"));
        assertEquals("SALE_TXN", boarding.getStringExtra("txType"));
        assertEquals("10.00", boarding.getStringExtra("amount"));
        Intent cardPresent = nextScreen(boarding);
        assertEquals(UICardPresentScreen.class.getName(), cardPresent.getComponent().getClassName());

        // The screen fetches the gateway's certificate from the host the setting names and goes on to SoftPOS
        String gateway = CertificateStorageUtil.resolveDomainByBuildMode();
        assertEquals(System.getProperty("bellera.hostDomain"), gateway);
        Robolectric.buildActivity(UICardPresentScreen.class, cardPresent).setup();
        TopHostServer.await(() -> CertificateStorageUtil.getX509ToInputStream(activity, gateway) != null);
    }

    /** A sale asked for before the device holds its parameters is refused to the caller, and the bridge closes. */
    @Test
    public void aSaleWithoutParametersIsRefused() throws Exception {
        DAO dao = AppDatabase.getDatabase(activity).dao();
        TransactionInfo info = dao.getTransactionInfo();
        dao.deleteAllTransactionInfo();
        try {
            JSONObject[] failed = new JSONObject[1];
            MyViewModel.getInstance().setTransactionListener(new ToPService.OnTransactionListener() {
                @Override
                public void onTransactionSuccess(JSONObject result) {
                }

                @Override
                public void onTransactionError(JSONObject result) {
                    failed[0] = result;
                }

                @Override
                public void onRegisterNeeded(JSONObject result) {
                }
            });
            BoardingActivity screen = Robolectric.buildActivity(BoardingActivity.class, new Intent(activity, BoardingActivity.class)
                    .putExtra("txType", "SALE_TXN").putExtra("amount", "10.00")).setup().get();
            TopHostServer.await(() -> failed[0] != null);
            assertTrue(screen.isFinishing());
        } finally {
            if (info != null) dao.insertTransactionInfo(info);
        }
    }

    /**
     * A void started through ToPService opens the void screen, which voids the last approved sale at the host; a
     * sale the host doesn't hold is refused.
     */
    @Test
    public void aVoidOfTheLastSaleIsApprovedByTheHost() throws Exception {
        Intent voidScreen = nextScreen(perform(new JSONObject().put("type", "VOID")));
        assertEquals(UIVoidScreen.class.getName(), voidScreen.getComponent().getClassName());
        TopHostServer.closeBatch();
        String rrn = TopHostServer.switchSale("000003", "15.00").getString("rrn");

        assertEquals("25", voidThroughScreen(voidScreen, "100000000000"));
        assertEquals("00", voidThroughScreen(voidScreen, rrn));
        assertNotEquals(rrn, BaseActivity.getRRNCode());
    }

    /** The void screen with one approved sale stored (as the card-present screen stores it), voided: the host's answer code. */
    private String voidThroughScreen(Intent voidScreen, String rrn) throws Exception {
        DAO dao = AppDatabase.getDatabase(activity).dao();
        dao.deleteAllTxn();
        Transaction sale = new Transaction();
        sale.setResponseCode("00");
        sale.setRrnCode(rrn);
        sale.setTransactionTitle("SALE");
        sale.setTxnCode(1);
        sale.setAmount("15.00");
        sale.setSumAmount("15.00");
        sale.setInvoice("3");
        sale.setCardMaskPan("476173******0119");
        sale.setTxnDateTime("2026-12-16 10:00:00");
        dao.insertTransaction(sale);
        BaseActivity.initTransactionDetails();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        UIVoidScreen screen = Robolectric.buildActivity(UIVoidScreen.class, voidScreen).setup().get();
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.av_recentTxnListView);
        TopHostServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // the search field left (as a touch screen leaves it), the only sale selected without a tap
        screen.findViewById(R.id.av_cNumberEdt).clearFocus();
        screen.findViewById(R.id.av_invoiceEdt).clearFocus();
        assertTrue(((android.widget.CompoundButton) list.getChildAt(0).findViewById(R.id.rtl_checkBox)).isChecked());
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.vh_nextLinear).performClick();
        TopHostServer.await(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.cad_positiveBtn).performClick();
        TopHostServer.await(() -> shadowOf(screen).getNextStartedActivity() != null);
        return BaseActivity.getRSPCode();
    }

    /**
     * Tip adjustment lists the open batch's sales from the host, and a tip added to one is adjusted at the host, which
     * counts it in the open batch and its settlement. Started at the BoardingActivity
     * that ToPService.tipAdjustments opens: ToPService decides tipAdjustEnabled from a tip lookup that races its session
     * check, so a call can end in 996 before the lookup lands.
     */
    @Test
    public void tipAdjustmentListsTheHostsSales() throws Exception {
        TopHostServer.downloadParameters(activity, AppDatabase.getDatabase(activity).dao());
        TopHostServer.closeBatch();
        TopHostServer.switchSale("000002", "20.00");
        Intent tipScreen = nextScreen(new Intent(activity, BoardingActivity.class).putExtra("txType", "tipAdjustment"));
        assertEquals(UITipAdjustScreen.class.getName(), tipScreen.getComponent().getClassName());

        UITipAdjustScreen screen = Robolectric.buildActivity(UITipAdjustScreen.class, tipScreen).setup().get();
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.ata_tipViewPager);
        TopHostServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals(1, pager.getAdapter().getCount());

        // a tip typed on the sale, confirmed on the summary, is adjusted at the host
        TopHostServer.await(() -> screen.findViewById(R.id.at_tipEdt) != null);
        ((android.widget.EditText) screen.findViewById(R.id.at_tipEdt)).setText("3.00");
        screen.findViewById(R.id.ats_nextLinear).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        Intent[] summary = new Intent[1];
        TopHostServer.await(() -> (summary[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(UITipSummaryScreen.class.getName(), summary[0].getComponent().getClassName());
        UITipSummaryScreen summaryScreen = Robolectric.buildActivity(UITipSummaryScreen.class, summary[0]).setup().get();
        BaseActivity.setRSPCode("");
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        summaryScreen.findViewById(R.id.atsu_nextLinear).performClick();
        TopHostServer.await(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.cad_positiveBtn).performClick();
        TopHostServer.await(() -> "00".equals(BaseActivity.getRSPCode()));

        // The open batch on the batch screen and its settlement count the tip
        BatchProfiles profiles = (BatchProfiles) nextScreen(new Intent(activity, BoardingActivity.class).putExtra("txType", "BATCH"))
                .getSerializableExtra("intentBatch");
        assertEquals(23.00, profiles.getBatch_total(), 0.001);
        assertEquals(20.00, profiles.getBatch_profiles().get(0).getWithout_tip(), 0.001);
        assertEquals(23.00, TopHostServer.closeBatch().getDouble("total"), 0.001);
    }

    /** Recent transactions show the payment links the host holds for the TPN. */
    @Test
    public void recentTransactionsListTheHostsPaymentLinks() throws Exception {
        TopHostServer.downloadParameters(activity, AppDatabase.getDatabase(activity).dao());
        JSONObject[] failed = new JSONObject[1];
        new ToPService(activity).show_recent_txn("S-1", TopHostServer.TPN, new ToPService.OnRecentTxnListener() {
            @Override
            public void onRecentTxnSuccess(JSONObject result) {
            }

            @Override
            public void onRecentTxnFailed(JSONObject result) {
                failed[0] = result;
            }

            @Override
            public void onRegisterNeeded(JSONObject result) {
                failed[0] = result;
            }
        });
        Intent[] boarding = new Intent[1];
        TopHostServer.await(() -> (boarding[0] = shadowOf(activity).getNextStartedActivity()) != null || failed[0] != null);
        assertNull(String.valueOf(failed[0]), failed[0]);
        Intent recent = nextScreen(boarding[0]);
        assertEquals(UITxnStatusActivity.class.getName(), recent.getComponent().getClassName());

        UITxnStatusActivity screen = Robolectric.buildActivity(UITxnStatusActivity.class, recent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.fil_invoicesRecycler);
        TopHostServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // the two seeded links, and any a test has sent before
        assertTrue(list.getAdapter().getItemCount() >= 2);
    }

    /** performTransaction with the parameters downloaded: the BoardingActivity it starts. */
    private Intent perform(JSONObject request) throws Exception {
        TopHostServer.downloadParameters(activity, AppDatabase.getDatabase(activity).dao());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject[] failed = new JSONObject[1];
        new ToPService(activity).performTransaction(request, "S-1", new ToPService.OnTransactionListener() {
            @Override
            public void onTransactionSuccess(JSONObject result) {
            }

            @Override
            public void onTransactionError(JSONObject result) {
                failed[0] = result;
            }

            @Override
            public void onRegisterNeeded(JSONObject result) {
                failed[0] = result;
            }
        });
        Intent[] boarding = new Intent[1];
        TopHostServer.await(() -> (boarding[0] = shadowOf(activity).getNextStartedActivity()) != null || failed[0] != null);
        assertNull(String.valueOf(failed[0]), failed[0]);
        return boarding[0];
    }

    /** The screen BoardingActivity goes on to. */
    private static Intent nextScreen(Intent boarding) throws Exception {
        BoardingActivity screen = Robolectric.buildActivity(BoardingActivity.class, boarding).setup().get();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }
}
