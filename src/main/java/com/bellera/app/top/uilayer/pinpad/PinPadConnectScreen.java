/*
 * Runs the screen that pairs this terminal with a second terminal over the local network, either
 * as the side that waits for a connection (master) or as the side that connects by typing the
 * master's IP address (pinpad). initViews reads the stored pairing flags and the model check
 * Utils.isPinPadMaster and then calls enableMasterMode or enablePinpadMode, which choose the
 * visible controls and set isMaster. startPairingProcess branches on isMaster: the master answers
 * a JSON exchange through ServerSocketClass, and the pinpad drives the same exchange through
 * ClientPinPadSocketClass, using an RSA key pair that genKeyPair creates beforehand. Both sides
 * keep their state in CommonAppPreference keys such as securePairFlag, masterAsPinpad,
 * isLocalPinpad and serverPubKey, and when logging is on they write progress into two
 * StringBuilders that TrackingManager stores. An idle-timer MyThread is stopped and restarted on
 * every user action and calls callBack when it fires, which closes the screen.
 */
package com.bellera.app.top.uilayer.pinpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.ScreenTimerBuffer;
import com.bellera.app.top.business.models.TerminalConfig;
import com.bellera.app.top.business.models.WifiModel;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.internet_service.InternetEventListener;
import com.bellera.app.top.device.internet_service.InternetEventReceiver;
import com.bellera.app.top.device.network.NetworkHelper;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.uilayer.custom_view.keyboard.DecimalKeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.uilayer.settings.timezone.TimeZoneManger;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.splash.SplashManager;
import com.bellera.app.top.uilayer.taskScheduler.AlarmManagers;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Implements MyCallback so that the MyThread started in startScreenTimeOutThread can report idle
 * expiry through callBack.
 */
public class PinPadConnectScreen extends BaseActivity implements MyCallback {

    /**
     * Pinpad-side instruction labels that show the first two octets of this device's IP address,
     * filled by setInstructionMasterIPAddress.
     */
    AppCompatTextView pp_instr_ipAddress;
    AppCompatTextView pp_instr_ipAddress2;

    /**
     * Master-side instruction labels that show all four octets of this device's IP address.
     */
    AppCompatTextView m_instr_ipAddress;
    AppCompatTextView m_instr_ipAddress2;
    AppCompatTextView m_instr_ipAddress3;
    AppCompatTextView m_instr_ipAddress4;
    /**
     * Static flag that restartPairing sets to true and onCreate resets to false each time the
     * screen is created.
     */
    public static boolean restartparing;

    /**
     * Read-only octet labels that show this device's own address in master mode, filled by
     * setMasterIPAddress.
     */
    private AppCompatTextView m_ipAddressEdt;
    private AppCompatTextView m_ipAddressEdt2;
    private AppCompatTextView m_ipAddressEdt3;
    private AppCompatTextView m_ipAddressEdt4;

    private AppCompatTextView portNum;
    private Button btnStart;
    private Button btnUnpair;
    private Button btnEnable;
    private Button btnDisable;
    /**
     * Editable octet fields where the pinpad side enters the master's address; getIPAddress joins
     * them with dots.
     */
    private AppCompatEditText ipAddressEdt;
    private AppCompatEditText ipAddressEdt2;
    private AppCompatEditText ipAddressEdt3;
    private AppCompatEditText ipAddressEdt4;
    /**
     * Text snapshots of the four octet fields, written by maskSetUp when a field is left and
     * cleared by removeMAskup when focus moves back.
     */
    private String ip1;
    private String ip2;
    private String ip3;
    private String ip4;
    private AppCompatImageView closeImg;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    private ScreenTimer timer;
    private ScreenTimerBuffer screenTimerBuffer;
    private TerminalConfig terminalConfig;
    /**
     * True after enableMasterMode and false after enablePinpadMode; it picks the server or client
     * branch in startPairingProcess and makes closePage and callBack close the server sockets.
     */
    boolean isMaster = false;
    private AppCompatTextView toolBarTitle;
    /**
     * The octet field that the on-screen keyboard currently types into; addKeyBoard sets it and
     * onKeyUp reads it for hardware keys.
     */
    private AppCompatEditText focusedEditText;
    private LinearLayout ipAddress;
    /**
     * Connectivity receiver created lazily by getInternetEventReceiverInstance, registered in
     * listenForInternet and unregistered in onDestroy.
     */
    private InternetEventReceiver internetEventReceiverPinpad = null;
    /**
     * On-screen decimal keyboard; every addKeyBoard call installs a listener bound to the field
     * being edited.
     */
    DecimalKeyboardView keyboardView;
    Activity activity;
    Context context;
    /**
     * Single-thread executor that runs the current idle-timer thread; a new one is created on each
     * start and shut down on each stop.
     */
    Executor executor;
    /**
     * True between onResume and onPause; callBack reads it to decide whether the idle timer may
     * close the page.
     */
    private boolean isActivtyForeGround;
    private RadioButton pinpadSwitch;
    private RadioGroup p5RadioGroup;
    private ScrollView pinPad_instructions;
    private LinearLayout ipAddressEdtLay;
    AppCompatTextView infoTxt;
    /**
     * isLocalDisable is set when the user disables the pinpad, so afterButtonClick moves to the
     * update screen instead of offering to reconnect; the two default flags are set to true when
     * the code checks a radio button itself and reset to false when the user touches the control.
     */
    boolean isLocalDisable, isCheckedbyDefault = false, isCheckedSwitchbyDefault = false;

    /**
     * Network indicator views that getWifiInformation and the connectivity callbacks fill with the
     * SSID, ETHERNET or a no-internet message and a matching icon.
     */
    AppCompatTextView ssid_text;
    AppCompatImageView ssid_img;
    LinearLayout ssid_layout;

    /**
     * Log buffers filled only when Utils.isLogRequired is true; they are passed to TrackingManager
     * insertTxnLog or updateTxnLog and then handed to clearLogs.
     */
    private StringBuilder logCatList = new StringBuilder();
    private StringBuilder txnFlowLogList = new StringBuilder();
    AppDatabase database;
    CommonAppPreference appPreference;
    DAO dao;
    /**
     * Instance used only to reach getInstance, whose result performs the log writes.
     */
    TrackingManager TrackingManager_2 = new TrackingManager();
    MyThread screenThread;

    /**
     * Passed to each new MyThread; nothing in this class changes it from 0.
     */
    int uicount = 0;
    /**
     * Reset to false by initViews and set to true by some of the button-visibility branches in
     * enablePinpadMode.
     */
    boolean entryflag = false;

    private String fullIPAdress = "";
    /**
     * Set once the user checks the master-as-pinpad option; after that, checking the plain master
     * option on an unpaired device asks for confirmation through showChooseMasterOrPinPad.
     */
    private boolean isPinpadChecked = false;

    /**
     * Radio group holding pcs_master and pcs_master_pinpad, which choose whether a master-capable
     * device acts as master or as a pinpad.
     */
    RadioGroup pinpadSelSwitch;

    LinearLayout pinpadSelectionLay, pinpadSwitchLay, m_instr_ipAddress_layout;

    /**
     * The setup order matters: initDB must come before the first log write because insertTxnLog is
     * given the dao, initViews must find the views before clickListeners attaches handlers to
     * them, and setInstructionMasterIPAddress writes into labels that initViews looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinpad_layout);
        screenTimerBuffer = new ScreenTimerBuffer();

        context = PinPadConnectScreen.this;
        activity = PinPadConnectScreen.this;
        // Clears any restart request left in the static flag by an earlier instance of the screen.
        PinPadConnectScreen.restartparing = false;

        initDB();
        // When logging is on, both buffers start with an HTML header carrying the screen tag and
        // time, a log record is created under the name PinpadPairingLog, and the buffers are
        // passed to clearLogs so later updateTxnLog calls start from fresh text.
        if (Utils.isLogRequired()) {
            logCatList.append("<br><b><span style=\"color: #46A748\";>")
                    .append("[PinPadScreen]").append("</span></b><br>")
                    .append(TrackingManager.getLogDateTime());
            txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>")
                    .append("[PinPadScreen]").append("</span></b><br>")
                    .append(TrackingManager.getLogDateTime());
            TrackingManager_2.getInstance(PinPadConnectScreen.this).insertTxnLog(
                    context, logCatList.toString(), txnFlowLogList.toString(), "PinpadPairingLog",
                    dao);
            TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(txnFlowLogList,
                    logCatList);
        }
        // Registers for connectivity changes before the views are built, so a change of address
        // can refresh the octet fields and the network indicator while the screen is open.
        listenForInternet();
        initViews(true);
        clickListeners();
        setInstructionMasterIPAddress(Utils.getIpAddress(context));

    }

    private void setInstructionMasterIPAddress(String ipAdrs) {
        try {
            if (Utils.checkStringValue(ipAdrs)) {

                // All four octets are parsed before any label is written, so an address with fewer
                // than four parts or a non-numeric part throws in this loop and leaves every label
                // unchanged.
                int[] numericData = new int[4];
                String[] stringData = ipAdrs.split("\\.");
                for (int i = 0; i < 4; i++) {
                    numericData[i] = Integer.parseInt(stringData[i]);
                }

                m_instr_ipAddress.setText(String.valueOf(numericData[0]));
                pp_instr_ipAddress.setText(String.valueOf(numericData[0]));

                m_instr_ipAddress2.setText(String.valueOf(numericData[1]));
                pp_instr_ipAddress2.setText(String.valueOf(numericData[1]));

                m_instr_ipAddress3.setText(String.valueOf(numericData[2]));
                m_instr_ipAddress4.setText(String.valueOf(numericData[3]));
            }
        } catch (Exception e) {
            // A parse failure is only logged; the instruction layout is hidden when that layout
            // reference is set.
            Utils.logPrint('E', Utils.stackTraceToString(e));
            if (m_instr_ipAddress_layout != null) {
                m_instr_ipAddress_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stopping first keeps a single timer running at a time; the stop-then-start pairs in the
     * click handlers use this to restart the idle countdown after each user action.
     */
    private void startScreenTimeOutThread() {
        stopScreenTimeOutThread();
        screenThread = new MyThread(this, PinPadConnectScreen.this, uicount);
        executor = Executors.newSingleThreadExecutor();
        // The running flag is set before the thread is handed to the executor so that its loop
        // sees it as active from the first pass.
        screenThread.setRunning(true);
        executor.execute(screenThread);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: " + "PinPadConnectScreen" + " ");
    }

    /**
     * Clears the running flag so the timer thread can leave its loop, drops the reference and
     * shuts down the executor; calling it while nothing runs only logs.
     */
    public void stopScreenTimeOutThread() {
        if (screenThread != null) {
            screenThread.setRunning(false);
            screenThread = null;
        }
        // The field is typed as Executor, so the cast is needed to reach shutdown on the
        // ExecutorService that Executors.newSingleThreadExecutor returns.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        executor = null;
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: " + "PinPadConnectScreen" + " ");
    }

    /**
     * Binds the database and its DAO used by logging, parameter reads and clearDatabase.
     */
    private void initDB() {
        PinPadConnectScreen.this.database = AppDatabase.getDatabase(PinPadConnectScreen.this);
        PinPadConnectScreen.this.dao = database.dao();
    }

    /**
     * Routes keys from the decimal keyboard to whichever octet field has focus, turns off the
     * system keyboard on all four fields, and moves focus between the third and fourth fields;
     * addKeyBoard installs its own listener through setKeyboard in place of this one.
     */
    private void setUpKeyboard() {
        Utils.disableKeyBoard(ipAddressEdt);
        Utils.disableKeyBoard(ipAddressEdt2);
        Utils.disableKeyBoard(ipAddressEdt3);
        Utils.disableKeyBoard(ipAddressEdt4);

        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                if (ipAddressEdt.hasFocus()) {
                    ipAddressEdt.append(value);
                } else if (ipAddressEdt2.hasFocus()) {
                    ipAddressEdt2.append(value);
                } else if (ipAddressEdt3.hasFocus()) {
                    ipAddressEdt3.append(value);
                    // A third octet that reaches three digits, for example "168", moves focus to
                    // the fourth field so typing can continue there.
                    if (ipAddressEdt3.length() == 3) {
                        ipAddressEdt4.requestFocus();
                    }
                } else if (ipAddressEdt4.hasFocus()) {
                    ipAddressEdt4.append(value);
                }
            }

