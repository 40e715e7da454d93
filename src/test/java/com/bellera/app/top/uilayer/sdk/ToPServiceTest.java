package com.bellera.app.top.uilayer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.UserSdk;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.batchprofile.UIBatchDataActivity;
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

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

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

        switchSale("000001", "12.50");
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

    /** A card sale the switch approved earlier (as the card-present screen sends it). */
    private static void switchSale(String traceNo, String amount) throws Exception {
        byte[] request = new JSONObject().put("device_no", TopHostServer.TPN).put("traceno", traceNo).put("amount", amount)
                .toString().getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket("127.0.0.1", TopHostServer.switchPort())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeShort(request.length);
            out.write(request);
            out.flush();
            socket.getInputStream().read();
        }
    }
}
