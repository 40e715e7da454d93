/*
 * Displays device, app and environment details along with live battery state, and can close itself
 * when an idle-screen timer reports back. onCreate binds the views, sets listeners and opens the
 * database. It then loads stored DeviceDetails on a worker thread and fills in the build mode,
 * host URLs and version text. onStart registers a battery receiver held in a static field;
 * onDestroy unregisters it, stops the timer and interrupts the details thread. The timer is a
 * MyThread run on a single-thread executor and restarted on each scroll; the activity passes
 * itself in as its MyCallback.
 */
package com.bellera.app.top.uilayer.settings;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.device.battery_manager.BatteryLevelReceiver;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.tap_on_phone.detect_tap.CardTapManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UIAboutDeviceActivity extends BaseActivity implements MyCallback {

    private AppCompatImageView closeBtn;
    private AppCompatTextView buildEnvTxt;
    private AppCompatTextView topSkVersionTxt;
    private AppCompatTextView steamHostTxt;
    private AppCompatTextView portalHostTxt;
    private AppCompatTextView batteryPercentTxt;
    private SwitchCompat isChargingSwitch;
    private RadioGroup chargeRadioGroup;
    private ScrollView scrollViewIndicator;
    /**
     * Worker that loads DeviceDetails; it is kept so onDestroy can interrupt it while it is still
     * alive.
     */
    private Thread deviceDetailsThread = null;

    private AppCompatTextView manufacturerTxt;
    private AppCompatTextView manufacturerShortTxt;
    private AppCompatTextView modelTxt;
    private AppCompatTextView modelShortTxt;
    private AppCompatTextView serialNumberTxt;
    private AppCompatTextView appBuildNumberTxt;
    private AppCompatTextView osVersionTxt;
    private AppCompatTextView printerEabledTxt;
    private TableRow traceLogTable;
    private SwitchCompat traceLogSwitch;
    private ScreenTimeOutCallback screenTimeOutCallback = null;

    /**
     * Static, so one receiver is shared by every instance of this activity. Null means none is
     * registered, and onStart uses that to decide whether to register.
     */
    private static BatteryLevelReceiver batteryLevelReceiver;

    private AppDatabase database = null;
    private DAO dao = null;
    /**
     * Set in onResume and cleared in onPause. callBack uses it to choose between closing at once
     * and checking further conditions first.
     */
    private boolean isActivtyForeGround;
    private Context context;
    /**
     * Both stay null until the first scroll starts a timer, which is the only place they are
     * assigned.
     */
    MyThread th;
    Executor ex;
    /**
     * Passed to every MyThread but never changed in this class, so it is always 0 here.
     */
    int uicount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_device);
        context = this;
        closeBtn = (AppCompatImageView) findViewById(R.id.aad_close);
        buildEnvTxt = (AppCompatTextView) findViewById(R.id.aad_buildEnvTxt);
        topSkVersionTxt = (AppCompatTextView) findViewById(R.id.aad_topSkVersionTxt);
        steamHostTxt = (AppCompatTextView) findViewById(R.id.aad_steamHostTxt);
        portalHostTxt = (AppCompatTextView) findViewById(R.id.aad_portalHostTxt);
        batteryPercentTxt = (AppCompatTextView) findViewById(R.id.aad_batteryPercentTxt);
        isChargingSwitch = (SwitchCompat) findViewById(R.id.aad_isChargingSwitch);
        chargeRadioGroup = (RadioGroup) findViewById(R.id.aad_chargeRadioGroup);
        scrollViewIndicator = (ScrollView) findViewById(R.id.aad_scroll_indicator);

        manufacturerTxt = (AppCompatTextView) findViewById(R.id.aad_manufacturerTxt);
        manufacturerShortTxt = (AppCompatTextView) findViewById(R.id.aad_manufacturerShortTxt);
        modelTxt = (AppCompatTextView) findViewById(R.id.aad_modelTxt);
        modelShortTxt = (AppCompatTextView) findViewById(R.id.aad_modelShortTxt);
        serialNumberTxt = (AppCompatTextView) findViewById(R.id.aad_serialNumberTxt);
        appBuildNumberTxt = (AppCompatTextView) findViewById(R.id.aad_appBuildNumberTxt);
        osVersionTxt = (AppCompatTextView) findViewById(R.id.aad_osVersionTxt);
        printerEabledTxt = (AppCompatTextView) findViewById(R.id.aad_printerEabledTxt);
        traceLogTable = (TableRow) findViewById(R.id.aad_traceLogTable);
        traceLogSwitch = (SwitchCompat) findViewById(R.id.aad_traceLogSwitch);

        setClickListeners();

        // The DAO must exist before getDeviceAndAppDetails and setEnvironmentDetails, because both
        // use it.
        initialiseDB();

        getDeviceAndAppDetails();

        setEnvironmentDetails();
    }

    private void setEnvironmentDetails() {
        String buildMode = BuildMode.getBuildMode();
        // Only DEV, UAT, PROD and DEBUG set a label; any other mode leaves the layout's text as it
        // is.
        switch (buildMode){
            case "DEV":
                buildEnvTxt.setText("DEV MODE");
                break;
            case "UAT":
                buildEnvTxt.setText("UAT MODE");
                break;
            case "PROD":
                buildEnvTxt.setText("PROD MODE");
                break;
            case "DEBUG":
                buildEnvTxt.setText("DEBUG MODE");
                break;
        }

        new NetworkCall();
        // Both base URLs arrive through callbacks, and any result that is not a String leaves the
        // matching text unchanged.
        NetworkCall.getInstance(context).getStreamBaseUrl(context, dao, result -> {
            if(result instanceof String){
                String hostUrl = (String) result;
                steamHostTxt.setText(hostUrl);
            }
        });

        NetworkCall.getInstance(context).getPortalBaseUrl(context, dao, result -> {
            if(result instanceof String){
                String hostUrl = (String) result;
                portalHostTxt.setText(hostUrl);
            }
        });
        // The version text comes from a CardTapManager built with this activity and the DAO.
        topSkVersionTxt.setText(new CardTapManager(this,dao).getSoftJaldaZaVersion());
    }

    @Override
    protected void onResume() {
        isActivtyForeGround = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        super.onPause();
    }

    private void startScreenTimeOutThread() {
        // Each start builds a new MyThread and a new single-thread executor.
        // stopScreenTimeOutThread clears the running flag on the latest th and shuts down its executor.
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UIAboutDeviceActivity ");
    }

    /**
     * Can be called when no timer exists: before the first scroll th and ex are null, so both
     * checks skip. Clearing the running flag signals the MyThread. shutdown stops the executor
     * from taking new tasks but does not interrupt one already running.
     */
    public void stopScreenTimeOutThread() {
        if (th != null)
            th.setRunning(false);
        if (ex instanceof ExecutorService)
            ((ExecutorService) ex).shutdown();
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UIAboutDeviceActivity ");
    }

    private void initialiseDB() {
        this.database = AppDatabase.getDatabase(this);
        this.dao = database.dao();
    }

    private void initBatteryPowerListener() {
        // Without a receiver no listener is set, so the battery views keep their layout values.
        if(batteryLevelReceiver != null)
        batteryLevelReceiver.setBatteryEventListener(info -> {

                String batteryLevel;
                // A null percentage is shown as "-".
                if (info.getBatteryPercentage() != null)
                    batteryLevel = info.getBatteryPercentage();
                else
                    batteryLevel = "-";

                boolean isCharging = info.isCharging();
                boolean isChargingViaUSB = info.isChargingViaUSB();
                boolean isChargingViaAC = info.isChargingViaAC();
                batteryPercentTxt.setText(batteryLevel);
                isChargingSwitch.setChecked(isCharging);
                // When not charging, any selection is cleared. When both USB and AC report true,
                // AC is checked last and stays selected, because a RadioGroup holds one choice.
                if (!isCharging) {
                    chargeRadioGroup.clearCheck();
                } else {
                    if (isChargingViaUSB) {
                        chargeRadioGroup.check(R.id.aad_usbChargeRadio);
                    }
                    if (isChargingViaAC) {
                        chargeRadioGroup.check(R.id.aad_acChargeRadio);
                    }
                }
        });
    }

    private void getDeviceAndAppDetails() {
        // The device-details query runs on its own thread rather than in onCreate; the views are set on the UI thread.
        deviceDetailsThread = new Thread(() -> {
            // Runs on the worker thread; the result, which may be null, is posted back to the UI
            // thread.
            DeviceDetails deviceDetails = dao.getDeviceDetails();
            runOnUiThread(() -> setDataToUI(deviceDetails));
        });
        deviceDetailsThread.start();
    }

    private void setDataToUI(DeviceDetails deviceDetails) {
        // A null record leaves every detail view with its layout text.
        if (deviceDetails != null) {
            String manufacturer = deviceDetails.getDeviceManufacturer();
            String manufacturerShort = deviceDetails.getDeviceManufacturerSHORT();
            String model = deviceDetails.getDeviceModelName();
            String modelShort = deviceDetails.getDeviceModelSHORT();
            String serialNumber = deviceDetails.getDeviceSerialNum();
            String appBuildNumber = deviceDetails.getBuildNumber();
            String osVersion = deviceDetails.getDeviceAndroidOsVersion();
            boolean isPrinterPresent = deviceDetails.isPrinterPresent();

            // Each value that fails Utils.checkStringValue is shown as "-".
            manufacturerTxt.setText(Utils.checkStringValue(manufacturer) ? manufacturer : "-");
            manufacturerShortTxt.setText(Utils.checkStringValue(manufacturerShort) ? manufacturerShort : "-");
            modelTxt.setText(Utils.checkStringValue(model) ? model : "-");
            modelShortTxt.setText(Utils.checkStringValue(modelShort) ? modelShort : "-");
            serialNumberTxt.setText(Utils.checkStringValue(serialNumber) ? serialNumber : "-");
            appBuildNumberTxt.setText(Utils.checkStringValue(appBuildNumber) ? appBuildNumber : "-");
            osVersionTxt.setText(Utils.checkStringValue(osVersion) ? osVersion : "-");
            // The boolean is turned into the text true or false.
            printerEabledTxt.setText(isPrinterPresent + "");

        }
    }

    private void setClickListeners() {

        // The close button finishes with result code 0, unlike back and the idle timeout, which
        // use 1.
        closeBtn.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            closePage(0);
        });
        // Restart the idle-screen timer whenever the user scrolls
        scrollViewIndicator.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
        });
        // This runs before the switch's listener is attached at the end of the method, so checking
        // the switch here does not write Constants.VIEW_LOG again.
        if(Constants.VIEW_LOG){
            traceLogSwitch.setChecked(true);
            viewTraceLogLayout(true);
        }
        // A long press toggles the trace-log row. Hiding it also unchecks the switch, which fires
        // the listener and sets Constants.VIEW_LOG to false if the switch was checked. Showing the
        // row leaves the switch as it is. Returning false leaves the event unconsumed.
        printerEabledTxt.setOnLongClickListener(view -> {
            if (traceLogTable.getVisibility() == View.GONE) {
                viewTraceLogLayout(true);
            } else {
                traceLogSwitch.setChecked(false);
                viewTraceLogLayout(false);
            }
            return false;
        });
        // Any change of the switch after this point, whether by the user or by setChecked, copies
        // the state into the shared Constants.VIEW_LOG.
        traceLogSwitch.setOnCheckedChangeListener((compoundButton, check) -> {
            Constants.VIEW_LOG = check;

        });
    }

    private void viewTraceLogLayout(boolean isVisible){
        traceLogTable.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets an empty result Intent with the given code before finishing, so the caller sees 0 for
     * the close button and 1 for back and timeout.
     */
    private void closePage(int returnCode) {
        setResult(returnCode, new Intent());
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers only when no receiver exists. If another instance still holds the static
        // receiver, this one registers nothing and gets no battery listener.
        // getBatteryLevelReceiverInstance creates the receiver here, before
        // initBatteryPowerListener needs it to be non-null.
        if (batteryLevelReceiver == null) {
            registerReceiver(this.getBatteryLevelReceiverInstance(),
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            initBatteryPowerListener();
        }
    }

    /**
     * Nulling the field after unregistering lets the next onStart register a fresh receiver.
     */
    public void unRegisterBatteryReceiver() {
        if (batteryLevelReceiver != null) {
            unregisterReceiver(this.getBatteryLevelReceiverInstance());
            batteryLevelReceiver = null;
        }
    }

    /**
     * Creates the receiver lazily on first use and returns the same object until
     * unRegisterBatteryReceiver clears it.
     */
    private static BatteryLevelReceiver getBatteryLevelReceiverInstance() {
        if (batteryLevelReceiver == null) {
            batteryLevelReceiver = new BatteryLevelReceiver();
        }

        return batteryLevelReceiver;
    }

    @Override
    protected void onDestroy() {
        // Cleanup order: interrupt the details worker if it is still alive, stop the idle timer,
        // then release the battery receiver.
        super.onDestroy();
        closeDeviceDetailsThread();
        stopScreenTimeOutThread();
        unRegisterBatteryReceiver();
    }

    private void closeDeviceDetailsThread() {
        // interrupt only sets the thread's interrupt flag; it does not by itself end a query that
        // is already running.
        if (deviceDetailsThread != null && deviceDetailsThread.isAlive()) {
            deviceDetailsThread.interrupt();
        }
    }

    @Override
    public void onBackPressed() {
        stopScreenTimeOutThread();
        closePage(1);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back-key release stops the timer and finishes with code 1, like onBackPressed, and
        // returns true to consume the event; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopScreenTimeOutThread();
            closePage(1);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void callBack(int i) {
        try {
            Utils.logPrint('I', "callback return about device" + i);
            WeakReference<Context> weakReference = getmContext();
            if (!isActivtyForeGround) {
                if (context == null || weakReference == null || !(weakReference.get() instanceof UIAboutDeviceActivity)
                        || !Utils.isSleepState(context)) {
                    return;
                }
            }
            closePage(1);
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }
    }

}