            @Override
            public void onDone() {
                // Pairing starts only while the Start button is visible; otherwise the user is
                // asked to enable the pinpad first.
                if (btnStart.getVisibility() == View.VISIBLE) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Action ").append("Next").append(TrackingManager.getLogDateTime());
                    }
                    startPairingProcess();
                } else {
                    Toast.makeText(PinPadConnectScreen.this, getResources().getString(R.string.please_enable_pinpad), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onDeleteText() {
                if (ipAddressEdt.hasFocus()) {
                    Utils.deleteEditTxtValue(ipAddressEdt);
                } else if (ipAddressEdt2.hasFocus()) {
                    Utils.deleteEditTxtValue(ipAddressEdt2);
                } else if (ipAddressEdt3.hasFocus()) {
                    Utils.deleteEditTxtValue(ipAddressEdt3);
                } else if (ipAddressEdt4.hasFocus()) {
                    Utils.deleteEditTxtValue(ipAddressEdt4);
                    // Deleting the fourth octet down to empty moves focus back to the third field.
                    if (ipAddressEdt4.length() == 0) {
                        ipAddressEdt3.requestFocus();
                    }
                }
            }

            @Override
            public void onClearAll() {
                if (ipAddressEdt.hasFocus()) {
                    ipAddressEdt.setText("");
                } else if (ipAddressEdt2.hasFocus()) {
                    ipAddressEdt2.setText("");
                } else if (ipAddressEdt3.hasFocus()) {
                    ipAddressEdt3.setText("");
                } else if (ipAddressEdt4.hasFocus()) {
                    ipAddressEdt4.setText("");
                }
            }
        });
    }

    private void clickListeners() {
        // A tap on the entry area restarts the idle countdown.
        ipAddressEdtLay.setOnClickListener(v -> {
            startScreenTimeOutThread();
        });

        // Each touch moves the on-screen keyboard to the touched field; returning false leaves the
        // event unconsumed, so the field still handles the touch itself.
        ipAddressEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addKeyBoard(ipAddressEdt);
                return false;
            }
        });
        ipAddressEdt2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addKeyBoard(ipAddressEdt2);
                return false;
            }
        });
        ipAddressEdt3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addKeyBoard(ipAddressEdt3);
                return false;
            }
        });
        ipAddressEdt4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addKeyBoard(ipAddressEdt4);
                return false;
            }
        });

        // Closes the screen with result code 0; the back key and the idle callback use 1 instead.
        closeImg.setOnClickListener(v -> {
            closePage(0);
        });
        // On a model that is not master-capable the joined octets are checked with
        // checkStringValue and isValidIPAddress before pairing; a master-capable model goes
        // straight to startPairingProcess, whose own branch depends on isMaster rather than on the
        // model.
        btnStart.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (!Utils.isPinPadMaster(Utils.getModel(), context)) {
                String ipAdress = getIPAddress();
                if (Utils.checkStringValue(ipAdress)) {
                    if (Utils.isValidIPAddress(ipAdress)) {
                        // The idle timer is stopped before pairing begins so that its callback
                        // cannot close the page during the socket exchange.
                        stopScreenTimeOutThread();
                        if (Utils.isLogRequired()) {
                            logCatList.append("Action ").append("Next").append(TrackingManager.getLogDateTime());
                        }
                        startPairingProcess();
                    } else {
                        Toast.makeText(this, getString(R.string.invalidipaddr),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.ipaddreq),
                            Toast.LENGTH_LONG).show();
                }

            } else {
                stopScreenTimeOutThread();
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("Next").append(TrackingManager.getLogDateTime());
                }
                startPairingProcess();
            }

        });
        // A master-capable model hands unpairing to PinPadManager; any other model stops the local
        // spin server, clears the pinpad preferences and modes and resets the database, and both
        // paths then close the server socket and show a success dialog with ispair false.
        btnUnpair.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (appPreference == null) {
                appPreference = new CommonAppPreference(PinPadConnectScreen.this);
            }
            if (Utils.isPinPadMaster(Utils.getModel(), context)) {
                new PinPadManager(PinPadConnectScreen.this).unPairPinPad();
            } else {
                LocalSpinConnector localSpinConnect = new LocalSpinConnector();
                localSpinConnect.stopServer();
                appPreference.clearAllPinPadData();
                setPinPadMode(false);
                setPinPadEnabled(false);
                setSpinMode(false);
                clearDatabase();
            }
            ServerSocketClass.closeServerSocket();
            // With ispair false, afterButtonClick either opens the update screen or offers to
            // reconnect, depending on isLocalDisable and the model.
            showSuccessDialog(getString(R.string.unpairdone), false);
        });
        // Marks the device as a local pinpad and swaps the Enable button for Start; the handler
        // relies on appPreference having been created in initViews.
        btnEnable.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            appPreference.putBoolean("isLocalPinpad", true);
            btnEnable.setVisibility(View.GONE);
            btnStart.setVisibility(View.VISIBLE);

        });
        // Disables the pinpad locally; isLocalDisable makes the later afterButtonClick on a
        // non-master model open the update screen instead of the reconnect prompt.
        btnDisable.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            isLocalDisable = true;
            clearDatabase();
            setPinPadEnabled(false);
            appPreference.clearAllPinPadData();
            setPinPadMode(false);
            setSpinMode(false);
            showSuccessDialog(getString(R.string.pinpaddisabled), false);

        });

        // Touching a control marks its next check as coming from the user rather than from code;
        // returning false lets the radio button still process the touch.
        pinpadSwitch.setOnTouchListener((View v, MotionEvent event) -> {
            Utils.logPrint('I', "isCheckedbyDefault:::");
            isCheckedbyDefault = false;
            return false;
        });
        pinpadSelectionLay.setOnTouchListener((View v, MotionEvent event) -> {
            Utils.logPrint('I', "isCheckedbyDefault:::");
            isCheckedSwitchbyDefault = false;
            return false;
        });

    }

    /**
     * Handles the pinpad radio button; its public single-View signature is the form that an
     * android:onClick layout attribute needs.
     */
    public void onPinPadRadioButtonClicked(View view) {
        Utils.logPrint('E', "onPinPadRadioButtonClicked");
        try {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (appPreference == null) {
                appPreference = new CommonAppPreference(context);
            }

            // Is the button now checked?
            boolean checked = ((RadioButton) view).isChecked();
            Utils.logPrint('E', "onPinPadRadioButtonClicked-" + checked);

            // Checking pcs_pinPadRadio enables the local pinpad the same way as btnEnable;
            // unchecking it disables it the same way as btnDisable; pcs_masterRadio is accepted
            // but changes nothing.
            switch (view.getId()) {
                case R.id.pcs_pinPadRadio:
                    if (checked) {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                        appPreference.putBoolean("isLocalPinpad", true);
                        btnEnable.setVisibility(View.GONE);
                        btnStart.setVisibility(View.VISIBLE);
                    } else {
                        isLocalDisable = true;
                        clearDatabase();
                        appPreference.clearAllPinPadData();
                        setPinPadMode(false);
                        setPinPadEnabled(false);
                        setSpinMode(false);
                        showSuccessDialog(getString(R.string.pinpaddisabled), false);
                    }
                    break;
                case R.id.pcs_masterRadio:
                    break;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Handles the master and master-as-pinpad radio buttons in pinpadSelSwitch, also with the
     * onClick-compatible signature.
     */
    public void onRadioButtonClicked(View view) {
        try {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();

            if (appPreference == null) {
                appPreference = new CommonAppPreference(context);
            }

            // Is the button now checked?
            boolean checked = ((RadioButton) view).isChecked();

            // Check which radio button was clicked
            switch (view.getId()) {
                case R.id.pcs_master:
                    if (checked) {
                        Utils.logPrint('E', "pinpadSelSwitch pinpad" + checked);
                        // While paired, the group is cleared and the stored choice is checked
                        // again, so the selection cannot change; programmatic check calls do not
                        // fire this click handler, so there is no recursion.
                        if (appPreference.getBoolean("securePairFlag", false) == true) {
                            pinpadSelSwitch.clearCheck();
                            if (appPreference.getBoolean("masterAsPinpad", false) == true) {
                                Utils.logPrint('E', "pinpadSelSwitch pinpad" + " 1 ");
                                pinpadSelSwitch.check(R.id.pcs_master_pinpad);
                            } else {
                                pinpadSelSwitch.check(R.id.pcs_master);
                                Utils.logPrint('E', "pinpadSelSwitch pinpad" + " 2 ");
                            }
                            // The idle timer stays stopped while the info dialog is open; the
                            // dialog restarts it on OK or expiry.
                            stopScreenTimeOutThread();
                            showInfoDialog(getString(R.string.your_device_is_paired));
                        } else {
                            // On an unpaired device, switching back to master after
                            // master-as-pinpad was chosen requires confirmation, because
                            // confirming wipes the pinpad setup.
                            if (isPinpadChecked == true) {
                                showChooseMasterOrPinPad(getString(R.string.pinpaddisabled), false);
                            }
                        }
                    } else {
                        Utils.logPrint('E', "pinpadSelSwitch pinpad" + " else");
                    }
                    break;
                case R.id.pcs_master_pinpad:
                    if (checked) {
                        // Remembered so that a later switch back to the plain master option asks
                        // for confirmation.
                        isPinpadChecked = true;
                        Utils.logPrint('E', "pinpadSelSwitch master");
                        if (appPreference.getBoolean("securePairFlag", false) == true) {
                            pinpadSelSwitch.clearCheck();
                            if (appPreference.getBoolean("masterAsPinpad", false) == true) {
                                Utils.logPrint('E', "pinpadSelSwitch " + " 1 ");
                                pinpadSelSwitch.check(R.id.pcs_master_pinpad);
                            } else {
                                Utils.logPrint('E', "pinpadSelSwitch " + " 2 ");
                                pinpadSelSwitch.check(R.id.pcs_master);
                            }
                            stopScreenTimeOutThread();
                            showInfoDialog(getString(R.string.your_device_is_paired));
                        } else {
                            Utils.logPrint('E', "securePairFlag false");
                            // On an unpaired device the choice is saved and the screen is rebuilt
                            // in pinpad mode, which closes any server socket and shows the octet
                            // entry.
                            appPreference.putBoolean("masterAsPinpad", true);
                            enablePinpadMode();
                        }
                    } else {
                        Utils.logPrint('E', "pinpadSelSwitch master" + " else");
                    }
                    break;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Runs one pairing attempt: as master it waits for the pinpad through ServerSocketClass, and
     * as pinpad it connects to the address in the octet fields through ClientPinPadSocketClass;
     * both show a ProgressLoader whose timer closes it if no result arrives.
     */
    private void startPairingProcess() {
        if (isMaster) {
            // The master path requires the pinpad feature to be enabled in the stored settings;
            // otherwise only a toast is shown.
            if (getPinPadEnabled() == true) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Pairing process started").append(" - Master").append(", ");
                    txnFlowLogList.append("Pairing process started").append(" - Master").append(", ");
                }
                // The loader's timer callback closes the progress dialog, so a stalled exchange
                // does not leave it open.
                ProgressLoader progressLoader = new ProgressLoader(PinPadConnectScreen.this);
                progressLoader.setTimer(true, 30000,
                        status -> {
                            if (progressLoader != null) {
                                progressLoader.closeProgressDialog();
                            }
                        }, null);
                Utils.logPrint('E', "master_ip_");
                // Shows this device's own address in the progress dialog, which is the address the
                // pinpad side types into its octet fields.
                progressLoader.setIpAddress(Utils.getIpAddress(context));
                progressLoader.showIPAddress(true);
                progressLoader.showProgressDialog();
                progressLoader.showInfo(false);
                progressLoader.setProgressDescription(getString(R.string.pairingprocess));

                new ServerSocketClass(new ServerSocketClass.onPairingReceiver() {
                    @Override
                    public void onSuccess(String request) {
                        Utils.logPrint('I', "ServerSocketClass onSuccess" + "----" + request);
                        if (progressLoader != null) {
                            progressLoader.closeProgressDialog();
                        }

                        runOnUiThread(() -> {
                            ServerSocketClass.closeSocket();
                            ServerSocketClass.closeServerSocket();
                            appPreference.putBoolean("securePairFlag", true);
                            if (Utils.isLogRequired()) {
                                logCatList.append("Opening pairing success prompt").append(", ");
                                txnFlowLogList.append("Opening pairing success prompt").append(", ");
                                TrackingManager_2.getInstance(PinPadConnectScreen.this).updateTxnLog(
                                        PinPadConnectScreen.this.context, logCatList.toString(),
                                        txnFlowLogList.toString(), database, dao);
                                TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(
                                        txnFlowLogList, logCatList);
                            }
                            showSuccessDialog(getString(R.string.pairingsuccess), true);
                        });
                    }

                    @Override
                    public void onFailure(String response) {
                        Utils.logPrint('I', "ServerSocketClass onFailure" + "----" + response);
                        if (progressLoader != null) {
                            progressLoader.closeProgressDialog();
                        }
                        ServerSocketClass.closeSocket();
                        if (Utils.isLogRequired()) {
                            logCatList.append("Pairing error - ").append(response).append(", ");
                            txnFlowLogList.append("Pairing error - ").append(response).append(", ");
                            TrackingManager_2.getInstance(PinPadConnectScreen.this).updateTxnLog(
                                    PinPadConnectScreen.this.context, logCatList.toString(),
                                    txnFlowLogList.toString(), database, dao);
                            TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(
                                    txnFlowLogList, logCatList);
                        }
                        runOnUiThread(()->{
                            showErrorDialog(response);
                        });
                    }

                    @Override
                    public void onInterimResp(String msg) {
                        Utils.logPrint('I', "encryptByPublicKey" + "---" + msg);
                        String command = "";
                        try {
                            JSONObject object = new JSONObject(msg);
                            String pubKey = "";
                            if (object.has("pubKey")) {
                                pubKey = object.getString("pubKey");
                            }
                            if (object.has("InterimResp")) {
                                if (object.getJSONObject("InterimResp").has("Command")) {
                                    command = object.getJSONObject("InterimResp").getString("Command");
                                }
                            }

                            boolean isFinalResp = object.has("FinalResp");
                            boolean isErrorResp = object.has("ErrorResp");

                            String respCode = "";
                            String pairType = "";

                            if (object.has("pairType")) {
                                pairType = object.getString("pairType");
                            }

                            Utils.logPrint('I', "pubKey received" + "----------------" + new String(pubKey));
                            // First step of the exchange: the pinpad sent its public key, and the
                            // master answers with a random secret encrypted under that key plus
                            // its serial number, TPN, model, manufacturer and the pair type.
                            if (Utils.checkStringValue(pubKey)) {
                                // The key arrives in Arrays.toString form, as storeKeyData writes
                                // it; for example "[48, -126, 1]" loses its brackets, splits on ",
                                // " into "48", "-126" and "1", and parses into the bytes 48, -126
                                // and 1. An empty list "[]" leaves one empty part, and
                                // Byte.parseByte then throws into the catch below.
                                String listString = pubKey.substring(1, pubKey.length() - 1);
                                String[] result = listString.split(", ");
                                byte[] key = new byte[result.length];
                                for (int i = 0; i < result.length; i++) {
                                    key[i] = Byte.parseByte(result[i]);
                                }
                                if (Utils.isLogRequired()) {
                                    logCatList.append("Key received from pinpad").append(", ");
                                    txnFlowLogList.append("Key received from pinpad").append(", ");
                                }
                                String pinPadIp = "";
                                if (object.has("clientIpAddr")) {
                                    pinPadIp = object.getString("clientIpAddr");
                                }
                                // The secret is stored as serverPubKey, the same key under which
                                // the pinpad stores its decrypted copy, so both devices end up
                                // holding the same value.
                                String secret = Utils.generateRandomNumber();
                                appPreference.putString("serverPubKey", secret);
                                appPreference.putString("pinPadIpAddress", pinPadIp);
                                String encryptedKey = CryptClass.encryptByPublicKey(secret, key, pairType, context);
                                JSONObject replayJson = new JSONObject();
                                replayJson.put("encryptedKey", encryptedKey);
                                replayJson.put("serverSN", Utils.getDeviceSerialNumber(Utils.getModel()));
                                replayJson.put("TPN", appPreference.getString("tpn", ""));
                                replayJson.put("DeviceModel", Utils.getModel());
                                replayJson.put("DeviceManufacturer", Utils.getManufacturer());
                                replayJson.put("pairType", pairType);

                                Utils.logPrint('I', "received input data from slave" + "---" + encryptedKey);
                                Utils.logPrint('I', "sendInterimResp" + "-----" + replayJson.toString());
                                ServerSocketClass.sendInterimResp(replayJson.toString());
                            } else if (Utils.checkStringValue(command)) {
                                switch (command) {
                                    // Second step: the pinpad has stored the secret and asks for
                                    // parameters, so the master sends its ParamData as JSON with
                                    // the checksum PCS; a null result from getParamInfo or text
                                    // that is not JSON throws into the catch.
                                    case "keyData":
                                        // The pair type for this and the next reply comes from the
                                        // stored pairingType preference, not from the incoming
                                        // message, and is empty when nothing was stored.
                                        pairType = appPreference.getString("pairingType", "");
                                        Utils.logPrint('I', "pair type" + "---" + pairType);

                                        JSONObject succesReplayJson = new JSONObject();
                                        succesReplayJson.put("ParamData", new JSONObject(dao.getParamInfo().getParamData()));
                                        succesReplayJson.put("PCS", dao.getParamInfo().getParamCheckSum());

                                        succesReplayJson.put("pairType", pairType);
                                        Utils.logPrint('I', "sendInterimResp" + "-----" + "keyData" + succesReplayJson.toString());
                                        ServerSocketClass.sendInterimResp(succesReplayJson.toString());
                                        if (Utils.isLogRequired()) {
                                            logCatList.append("Sending param").append(", ");
                                            txnFlowLogList.append("Sending param").append(", ");
                                        }
                                        break;
                                    // Third step: the pinpad has stored the parameters, so the
                                    // master sends a final success reply through sendResp instead
                                    // of sendInterimResp.
                                    case "paramData":
                                        pairType = appPreference.getString("pairingType", "");
                                        Utils.logPrint('I', "pair type" + "---" + pairType);

                                        JSONObject succesReplayJson1 = new JSONObject();

                                        succesReplayJson1.put("FinalResp", getString(R.string.pairingsuccess));
                                        succesReplayJson1.put("status", "Success");
                                        succesReplayJson1.put("pairType", pairType);
                                        Utils.logPrint('I', "sendInterimResp" + "-----" + "paramData" + succesReplayJson1.toString());
                                        ServerSocketClass.sendResp(succesReplayJson1.toString());
                                        if (Utils.isLogRequired()) {
                                            logCatList.append("Pairing success").append(", ");
                                            txnFlowLogList.append("Pairing success").append(", ");
                                        }
                                        break;
                                    // Any other non-empty command is treated as a completed
                                    // pairing: the progress dialog closes, and on the UI thread
                                    // the paired flag is stored, both sockets are closed and the
                                    // success dialog opens.
                                    default:
                                        Utils.logPrint('I', "sendInterimResp" + "-----" + "default");
                                        if (Utils.isLogRequired()) {
                                            logCatList.append("Pairing success").append(", ");
                                            txnFlowLogList.append("Pairing success").append(", ");
                                            TrackingManager_2.getInstance(PinPadConnectScreen.this).updateTxnLog(
                                                    PinPadConnectScreen.this.context, logCatList.toString(),
                                                    txnFlowLogList.toString(), database, dao);
                                            TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(
                                                    txnFlowLogList, logCatList);
                                        }
                                        progressLoader.closeProgressDialog();
                                        runOnUiThread(() -> {
                                            appPreference.putBoolean("securePairFlag", true);
                                            ServerSocketClass.closeServerSocket();
                                            ServerSocketClass.closeSocket();
                                            showSuccessDialog(getString(R.string.pairingsuccess), true);
                                        });
                                        break;
                                }
                            } else if (isFinalResp) {
                                Utils.logPrint('I', "sendInterimResp" + "-----" + "else if finalresp" + isFinalResp);
                                if (Utils.isLogRequired()) {
                                    logCatList.append("Pairing success").append(", ");
                                    txnFlowLogList.append("Pairing success").append(", ");
                                    TrackingManager_2.getInstance(PinPadConnectScreen.this).updateTxnLog(
                                            PinPadConnectScreen.this.context, logCatList.toString(),
                                            txnFlowLogList.toString(), database, dao);
                                    TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(
                                            txnFlowLogList, logCatList);
                                }
                                progressLoader.closeProgressDialog();
                                appPreference.putBoolean("securePairFlag", true);
                                ServerSocketClass.closeServerSocket();
                                ServerSocketClass.closeSocket();
                                showSuccessDialog(getString(R.string.pairingsuccess), true);
                            } else if (isErrorResp) {
                                Utils.logPrint('I', "sendInterimResp" + "-----" + "else if ErrorResp" + isErrorResp);
                                if (object.has("ErrorResp")) {
                                    if (object.getJSONObject("ErrorResp").has("RespMsg")) {
                                        respCode = object.getJSONObject("ErrorResp").getString("RespMsg");
                                    }
                                }
                                if (Utils.isLogRequired()) {
                                    logCatList.append("Pairing error - ").append(respCode).append(", ");
                                    txnFlowLogList.append("Pairing error - ").append(respCode).append(", ");
                                    TrackingManager_2.getInstance(PinPadConnectScreen.this).updateTxnLog(
                                            PinPadConnectScreen.this.context, logCatList.toString(),
                                            txnFlowLogList.toString(), database, dao);
                                    TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(
                                            txnFlowLogList, logCatList);
                                }
                                ServerSocketClass.closeSocket();
                                showErrorDialog(respCode);
                            }
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                            ServerSocketClass.closeSocket();
                            if (Utils.isLogRequired()) {
                                logCatList.append("Pairing error - ").append(e.getLocalizedMessage()).append(", ");
                                txnFlowLogList.append("Pairing error - ").append(e.getLocalizedMessage()).append(", ");
                                TrackingManager_2.getInstance(PinPadConnectScreen.this).updateTxnLog(
                                        PinPadConnectScreen.this.context, logCatList.toString(),
                                        txnFlowLogList.toString(), database, dao);
                                TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(
                                        txnFlowLogList, logCatList);
                            }
                            Utils.logPrint('I', "sendInterimResp" + "-----" + "Exception" + e.getLocalizedMessage());
                        }
                    }
                }).run(PinPadConnectScreen.this, activity, 30000,
                        false, "");
            } else {
                // The message asks the user to enable the pinpad from the terminal settings before
                // pairing as master.
                Toast.makeText(context, context.getResources().getString(R.string.pin_pad_disabled_please_enable_pinpad_in_steam), Toast.LENGTH_LONG).show();
            }
        } else {
            if (Utils.isLogRequired()) {
                logCatList.append("Pairing process started").append(" - Pinpad").append(", ");
                txnFlowLogList.append("Pairing process started").append(" - Pinpad").append(", ");
            }
            final String ipAddrStr = getIPAddress();
            if (Utils.isValidIPAddress(ipAddrStr)) {
                if (ipAddrStr != null && ipAddrStr.length() > 0) {
                    ProgressLoader progressLoader = new ProgressLoader(PinPadConnectScreen.this);
                    progressLoader.setTimer(true, 30000,
                            status -> {
                                if (progressLoader != null) {
                                    progressLoader.closeProgressDialog();
                                }
                            }, null);
                    progressLoader.showProgressDialog();
                    progressLoader.setProgressDescription(getString(R.string.pairingprocess));
                    // The public key is the Arrays.toString text that storeKeyData saves under
                    // pubkey when enablePinpadMode runs genKeyPair; if none is stored yet, the
                    // progress dialog is closed and nothing is sent.
                    String pubKey = appPreference.getString("pubkey", null);
                    ClientPinPadSocketClass clientPinPadSocketClass = new ClientPinPadSocketClass(new ClientPinPadSocketClass.onPairingReceiver() {
                        @Override
                        public void onSuccess(String request) {
                            Utils.logPrint('I', "onsuccess:::" + request);
                            progressLoader.closeProgressDialog();
                            appPreference.putBoolean("securePairFlag", true);
                            try {
                                JSONObject responseObject = new JSONObject();
                                JSONObject responseOb = new JSONObject();
                                responseOb.put("DisplayMsg", getString(R.string.pairingsuccess));
                                responseObject.put("FinalResp", responseOb);
                                responseObject.put("status", "Success");
                                responseObject.put("pairType", Constants.pairingType);
                                appPreference.putString("masterIpAddr", ipAddrStr);
                                Utils.logPrint('I', "responseText::::" + responseObject.toString());
                                ClientPinPadSocketClass.sendResp(responseObject.toString());
                                if (Utils.isLogRequired()) {
                                    logCatList.append("Pairing success").append(", ");
                                    txnFlowLogList.append("Pairing success").append(", ");
                                    TrackingManager_2.getInstance(PinPadConnectScreen.this).updateTxnLog(
                                            PinPadConnectScreen.this.context, logCatList.toString(),
                                            txnFlowLogList.toString(), database, dao);
                                    TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(
                                            txnFlowLogList, logCatList);
                                }
                                showSuccessDialog(getString(R.string.pairingsuccess), true);
                            } catch (Exception e) {
                                ClientPinPadSocketClass.closeSocket();
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                                if (Utils.isLogRequired()) {
                                    logCatList.append("Pairing error - ").append(e.getLocalizedMessage()).append(", ");
                                    txnFlowLogList.append("Pairing error - ").append(e.getLocalizedMessage()).append(", ");
                                    TrackingManager_2.getInstance(PinPadConnectScreen.this).updateTxnLog(
                                            PinPadConnectScreen.this.context, logCatList.toString(),
                                            txnFlowLogList.toString(), database, dao);
                                    TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(
                                            txnFlowLogList, logCatList);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String response) {
                            Utils.logPrint('I', "onfailed:::");
                            progressLoader.closeProgressDialog();
                            ClientPinPadSocketClass.closeSocket();
                            if (Utils.isLogRequired()) {
                                logCatList.append("Pairing error - ").append(response).append(", ");
                                txnFlowLogList.append("Pairing error - ").append(response).append(", ");
                                TrackingManager_2.getInstance(PinPadConnectScreen.this).updateTxnLog(
                                        PinPadConnectScreen.this.context, logCatList.toString(),
                                        txnFlowLogList.toString(), database, dao);
                                TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(
                                        txnFlowLogList, logCatList);
                            }
                            runOnUiThread(() -> {
                                showErrorDialog(getString(R.string.connection_time_out));
                            });
                        }

                        @Override
                        public void onInterimResp(String msg) {
                            Utils.logPrint('I', "received interim resp client:::" + msg);
                            String encryptKey, ParamData, PCS, serverSN, tpn, pairType;
                            encryptKey = "";
                            ParamData = "";
                            PCS = "";
                            serverSN = "";
                            tpn = "";
                            pairType = "";
                            try {
                                JSONObject object = new JSONObject(msg);
                                if (object.has("encryptedKey")) {
                                    encryptKey = object.getString("encryptedKey");
                                }
                                if (object.has("ParamData")) {
                                    ParamData = object.getString("ParamData");
                                }
                                if (object.has("pairType")) {
                                    pairType = object.getString("pairType");
                                }
                                // Normalizes the pair type: "encrypt" in any case becomes ENCRYPT,
                                // any other non-empty value such as "plain" becomes PLAIN, and a
                                // missing or empty value becomes ENCRYPT; the result is stored as
                                // pairingType.
                                if (pairType != null && !pairType.isEmpty()) {
                                    if (pairType.equalsIgnoreCase("ENCRYPT")) {
                                        pairType = "ENCRYPT";
                                    } else {
                                        pairType = "PLAIN";
                                    }
                                } else {
                                    Utils.logPrint('I', "pair type set deafult value");
                                    pairType = "ENCRYPT";
                                }
                                Utils.logPrint('I', "pair type set " + pairType);
                                new CommonAppPreference(context).putString("pairingType", pairType);
                                // With no key in the message, only ParamData is acted on; a
                                // message with neither key nor parameters is ignored and the
                                // method returns.
                                if (!Utils.checkStringValue(encryptKey)) {
                                    if (Utils.checkStringValue(ParamData)) {
                                        if (object.has("PCS")) {
                                            PCS = object.getString("PCS");
                                        }
                                        // Stores the parameters and their checksum, then replies
                                        // with the paramData command, which the master answers
                                        // with its final success message.
                                        appPreference.putString("paramData", ParamData);
                                        appPreference.putString("PCS", PCS);

                                        JSONObject replayJson = new JSONObject();
                                        JSONObject responseOb = new JSONObject();
                                        responseOb.put("DisplayMsg", getString(R.string.paramdatareceived));
                                        responseOb.put("Command", "paramData");
                                        responseOb.put("pairType", pairType);
                                        replayJson.put("InterimResp", responseOb);

                                        Utils.logPrint('I', "responseText::::" + replayJson.toString());
                                        ClientPinPadSocketClass.sendInterimResp(replayJson.toString());
                                        if (Utils.isLogRequired()) {
                                            logCatList.append("Received param data").append(", ");
                                            txnFlowLogList.append("Received param data").append(", ");
                                        }

                                        appPreference.putBoolean("localTillPair", false);
                                        // Writes the received parameters into the database; when
                                        // that finishes, setTPNPassword updates the profile, and
                                        // its callback closes the progress dialog, deletes the
                                        // stored logo, clears the logo URL, cancels the scheduled
                                        // alarms 1002 and 1001, and stores the paired flag again.
                                        BLParam.insertParamInfo(dao,  PinPadConnectScreen.this, context, appPreference.getString("paramData", ""),
                                                "", "", new StatusCallBack() {
                                                    @Override
                                                    public void getStatus(Object obj) {
                                                        SplashManager.getInstance().setTPNPassword( PinPadConnectScreen.this, dao, new StatusCallBack() {
                                                            @Override
                                                            public void getStatus(Object o) {
                                                                Utils.logPrint('I', "tpn updated in profile");
                                                                progressLoader.closeProgressDialog();
                                                                new BitmapLogo().deleteLogoDirectory(context);
                                                                BaseActivity.setIsoLogoURL("");
                                                                AlarmManagers.getInstance().cancelScheduledAlarm( PinPadConnectScreen.this, 1002);
                                                                AlarmManagers.getInstance().cancelScheduledAlarm( PinPadConnectScreen.this, 1001);
                                                                appPreference.putBoolean("securePairFlag", true);
                                                            }
                                                        });
                                                    }
                                                });
                                    }
                                    return;
                                } else {
                                    String keyStr = encryptKey;
                                    if (object.has("serverSN")) {
                                        serverSN = object.getString("serverSN");
                                    }
                                    if (object.has("TPN")) {
                                        tpn = object.getString("TPN");
                                    }

                                    Utils.logPrint('I', "masterKey:resp::" + keyStr);
                                    // Decrypts the master's secret with this device's private key
                                    // from CryptClass.getKeyData; for ENCRYPT the result is
                                    // further Base64-decoded into text, while PLAIN uses it as
                                    // returned.
                                    String masterKey = CryptClass.decryptByPrivateKey(activity, keyStr,
                                            CryptClass.getKeyData( PinPadConnectScreen.this), pairType);
                                    if (pairType.equalsIgnoreCase("PLAIN")) {
                                        Utils.logPrint('I', "encryptByPublicKey" + " restartPair---" + pairType);
                                    } else if (pairType.equalsIgnoreCase("ENCRYPT")) {
                                        masterKey = new String(Base64.decode(masterKey, Base64.DEFAULT));
                                    } else {
                                        masterKey = new String(Base64.decode(masterKey, Base64.DEFAULT));
                                    }
                                    // The master generates the secret with generateRandomNumber,
                                    // so a non-empty, all-digit value is accepted and stored with
                                    // the master's serial and TPN, and the reply asks for the
                                    // parameters with the keyData command.
                                    if (Utils.checkStringValue(masterKey) && Utils.checkNumberString(masterKey)) {
                                        appPreference.putString("serverPubKey", masterKey);
                                        appPreference.putString("ServerSN", serverSN);
                                        appPreference.putString("masterTPN", tpn);

                                        JSONObject replayJson = new JSONObject();
                                        JSONObject responseOb = new JSONObject();
                                        responseOb.put("DisplayMsg", getString(R.string.masterkeyreceived));
                                        responseOb.put("Command", "keyData");
                                        responseOb.put("pairType", pairType);
                                        replayJson.put("InterimResp", responseOb);

                                        Utils.logPrint('I', "responseText::::" + replayJson.toString());
                                        ClientPinPadSocketClass.sendInterimResp(replayJson.toString());
                                        if (Utils.isLogRequired()) {
                                            logCatList.append("Master key received").append(", ");
                                            txnFlowLogList.append("Master key received").append(", ");
                                        }
                                    } else {
                                        progressLoader.closeProgressDialog();
                                        JSONObject replayJson = new JSONObject();
                                        JSONObject errObj = new JSONObject();
                                        errObj.put("RespMsg",
                                                context.getResources().getString(R.string.master_key_corrupted));
                                        errObj.put("pairType", pairType);
                                        replayJson.put("ErrorResp", errObj);
                                        ClientPinPadSocketClass.sendResp(replayJson.toString());
                                        if (Utils.isLogRequired()) {
                                            logCatList.append("Pairing error - ").append("Received corrupted master key").append(", ");
                                            txnFlowLogList.append("Pairing error - ").append("Received corrupted master key").append(", ");
                                            TrackingManager_2.getInstance( PinPadConnectScreen.this).updateTxnLog(
                                                    PinPadConnectScreen.this.context, logCatList.toString(),
                                                    txnFlowLogList.toString(), database, dao);
                                            TrackingManager_2.getInstance( PinPadConnectScreen.this).clearLogs(
                                                    txnFlowLogList, logCatList);
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorDialog(context.getResources().getString(R.string.master_key_corrupted));
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                                ClientPinPadSocketClass.closeSocket();
                                if (Utils.isLogRequired()) {
                                    logCatList.append("Pairing error - ").append(e.getLocalizedMessage()).append(", ");
                                    txnFlowLogList.append("Pairing error - ").append(e.getLocalizedMessage()).append(", ");
                                    TrackingManager_2.getInstance( PinPadConnectScreen.this).updateTxnLog(
                                            PinPadConnectScreen.this.context, logCatList.toString(),
                                            txnFlowLogList.toString(), database, dao);
                                    TrackingManager_2.getInstance( PinPadConnectScreen.this).clearLogs(
                                            txnFlowLogList, logCatList);
                                }
                            }
                        }
                    });
                    // The opening message carries this device's public key, serial number, own
                    // address and pair type; the master reads pubKey, clientIpAddr and pairType
                    // from it.
                    if (pubKey != null) {
                        JSONObject replaceData = new JSONObject();
                        try {
                            replaceData.put("pubKey", pubKey);
                            replaceData.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));
                            replaceData.put("clientIpAddr", Utils.getIpAddress(PinPadConnectScreen.this));
                            replaceData.put("pairType", Constants.pairingType);
                            clientPinPadSocketClass.processPairing(ipAddrStr, replaceData.toString());
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                            ClientPinPadSocketClass.closeSocket();
                            if (Utils.isLogRequired()) {
                                logCatList.append("Pairing error - ").append(e.getLocalizedMessage()).append(", ");
                                txnFlowLogList.append("Pairing error - ").append(e.getLocalizedMessage()).append(", ");
                                TrackingManager_2.getInstance( PinPadConnectScreen.this).updateTxnLog(
                                        PinPadConnectScreen.this.context, logCatList.toString(),
                                        txnFlowLogList.toString(), database, dao);
                                TrackingManager_2.getInstance( PinPadConnectScreen.this).clearLogs(
                                        txnFlowLogList, logCatList);
                            }
                        }
                    } else {
                        progressLoader.closeProgressDialog();
                    }
                } else {
                    Toast.makeText( PinPadConnectScreen.this, getString(R.string.ipaddreq),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText( PinPadConnectScreen.this, getString(R.string.invalidipaddr),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Joins the four octet fields with dots and does no checking, so empty fields produce text
     * such as "192.168.." that callers pass to isValidIPAddress.
     */
    private String getIPAddress() {
        return ipAddressEdt.getText().toString() + "." + ipAddressEdt2.getText().toString() + "." + ipAddressEdt3.getText().toString() + "." +
                ipAddressEdt4.getText().toString();
    }

    /**
     * Shows an error popup with a single OK button; when the activity is finishing or destroyed,
     * the text is shown as a toast instead.
     */
    private void showErrorDialog(String s) {
        // Writes the shared static popup lifetime, so later dialogs on this screen that read
        // SCREEN_TIME_OUT_POPUP also use 10000L until enablePinpadMode's background thread reloads
        // it from the stored screen timer.
        ScreenTimeOut.SCREEN_TIME_OUT_POPUP = 10000L;
        PopUpDialog popUpDialog = new PopUpDialog( PinPadConnectScreen.this);
        Integer colorCode = Utils.getColorCodeFromAttr(PinPadConnectScreen.this,  com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getString(R.string.pinpad),
                getResources().getColor(R.color.white), colorCode);
        popUpDialog.setContent(s,
                getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.ok),
                getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(false);
        popUpDialog.setAlertBackgroundColor(colorCode);
        popUpDialog.setCancellable(true);
        // When the popup's lifetime runs out, the idle countdown is restarted; the button handlers
        // below do nothing.
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean obj) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
            }
        });
        popUpDialog.setTimerIsShown(false);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onNeutralButtonClicked() {
            }
        });
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            popUpDialog.showPopUpDialog();
        } else {
            Toast.makeText(activity, s,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts its work to the UI thread itself, so socket callbacks can call it from any thread;
     * nothing is shown and afterButtonClick is not reached when the activity is already finishing
     * or destroyed.
     */
    private void showSuccessDialog(String s, boolean ispair) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    PopUpDialog popUpDialog = new PopUpDialog(PinPadConnectScreen.this);
                    Integer colorCode = Utils.getColorCodeFromAttr(PinPadConnectScreen.this, com.google.android.material.R.attr.colorPrimary);
                    popUpDialog.setTitle(getString(R.string.pinpad),
                            getResources().getColor(R.color.white), colorCode);
                    popUpDialog.setContent(s,
                            getResources().getColor(R.color.black), getResources().getColor(R.color.white));
                    popUpDialog.setPosButtonTxt(getResources().getString(R.string.ok),
                            getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
                    popUpDialog.setButtonPosition(1001);
                    popUpDialog.setHighLightPositiveBtn(true);
                    popUpDialog.setHighLightNegativeBtn(false);
                    popUpDialog.setAlertBackgroundColor(colorCode);
                    popUpDialog.setCancellable(true);
                    popUpDialog.setTimerIsShown(true);
                    // On expiry, the stored securePairFlag decides the next step, while the OK
                    // button uses the ispair argument; after a pairing both values are true, so
                    // the paths agree.
                    popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
                        @Override
                        public void communicationStatus(Boolean obj) {
                            afterButtonClick(appPreference.getBoolean("securePairFlag", false));
                        }
                    });
                    popUpDialog.setDialogListener(new DialogListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            afterButtonClick(ispair);
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }

                        @Override
                        public void onNeutralButtonClicked() {

                        }
                    });
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                        popUpDialog.showPopUpDialog();
                    }

            }
        });
    }

    /**
     * Asks whether to set the device up as master after the master-as-pinpad option was used; the
     * text is a fixed resource, so the arguments only matter through ispair.
     */
    private void showChooseMasterOrPinPad(String s, boolean ispair) {
        PopUpDialog alertDialog = new PopUpDialog((Activity) context);
        int colorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        alertDialog.setTitle(context.getResources().getString(R.string.info),
                context.getResources().getColor(R.color.white), colorCode);
        alertDialog.setContent(context.getResources().getString(R.string.setting_up_this_device_as_master),
                context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        alertDialog.setPosButtonTxt(context.getResources().getString(R.string.dialog_yes_button),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        alertDialog.setNegButtonTxt(context.getResources().getString(R.string.dialog_no_button),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.red));
        alertDialog.setAlertBackgroundColor(colorCode);
        alertDialog.setHighLightPositiveBtn(true);
        alertDialog.setHighLightNegativeBtn(true);
        alertDialog.setButtonPosition(1001);
        alertDialog.setCancellable(false);
        alertDialog.setTimerIsShown(true);

        // The prompt cannot be cancelled and expires after 5000L; expiry and Yes both clear the
        // database, the pinpad preferences and the modes before calling afterButtonClick.
        alertDialog.setAlertLifeTime(5000L, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean obj) {
                clearDatabase();
                appPreference.clearAllPinPadData();
                setPinPadMode(false);
                setPinPadEnabled(false);
                setSpinMode(false);
                afterButtonClick(appPreference.getBoolean("securePairFlag", false));
            }
        });
        alertDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                clearDatabase();
                appPreference.clearAllPinPadData();
                setPinPadMode(false);
                setPinPadEnabled(false);
                setSpinMode(false);
                afterButtonClick(ispair);
            }

            // No checks the master-as-pinpad option again, returning the radio group to its
            // previous choice without firing the click handler.
            @Override
            public void onNegativeButtonClicked() {
                pinpadSelSwitch.check(R.id.pcs_master_pinpad);
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        alertDialog.showPopUpDialog();
    }

    /**
     * Shows an info popup on the UI thread; both expiry and OK restart the idle timer that
     * onRadioButtonClicked stopped before showing it.
     */
    private void showInfoDialog(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopUpDialog popUpDialog = new PopUpDialog(PinPadConnectScreen.this);
                int colorCode = Utils.getColorCodeFromAttr(PinPadConnectScreen.this, com.google.android.material.R.attr.colorPrimary);
                popUpDialog.setTitle(getString(R.string.info),
                        getResources().getColor(R.color.white), colorCode);
                popUpDialog.setContent(s,
                        getResources().getColor(R.color.black), getResources().getColor(R.color.white));
                popUpDialog.setPosButtonTxt(getResources().getString(R.string.ok),
                        getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
                popUpDialog.setButtonPosition(1001);
                popUpDialog.setHighLightPositiveBtn(true);
                popUpDialog.setHighLightNegativeBtn(false);
                popUpDialog.setAlertBackgroundColor(colorCode);
                popUpDialog.setCancellable(true);
                popUpDialog.setTimerIsShown(true);
                popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
                    @Override
                    public void communicationStatus(Boolean obj) {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                    }
                });
                popUpDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }

                    @Override
                    public void onNeutralButtonClicked() {

                    }
                });
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    popUpDialog.showPopUpDialog();
                }

            }
        });
    }

    /**
     * Finishes a pairing or unpairing: the local spin buffer is cleared and its server stopped,
     * and a pairing also switches the device into pinpad mode.
     */
    private void afterButtonClick(boolean ispair) {
        LocalSpinConnector.spinBuffer = null;
        LocalSpinConnector localSpinConnect = new LocalSpinConnector();
        localSpinConnect.stopServer();
        if (ispair) {
            setPinPadMode(true);
        }
        // A non-master model that just unpaired or disabled goes to the update screen when the
        // pinpad was disabled locally, and otherwise gets a prompt to pair again or skip; all
        // other cases flush the log and continue to checkLogoForSlave.
        if (!Utils.isPinPadMaster(Utils.getModel(), context) && !ispair) {
            if (isLocalDisable) {
                moveToUpdateScreen();
            } else {
                showPinPadDisconnPrompt(PinPadConnectScreen.this);
            }
        } else {
            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append("OK");
                txnFlowLogList.append("Action ").append("OK");
                TrackingManager_2.getInstance(PinPadConnectScreen.this).updateTxnLog(
                        PinPadConnectScreen.this.context, logCatList.toString(),
                        txnFlowLogList.toString(), database, dao);
                TrackingManager_2.getInstance(PinPadConnectScreen.this).clearLogs(
                        txnFlowLogList, logCatList);
            }
            checkLogoForSlave();
        }
    }

    /**
     * Opens the update screen on top of this one; this screen is not finished.
     */
    private void moveToUpdateScreen() {
        Intent intent = new Intent(PinPadConnectScreen.this, UIUpdateAppScreen.class);
        startActivity(intent);


    }

    /**
     * The idle timer is stopped for the asynchronous chain: on a non-master model the logo is
     * downloaded behind a progress dialog, the time zone is checked, and only then does navigation
     * happen; a master model navigates at once.
     */
    private void checkLogoForSlave() {
        stopScreenTimeOutThread();
        Utils.logPrint('E', "IsMasterPinPad: " + Utils.isPinPadMaster(Utils.getModel(), context));
        if (Utils.isPinPadMaster(Utils.getModel(), context) == false) {
            ProgressDialog progressDialog = new ProgressDialog(PinPadConnectScreen.this);
            progressDialog.initDialog(activity, context);
            BitmapLogo bitmapLogo = new BitmapLogo();
            bitmapLogo.downloadLogo(activity, dao, context, progressDialog, new StatusCallBack() {
                @Override
                public void getStatus(Object o) {
                    progressDialog.closeProgressDialog();
                    TimeZoneManger timeZoneManger = new TimeZoneManger();
                    timeZoneManger.checkTimeZone(context, dao, new StatusCallBack() {
                        @Override
                        public void getStatus(Object o) {
                            validateForAutoRKL();
                        }
                    });
                }
            });
        } else {
            navigateToAmountScreen();
        }
    }

    /**
     * Forwards straight to navigateToAmountScreen.
     */
    private void validateForAutoRKL() {
        navigateToAmountScreen();
    }

    /**
     * Runs off the UI thread and restarts the app only when getAmountEntryInstance returns an
     * Intent; a null or any other result does nothing.
     */
    private void navigateToAmountScreen() {
        new Thread(() -> {
            if (Utils.getAmountEntryInstance(this) instanceof Intent) {
                Utils.reStartApp(context);
            }
        }).start();
    }

    /**
     * Offers to continue pairing or skip; skip and expiry restart the app, and the dialog cannot
     * be cancelled by touching outside it.
     */
    private void showPinPadDisconnPrompt(Context context) {

        PopUpDialog alertDialog = new PopUpDialog((Activity) context);
        int colorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        alertDialog.setTitle(context.getResources().getString(R.string.info),
                context.getResources().getColor(R.color.white), colorCode);
        alertDialog.setContent(context.getResources().getString(R.string.pinpadreconnect),
                context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        alertDialog.setPosButtonTxt(context.getResources().getString(R.string.continuepairing),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        alertDialog.setNegButtonTxt(context.getResources().getString(R.string.skipfornow),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.red));
        alertDialog.setAlertBackgroundColor(colorCode);
        alertDialog.setHighLightPositiveBtn(true);
        alertDialog.setHighLightNegativeBtn(true);
        alertDialog.setButtonPosition(1001);
        alertDialog.setCancellable(false);
        alertDialog.setTimerIsShown(true);

        alertDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean obj) {
                Utils.reStartApp(context);
            }
        });
        alertDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Continuing rebuilds the screen with the close icon hidden; findViewById returns
                // the same view objects, so the handlers set in clickListeners stay attached.
                alertDialog.dissmissDialog();
                initViews(false);
            }

            @Override
            public void onNegativeButtonClicked() {
                Utils.reStartApp(context);
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        alertDialog.showPopUpDialog();
    }

    /**
     * Runs on a new thread because Room's clearAllTables must not run on the main thread; the
     * callers continue at once, so their preference changes and dialogs do not wait for it.
     */
    private void clearDatabase() {
        new Thread(() -> {
            database.clearAllTables();
            // After wiping every table, a device profile holding only the model and a fresh
            // device-details row are written back.
            DeviceDetails dd = getDeviceDetails();
            DeviceProfile dp = new DeviceProfile();
            dp.setMODEL(Utils.getModel());
            dao.insertDeviceProfile(dp);
            dao.insertDeviceDetails(dd);
        }).start();

    }

    /**
     * Collects the model, serial number, manufacturer, OS version, build number, short names and
     * printer presence from Utils, looking the model up once and reusing it.
     */
    private DeviceDetails getDeviceDetails() {
        DeviceDetails dd = new DeviceDetails();
        String model = Utils.getModel();
        dd.setDeviceModelName(model);
        dd.setDeviceSerialNum(Utils.getDeviceSerialNumber(model));
        dd.setDeviceManufacturer(Utils.getManufacturer());
        dd.setDeviceAndroidOsVersion(Utils.getOsVersion());
        dd.setBuildNumber(Utils.getCustomBuildNumber());
        dd.setDeviceManufacturerSHORT(Utils.getDeviceManufacturerShortName(model));
        dd.setDeviceModelSHORT(Utils.getDeviceModelShortName(model));
        dd.setPrinterPresent(Utils.isPrinterHardwareEnabled(model));
        return dd;
    }

    /**
     * Creates a 2048-bit RSA key pair and stores its standard encodings, X.509 for the public key
     * and PKCS#8 for the private key; a failure is only logged and leaves any previously stored
     * key in place.
     */
    private void genKeyPair() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);

            KeyPair kp = kpg.generateKeyPair();
            Key pub = kp.getPublic();
            byte[] encodedPublicKey = pub.getEncoded();
            Key pvt = kp.getPrivate();
            byte[] encodedPrivateKey = pvt.getEncoded();
            storeKeyData(encodedPublicKey, encodedPrivateKey);
        } catch (NoSuchAlgorithmException | IOException nsa) {
            Utils.logPrint('E', Utils.stackTraceToString(nsa));
        }
    }

    private void storeKeyData(byte[] encodedPubKey, byte[] encodedPvtKey) throws IOException {
        // Stores the public key as Arrays.toString text, for example bytes 48 and -126 become
        // "[48, -126]", which is the format the master side parses back into bytes.
        appPreference.putString("pubkey", Arrays.toString(encodedPubKey));
        // store the private key in the app's own files directory, which no other app can read
        File keyFile = new File(getFilesDir(), "/keyFile.txt");
        Utils.logPrint('I', "file:::" + keyFile);
        // FileOutputStream replaces any earlier key file, so each new key pair overwrites the
        // previous private key; closing the writer also closes the underlying stream.
        FileOutputStream fos = new FileOutputStream(keyFile);
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
        outputStreamWriter.write(Arrays.toString(encodedPvtKey));
        outputStreamWriter.close();
    }

    /**
     * Looks up every view, shows the close icon only when status is true, fills the address and
     * network displays, then chooses master or pinpad mode from the stored flags.
     */
    private void initViews(boolean status) {
        entryflag = false;
        ssid_layout = findViewById(R.id.ssid_linear_layout);
        ssid_text = findViewById(R.id.pcs_ssidTxt);
        ssid_img = (AppCompatImageView) findViewById(R.id.pcs_networkImg);
        pinPad_instructions = findViewById(R.id.pp_instructions);
        p5RadioGroup = findViewById(R.id.pcs_pinpadGroup);
        pinpadSwitch = findViewById(R.id.pcs_pinPadRadio);
        toolBarTitle = findViewById(R.id.nh_toolBarTitle);
        closeImg = findViewById(R.id.nh_close);
        ipAddress = findViewById(R.id.pl_ipaddr);
        m_ipAddressEdt = findViewById(R.id.m_ipaddr_edt);
        m_ipAddressEdt2 = findViewById(R.id.m_ipaddr_edt2);
        m_ipAddressEdt3 = findViewById(R.id.m_ipaddr_edt3);
        m_ipAddressEdt4 = findViewById(R.id.m_ipaddr_edt4);
        m_instr_ipAddress = findViewById(R.id.pcs_m_ip1);
        m_instr_ipAddress2 = findViewById(R.id.pcs_m_ip2);
        m_instr_ipAddress3 = findViewById(R.id.pcs_m_ip3);
        m_instr_ipAddress4 = findViewById(R.id.pcs_m_ip4);
        pp_instr_ipAddress = findViewById(R.id.pcs_pp_ip1);
        pp_instr_ipAddress2 = findViewById(R.id.pcs_pp_ip2);
        ipAddressEdt = findViewById(R.id.pl_ipaddr_edt);
        ipAddressEdt2 = findViewById(R.id.pl_ipaddr_edt2);
        ipAddressEdt3 = findViewById(R.id.pl_ipaddr_edt3);
        ipAddressEdt4 = findViewById(R.id.pl_ipaddr_edt4);
        btnStart = findViewById(R.id.pl_startpairing);
        btnUnpair = findViewById(R.id.pl_unpair);
        keyboardView = findViewById(R.id.pl_keyboardview);
        ipAddressEdtLay = findViewById(R.id.pl_ipaddr_edt_lay);
        infoTxt = findViewById(R.id.pl_infotxt);
        btnEnable = findViewById(R.id.pl_enablepinpad);
        btnDisable = findViewById(R.id.pl_disablepinpad);
        pinpadSwitchLay = findViewById(R.id.plswitchlayout);
        pinpadSelectionLay = findViewById(R.id.selectlayout);
        pinpadSelSwitch = findViewById(R.id.master_pinpad_radio_group);
        if (status) {
            closeImg.setVisibility(View.VISIBLE);
        } else {
            closeImg.setVisibility(View.GONE);
        }
        // Models without printer hardware do not get the master or master-as-pinpad selection.
        if (!Utils.isPrinterHardwareEnabled(Utils.getModel())) {
            pinpadSelectionLay.setVisibility(View.GONE);
        }
        toolBarTitle.setText(getString(R.string.pinpad));
        setSpinIp(Utils.getIpAddress(this));
        setMasterIPAddress(Utils.getIpAddress(this));

        // The preference helper is created here, before any branch below reads the flags.
        appPreference = new CommonAppPreference(this);
        getWifiInformation(getDeviceNetworkMode());

        // Paired with neither masterAsPinpad, slave status nor isLocalPinpad means the device is a
        // paired master: master mode opens with only Unpair available; any other paired state
        // opens pinpad mode.
        if (appPreference.getBoolean("securePairFlag", false) == true) {
            if (appPreference.getBoolean("masterAsPinpad", false) == false
                    && Utils.isPinPadSlave(context) == false
                    && appPreference.getBoolean("isLocalPinpad", false) == false) {
                Utils.logPrint('I', "enable master mode 1");
                enableMasterMode(true);
            } else {
                if (Utils.isPinPadMaster(Utils.getModel(), context)) {
                    appPreference.putBoolean("masterAsPinpad", true);
                }
                enablePinpadMode();
            }
        } else {
            // Unpaired, a master-capable model with neither flag set starts listening as master;
            // for example a new master-capable device with no flags reaches
            // enableMasterMode(false), while a model that is not master-capable always opens
            // pinpad mode here.
            if (getPinPadEnabled() == true && appPreference.getBoolean("securePairFlag", false) == false) {
                if(Utils.isPinPadMaster(Utils.getModel(), context)){
                    //master
                    Utils.logPrint('I', "pinpad master:::");
                    if (appPreference.getBoolean("masterAsPinpad", false) == false
                            && appPreference.getBoolean("isLocalPinpad", false) == false) {
                        Utils.logPrint('I', "enable master mode 2");
                        enableMasterMode(false);
                    } else {
                        Utils.logPrint('I', "pinpad master enabled");
                        appPreference.putBoolean("masterAsPinpad", true);
                        enablePinpadMode();
                    }
                } else {
                    //pinpad slave
                    enablePinpadMode();
                }
            } else if (getPinPadEnabled() == false) {
                if (Utils.isPinPadMaster(Utils.getModel(), context)) {
                    if (appPreference.getBoolean("masterAsPinpad", false) == false
                            && appPreference.getBoolean("isLocalPinpad", false) == false) {
                        Utils.logPrint('I', "enable master mode 3");
                        enableMasterMode(false);
                    } else {
                        appPreference.putBoolean("masterAsPinpad", true);
                        enablePinpadMode();
                    }
                } else {
                    Utils.logPrint('I', "pinpad slave:::");
                    enablePinpadMode();
                }
            }
        }
    }

    /**
     * ETHERNET is shown by name; otherwise the Wi-Fi SSID is shown when Wi-Fi is on and its
     * details are available, and all other cases show the no-internet text and icon.
     */
    private void getWifiInformation(String networkmode) {
        Utils.logPrint('I', "networkMode::::" + networkmode);
        NetworkHelper networkHelper = new NetworkHelper(context);
        if (Utils.checkStringValue(networkmode) && networkmode.equalsIgnoreCase("ETHERNET")) {
            ssid_layout.setVisibility(View.VISIBLE);
            ssid_text.setText("ETHERNET");
            updateNetworkStatusToUI(networkmode);
        } else {
            WifiModel wifiModel = networkHelper.getWifiInformation();
            if (networkHelper.getWifiStatus() & wifiModel != null) {
                ssid_layout.setVisibility(View.VISIBLE);
                String ssid = wifiModel.getSsID();
                ssid_text.setText(ssid);
                updateNetworkStatusToUI(networkmode);
            } else {
                ssid_text.setText(getResources().getString(R.string.no_internet));
                ssid_img.setImageResource(R.drawable.ic_no_internet);
            }
        }
    }

    /**
     * Picks the network icon for WIFI, MOBILE or ETHERNET; any other value leaves the current icon
     * unchanged.
     */
    private void updateNetworkStatusToUI(String internetAvailable) {
        switch (internetAvailable) {
            case "WIFI":
                ssid_img.setImageResource(R.drawable.ic_wifi);
                break;
            case "MOBILE":
                ssid_img.setImageResource(R.drawable.ic_internet);
                break;
            case "ETHERNET":
                ssid_img.setImageResource(R.drawable.ic_ethernet_teal);
                break;
        }
    }

    /**
     * Shows this device's address in the read-only master octet labels; only the first four dotted
     * parts are used, and a parse failure leaves the labels unchanged and is logged.
     */
    private void setMasterIPAddress(String mMasterIPAddress) {
        try {
            if (Utils.checkStringValue(mMasterIPAddress)) {

                int[] numericData = new int[4];
                String[] stringData = mMasterIPAddress.split("\\.");
                for (int i = 0; i < 4; i++) {
                    numericData[i] = Integer.parseInt(stringData[i]);
                    Utils.logPrint('E', "numericDataIpAddress" + numericData[i]);
                }

                m_ipAddressEdt.setText(String.valueOf(numericData[0]));

                m_ipAddressEdt2.setText(String.valueOf(numericData[1]));

                m_ipAddressEdt3.setText(String.valueOf(numericData[2]));

                m_ipAddressEdt4.setText(String.valueOf(numericData[3]));

                Utils.logPrint('E', "numericDataIpAddress" + mMasterIPAddress);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Sets the screen up for the connecting side: shows the octet fields and keyboard, prefills
     * the known parts of the master's address, and on a background thread loads the popup timer,
     * decides which buttons to show and creates a new key pair.
     */
    private void enablePinpadMode() {
        try {
            isMaster = false;


            // Printer models hide the enable switch and show only the info text; other models show
            // the switch with the pinpad option checked and the Start button visible.
            if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                pinpadSwitchLay.setVisibility(View.GONE);
                infoTxt.setVisibility(View.VISIBLE);
                infoTxt.setText(getString(R.string.pinpadinfo));
            } else {
                Utils.logPrint('E', "onPinPadRadioButtonClicked" + "-1");
                pinpadSwitchLay.setVisibility(View.VISIBLE);

                p5RadioGroup.check(R.id.pcs_pinPadRadio);
                infoTxt.setVisibility(View.VISIBLE);
                btnStart.setVisibility(View.VISIBLE);
                infoTxt.setText(getString(R.string.pinpadinfo));
            }
            //master as pinpad
            if (appPreference.getBoolean("masterAsPinpad", false) == true
                    || appPreference.getBoolean("isLocalPinpad", false) == true) {
                if (Utils.isPinPadMaster(Utils.getModel(), context)) {
                    appPreference.putBoolean("masterAsPinpad", true);
                }
                ServerSocketClass.closeServerSocket();
                if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                    pinpadSelectionLay.setVisibility(View.VISIBLE);
                } else {
                    pinpadSelectionLay.setVisibility(View.GONE);
                }
                isCheckedSwitchbyDefault = true;
                pinpadSelSwitch.check(R.id.pcs_master_pinpad);
            }

            // The keyboard is first bound to the third octet, the usual place to start typing.
            addKeyBoard(ipAddressEdt3);

            ipAddress.setVisibility(View.GONE);
            ipAddressEdt.setVisibility(View.VISIBLE);

            String masterIpAddr = "";
            String ipAddress = "";
            ipAddress = Utils.getIpAddress(this);
            masterIpAddr = appPreference.getString("masterIpAddr", "");

            ipAddressEdt.setText(Utils.checkStringValue(masterIpAddr) ? ipOctet(masterIpAddr, 0) :
                    Utils.checkStringValue(ipAddress) ? ipOctet(ipAddress, 0) : "");
            ipAddressEdt2.setText(Utils.checkStringValue(masterIpAddr) ? ipOctet(masterIpAddr, 1) :
                    Utils.checkStringValue(ipAddress) ? ipOctet(ipAddress, 1) : "");
            ipAddressEdt3.requestFocus();
            setFocus();
            // Only a saved master address fills the third and fourth octets.
            numericDataIpAddress(masterIpAddr);

            ipAddressEdtLay.setVisibility(View.VISIBLE);
            pinPad_instructions.setVisibility(View.GONE);
            keyboardView.setVisibility(View.VISIBLE);
            // The database is read on a background thread, and the button changes are posted back
            // to the UI thread.
            new Thread(() -> {
                boolean isParamAvailable = BLParam.getParamAvailableFlag(dao);
                ScreenTimer timer = dao.getScreenTimer();
                if(timer != null){
                    // The stored popup timeout is multiplied by 1000, so a stored 30 becomes 30000
                    // for SCREEN_TIME_OUT_POPUP.
                    ScreenTimeOut.SCREEN_TIME_OUT_POPUP = timer.getPOPUP_TIME_OUT() * 1000L;
                }
                Utils.logPrint('I', "isParamAvailable:::" + isParamAvailable);
                // With parameters present, a local pinpad or master-as-pinpad shows Start until
                // pinpad mode is on and Unpair after; any other paired state shows Unpair; an
                // enabled but unpaired device shows Start; otherwise Start is hidden.
                if (isParamAvailable) {
                    runOnUiThread(() -> {
                        isCheckedbyDefault = true;
                        btnEnable.setVisibility(View.GONE);
                        btnDisable.setVisibility(View.GONE);
                        btnStart.setVisibility(View.GONE);
                        btnUnpair.setVisibility(View.GONE);

                        if (appPreference.getBoolean("isLocalPinpad", false) == true) {
                            entryflag = true;
                            if (getPinPadMode() == false) {
                                btnStart.setVisibility(View.VISIBLE);
                            } else {
                                btnUnpair.setVisibility(View.VISIBLE);
                            }
                        } else if (appPreference.getBoolean("masterAsPinpad", false) == true) {
                            pinpadSelSwitch.check(R.id.pcs_master_pinpad);
                            if (getPinPadMode() == false) {
                                btnStart.setVisibility(View.VISIBLE);
                            } else {
                                btnUnpair.setVisibility(View.VISIBLE);
                            }
                        } else if (appPreference.getBoolean("securePairFlag", false)) {
                            entryflag = true;
                                btnUnpair.setVisibility(View.VISIBLE);
                        } else if (getPinPadEnabled() == true) {
                            btnStart.setVisibility(View.VISIBLE);
                        } else {
                            btnStart.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Without parameters, Unpair stays hidden; a local pinpad, master-as-pinpad or
                    // enabled device shows Start, and a disabled device leaves Start with the
                    // visibility it already had.
                    runOnUiThread(() -> {
                                isCheckedbyDefault = true;
                                btnEnable.setVisibility(View.GONE);
                                btnDisable.setVisibility(View.GONE);
                                btnUnpair.setVisibility(View.GONE);
                                if (appPreference.getBoolean("isLocalPinpad", false) == true) {
                                    entryflag = true;
                                    btnEnable.setVisibility(View.GONE);
                                    btnStart.setVisibility(View.VISIBLE);
                                }  else if (appPreference.getBoolean("masterAsPinpad", false) == true) {
                                    pinpadSelSwitch.check(R.id.pcs_master_pinpad);
                                    btnEnable.setVisibility(View.GONE);
                                    btnStart.setVisibility(View.VISIBLE);
                                } else if (getPinPadEnabled() == false) {
                                    btnDisable.setVisibility(View.GONE);
                                } else {
                                    entryflag = true;
                                    btnEnable.setVisibility(View.GONE);
                                    btnDisable.setVisibility(View.GONE);
                                    btnStart.setVisibility(View.VISIBLE);
                                }

                                btnUnpair.setVisibility(View.GONE);
                            }
                    );
                }
                // A new key pair is generated each time pinpad mode is set up, so the key sent in
                // the next pairing attempt is the latest one.
                genKeyPair();
            }).start();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Moves the keyboard to the fourth octet when it already holds text of at most three
     * characters, otherwise to the third octet when that holds text; when both are empty, only
     * focus moves to the third.
     */
    private void setFocus() {
        try {
            ipAddressEdt3.requestFocus();
            if (Utils.checkStringValue(ipAddressEdt4.getText().toString())) {
                if (ipAddressEdt4.getText().toString().length() <= 3) {
                    ipAddressEdt4.requestFocus();
                    addKeyBoard(ipAddressEdt4);
                }
            } else if (Utils.checkStringValue(ipAddressEdt3.getText().toString())) {
                if (ipAddressEdt3.getText().toString().length() <= 3) {
                    ipAddressEdt3.requestFocus();
                    addKeyBoard(ipAddressEdt3);
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    private void numericDataIpAddress(String mMasterIPAddress) {
        try {
            Utils.logPrint('E', "numericDataIpAddress" + "---" + mMasterIPAddress);
            if (Utils.checkStringValue(mMasterIPAddress)) {

                int[] numericData = new int[4];
                String[] stringData = mMasterIPAddress.split("\\.");
                for (int i = 0; i < 4; i++) {
                    numericData[i] = Integer.parseInt(stringData[i]);
                    Utils.logPrint('E', "numericDataIpAddress" + numericData[i]);
                }

                ipAddressEdt3.setText(String.valueOf(numericData[2]));

                ipAddressEdt4.setText(String.valueOf(numericData[3]));
                ipAddressEdt4.requestFocus();
                addKeyBoard(ipAddressEdt4);

                Utils.logPrint('E', "numericDataIpAddress" + mMasterIPAddress);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Shows this device's own address instead of the entry fields and hides the keyboard; when
     * already paired only Unpair is offered, otherwise any open server socket is closed before
     * startListening(9001) so that one listener runs at a time.
     */
    private void enableMasterMode(boolean status) {
        pinpadSwitchLay.setVisibility(View.GONE);
        pinpadSelectionLay.setVisibility(View.VISIBLE);

        isMaster = true;
        ipAddress.setVisibility(View.VISIBLE);
        ipAddressEdt.setVisibility(View.GONE);
        ipAddressEdtLay.setVisibility(View.GONE);
        keyboardView.setVisibility(View.GONE);
        if (status) {
            btnStart.setVisibility(View.GONE);
            btnUnpair.setVisibility(View.VISIBLE);

        } else {
            ServerSocketClass.closeServerSocket();
            ServerSocketClass.startListening(9001);
        }
    }

    /**
     * The idle timer runs only while the screen is in the foreground, and the flag tells callBack
     * which case applies.
     */
    @Override
    protected void onResume() {
        isActivtyForeGround = true;
        startScreenTimeOutThread();
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        stopScreenTimeOutThread();
        super.onPause();
    }

    /**
     * A master closes its listening and accepted sockets so that no connection outlives the
     * screen, then returns the given result code to the caller.
     */
    private void closePage(int returnCode) {
        if (isMaster) {
            ServerSocketClass.closeServerSocket();
            ServerSocketClass.closeSocket();
        }
        Intent returnIntent = new Intent();
        setResult(returnCode, returnIntent);
        finish();

    }

    /**
     * The receiver is created by the getter before its listener is set, so the null check passes
     * and the callbacks below are attached.
     */
    private void listenForInternet() {
        Utils.logPrint('I', "listenForInternet");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(getInternetEventReceiverInstance(), intentFilter);
        if (internetEventReceiverPinpad != null) {
            internetEventReceiverPinpad.setInternetEventListener(new InternetEventListener() {
                @Override
                public void onNetworkConnected(String networkMode) {

                    Utils.logPrint('I', "network ----" + "CONNECTED" + "--" + networkMode);

                    // The new mode is saved, a mobile connection turns off automatic time zone,
                    // the address fields are refreshed, and only a paired device also checks
                    // whether its address changed.
                    setDeviceNetworkMode(networkMode);
                    if (networkMode.equalsIgnoreCase("MOBILE")) {
                        Utils.disableAutomaticTimeZone(PinPadConnectScreen.this);
                    }
                    if (appPreference.getBoolean("securePairFlag", false) == false) {
                        updateIpAdress();
                    } else {
                        updateIpAdress();
                        updateNetworkDetails(networkMode);
                    }
                    getWifiInformation(networkMode);
                }

                @Override
                public void onNetworkNotConnected() {

                    // Losing the network clears the saved mode, shows an error popup and switches
                    // the indicator to no internet.
                    setDeviceNetworkMode("");
                    showErrorDialog(getString(R.string.no_internet));
                    ssid_text.setText(getResources().getString(R.string.no_internet));
                    ssid_img.setImageResource(R.drawable.ic_no_internet);

                }
            });
        }
    }

    /**
     * Holds the last IP-change notice so that a new one can first dismiss a notice that is still
     * showing.
     */
    private PopUpDialog popUpDialog = null;

    /**
     * Compares the stored network type and address with the current ones and, when they differ,
     * saves the new values and shows a notice that is not cancellable; with no stored type, or the
     * same type and address, nothing is shown.
     */
    private void updateNetworkDetails(String name) {
        if (popUpDialog != null) {
            if (popUpDialog.isShowing()) {
                popUpDialog.dissmissDialog();
            }
        }
        popUpDialog = new PopUpDialog(PinPadConnectScreen.this);
        popUpDialog.setTitle(getString(R.string.info),
                getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
        popUpDialog.setPosButtonTxt(getString(R.string.ok), getResources().getColor(R.color.white),
                getResources().getColor(R.color.primary));
        popUpDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1002);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(false);
        popUpDialog.setCancellable(false);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                insertSpinNetworkData(name);
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        Utils.logPrint('I', "networktype:::" + getSpinNetworkType());
        Utils.logPrint('I', "getSpinIp:::" + getSpinIp());
        if (Utils.checkStringValue(getSpinNetworkType()) && getSpinNetworkType().equalsIgnoreCase(name)
                && Utils.checkStringValue(getSpinIp()) && getSpinIp().equalsIgnoreCase(Utils.getIpAddress(context)) == false) {
            insertSpinNetworkData(name);
            // A device in pinpad mode is told to unpair and pair again; otherwise the user is told
            // to register the new address on the cash register.
            if(getPinPadMode() == true){
                popUpDialog.setContent(context.getResources().getString(R.string.ip_address_change_detected_new_ip_address_is)
                                + " " + Utils.getIpAddress(context) + ". "
                                + context.getResources().getString(R.string.kindly_unpair_and_re_pair_master_pinpad_device),
                        getResources().getColor(R.color.black), getResources().getColor(R.color.white));
            } else {
                popUpDialog.setContent(context.getResources().getString(R.string.ip_address_change_detected_new_ip_address_is)
                                + " " + Utils.getIpAddress(context) + ". "
                                + context.getResources().getString(R.string.kindly_register_the_same_in_cash_register),
                        getResources().getColor(R.color.black), getResources().getColor(R.color.white));
            }
            popUpDialog.showPopUpDialog();
        } else if (Utils.checkStringValue(getSpinNetworkType()) && getSpinNetworkType().equalsIgnoreCase(name) == false) {
            insertSpinNetworkData(name);
            if(getPinPadMode() == true){
                popUpDialog.setContent(context.getResources().getString(R.string.ip_address_change_detected_new_ip_address_is)
                                + " " + Utils.getIpAddress(context) + ". "
                                + context.getResources().getString(R.string.kindly_unpair_and_re_pair_master_pinpad_device),
                        getResources().getColor(R.color.black), getResources().getColor(R.color.white));
            } else {
                popUpDialog.setContent(context.getResources().getString(R.string.ip_address_change_detected_new_ip_address_is)
                                + " " + Utils.getIpAddress(context) + ". "
                                + context.getResources().getString(R.string.kindly_register_the_same_in_cash_register),
                        getResources().getColor(R.color.black), getResources().getColor(R.color.white));
            }
            popUpDialog.showPopUpDialog();
        }
    }

    /**
     * Stores the current address and the given network type as the reference for the next
     * comparison in updateNetworkDetails.
     */
    private void insertSpinNetworkData(String networkmode) {
        setSpinIp(Utils.getIpAddress(context));
        setSpinNetworkType(networkmode);
    }

    /**
     * Saves the current address; a master-capable model refreshes its display labels, and any
     * other model overwrites the first two octet fields with its own address while leaving the
     * third and fourth untouched.
     */
    private void updateIpAdress() {

        setSpinIp(Utils.getIpAddress(this));

        if (Utils.isPinPadMaster(Utils.getModel(), context)) {
            setMasterIPAddress(Utils.getIpAddress(this));
            setInstructionMasterIPAddress(Utils.getIpAddress(this));
        } else {
            String ipAddress = Utils.getIpAddress(this);
            Utils.logPrint('E', "ipaddress-1-" + ipAddress);
            ipAddressEdt.setText(Utils.checkStringValue(ipAddress) ? ipOctet(ipAddress, 0) : "");
            ipAddressEdt2.setText(Utils.checkStringValue(ipAddress) ? ipOctet(ipAddress, 1) : "");
        }
    }

    /**
     * Returns the part at the given index, or an empty string when there are fewer parts; for
     * example ("10.0.5", 3) returns "".
     */
    private String ipOctet(String ip, int index) {
        String[] parts = ip.split("\\.");
        return parts.length > index ? parts[index] : "";
    }

    /**
     * Focuses the field, binds a keyboard listener to it, records it as the current field and
     * calls Utils.disableKeyBoard on all four fields.
     */
    private void addKeyBoard(AppCompatEditText editText) {
        editText.requestFocus();
        setKeyboard(editText);
        focusedEditText = editText;
        Utils.disableKeyBoard(ipAddressEdt);
        Utils.disableKeyBoard(ipAddressEdt2);
        Utils.disableKeyBoard(ipAddressEdt3);
        Utils.disableKeyBoard(ipAddressEdt4);
    }

    /**
     * The listener captures the field it was created for; every maskSetUp or removeMAskup that
     * moves focus calls addKeyBoard and replaces it with a listener for the new field.
     */
    private void setKeyboard(AppCompatEditText focusedEditText) {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                // A dot or a third digit ends the octet and moves on; for example typing 1, 9 and
                // 2 in the first field stores "192" in ip1 and moves the keyboard to the second
                // field.
                if(value.equalsIgnoreCase(".")){
                    maskSetUp(focusedEditText);
                } else {
                    focusedEditText.append(value);
                    if(focusedEditText.length() == 3){
                        maskSetUp(focusedEditText);
                    }
                }

            }

            @Override
            public void onDone() {
                // Done also ends the current octet, and only on the fourth field does it start
                // pairing while Start is visible.
                maskSetUp(focusedEditText);
                if (focusedEditText == ipAddressEdt4) {
                    if (btnStart.getVisibility() == View.VISIBLE) {
                        if (Utils.isLogRequired()) {
                            logCatList.append("Action ").append("Next").append(TrackingManager.getLogDateTime());
                        }
                        stopScreenTimeOutThread();
                        startPairingProcess();
                    } else {
                        Toast.makeText( PinPadConnectScreen.this, getResources().getString(R.string.please_enable_pinpad), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onDeleteText() {
                // Once the field is empty, the keyboard moves back to the previous field.
                Utils.deleteEditTxtValue(focusedEditText);
                if (focusedEditText.length() == 0) {
                    removeMAskup(focusedEditText);
                }
            }

            @Override
            public void onClearAll() {
                removeMAskup(focusedEditText);
                focusedEditText.setText("");
            }
        });
    }

    /**
     * Clears the stored text for the field and, except for the first field, moves the keyboard to
     * the previous field with the cursor placed after its existing text.
     */
    private void removeMAskup(AppCompatEditText editText) {
        if (editText != null) {
            if (editText == ipAddressEdt) {
                ip1 = "";
            } else if (editText == ipAddressEdt2) {
                ip2 = "";
                addKeyBoard(ipAddressEdt);
                if (focusedEditText == ipAddressEdt) {
                    if (focusedEditText.length() != 0) {
                        focusedEditText.setSelection(focusedEditText.length());
                    }
                }
            } else if (editText == ipAddressEdt3) {
                ip3 = "";
                addKeyBoard(ipAddressEdt2);
                if (focusedEditText == ipAddressEdt2) {
                    if (focusedEditText.length() != 0) {
                        focusedEditText.setSelection(focusedEditText.length());
                    }
                }
            } else if (editText == ipAddressEdt4) {
                ip4 = "";
                addKeyBoard(ipAddressEdt3);
                if (focusedEditText == ipAddressEdt3) {
                    if (focusedEditText.length() != 0) {
                        focusedEditText.setSelection(focusedEditText.length());
                    }
                }
            }
        }
    }

    /**
     * Records the field's text and moves the keyboard to the next field; for the fourth field it
     * records ip4 and keeps the keyboard where it is.
     */
    private void maskSetUp(AppCompatEditText editText) {
        if (editText != null) {
            if (editText == ipAddressEdt) {
                ip1 = ipAddressEdt.getText().toString();
                addKeyBoard(ipAddressEdt2);
            } else if (editText == ipAddressEdt2) {
                ip2 = ipAddressEdt2.getText().toString();
                addKeyBoard(ipAddressEdt3);
            } else if (editText == ipAddressEdt3) {
                ip3 = ipAddressEdt3.getText().toString();
                addKeyBoard(ipAddressEdt4);
            } else if (editText == ipAddressEdt4) {
                ip4 = ipAddressEdt3.getText().toString();
            }
        }
    }


    /**
     * Shows a message in a Snackbar that stays until dismissed and allows up to five lines of
     * text.
     */
    private void showErrorSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                message, Snackbar.LENGTH_INDEFINITE);
        TextView textView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.show();

    }

    //onNetworkListener
    private InternetEventReceiver getInternetEventReceiverInstance() {
        // Created only once, so the receiver unregistered in onDestroy is the same one that was
        // registered.
        if (internetEventReceiverPinpad == null) {
            internetEventReceiverPinpad = new InternetEventReceiver();
        }
        return internetEventReceiverPinpad;
    }

    /**
     * The receiver is registered in onCreate, so unregistering here matches that single
     * registration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (internetEventReceiverPinpad != null) {
            unregisterReceiver(internetEventReceiverPinpad);
        }
    }

    /**
     * Handles hardware keys: Enter can start pairing from the fourth octet, Back closes the
     * screen, Delete on an empty field steps back, and a third digit moves on to the next field.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "onkeyup:::pinpad screen:::" + keyCode);
        Utils.logPrint('I', "pinpadSelSwitch " + pinpadSelSwitch.isFocused());
        Utils.logPrint('I', "pinpadSwitch " + pinpadSwitch.isFocused());
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (focusedEditText == ipAddressEdt4) {
                if (btnStart.getVisibility() == View.VISIBLE) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Action ").append("OK").append(TrackingManager.getLogDateTime());
                    }
                    stopScreenTimeOutThread();
                    startPairingProcess();
                } else {
                    Toast.makeText( PinPadConnectScreen.this, getResources().getString(R.string.please_enable_pinpad), Toast.LENGTH_LONG).show();
                }
            }
            // After the pairing check, Enter also ends the current octet and moves to the next
            // field.
            maskSetUp(focusedEditText);

            // When a radio group or the pinpad radio button has focus, the method returns false
            // before the superclass handler runs.
            if (pinpadSelSwitch != null && pinpadSelSwitch.isFocused()) {
                return false;
            }
            if (pinpadSwitch != null && pinpadSwitch.isFocused()) {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage(1);
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (focusedEditText != null) {
                // By the time the key is released the field may already be empty, and only then
                // does focus step back to the previous octet.
                if (focusedEditText.length() == 0) {
                    removeMAskup(focusedEditText);
                }
            }
        } else if (keyCode != KeyEvent.KEYCODE_POUND && keyCode != KeyEvent.KEYCODE_PERIOD
                && keyCode != KeyEvent.KEYCODE_MENU) {
            if (focusedEditText != null && focusedEditText.length() == 3) {
                maskSetUp(focusedEditText);
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Called by the idle timer; a master closes its server sockets first, even when the page is
     * then left open.
     */
    @Override
    public void callBack(int status) {
        if (isMaster) {
            ServerSocketClass.closeServerSocket();
            ServerSocketClass.closeSocket();
        }
        try{
            WeakReference<Context> weakReference = getmContext();

            // in the background the page is closed only when the device sleeps
            if (!isActivtyForeGround) {
                if (context == null || weakReference == null
                        || !(weakReference.get() instanceof PinPadConnectScreen)
                        || !Utils.isSleepState(context)) {
                    return;
                }
            }
            // In the foreground, or in the background during sleep, the page closes with result
            // code 1.
            closePage(1);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Repeats the Start button's validation and pairing path and also sets the static restart
     * flag.
     */
    public void restartPairing() {
        PinPadConnectScreen.restartparing = true;
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        if (!Utils.isPinPadMaster(Utils.getModel(), context)) {
            String ipAdress = getIPAddress();
            if (Utils.checkStringValue(ipAdress)) {
                if (Utils.isValidIPAddress(ipAdress)) {
                    stopScreenTimeOutThread();
                    if (Utils.isLogRequired()) {
                        logCatList.append("Action ").append("Next").append(TrackingManager.getLogDateTime());
                    }
                    startPairingProcess();
                } else {
                    Toast.makeText(this, getString(R.string.invalidipaddr),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.ipaddreq),
                        Toast.LENGTH_LONG).show();
            }

        } else {
            stopScreenTimeOutThread();
            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append("Next").append(TrackingManager.getLogDateTime());
            }
            startPairingProcess();
        }
    }
}
