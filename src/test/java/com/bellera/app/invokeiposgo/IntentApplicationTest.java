package com.bellera.app.invokeiposgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;
import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.invokeiposgo.interfaces.GetDeviceListener;
import com.bellera.app.invokeiposgo.interfaces.GetTPNListener;
import com.bellera.app.invokeiposgo.interfaces.SettlementListener;
import com.bellera.app.invokeiposgo.interfaces.TerminalAddListener;
import com.bellera.app.invokeiposgo.interfaces.TransactionListener;
import com.bellera.app.invokeiposgo.launcher.IntentApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentApplicationTest {

    private static final String PAYMENT_APP = "com.bellera.app.denovopay";

    private Application context;
    private final RecordingListener listener = new RecordingListener();
    private final RecordingLauncher launcher = new RecordingLauncher();

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
    }

    @Test
    public void addTerminalLaunchesThePaymentAppAndReportsTheAddedTerminal() throws Exception {
        installPaymentApp();
        ComponentName catcher = new ComponentName(PAYMENT_APP, PAYMENT_APP + ".uilayer.intent_catcher.UIIntentCatcherActivity");

        IntentApplication application = new IntentApplication(context);
        application.setTerminalAddListener(listener);
        application.addTerminal(new JSONObject().put("tpn", "1234").put("applicationType", "DVPAYLITE"), launcher);

        assertNotNull(launcher.launched);
        assertEquals("ACTION_ADD_TERMINAL", launcher.launched.getAction());
        assertEquals(catcher, launcher.launched.getComponent());
        assertEquals("1234", new JSONObject(launcher.launched.getStringExtra("ADD_TERMINAL_DATA")).getString("tpn"));
        assertEquals("1234", listener.launched.getString("tpn"));

        Intent result = new Intent("ACTION_ADD_TERMINAL").putExtra("ADD_TERMINAL_RESULT", "{\"status\":\"added\"}");
        application.handleResultCallBack(new ActivityResult(2, result));
        assertEquals("added", listener.added.getString("status"));
    }

    @Test
    public void saleSettlementAndTpnGoToThePaymentAppAndTheirResultsToTheirListeners() throws Exception {
        installPaymentApp();
        IntentApplication application = new IntentApplication(context);
        JSONObject[] results = new JSONObject[3];
        application.setTransactionListener(new TransactionListener() {
            @Override public void onApplicationLaunched(JSONObject result) { }
            @Override public void onApplicationLaunchFailed(JSONObject errorResult) { }
            @Override public void onTransactionSuccess(JSONObject transactionResult) { results[0] = transactionResult; }
            @Override public void onTransactionFailed(JSONObject errorResult) { }
        });
        application.setSettlementListener(new SettlementListener() {
            @Override public void onSettlementSuccess(JSONObject settlementResult) { results[1] = settlementResult; }
            @Override public void onSettlementFailed(JSONObject errorResult) { }
        });
        application.setGetTPNListener(new GetTPNListener() {
            @Override public void onApplicationLaunched(JSONObject getTPN) { }
            @Override public void onApplicationLaunchFailed(JSONObject errorResult) { }
            @Override public void onGetTPN(JSONObject tpnResult) { results[2] = tpnResult; }
            @Override public void onTPNFailed(JSONObject errorResult) { }
        });
        JSONObject request = new JSONObject().put("applicationType", "DVPAYLITE").put("amount", "1.00");

        application.performTransaction(request, launcher);
        assertEquals("ACTION_PERFORM_TRANSACTION", launcher.launched.getAction());
        application.handleResultCallBack(new ActivityResult(2, new Intent("ACTION_PERFORM_TRANSACTION").putExtra("TRANS_RESULT", "{\"rrn\":\"42\"}")));
        assertEquals("42", results[0].getString("rrn"));

        application.settleBatch(request, launcher);
        assertEquals("ACTION_SETTLE", launcher.launched.getAction());
        application.handleResultCallBack(new ActivityResult(2, new Intent("ACTION_SETTLE").putExtra("SETTLE_RESULT", "{\"batch\":\"7\"}")));
        assertEquals("7", results[1].getString("batch"));

        application.getTPN(request, launcher);
        assertEquals("ACTION_GET_TPN", launcher.launched.getAction());
        application.handleResultCallBack(new ActivityResult(2, new Intent("ACTION_GET_TPN").putExtra("ADD_GET_TPN_RESULT", "{\"tpn\":\"T1\"}")));
        assertEquals("T1", results[2].getString("tpn"));
    }

    /** A tip adjust goes to the payment app, and its answer reaches the transaction listener. */
    @Test
    public void tipAdjustGoesToThePaymentAppAndItsResultToTheTransactionListener() throws Exception {
        installPaymentApp();
        IntentApplication application = new IntentApplication(context);
        JSONObject[] adjusted = new JSONObject[1];
        application.setTransactionListener(new TransactionListener() {
            @Override public void onApplicationLaunched(JSONObject result) { }
            @Override public void onApplicationLaunchFailed(JSONObject errorResult) { }
            @Override public void onTransactionSuccess(JSONObject transactionResult) { adjusted[0] = transactionResult; }
            @Override public void onTransactionFailed(JSONObject errorResult) { }
        });
        application.performTipAdjust(new JSONObject().put("applicationType", "DVPAYLITE").put("tipAmount", "2.00"), launcher);
        assertEquals("ACTION_ADJUST_TIP", launcher.launched.getAction());
        assertEquals("2.00", new JSONObject(launcher.launched.getStringExtra("ADJUST_TIP_DATA")).getString("tipAmount"));
        application.handleResultCallBack(new ActivityResult(2, new Intent("ACTION_ADJUST_TIP").putExtra("ADJUST_TIP_DATA", "{\"tip\":\"2.00\"}")));
        assertEquals("2.00", adjusted[0].getString("tip"));
    }

    /** The device query goes to the payment app; an app without the catcher activity isn't supported and is refused (104). */
    @Test
    public void getDeviceGoesToThePaymentAppThatSupportsTheCatcher() throws Exception {
        IntentApplication application = new IntentApplication(context);
        JSONObject[] results = new JSONObject[2];
        application.setGetDeviceListener(new GetDeviceListener() {
            @Override public void onApplicationLaunched(JSONObject getDevice) { }
            @Override public void onGetDevice(JSONObject deviceResult) { results[0] = deviceResult; }
            @Override public void onGetDeviceFailed(JSONObject errorResult) { results[1] = errorResult; }
        });
        application.setGetTPNListener(new GetTPNListener() {
            @Override public void onApplicationLaunched(JSONObject getTPN) { }
            @Override public void onApplicationLaunchFailed(JSONObject errorResult) { }
            @Override public void onGetTPN(JSONObject tpnResult) { }
            @Override public void onTPNFailed(JSONObject errorResult) { }
        });
        JSONObject request = new JSONObject().put("applicationType", "DVPAYLITE");

        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = PAYMENT_APP;
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = PAYMENT_APP;
        app.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(app);
        assertEquals(false, application.isCatcherActivitySupported("DVPAYLITE"));
        application.getDevice(request, launcher);
        assertNull(launcher.launched);
        assertEquals(104, results[1].getInt("error_code"));

        installPaymentApp();
        assertEquals(true, application.isCatcherActivitySupported("DVPAYLITE"));
        application.getDevice(request, launcher);
        assertEquals("ACTION_GET_DEVICE", launcher.launched.getAction());
        application.handleResultCallBack(new ActivityResult(2, new Intent("ACTION_GET_DEVICE").putExtra("ADD_GET_DEVICE_RESULT", "{\"serial\":\"SN1\"}")));
        assertEquals("SN1", results[0].getString("serial"));
    }

    private void installPaymentApp() {
        ComponentName catcher = new ComponentName(PAYMENT_APP, PAYMENT_APP + ".uilayer.intent_catcher.UIIntentCatcherActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(catcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(catcher, new IntentFilter(Intent.ACTION_MAIN));
    }

    @Test
    public void addTerminalWithoutThePaymentAppReportsNotInstalled() throws Exception {
        IntentApplication application = new IntentApplication(context);
        application.setTerminalAddListener(listener);
        application.addTerminal(new JSONObject().put("tpn", "1234").put("applicationType", "DVPAYLITE"), launcher);

        assertNull(launcher.launched);
        assertEquals(101, listener.launchFailed.getInt("error_code"));
    }

    @Test
    public void resultsWithAnotherCodeOrNoDataAreReportedAsFailures() throws Exception {
        IntentApplication application = new IntentApplication(context);
        application.setTerminalAddListener(listener);

        application.handleResultCallBack(new ActivityResult(1, new Intent("ACTION_ADD_TERMINAL")));
        assertEquals(204, listener.addFailed.getInt("error_code"));

        application.handleResultCallBack(new ActivityResult(2, new Intent("ACTION_ADD_TERMINAL")));
        assertEquals(205, listener.addFailed.getInt("error_code"));
    }

    private static class RecordingListener implements TerminalAddListener {
        JSONObject launched;
        JSONObject launchFailed;
        JSONObject added;
        JSONObject addFailed;

        @Override
        public void onApplicationLaunched(JSONObject addTerminal) {
            launched = addTerminal;
        }

        @Override
        public void onApplicationLaunchFailed(JSONObject errorResult) {
            launchFailed = errorResult;
        }

        @Override
        public void onTerminalAdded(JSONObject terminalResult) {
            added = terminalResult;
        }

        @Override
        public void onTerminalAddFailed(JSONObject errorResult) {
            addFailed = errorResult;
        }
    }

    private static class RecordingLauncher extends ActivityResultLauncher<Intent> {
        Intent launched;

        @Override
        public void launch(Intent input, ActivityOptionsCompat options) {
            launched = input;
        }

        @Override
        public void unregister() {
        }

        @Override
        public ActivityResultContract<Intent, ?> getContract() {
            return new ActivityResultContracts.StartActivityForResult();
        }
    }
}
