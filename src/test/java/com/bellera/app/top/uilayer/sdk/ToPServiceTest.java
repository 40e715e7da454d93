package com.bellera.app.top.uilayer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.UserSdk;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIVoidScreen;
import com.bellera.app.top.uilayer.batchprofile.UIBatchDataActivity;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.pre_sale_ticket.UITxnStatusActivity;
import com.bellera.app.top.uilayer.tip_adjust.UITipAdjustScreen;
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
    }

    /** B5: the open batch is fetched from the host; empty it is refused, with a sale the batch screen opens. */
    @Test
    public void showBatchOpensTheBatchScreenWithTheHostsOpenBatch() throws Exception {
        // the switch closes the device's batch (a request without amount), so the open batch starts empty
        TopHostServer.closeBatch();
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
        Robolectric.buildActivity(UIBatchDataActivity.class, batch[0]).setup();
    }

    /** B2: a Tap-on-Phone sale started through ToPService reaches the card-present screen, where the SoftPOS part takes the card. */
    @Test
    public void aSaleReachesTheCardPresentScreen() throws Exception {
        Intent boarding = perform(new JSONObject().put("type", "SALE").put("amount", "10.00"));
        assertEquals("SALE_TXN", boarding.getStringExtra("txType"));
        assertEquals("10.00", boarding.getStringExtra("amount"));
        assertEquals(UICardPresentScreen.class.getName(), nextScreen(boarding).getComponent().getClassName());
    }

    /** B3: a void started through ToPService opens the void screen. */
    @Test
    public void aVoidOpensTheVoidScreen() throws Exception {
        Intent boarding = perform(new JSONObject().put("type", "VOID"));
        Intent voidScreen = nextScreen(boarding);
        assertEquals(UIVoidScreen.class.getName(), voidScreen.getComponent().getClassName());
        Robolectric.buildActivity(UIVoidScreen.class, voidScreen).setup();
    }

    /**
     * B4: tip adjustment lists the open batch's sales from the host for a tip to be added. Started at the BoardingActivity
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
    }

    /** B6: recent transactions show the payment links the host holds for the TPN. */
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
        assertEquals(2, list.getAdapter().getItemCount());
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
