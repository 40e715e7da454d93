/*
 * Drives a screen where a 12-character TPN is keyed in and used either to fetch parameters or to
 * download and install a new app build. Parameter download runs fetchParams, a firmware check, the
 * logo download and setTPNPwd, which may push parameters to a paired pin pad before opening
 * SuccessActivity. App download first goes through StatusCheckManager and onReversalCheck so
 * pending reversals are sent, then queries for an upgrade, downloads, backs up the TPN, and writes
 * and installs the file. The static isReversal flag blocks input during that check, and an
 * idle-timeout worker restarts on each interaction.
 */
package com.bellera.app.top.uilayer;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.checkstatus.StatusCheckManager;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.FileDownloadRequest;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.business.models.UpdgradeAppResponse;
import com.bellera.app.top.business.models.UpgradeApp;
import com.bellera.app.top.business.models.UpgradeAppRequest;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.webservice.DownloadListener;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.internet_service.InternetEventListener;
import com.bellera.app.top.device.internet_service.InternetEventReceiver;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.tap_on_phone.detect_tap.CardTapManager;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.Asos.AsosParamManager;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.createstorage.StorageFileListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.dialogs.AppUpdateDialog;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.MultiStatusCallBack;
import com.bellera.app.top.uilayer.interfaces.NetworkListner;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.uilayer.network.UINetworkActivity;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.uilayer.pinpad.PinPadManager;
import com.bellera.app.top.uilayer.pinpad.ServerSocketClass;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.uilayer.settings.FirmwareUpgradeManager;
import com.bellera.app.top.uilayer.settings.MenuPasswordActivity;
import com.bellera.app.top.uilayer.settings.UIAboutDeviceActivity;
import com.bellera.app.top.uilayer.settings.UISettingsScreen;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.splash.SplashCallBack;
import com.bellera.app.top.uilayer.splash.SplashManager;
import com.bellera.app.top.uilayer.splash.SuccessActivity;
import com.bellera.app.top.uilayer.status.StatusUpdateManager;
import com.bellera.app.top.uilayer.tap_on_phone.timer_heartbeat.AppUpdateManager;
import com.bellera.app.top.uilayer.tap_on_phone.timer_heartbeat.TimerHeartBeat;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements four listener interfaces whose overrides sit near the end of the class:
 * onNetworkNotAvailable, communicationStatus, callBack, onClearData and onReversalCheck. initViews
 * stores this activity in networkListner and communicationListener. checkPendingTxnOrReversal
 * hands it to StatusCheckManager, and each idle worker is built with it, so these overrides are
 * where network alerts, dialog lifetimes, the idle worker and the pending-transaction check come
 * back into the screen.
 */
public class UIUpdateAppScreen extends BaseActivity implements NetworkListner, CommunicationListener, MyCallback, onFinalStatusListener {

    /**
     * Computed once when the class loads and sent unchanged as the application signature id in
     * both the upgrade query and the file download request.
     */
    public static final String DEVICE_SIGNATURE = BuildMode.getBuildSignature();
    private AppDatabase appDatabase;
    private DAO dao;
    private AppCompatTextView titleTxt;
    private AppCompatImageView wifiIcon;
    private AppCompatEditText editTextTpn;
    private CardView cardViewAppDownload;
    private AppCompatTextView downloadAppTxt;
    private CardView cardViewParamDownload;
    private AppCompatTextView downloadParameterTxt;
    private KeyboardView keyboardView;
    private AppCompatImageView imageViewClose;
    private AppCompatImageView setUpIcon;
    private BottomNavigationView bottomNavigationView;
    private RelativeLayout parentRelativeLayout;
    private Activity activity;
    private Context context;
    private AppUpdateDialog appUpdateDialog = null;
    /**
     * Set only by validateTPN, and true while the field holds exactly 12 characters. The
     * app-download card checks it before starting; the parameter card relies on its clickable
     * state instead.
     */
    Boolean allowtoClick = false;
    /**
     * These device fields, with deviceModelName, are filled by getDeviceDetailsFromRoom in its
     * background step. getUpgradeAppRequest refuses to build a request while any of serial number,
     * manufacturer, short model or build number is still null. getFileDownloadRequest needs only
     * manufacturer and short model.
     */
    private String deviceSerialNumber = null;
    private String deviceManufacturer = null;
    private String deviceModelNameShort = null;
    private String deviceBuildNumber = null;
    private String deviceModelName = null;
    /**
     * Last percentage reported by the download listener. It is only read to word the cancel and
     * time-limit log messages in showProgressLayout, e.g. "at 42 percentage".
     */
    private int downloadPercentage = 0;
    private InternetEventReceiver internetEventReceiverUpdate = null;
    private BroadcastReceiver tordedexInsatllerBroadCast = null;
    /**
     * True between onResume and onPause. callBack closes the page when this is true, or when the
     * device is asleep with this screen as the held context.
     */
    private boolean isActivtyForeGround;
    private PopUpDialog popUpDialog;
    /**
     * TPN loaded when the screen opened, from the device profile or the "tpn" preference. It is
     * compared case-insensitively with editedTPN: a non-empty value that differs means a new TPN
     * was typed, which runs resetDataAfterTPNChange before downloading.
     */
    private String deviceTPN = "";
    /**
     * Snapshot of the field taken when an action starts. resetDataAfterTPNChange writes it into
     * the device profile from its worker thread, and that worker reads whatever value the field
     * holds at that moment.
     */
    private String editedTPN;
    /**
     * Start and end, in milliseconds, of the last parameter fetch or APK download. Their
     * difference goes into the TPN backup file and the status update; e.g. start 1000 and end 6500
     * give "5500".
     */
    private long startTime;
    private long endTime;
    ProgressDialog progressDialog;
    private NetworkListner networkListner = null;
    private CommunicationListener communicationListener = null;
    /**
     * Shared slot for short-lived workers. Each user assigns it, starts the thread and sets it
     * back to null at once; nulling only drops the field's reference, and the started thread keeps
     * running.
     */
    Thread thread;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    /**
     * True from the first progress report until the download succeeds or fails. While it is true,
     * callBack will not close the page.
     */
    private boolean isAppDownloading = false;
    MyPreference myPreference;
    /**
     * Current idle-timeout worker and the single-thread executor it runs on.
     * startScreenTimeOutThread creates a new pair on each call, so callers run
     * stopScreenTimeOutThread first to end the previous worker and shut down its executor.
     */
    MyThread screenTimeOutThread;
    Executor executor;
    /**
     * Passed to each new MyThread; nothing in this class changes it from 0.
     */
    int uicount = 0;
    /**
     * True only after checkAutoAppUpdate accepts a TPN from the "tpn" extra. It makes
     * openSuccessScreen return through request code 10001, and makes handleErrorCode finish with
     * result 10003 instead of resetting data.
     */
    private boolean isFromSDK = false;
    ReversalManager reversalManager = new ReversalManager();
    /**
     * Static, so every instance of this screen shares it; initViews resets it to false. While it
     * is true, keypad input, both download cards, the close icon, the title and the network icon
     * ignore taps, and checkPendingTxnOrReversal refuses to start another check.
     */
    public static boolean isReversal = false;

    StatusCheckManager statusCheckManager;
    /**
     * Order matters here: initViews assigns context, dao and statusCheckManager, which every later
     * step uses. getTpnData, setLogoUrl and getDeviceDetailsFromRoom run as DB tasks, and the last
     * of these calls checkAutoAppUpdate once the device fields are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app_screen);

        initViews();
        getTpnData();
        setLogoUrl();
        initListeners();
        getDeviceDetailsFromRoom();
        // Running this after initListeners matters: setOnClickListener marks a view clickable, so
        // the enableButton call inside validateTPN must come afterwards to leave the cards
        // disabled while the field is not 12 characters. The TextWatcher validates again when
        // getTpnData later fills the field.
        validateTPN();
        // The pending transaction and reversal check starts here only with a network. The
        // connectivity receiver starts it again each time a connection is reported.
        if (Utils.isNetWorkConnected()) {
            checkPendingTxnOrReversal(false);
        }

        setUpBottomNavigationMenu();
        // Stopping before starting keeps a single idle worker; the same pair recurs after each
        // user interaction below.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
    }

    /**
     * Entry point for the pending transaction and reversal check, with fromAppDownload passed on
     * to StatusCheckManager; the app-download path passes true and other callers pass false. While
     * isReversal is already true the call does nothing, which drops repeat triggers from the
     * connectivity receiver or a second tap.
     */
    private void checkPendingTxnOrReversal(boolean fromAppDownload){
        if(isReversal == false){
            // The idle worker stays stopped for the duration of the check; onClearData restarts
            // it.
            stopScreenTimeOutThread();
            // Set before the manager is called, so input is blocked for the whole check. It goes
            // back to false in onClearData, in reversalCheck and reversalCheckAppDownload when no
            // reversal is pending, and in the reversal result callbacks.
            isReversal = true;
            statusCheckManager.setOnClearDataListener(this);

            statusCheckManager.checkPendingTxnAndPrint(fromAppDownload,context,appDatabase,dao);
        }


    }

    /**
     * Binds the views and shared handles; context and activity both point to this screen. The
     * favourites and customer support items of the bottom menu are disabled here, and nothing in
     * this class enables them again.
     */
    private void initViews() {
        context = this;
        activity = this;
        networkListner = this;
        communicationListener = this;
        titleTxt = findViewById(R.id.aups_titleTxt);
        wifiIcon = findViewById(R.id.aups_wifi_icon);
        editTextTpn = findViewById(R.id.aups_TPNEdt);
        cardViewAppDownload = findViewById(R.id.aups_card_app_download);
        downloadAppTxt = findViewById(R.id.aups_downloadAppTxt);
        cardViewParamDownload = findViewById(R.id.aups_card_param_download);
        downloadParameterTxt = findViewById(R.id.aups_downloadParameterTxt);
        keyboardView = findViewById(R.id.aups_EntryKeyBoard);
        imageViewClose = findViewById(R.id.aups_back_icon);
        setUpIcon = findViewById(R.id.aups_setup_icon);
        bottomNavigationView = findViewById(R.id.ape_bottom_navigation);
        bottomNavigationView.getMenu().findItem(R.id.nmi_favourites).setEnabled(false);
        bottomNavigationView.getMenu().findItem(R.id.nmi_customer_support).setEnabled(false);
        parentRelativeLayout = findViewById(R.id.uas_parent);
        editTextTpn.requestFocus();
        // The database and DAO obtained here are reused by every DB task and worker in the class.
        // onReversalCheck obtains them again if they are null.
        appDatabase = AppDatabase.getDatabase(this);
        dao = appDatabase.dao();
        // The static flag may still be true from an earlier instance of this screen, so it is
        // cleared before any check can start.
        isReversal = false;
        statusCheckManager = new StatusCheckManager();
    }

    /**
     * Reads the ScreenTimer row through the DAO in doInBackground. In onPostExecute its LOGO_URL
     * goes to setIsoLogoURL only when the row exists and the URL passes Utils.checkStringValue;
     * otherwise the logo stays as it is.
     */
    private void setLogoUrl() {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                return dao.getScreenTimer();
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof ScreenTimer) {
                    ScreenTimer screenTimer = (ScreenTimer) result;
                    if (Utils.checkStringValue(screenTimer.getLOGO_URL())) {
                        setIsoLogoURL(screenTimer.getLOGO_URL());
                    }
                }
            }
        }.execute();
    }

    /**
     * Only the settings item acts, and any item returns true, which marks it selected. Settings
     * reads MyPreference from the DAO on a new thread. With a menu password stored, it opens
     * MenuPasswordActivity for result with request code 4 and "Tittle" set to "SETTING". With no
     * password, or no MyPreference row, it opens UISettingsScreen directly.
     */
    private void setUpBottomNavigationMenu() {

        // A null tint list keeps each menu icon's own colours instead of applying the navigation
        // view's tint.
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.nmi_settings) {
                    // Bottom Nav Settings
                    thread = new Thread() {
                        @Override
                        public void run() {
                            // The idle worker is told to stop before leaving, so no worker from
                            // this screen runs while settings are open.
                            stopScreenTimeOutThread();
                            myPreference = dao.getMyPreference();
                            Utils.logPrint('I',"myPreference::::"+myPreference);
                            if(myPreference!=null){
                                if(Utils.checkStringValue(myPreference.getMenuPassword())){
                                    Intent settingIntent = new Intent(context, MenuPasswordActivity.class);
                                    settingIntent.putExtra("Tittle", "SETTING");
                                    ((Activity) context).startActivityForResult(settingIntent, 4);
                                }else {
                                    Intent settingIntent = new Intent(context, UISettingsScreen.class);
                                    startActivity(settingIntent);
                                }
                            }else {
                                Intent settingIntent = new Intent(context, UISettingsScreen.class);
                                startActivity(settingIntent);
                            }
                        }
                    };
                    thread.start();
                    thread = null;
                }
                return true;
            }
        });
    }


    /**
     * Each time the screen returns, checkBottomPanelEnabled(false) slides the bottom menu back in
     * if it was hidden. checkForDeviceModel then registers a fresh connectivity receiver, which
     * onPause removes again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
        checkBottomPanelEnabled(false);
        checkForDeviceModel();
    }

    @Override
    protected void onPause() {
        // The foreground flag is cleared before the receiver is removed. Removing it on every
        // pause keeps the next onResume from adding a second one, and an unregister error is
        // logged rather than thrown.
        isActivtyForeGround = false;
        try {
            unRegisterInterNetBroadcast();
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
        super.onPause();
    }

    /**
     * Builds a new MyThread with this activity as both of its first two arguments, plus the
     * current uicount, marks it running and hands it to a new single-thread executor. Each call
     * creates its own executor, which stopScreenTimeOutThread later shuts down.
     */
    private void startScreenTimeOutThread(){

        screenTimeOutThread=new MyThread(this,this,uicount);
        executor= Executors.newSingleThreadExecutor();
        screenTimeOutThread.setRunning(true);
        executor.execute(screenTimeOutThread);
        Utils.logPrint('I',"Idle_Screen_Timer startScreenTimeOutThread: UIUpdateAppScreen ");

    }
    /**
     * Tells the worker to stop, shuts down its executor so it takes no new tasks, and drops the
     * reference. With no worker present only the log line runs, so a second call in a row only
     * logs.
     */
    public void stopScreenTimeOutThread(){
        if (screenTimeOutThread!=null) {
            screenTimeOutThread.setRunning(false);
            if (executor instanceof ExecutorService) ((ExecutorService) executor).shutdown();
            screenTimeOutThread=null;
        }
        Utils.logPrint('I',"Idle_Screen_Timer stopScreenTimeOutThread: UIUpdateAppScreen ");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
    /**
     * Chooses the TPN to show, in this order. First, "masterTPN" (falling back to the profile TPN)
     * when pin-pad mode is on, securePairFlag is set and this device is not the pin-pad master.
     * Then the profile TPN, then the "tpn" preference. With no profile row, the "tpn" preference
     * is the only source. deviceTPN is set alongside so later edits can be detected.
     */
    private void getTpnData() {

        CommonAppPreference preference = new CommonAppPreference(context);
        new BackgroundDBTask(this) {

            @Override
            public Object doInBackground() {
                return dao.getDeviceProfile();
            }

            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    DeviceProfile deviceProfile = (DeviceProfile) result;
                    Utils.logPrint('I',"getPinPadMode()"+getPinPadMode());
                    if(getPinPadMode()
                            && preference.getBoolean("securePairFlag",false)
                            && !Utils.isPinPadMaster(Utils.getModel(),context)){
                        // In this branch the field shows masterTPN while deviceTPN keeps the
                        // profile TPN. Where the two differ, appDownload and the parameter card
                        // compare the field with deviceTPN and treat it as a changed TPN.
                        editTextTpn.setText(preference.getString("masterTPN", deviceProfile.getTPN()));
                        deviceTPN = deviceProfile.getTPN();
                    }else if (Utils.checkStringValue(deviceProfile.getTPN())) {
                        editTextTpn.setText(deviceProfile.getTPN());
                        deviceTPN = deviceProfile.getTPN();
                    }else if(Utils.checkStringValue(preference.getString("tpn",""))){
                        editTextTpn.setText(preference.getString("tpn",""));
                        deviceTPN = preference.getString("tpn","");
                    }else {
                        getTpnFromPreference();
                    }
                    // Puts the cursor at the end of whichever TPN was loaded; nothing moves when
                    // none was found.
                    setEditTextSelection();
                } else{
                    if(Utils.checkStringValue(preference.getString("tpn",""))){
                        editTextTpn.setText(preference.getString("tpn",""));
                        deviceTPN = preference.getString("tpn","");
                        setEditTextSelection();
                    }else {
                        getTpnFromPreference();
                    }
                }
            }
        }.execute();
    }

    /**
     * Last fallback: fills the field and deviceTPN from the "tpn" preference only when it holds a
     * value. An empty preference leaves both unchanged, so deviceTPN stays "".
     */
    private void getTpnFromPreference() {
        CommonAppPreference preference = new CommonAppPreference(context);
        String tpn = preference.getString("tpn","");
        if (Utils.checkStringValue(tpn)) {
            editTextTpn.setText(tpn);
            deviceTPN = tpn;
            setEditTextSelection();
        }
    }

    /**
     * Moves the cursor to the end of the current text, e.g. index 12 for a 12-character TPN. An
     * empty field is left alone.
     */
    private void setEditTextSelection() {
        if (editTextTpn != null) {

            String tpn = editTextTpn.getText().toString();

            if (Utils.checkStringValue(tpn))
                editTextTpn.setSelection(tpn.length());

        }
    }

    /**
     * Models for which the Utils model check returns true get neither the network icon nor a
     * receiver. All others show the icon if it was gone and register a connectivity receiver.
     */
    private void checkForDeviceModel() {
        if (!Utils.isWizorPOSModel(Utils.getModel())) {
            if (wifiIcon.getVisibility() == View.GONE)
                wifiIcon.setVisibility(View.VISIBLE);
            registerInterNetListeners();
        }
    }

    /**
     * Registers a new receiver for connectivity changes on each call; unRegisterInterNetBroadcast
     * removes it. On connection, the mode string is stored with setDeviceNetworkMode and set as
     * the icon's tag, which the icon's click handler passes to UINetworkActivity as "NETWORK". A
     * mode other than WIFI, MOBILE or ETHERNET changes neither icon nor tag.
     */
    private void registerInterNetListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        internetEventReceiverUpdate = new InternetEventReceiver();
        internetEventReceiverUpdate.setInternetEventListener(new InternetEventListener() {
            @Override
            public void onNetworkConnected(String Mode) {
                setDeviceNetworkMode(Mode);
                switch (Mode) {
                    case "WIFI":
                        wifiIcon.setTag("WIFI");
                        wifiIcon.setImageResource(R.drawable.ic_wifi);
                        break;
                    case "MOBILE":
                        // Only a mobile connection turns off automatic time zone through Utils.
                        Utils.disableAutomaticTimeZone(context);
                        wifiIcon.setTag("MOBILE");
                        wifiIcon.setImageResource(R.drawable.ic_internet);
                        break;
                    case "ETHERNET":
                        wifiIcon.setTag("ETHERNET");
                        wifiIcon.setImageResource(R.drawable.ic_ethernet_teal);
                        break;
                }
                // Offline logs are sent on each connection when logging is required. The pending
                // check that follows is dropped by the isReversal guard if one is already running.
                if (Utils.isLogRequired()) {

                    AsosManager.getInstance().sendOfflineLog(context, dao);

                }
                checkPendingTxnOrReversal(false);
            }

            @Override
            public void onNetworkNotConnected() {
                // An empty mode and the NO-INTERNET tag mark the disconnected state, and no
                // pending check runs.
                setDeviceNetworkMode("");
                wifiIcon.setTag("NO-INTERNET");
                wifiIcon.setImageResource(R.drawable.ic_no_internet);
            }
        });
        registerReceiver(internetEventReceiverUpdate, filter);
    }

    public void unRegisterInterNetBroadcast() {
        // Clearing the field after unregistering makes a second call, such as from another
        // onPause, skip unregisterReceiver.
        if (internetEventReceiverUpdate != null) {
            unregisterReceiver(internetEventReceiverUpdate);
            internetEventReceiverUpdate = null;
        }
    }

    /**
     * Called from getDeviceDetailsFromRoom's onPostExecute, so the device fields used by the
     * upgrade request are already set. An "intentAutoDownload" extra equal to "autoDownload" (any
     * case) goes straight to checkNetworkModeAndDownloadApp, without the pending-transaction check
     * or TPN validation. Otherwise a non-empty "tpn" extra replaces the TPN, resets stored data,
     * saves the preference and fetches parameters with isFromSDK set.
     */
    private void checkAutoAppUpdate() {
        // Reset on each call, so only a launch with the TPN extra counts as coming from the SDK.
        isFromSDK = false;
        Utils.logPrint('E',"checkAutoAppUpdate");
        if (getIntent().hasExtra("intentAutoDownload")) {
            String AUTO_DOWNLOAD = getIntent().getExtras().getString("intentAutoDownload");
            if (AUTO_DOWNLOAD.equalsIgnoreCase("autoDownload")) {
                checkNetworkModeAndDownloadApp();
            }
        }else if(getIntent().hasExtra("tpn")){
            String s_tpn = getIntent().getExtras().getString("tpn");
            if(Utils.checkStringValue(s_tpn)){
                // Without a network the SDK TPN is neither stored nor applied; only the network
                // alert is shown, with this screen as its listener.
                if (Utils.isNetWorkConnected()) {
                    resetDataAfterTPNChange();
                    // Clearing first makes the TextWatcher fire for the empty field and then for
                    // the new TPN, so validateTPN runs on the final value even when it equals the
                    // current text.
                    editTextTpn.setText("");
                    editTextTpn.setText(s_tpn);
                    editedTPN = s_tpn;
                    CommonAppPreference preference=new CommonAppPreference(context);
                    preference.putString("tpn", s_tpn);
                    isFromSDK = true;
                    fetchParams();
                } else {
                    Utils.showNetWorkNotAvailableAlert(context,networkListner);
                }
            }else {
                Utils.logPrint('E',"TPN not found, PARAM_DOWNLOAD_FOR_SDK.");
            }
        }
    }

    /**
     * Reads the current connectivity type. On MOBILE the download waits for
     * AsosParamManager.appDownloadViaGprs: Boolean true continues to the storage permission check,
     * false shows a warning and stops, and a non-Boolean result does nothing. Any other type,
     * including an empty string, continues directly.
     */
    private void checkNetworkModeAndDownloadApp() {
        ConnectivityListener listener = new ConnectivityListener();
        String connectivityString = listener.getConnectivityInstance(context);
        Utils.logPrint('E',"Connectivity update: "+connectivityString);
        if (Utils.checkStringValue(connectivityString) && connectivityString.equalsIgnoreCase("MOBILE")) {
            AsosParamManager.getInstance().appDownloadViaGprs(context, dao, result -> {
                if (result instanceof Boolean) {
                    boolean isGprsDownloadAllowed = (Boolean) result;
                    if (isGprsDownloadAllowed) {
                        checkForStoragePermission();
                    } else {
                        showWarningForGPRSMode();
                    }
                }
            });
        } else {
            checkForStoragePermission();
        }

    }

    /**
     * Information-only dialog for a mobile download that was not allowed. Its one OK button only
     * dismisses it, so the download has to be started again from the card.
     */
    private void showWarningForGPRSMode() {
        PopUpDialog dialog = new PopUpDialog(UIUpdateAppScreen.this);
        int colorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        dialog.setTitle(getString(R.string.info), context.getResources().getColor(R.color.white), colorCode);
        dialog.setContent(getString(R.string.notwork_mode_warning), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));

        dialog.setNeuButtonTxt(getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        dialog.setCancellable(false);
        dialog.setTimerIsShown(true);
        dialog.setHighLightNeutralBtn(true);
        dialog.setContentPosition(1001);
        dialog.setButtonPosition(1001);

        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {
                dialog.dissmissDialog();
            }
        });
        dialog.showPopUpDialog();

    }

    /**
     * Used by the path that is not an app download. With reversals pending, it shows a progress
     * dialog and a countdown that then calls startreversal. With none, it clears isReversal so
     * input is accepted again.
     */
    private void reversalCheck(AppDatabase appDatabase, DAO dao){

        reversalManager.getReversalCount(this, appDatabase, dao, new ReversalManager.ReversalCountReceiver() {
            @Override
            public void onDataReceived(int count) {
                Utils.logPrint('I',"reversalCount:::"+count);
                if (count>0){

                    progressDialog = new ProgressDialog(UIUpdateAppScreen.this);
                    progressDialog.initDialog(activity,context);
                    // With 20 passed, counterTimerReceiver runs for (35 - 20) = 15 seconds before
                    // sending the reversal.
                    counterTimerReceiver(20,progressDialog);


                }else {
                    isReversal = false;
                }
            }
        });

    }

    /**
     * The same check for the app-download path. Pending reversals lead through
     * counterTimerAppDownload to startreversalAppDownload; a zero count clears isReversal and
     * continues straight to appDownload.
     */
    private void reversalCheckAppDownload(AppDatabase appDatabase, DAO dao){

        reversalManager.getReversalCount(this, appDatabase, dao, new ReversalManager.ReversalCountReceiver() {
            @Override
            public void onDataReceived(int count) {
                Utils.logPrint('I',"reversalCount:::"+count);
                if (count>0){

                    progressDialog = new ProgressDialog(UIUpdateAppScreen.this);
                    progressDialog.initDialog(activity,context);
                    counterTimerAppDownload(20,progressDialog);


                }else {
                    isReversal = false;
                    appDownload();
                }
            }
        });

    }

    /**
     * Sends pending reversals before an app download. On success the sent reversal is deleted and,
     * after a 100 ms pause on a background task, the count is read again: any left restart the
     * whole check with fromAppDownload true, and none proceeds to appDownload. Failure also
     * deletes the reversal and proceeds. A timeout only clears isReversal and closes the dialog,
     * so nothing is downloaded until the card is tapped again.
     */
    private void startreversalAppDownload(){
        progressDialog = new ProgressDialog(this);
        progressDialog.initDialog(activity,context);
        if (progressDialog != null) {
            progressDialog.setDialogMessage(getString(R.string.reversalstarted));
        }

        reversalManager.startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {

            @Override
            public void onSuccess() {

                if (progressDialog != null) {
                    progressDialog.setDialogMessage(getString(R.string.reversalsuccess));
                }

                if(progressDialog!=null){
                    progressDialog.closeProgressDialog();
                }

                reversalManager.deleteReversal(UIUpdateAppScreen.this,dao);

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        }catch (Exception e){

                        }
                        // Cleared before the recount because checkPendingTxnOrReversal ignores
                        // calls while isReversal is true; the call for remaining reversals depends
                        // on this order.
                        isReversal = false;

                        int reversalCount = dao.getReversalCount();
                        if (reversalCount > 0){
                            Utils.logPrint('I',"count greater than"+reversalCount);
                            checkPendingTxnOrReversal(true);
                        } else {
                            // appDownload shows dialogs, so it runs on the UI thread.
                            runOnUiThread(() -> appDownload());
                        }

                    }
                });


            }

            @Override
            public void onFailure() {

                if (progressDialog != null) {
                    progressDialog.setDialogMessage(getString(R.string.reversalfailure));
                }

                isReversal = false;


                if(progressDialog!=null){
                    progressDialog.closeProgressDialog();
                }

                // The failed reversal is deleted as on success, and the download then goes ahead.
                reversalManager.deleteReversal(UIUpdateAppScreen.this,dao);

                // The reversal reports on its own thread; appDownload shows dialogs, so it runs
                // on the UI thread.
                runOnUiThread(() -> appDownload());

            }

            @Override
            public void onTimeout() {

                if (progressDialog != null) {
                    progressDialog.setDialogMessage(getString(R.string.reversalfailure));
                }

                // Unlike success and failure, a timeout neither deletes the reversal nor continues
                // to the download.
                isReversal = false;

                try {
                    Thread.sleep(100);
                }catch (Exception e){

                }

                if(progressDialog!=null){
                    progressDialog.closeProgressDialog();
                }

            }
        });
    }

    /**
     * Reversal run for the path that is not an app download, started by counterTimerReceiver. Its
     * outcomes mirror startreversalAppDownload, but none leads to appDownload. Success deletes the
     * reversal and reads the count again on a background task, failure deletes it, and a timeout
     * only closes the dialog; each outcome clears isReversal.
     */
    private void startreversal(){
        progressDialog = new ProgressDialog(this);
        progressDialog.initDialog(activity,context);
        if (progressDialog != null) {
            progressDialog.setDialogMessage(getString(R.string.reversalstarted));
        }

        reversalManager.startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {

            @Override
            public void onSuccess() {

                if (progressDialog != null) {
                    progressDialog.setDialogMessage(getString(R.string.reversalsuccess));
                }

                if(progressDialog!=null){
                    progressDialog.closeProgressDialog();
                }

                reversalManager.deleteReversal(UIUpdateAppScreen.this,dao);

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        }catch (Exception e){

                        }
                        int reversalCount = dao.getReversalCount();
                        if (reversalCount > 0){
                            Utils.logPrint('I',"count greater than"+reversalCount);
                            checkPendingTxnOrReversal(false);
                        }
                        isReversal = false;


                    }
                });


            }

            @Override
            public void onFailure() {

                if (progressDialog != null) {
                    progressDialog.setDialogMessage(getString(R.string.reversalfailure));
                }

                isReversal = false;


                if(progressDialog!=null){
                    progressDialog.closeProgressDialog();
                }

                reversalManager.deleteReversal(UIUpdateAppScreen.this,dao);

            }

            @Override
            public void onTimeout() {

                if (progressDialog != null) {
                    progressDialog.setDialogMessage(getString(R.string.reversalfailure));
                }

                isReversal = false;

                if(progressDialog!=null){
                    progressDialog.closeProgressDialog();
                }

            }
        });
    }

    /**
     * The system soft keyboard is disabled for the TPN field, so text arrives only from the custom
     * KeyboardView. Each keypad callback does nothing while isReversal is true, and otherwise
     * restarts the idle worker first.
     */
    private void initListeners() {
        Utils.disableKeyBoard(editTextTpn);
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                if (!isReversal) {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    // Hides the bottom menu while typing if it is showing. The append then fires
                    // the TextWatcher, and validateTPN slides the menu back in once the text
                    // reaches 12 characters.
                    checkBottomPanelEnabled(true);
                    editTextTpn.append(value);
                }
            }

            @Override
            public void onDone() {
                if (!isReversal) {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();

                    // Done only validates; it starts neither download.
                    validateTPN();
                }
            }

            @Override
            public void onDeleteText() {

                if (!isReversal) {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();


                    // Removes the last character; the menu slides back when the field becomes
                    // empty.
                    clearEdtData();
                }
            }

            @Override
            public void onClearAll() {
                if (!isReversal) {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();

                    // Shows the menu again if it was hidden; emptying the field also disables the
                    // cards through the TextWatcher.
                    checkBottomPanelEnabled(false);
                    editTextTpn.setText("");
                }
            }
        });

        // Parameter download; the idle worker stays stopped for the whole fetch. The typed text is
        // saved as the "tpn" preference before anything else, and if a non-empty deviceTPN differs
        // from it, stored data is reset first. This handler does not check allowtoClick; it relies
        // on enableButton having made the card unclickable for a short TPN.
        cardViewParamDownload.setOnClickListener(view -> {
            if (!isReversal) {
                stopScreenTimeOutThread();
                setReversal(1);

                if (Utils.isNetWorkConnected()) {
                    // check if tpn changed
                    CommonAppPreference preference = new CommonAppPreference(context);
                    preference.putString("tpn", editTextTpn.getText().toString());
                    editedTPN = editTextTpn.getText().toString();
                    // Both branches end in fetchParams. The only difference is the reset, which
                    // runs on its own thread and is not awaited.
                    if (Utils.checkStringValue(deviceTPN) && !deviceTPN.equalsIgnoreCase(editedTPN)) {
                        resetDataAfterTPNChange();
                        fetchParams();
                    } else {
                        fetchParams();
                    }
                } else {
                    Utils.showNetWorkNotAvailableAlert(context,networkListner);
                }
            }
        });
        // App download needs allowtoClick and a network. It then starts the pending check with
        // fromAppDownload true, which reaches appDownload only after any pending reversal is
        // handled. In both refusal cases a toast is shown and the idle worker is restarted.
        cardViewAppDownload.setOnClickListener(view -> {

            if (!isReversal) {
                stopScreenTimeOutThread();
                setReversal(1);
                if (allowtoClick) {

                    if (Utils.isNetWorkConnected()) {
                        checkPendingTxnOrReversal(true);

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
                        startScreenTimeOutThread();
                    }
                } else {
                    startScreenTimeOutThread();
                    Toast.makeText(this, getResources().getString(R.string.Enter_valid_tpn), Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Passes RESULT_FIRST_USER to closePage, which finishes only on a pin-pad slave or when
        // parameters are available.
        imageViewClose.setOnClickListener(view -> {
            if (!isReversal) {
                closePage(Activity.RESULT_FIRST_USER);
            }
        });

        // Validation runs on every change, including setText calls from code, so outside a
        // reversal check the card states follow the current text.
        editTextTpn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                if (!isReversal) {
                    validateTPN();
                }
            }
        });


        titleTxt.setOnClickListener(view -> {
            if (!isReversal) {
                startActivity(new Intent(context, UIAboutDeviceActivity.class));
            }
        });
        // The icon's tag is the last value set by the connectivity receiver (WIFI, MOBILE,
        // ETHERNET or NO-INTERNET) and is sent as the "NETWORK" extra. A failure while building or
        // starting the intent is logged.
        wifiIcon.setOnClickListener(view -> {
            if (!isReversal) {
                try {
                    String tag = (String) wifiIcon.getTag();
                    Intent intent = new Intent(context, UINetworkActivity.class);
                    intent.putExtra("NETWORK", tag);
                    startActivity(intent);
                } catch (Exception e) {
                    Utils.logPrint('E',Utils.stackTraceToString(e));
                }
            }
        });
    }

    /**
     * Reached after the pending check clears, and saves the typed TPN as the "tpn" preference. A
     * changed TPN resets data, then downloads directly on a pin-pad master or asks the pin-pad
     * question on any other device. An unchanged TPN downloads directly on a master. Otherwise
     * BLParam's availability flag is read off the UI thread and decides between downloading and
     * asking.
     */
    private void appDownload(){
        editedTPN = editTextTpn.getText().toString();
        CommonAppPreference preference = new CommonAppPreference(context);
        preference.putString("tpn", editedTPN);
        if (Utils.checkStringValue(deviceTPN) && !deviceTPN.equalsIgnoreCase(editedTPN)) {
            resetDataAfterTPNChange();
            if(Utils.isPinPadMaster(Utils.getModel(),context)){
                checkNetworkModeAndDownloadApp();
            }else {
                showPinpadChoicePrompt(false);
            }
        } else {
            // check if the mode is pinpad or spin
            if(Utils.isPinPadMaster(Utils.getModel(),context)){
                checkNetworkModeAndDownloadApp();
            }else{
                thread=new Thread(){
                    @Override
                    public void run() {
                        boolean flag= BLParam.getParamAvailableFlag(dao);
                        runOnUiThread(() -> {
                            if (flag) {
                                checkNetworkModeAndDownloadApp();
                            }else{
                                showPinpadChoicePrompt(false);
                            }
                        });
                    }
                };
                thread.start();
                thread=null;
            }
        }
    }

    /**
     * Asks whether to continue as a local pin pad and stores the answer as "isLocalPinpad". Both
     * answers then continue the same way, to parameters or app download as chosen by
     * isParamDownload. getUpgradeAppRequest later reads the flag to pick the request's TPN and
     * pin-pad flag. After 20000 ms the dialog just closes and nothing continues.
     */
    private void showPinpadChoicePrompt(boolean isParamDownload){
        dismissAppUpdateDialog();
        popUpDialog = new PopUpDialog(UIUpdateAppScreen.this);
        Integer colorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getString(R.string.info), context.getResources().getColor(R.color.white), colorCode);
        popUpDialog.setContent(getString(R.string.continuelikepinpad), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NO), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(true);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setContentPosition(1001);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertLifeTime(20000L, timedOut -> popUpDialog.dissmissDialog());
        CommonAppPreference preference = new CommonAppPreference(context);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                preference.putBoolean("isLocalPinpad",true);
                if(isParamDownload){
                    fetchParams();
                }else {
                    checkNetworkModeAndDownloadApp();
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                preference.putBoolean("isLocalPinpad",false);
                if(isParamDownload){
                    fetchParams();
                }else {
                    checkNetworkModeAndDownloadApp();
                }
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * Shows a local progress dialog, which shadows the field of the same name, records startTime
     * and asks SplashManager for parameters. The result is handled on the UI thread: "Success"
     * moves on to the firmware check, "Failure Template" shows the template message, and any other
     * String is shown as the message itself. A JSONObject shows its "message" and passes its
     * "error_code" to showFailurePopUp.
     */
    private void fetchParams(){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.initDialog(activity,context);
        progressDialog.setDialogMessage(getResources().getString(R.string.param_downloading));
        startTime = System.currentTimeMillis();
        SplashManager.getInstance().getParamInfoFromServer(UIUpdateAppScreen.this, context, dao, new SplashCallBack() {
            @Override
            public void getStatus(Object result) {
                // endTime is taken when the result arrives, whatever the result is.
                endTime = System.currentTimeMillis();
                progressDialog.setDialogMessage(getResources().getString(R.string.parameter_initialization_completed_successfully_you_can_continue_now));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof String) {
                            String paramDownloadStat = (String) result;
                            if (paramDownloadStat.equalsIgnoreCase("Success")) {
                                FirmwareUpgradeManager firmwareUpgradeManager = new FirmwareUpgradeManager();
                                firmwareUpgradeManager.checkFWUpgradeStatus(context, dao, new MultiStatusCallBack() {
                                    @Override
                                    public void getStatus(Object isUpgradeNeeded, Object isReadyForUpgrade) {
                                        if (isUpgradeNeeded instanceof Boolean) {
                                            boolean flag = (boolean) isUpgradeNeeded;
                                            Utils.logPrint('E', "UIUpdateAppScreen checkFWUpgradeStatus: " + flag);
                                            if (flag) {
                                                progressDialog.closeProgressDialog();
                                                openUISettingsScreen(context, isReadyForUpgrade);
                                            } else {
                                                checkOtherProcess(progressDialog);
                                            }
                                        } else {
                                            checkOtherProcess(progressDialog);
                                        }
                                    }
                                });

                            }else if (paramDownloadStat.equalsIgnoreCase("Failure Template")) {
                                progressDialog.closeProgressDialog();
                                paramDownloadStat = getResources().getString(R.string.template_failed);
                                showFailurePopUp(UIUpdateAppScreen.this, paramDownloadStat, "");

                            } else {
                                progressDialog.closeProgressDialog();
                                showFailurePopUp(UIUpdateAppScreen.this, paramDownloadStat, "");
                            }
                        } else if (result instanceof JSONObject) {
                            progressDialog.closeProgressDialog();
                            try {
                                String errorCode = "";
                                String msg = "";
                                JSONObject resp = (JSONObject) result;

                                // JSONObject.get throws when "message" or "error_code" is missing,
                                // and the catch below then shows the generic parameter message. An
                                // empty object shows that message too.
                                if (resp != null && resp.length() != 0) {
                                    msg = resp.get("message").toString();
                                    errorCode = resp.get("error_code").toString();
                                    showFailurePopUp(UIUpdateAppScreen.this, msg, errorCode);
                                } else {
                                    showFailurePopUp(UIUpdateAppScreen.this, getResources().getString(R.string.UNABLE_TO_DOWNLOAD_PARAM), "");
                                }

                            } catch (Exception e) {
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                                showFailurePopUp(UIUpdateAppScreen.this, getResources().getString(R.string.UNABLE_TO_DOWNLOAD_PARAM), "");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads the logo using the given progress dialog, then closes the dialog and continues
     * with setTPNPwd, whatever status the logo step reports.
     */
    private void checkOtherProcess(ProgressDialog progressDialog){
        BitmapLogo bitmapLogo=new BitmapLogo();
        bitmapLogo.downloadLogo(activity, dao, context, progressDialog, new StatusCallBack() {
            @Override
            public void getStatus(Object result) {
                progressDialog.closeProgressDialog();
                setTPNPwd();
            }
        });
    }
    /**
     * Opens settings for result with request code 27 and the auto firmware extras. context must be
     * an Activity and isConfirmed a Boolean or null, because both are cast.
     */
    public void openUISettingsScreen(Context context, Object isConfirmed) {
        Intent uiOfflineIntent = new Intent(context, UISettingsScreen.class);
        uiOfflineIntent.putExtra("intentAutoFWDownload", "autoFWDownload");
        uiOfflineIntent.putExtra("intentAutoFWDownloadConfirmed", (Boolean) isConfirmed);
        ((Activity) context).startActivityForResult(uiOfflineIntent, 27);
    }
    /**
     * Runs after SplashManager has set the TPN password, with three outcomes that all end at the
     * success screen. With TYP_INTG "2", securePairFlag set and this device the pin-pad master,
     * the new parameters are sent to the paired pin pad. With any other non-empty TYP_INTG and a
     * secure pairing, the pairing is dropped: unpair on a master, clear local pin-pad and SPIN
     * state otherwise. Every other case stops the local SPIN server.
     */
    private void setTPNPwd(){
        SplashManager.getInstance().setTPNPassword(this, dao, result -> {
            CommonAppPreference preference=new CommonAppPreference(context);
            if(Utils.checkStringValue(preference.getString("TYP_INTG",""))
                    && preference.getString("TYP_INTG","").equalsIgnoreCase("2")
                    && preference.getBoolean("securePairFlag",false)
                    && Utils.isPinPadMaster(Utils.getModel(),context)){
                ProgressLoader progressLoader=new ProgressLoader(activity);
                // 90000 ms is the limit for the whole send. On time-out the socket is closed, a
                // toast is shown and the success screen opens without a reply from the pin pad.
                progressLoader.setTimer(true, 90000, timedOut -> {
                    ClientPinPadSocketClass.closeSocket();
                    if(timedOut){
                        if(progressLoader!=null){
                            progressLoader.closeProgressDialog();
                        }
                        Toast.makeText(context,"Time out",Toast.LENGTH_LONG).show();
                        openSuccessScreen();
                    }
                },null);
                progressLoader.showProgressDialog();

                progressLoader.setProgressDescription(context.getResources().getString(R.string.sendingparamtopinpad));

                thread=new Thread(){
                    @Override
                    public void run() {
                        try {
                            // Builds {"request":{"ParamData":<stored param
                            // JSON>,"PCS":<checksum>,"pairType":<pairingType>}} and encrypts it
                            // with the "serverPubKey" preference and the pairing type. The result
                            // is sent to "pinPadIpAddress" framed as "Command=" + cipher + "#ETX".
                            JSONObject req = new JSONObject();
                            JSONObject request = new JSONObject();
                            request.put("ParamData", new JSONObject(dao.getParamInfo().getParamData()));
                            request.put("PCS", dao.getParamInfo().getParamCheckSum());
                            String pairType=preference.getString("pairingType","");
                            Utils.logPrint('I', "pairType--" + pairType);
                            request.put("pairType",pairType);
                            req.put("request",request);
                            String cmdWithParam = CryptClass.encryptByPlainMasterKey(req.toString(),
                                    preference.getString("serverPubKey",""),pairType);
                            new ClientPinPadSocketClass().processTxn(preference.getString("pinPadIpAddress",""),
                                    "Command=" + cmdWithParam + "#ETX", context,
                                    new ClientPinPadSocketClass.onDataListener() {

                                        @Override
                                        public void onSuccess(String response) {
                                            // Success closes the socket and loader on the UI
                                            // thread and opens the success screen. Failure and
                                            // decline do the same but show showParamUpdateDialog
                                            // instead.
                                            Utils.logPrint('I', "param sent success");
                                            runOnUiThread(() -> {
                                                ClientPinPadSocketClass.closeSocket();
                                                if(progressLoader!=null){
                                                    progressLoader.closeProgressDialog();
                                                }
                                                openSuccessScreen();
                                            });
                                        }

                                        @Override
                                        public void onFailure(String response) {
                                            Utils.logPrint('I', "param sent failed::");
                                            runOnUiThread(() -> {
                                                ClientPinPadSocketClass.closeSocket();
                                                if(progressLoader!=null){
                                                    progressLoader.closeProgressDialog();
                                                }
                                                showParamUpdateDialog();
                                            });
                                        }

                                        @Override
                                        public void onInterimResp(String response) {
                                            // Interim messages are decrypted with the same key and
                                            // pairing type. For every pairing type other than
                                            // PLAIN, the decrypted text is also Base64-decoded
                                            // with default flags, whichever inner branch runs.
                                            // Non-empty text other than "UICmdShowInfo" replaces
                                            // the loader description.
                                            if (Utils.checkStringValue(response)) {

                                                Utils.logPrint('I', "paringType" + pairType);
                                                String responseData = CryptClass.decryptByPlainMasterKey(activity, response,
                                                        preference.getString("serverPubKey", ""),pairType);

                                                if (!pairType.equalsIgnoreCase("PLAIN")) {
                                                    if (pairType.equalsIgnoreCase("ENCRYPT")) {
                                                        responseData = new String(Base64.decode(responseData, 0));
                                                    } else {
                                                        responseData = new String(Base64.decode(responseData, 0));
                                                    }
                                                }

                                                try {
                                                    String finalResponseData = responseData;

                                                    runOnUiThread(()->{

                                                        if(progressLoader!=null && Utils.checkStringValue(finalResponseData) && !finalResponseData.equalsIgnoreCase("UICmdShowInfo")){
                                                            progressLoader.setProgressDescription(finalResponseData);
                                                        }
                                                    });
                                                }catch (Exception e){
                                                    Utils.logPrint('E',Utils.stackTraceToString(e));
                                                }

                                            }
                                        }

                                        @Override
                                        public void onDecline(String response) {
                                            Utils.logPrint('I', "param sent failed::"+response);

                                            runOnUiThread(() -> {
                                                ClientPinPadSocketClass.closeSocket();
                                                if(progressLoader!=null){
                                                    progressLoader.closeProgressDialog();
                                                }
                                                showParamUpdateDialog();
                                            });

                                        }

                                        @Override
                                        public void onApprovalResp(String transResp) {

                                        }

                                    });
                        } catch (Exception e) {
                            // An exception while building, encrypting or sending is only logged;
                            // the loader then stays until its 90000 ms timer fires.
                            Utils.logPrint('E',Utils.stackTraceToString(e));
                        }
                    }
                };
                thread.start();
                thread=null;
            }else {

                // The first branch already took TYP_INTG "2" on a paired master, so this branch
                // covers other non-empty values with a secure pairing.
                if (Utils.checkStringValue(preference.getString("TYP_INTG", "")) &&
                        !preference.getString("TYP_INTG", "").equalsIgnoreCase("2") &&
                        preference.getBoolean("securePairFlag", false)) {

                    if (Utils.isPinPadMaster(Utils.getModel(), context)) {
                        PinPadManager pinPadManager = new PinPadManager(context);
                        pinPadManager.unPairPinPad();
                    } else {
                        preference.clearAllPinPadData();
                        setPinPadMode(false);
                        setPinPadEnabled(false);
                        setSpinMode(false);
                        LocalSpinConnector connector = new LocalSpinConnector();
                        connector.stopServer();
                        ServerSocketClass.closeServerSocket();
                    }

                    openSuccessScreen();
                } else {
                    // Everything else, including TYP_INTG "2" on a device that is not the master,
                    // stops the local SPIN server and opens the success screen.
                    LocalSpinConnector connector = new LocalSpinConnector();
                    connector.stopServer();
                    openSuccessScreen();
                }
            }
        });
    }

    /**
     * Shown when the pin pad did not take the parameters. "Sync later" sets "syncParamLater" and
     * the other button unpairs the pin pad; both buttons, and the end of the 20000 ms lifetime,
     * lead to the success screen.
     */
    private void showParamUpdateDialog(){
        dismissAppUpdateDialog();
        PopUpDialog popUpDialog = new PopUpDialog(UIUpdateAppScreen.this);
        Integer colorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.param_info), context.getResources().getColor(R.color.white), colorCode);
        popUpDialog.setContent(context.getResources().getString(R.string.oops_looks_like_pinpad_not_reacable), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.synclater), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getResources().getString(R.string.unpair_s), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(true);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setContentPosition(1001);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertLifeTime(20000L, timedOut -> {
            openSuccessScreen();
        });

        CommonAppPreference preference = new CommonAppPreference(context);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                preference.putBoolean("syncParamLater",true);
                openSuccessScreen();
            }

            @Override
            public void onNegativeButtonClicked() {
                PinPadManager pinPadManager = new PinPadManager(context);
                pinPadManager.unPairPinPad();
                openSuccessScreen();
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();
    }
    /**
     * Runs on its own thread and is not awaited: callers start their next step straight away. It
     * stores editedTPN in the device profile if one exists and passes the profile to
     * AmountManager. It drops pin-pad pairing (unpair on a paired master, clear local pin-pad data
     * otherwise) and zeroes HB_TIMER and VALIDATE_MERCHANT_TIMER. It deletes transactions,
     * reversals, batch, invoice, parameters, AID and terminal config rows, MyPreference and the
     * menu password backup, then unregisters the card-tap service.
     */
    private void resetDataAfterTPNChange() {

        thread=new Thread(){
            @Override
            public void run() {

                Utils.logPrint('I', "editedTPN:::" + editedTPN);
                DeviceProfile deviceProfile = dao.getDeviceProfile();
                if (deviceProfile != null) {
                    deviceProfile.setTPN(editedTPN);
                    dao.updateDeviceProfile(deviceProfile);
                }

                // deviceProfile is passed here even when no profile row exists, in which case it
                // is null.
                AmountManager.getInstance().setTpn(context, deviceProfile);

                CommonAppPreference preference=new CommonAppPreference(context);
                if(preference.getBoolean("securePairFlag",false)){
                    if(Utils.isPinPadMaster(Utils.getModel(),context)){
                        PinPadManager pinPadManager=new PinPadManager(context);
                        pinPadManager.unPairPinPad();
                    }else {
                        preference.clearAllPinPadData();
                    }
                }else {
                    preference.clearAllPinPadData();
                }

                preference.putLong("HB_TIMER", 0L);
                preference.putLong("VALIDATE_MERCHANT_TIMER", 0L);

                dao.deleteReversalTxn();
                dao.deleteAllTxn();
                dao.deleteWalletTxns();
                dao.deleteBatchNumber();
                dao.deleteLatestTxn();
                dao.deleteBatchNumber();
                dao.deleteAutoSettlementInfo();
                dao.deleteInvoice();
                if (dao.getParamInfo() != null) {
                    dao.deleteParamInfo();
                }
                /*Delete aid table old data*/
                dao.deleteAllAidTable();
                /*Delete Terminal Config old data*/
                dao.deleteAllTerminalConfig();
                BLParam.deleteAllParams(dao);
                // The MyPreference row is read into the field just before its table is cleared, so
                // the field keeps the last values.
                myPreference = dao.getMyPreference();
                dao.deleteMyPref();
                InternalStorageManager.getInstance().deleteMenuPasswordBkpFile(context);

                unRegisterService();

            }
        };
        thread.start();
        thread=null;
    }

    /**
     * Turns off the card-tap service built for this DAO and passes null to setSoftPosService.
     */
    private void unRegisterService() {
        CardTapManager cardTapManager = new CardTapManager(activity, dao);
        cardTapManager.unRegisterService();
        setSoftPosService(null);
    }

    /**
     * Backspace for the custom keypad. "1234" becomes "123" and the menu stays hidden, while "1"
     * becomes "" and the menu slides back. Null or empty text also brings the menu back.
     */
    private void clearEdtData() {
        Editable editable = editTextTpn.getText();
        int strLength = 0;

        if (editable != null) {
            strLength = editable.length();
        }
        if (strLength > 0) {
            editable.delete(strLength - 1, strLength);
            checkBottomPanelEnabled(!editable.toString().isEmpty());
        } else {
            checkBottomPanelEnabled(false);
        }
    }

    /**
     * The argument means "the keypad is in use": true hides the menu if it is visible, false shows
     * it if it is invisible, and any other state is left alone. For example, visible = false with
     * the menu INVISIBLE gives flag INVISIBLE; the match calls enableBottomPanel(true) and the
     * menu slides in.
     */
    private void checkBottomPanelEnabled(boolean visible) {
        int flag = visible ? View.VISIBLE : View.INVISIBLE;
        if (bottomNavigationView.getVisibility() == flag) {
            enableBottomPanel(!visible);
        }
    }

    /**
     * The delayed transition must begin before the visibility change so that the 800 ms slide from
     * the bottom animates it; only the navigation view is targeted.
     */
    private void enableBottomPanel(boolean enable) {

        Transition transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(800);
        transition.addTarget(R.id.ape_bottom_navigation);
        TransitionManager.beginDelayedTransition(parentRelativeLayout, transition);
        bottomNavigationView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * In doInBackground, fills the five device fields from the stored DeviceDetails row. Without a
     * row they come from Utils, and a new row (also holding manufacturer, OS version and printer
     * presence) is inserted so later runs read it from the database. onPostExecute then runs
     * checkAutoAppUpdate, which is why that method can rely on these fields.
     */
    private void getDeviceDetailsFromRoom() {
        Utils.logPrint('E',"getDeviceDetailsFromRoom");
        new BackgroundDBTask(activity) {

            @Override
            public Object doInBackground() {
                DeviceDetails deviceDetails = dao.getDeviceDetails();
                if (deviceDetails != null) {
                    deviceSerialNumber = deviceDetails.getDeviceSerialNum();
                    deviceManufacturer = deviceDetails.getDeviceManufacturerSHORT();
                    deviceModelNameShort = deviceDetails.getDeviceModelSHORT();
                    deviceBuildNumber = deviceDetails.getBuildNumber();
                    deviceModelName = deviceDetails.getDeviceModelName();
                } else {
                    String model = Utils.getModel();
                    deviceSerialNumber = Utils.getDeviceSerialNumber(model);
                    deviceManufacturer = Utils.getManufacturer();
                    deviceModelNameShort = Utils.getDeviceModelShortName(model);
                    deviceBuildNumber = Utils.getCustomBuildNumber();
                    deviceModelName = model;

                    deviceDetails = new DeviceDetails();
                    deviceDetails.setDeviceSerialNum(deviceSerialNumber);
                    deviceDetails.setDeviceManufacturerSHORT(deviceManufacturer);
                    deviceDetails.setDeviceModelSHORT(deviceModelNameShort);
                    deviceDetails.setBuildNumber(deviceBuildNumber);
                    deviceDetails.setDeviceModelName(deviceModelName);
                    deviceDetails.setDeviceManufacturer(Utils.getManufacturer());
                    deviceDetails.setDeviceAndroidOsVersion(Utils.getOsVersion());
                    deviceDetails.setPrinterPresent(Utils.isPrinterHardwareEnabled(model));
                    dao.insertDeviceDetails(deviceDetails);
                }

                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                checkAutoAppUpdate();
            }
        }.execute();
    }

    /**
     * For an SDK launch, the success screen opens for result with request code 10001 and this
     * screen stays until onActivityResult forwards its result. Otherwise the success screen
     * replaces this one.
     */
    private void openSuccessScreen(){
        Intent sucessIntent = new Intent(context, SuccessActivity.class);
        if(isFromSDK){
            sucessIntent.putExtra("paramDownloadForSDK","paramDownloadForSDK");
            UIUpdateAppScreen.this.startActivityForResult(sucessIntent, 10001);
        }else {
            context.startActivity(sucessIntent);
            ((Activity) context).finish();
        }
    }
    /**
     * A disabled card is drawn at half opacity and cannot be clicked or focused. The parameter
     * card changes only when allowToParamDownload allows it; otherwise it keeps its previous
     * state.
     */
    private void enableButton(boolean enabled) {
        cardViewAppDownload.setAlpha(enabled ? 1.0f : 0.5f);
        cardViewAppDownload.setClickable(enabled);
        cardViewAppDownload.setFocusable(enabled);
        if(allowToParamDownload()){
            cardViewParamDownload.setAlpha(enabled ? 1.0f : 0.5f);
            cardViewParamDownload.setClickable(enabled);
            cardViewParamDownload.setFocusable(enabled);
        }
    }

    /**
     * Only a pin-pad slave in pin-pad mode is restricted: its parameter card is not toggled while
     * the typed TPN equals getDeviceTPNNumber, ignoring case. Every other device returns true.
     */
    private boolean allowToParamDownload() {
        if(Utils.isPinPadSlave(context) && getPinPadMode()){
            return !editTextTpn.getText().toString().equalsIgnoreCase(getDeviceTPNNumber());
        }
        return true;
    }

    /**
     * A TPN is valid only at exactly 12 characters; 11 or 13 digits disable both cards and clear
     * allowtoClick. A valid TPN also slides the bottom menu back in if typing hid it.
     */
    private void validateTPN() {
        String tpn = editTextTpn.getText().toString();
        if (Utils.checkStringValue(tpn) && tpn.length() == 12) {
            checkBottomPanelEnabled(false);
            enableButton(true);
            allowtoClick = true;
        } else {
            enableButton(false);
            allowtoClick = false;
        }
    }

    /**
     * Request code 1002 ties this check to onRequestPermissionsResult: while the permission is not
     * granted, the flow continues only from there. With it granted, the upgrade query runs if
     * there is a network, and otherwise the network alert is shown.
     */
    private void checkForStoragePermission() {
        if (Utils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE, 1002)) {
            if (Utils.isNetWorkConnected()) {
                checkForAppUpdate();
            } else {
                Utils.showNetWorkNotAvailableAlert(context,networkListner);
            }
        }
    }

    /**
     * Writes TpnBackUp.txt through InternalStorageManager with the typed TPN, the build number,
     * installationFlag true and the last duration as a string (endTime 6500 minus startTime 1000
     * gives "5500"). An empty field calls the listener with a null file and "failed", so
     * downloadAPKFile shows an error instead of writing the APK. A JSONException is only logged,
     * and the listener is not called.
     */
    private void storeTPNForBackUp(StorageFileListener listener) {
        Utils.logPrint('E',"app download 1 time " + (endTime - startTime));
        JSONObject jsonObject = new JSONObject();
        try {
            String tpn = editTextTpn.getText().toString();
            if (Utils.checkStringValue(tpn)) {
                jsonObject.put("tpn", tpn);
                jsonObject.put("buildNumber", deviceBuildNumber);
                jsonObject.put("installationFlag", true);
                jsonObject.put("appDownloadDurationFlag", endTime - startTime + "");
                InternalStorageManager.getInstance().createTPNDirectory(context, "TpnBackUp.txt", jsonObject.toString(), listener);
            } else {
                if (listener != null) {
                    listener.getFileLocation(null, "failed");
                }
            }
        } catch (JSONException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }
    /**
     * Builds the upgrade query only when serial number, manufacturer, short model and build number
     * are all non-null; Integer.parseInt throws on a non-numeric build number. The TPN is the
     * field text, falling back to the "tpn" preference. On a device that is not the pin-pad
     * master, "isLocalPinpad" sends that TPN marked as pin pad; failing that, a secure pairing
     * sends "masterTPN" marked as pin pad. Missing fields are reported with "-" placeholders and
     * null is returned.
     */
    private UpgradeAppRequest getUpgradeAppRequest() {
        if (deviceSerialNumber != null && deviceManufacturer != null && deviceModelNameShort != null && deviceBuildNumber != null) {
            String editTPN = editTextTpn.getText().toString();
            CommonAppPreference preference = new CommonAppPreference(context);
            if(!Utils.checkStringValue(editTPN)){
                editTPN = preference.getString("tpn","");
            }
            UpgradeAppRequest upgradeAppRequest = new UpgradeAppRequest();
            upgradeAppRequest.setSerialNumber(deviceSerialNumber);
            upgradeAppRequest.setManufacturerId(deviceManufacturer);
            upgradeAppRequest.setDeviceModelId(deviceModelNameShort);
            upgradeAppRequest.setApplicationSignatureId(DEVICE_SIGNATURE);
            upgradeAppRequest.setBuildNumber(Integer.parseInt(deviceBuildNumber));
            upgradeAppRequest.setApplicationDownload(true);
            if(preference.getBoolean("isLocalPinpad",false) && !Utils.isPinPadMaster(Utils.getModel(),context)){
                upgradeAppRequest.setTpn(editTPN);
                upgradeAppRequest.setPinPad(true);
            }else if(preference.getBoolean("securePairFlag",false) && !Utils.isPinPadMaster(Utils.getModel(),context)){
                upgradeAppRequest.setTpn(preference.getString("masterTPN",""));
                upgradeAppRequest.setPinPad(true);
            }else {
                upgradeAppRequest.setTpn(editTPN);
            }

            return upgradeAppRequest;
        } else {
            JSONObject resultObj = new JSONObject();
            try {
                resultObj.put("deviceSerialNumber", Utils.checkStringValue(deviceSerialNumber) ? deviceSerialNumber : "-");
                resultObj.put("deviceManufacturer", Utils.checkStringValue(deviceManufacturer) ? deviceManufacturer : "-");
                resultObj.put("deviceModelNameShort", Utils.checkStringValue(deviceModelNameShort) ? deviceModelNameShort : "-");
                resultObj.put("deviceBuildNumber", Utils.checkStringValue(deviceBuildNumber) ? deviceBuildNumber : "-");
                resultObj.put("Message", "Mandatory request data missing");
                if (Utils.isLogRequired()) {
                    AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", resultObj.toString(), true);
                }
                SplashManager.getInstance().updateAPIStatus(activity, dao, "0", resultObj.toString(), "0", "", "APP");

            } catch (Exception e) {
                if (Utils.isLogRequired()) {
                    AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", resultObj.toString(), true);
                }
                SplashManager.getInstance().updateAPIStatus(activity, dao, "0", resultObj.toString(), "0", "", "APP");
                e.printStackTrace();
            }

            return null;
        }

    }

    private void checkForAppUpdate() {
        UpgradeAppRequest upgradeAppRequest = getUpgradeAppRequest();
        // The download dialog is stored in appUpdateDialog before the API call, because each later
        // step reaches it through that field. A null request shows UNABLE_TO_VALIDATE instead.
        if (upgradeAppRequest != null) {
            // Check for updates API CALL
            appUpdateDialog = showAppDownloadDialog();
            checkForAppUpdateApiCall(upgradeAppRequest);
        } else {
            showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_VALIDATE));
        }
    }

    /**
     * A usable reply carries data with a non-empty temp file location that Utils.isValidApkFile
     * accepts, and only then is the APK fetched. A missing location, an empty location or a
     * rejected file each logs, records an APP status of "0", closes the dialog and shows its own
     * message. A reply without data shows the server's message if there is one.
     */
    private void checkForAppUpdateApiCall(UpgradeAppRequest upgradeAppRequest) {
        NetworkCall networkCall = new NetworkCall();
        networkCall.getInstance(context).getUpdateApps(context, dao, upgradeAppRequest, new RetrofitCallBack() {
            @Override
            public void onSuccess(int statusCode, Object o) {
                UpdgradeAppResponse updgradeAppResponse = (UpdgradeAppResponse) o;
                UpgradeApp upgradeApp = updgradeAppResponse.getData();
                if (upgradeApp != null && upgradeApp.getTempFilelocation() != null) {
                    String apkFileLocation = upgradeApp.getTempFilelocation();
                    if (Utils.checkStringValue(apkFileLocation)) {
                        if (Utils.isValidApkFile(apkFileLocation)) {
                            getUpdatedAPKFile(apkFileLocation);
                        } else {
                            JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(upgradeAppRequest), "Not valid apk URL:" + apkFileLocation);
                            if (Utils.isLogRequired()) {
                                AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                            }
                            SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                            dismissAppUpdateDialog();
                            showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_PROCEED));
                        }
                    } else {
                        JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(upgradeAppRequest), "APK path is empty");
                        if (Utils.isLogRequired()) {
                            AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                        }
                        SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                        dismissAppUpdateDialog();
                        showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_UPDATE));
                    }
                } else {
                    JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(upgradeAppRequest), "Response format error");
                    if (Utils.isLogRequired()) {
                        AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                    }
                    SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                    dismissAppUpdateDialog();
                    if (updgradeAppResponse.getMessage() != null) {
                        showErrorDialog(context.getResources().getString(R.string.info), updgradeAppResponse.getMessage());
                    } else {
                        showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_UPDATE));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Object o) {
                // The dialog closes first in every failure case. An HTTP error with a body is
                // parsed as JSON, and its "error" field is shown, or else its "message". An error
                // without a body is only reported, with no message on screen. Any other failure
                // object is reported, and a String is shown as the message.
                dismissAppUpdateDialog();
                if (o instanceof Response) {
                    Response<UpdgradeAppResponse> errorObject = (Response<UpdgradeAppResponse>) o;
                    if (errorObject != null && errorObject.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(errorObject.errorBody().string());
                            if (jObjError.has("error")) {
                                String error = jObjError.optString("error");
                                JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(upgradeAppRequest), error);
                                AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                                SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                                showErrorDialog(context.getResources().getString(R.string.info), error);

                            } else {
                                String message = jObjError.optString("message").toString();
                                JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(upgradeAppRequest), message);
                                AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                                SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                                showErrorDialog(context.getResources().getString(R.string.info), message);

                            }
                        } catch (Exception e) {
                            JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(upgradeAppRequest), "Unknown Exception");
                            if (Utils.isLogRequired()) {
                                AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject + ", Exception occurred:" + e.toString(), true);

                            }
                            SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                            Utils.stackTraceToString(e);
                            showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_DOWNLOAD_APP));
                        }
                    } else {
                        String errorMessage = errorObject.message();
                        String errorCode = String.valueOf(errorObject.code());
                        JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(upgradeAppRequest), "RespMessage:" + errorMessage + ", RespCode:" + errorCode);
                        if (Utils.isLogRequired()) {
                            AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                        }
                        SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                    }
                } else {
                    JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(upgradeAppRequest), String.valueOf(o));
                    if (Utils.isLogRequired()) {
                        AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                    }
                    SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                    if (o instanceof String) {
                        showErrorDialog(context.getResources().getString(R.string.info), String.valueOf(o));
                    } else{
                        showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_DOWNLOAD_APP));

                    }

                }
            }
        });
    }

    /**
     * Needs only manufacturer and short model. Unlike the upgrade query, it sends the trimmed
     * field text as the TPN even when empty. Missing fields are reported with "-" and null is
     * returned.
     */
    private FileDownloadRequest getFileDownloadRequest(String tempApkFileLocation) {
        String tpn = "";
        if (editTextTpn != null) {
            tpn = editTextTpn.getText().toString().trim();
        }

        if (deviceManufacturer != null && deviceModelNameShort != null) {
            FileDownloadRequest fileDownloadRequest = new FileDownloadRequest();
            fileDownloadRequest.setTempFilelocation(tempApkFileLocation);
            fileDownloadRequest.setManufacturerId(deviceManufacturer);
            fileDownloadRequest.setApplicationSignatureId(DEVICE_SIGNATURE);
            fileDownloadRequest.setDeviceModelId(deviceModelNameShort);
            fileDownloadRequest.setBuildNumber(deviceBuildNumber);
            fileDownloadRequest.setTpn(tpn);
            fileDownloadRequest.setSerialNumber(deviceSerialNumber);

            return fileDownloadRequest;
        } else {
            JSONObject resultObj = new JSONObject();
            try {
                resultObj.put("tpn", Utils.checkStringValue(tpn) ? tpn : "-");
                resultObj.put("deviceManufacturer", Utils.checkStringValue(deviceManufacturer) ? deviceManufacturer : "-");
                resultObj.put("deviceModelNameShort", Utils.checkStringValue(deviceModelNameShort) ? deviceModelNameShort : "-");
                resultObj.put("Message", "Mandatory request data missing");
                if (Utils.isLogRequired()) {
                    AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", resultObj.toString(), true);
                }
                SplashManager.getInstance().updateAPIStatus(activity, dao, "0", resultObj.toString(), "0", "", "APP");
            } catch (Exception e) {
                if (Utils.isLogRequired()) {
                    AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", resultObj.toString(), true);
                }
                SplashManager.getInstance().updateAPIStatus(activity, dao, "0", resultObj.toString(), "0", "", "APP");
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * The download is handed to AsyncTask's shared serial executor, so it runs off the UI thread.
     * When BuildMode.isPlayStoreApp returns true, the dialog closes and AsosManager.openPlayStore
     * is called instead. With no network the failure is reported and the alert shown; a null
     * request shows UNABLE_TO_DOWNLOAD.
     */
    private void getUpdatedAPKFile(String tempApkFileLocation) {
        FileDownloadRequest fileDownloadRequest = getFileDownloadRequest(tempApkFileLocation);
        if (fileDownloadRequest != null) {
            if (Utils.isNetWorkConnected()) {
                // Download APK Call
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(!BuildMode.isPlayStoreApp()){
                            downloadAPKFile(fileDownloadRequest);
                        }else{
                            dismissAppUpdateDialog();
                            AsosManager.getInstance().openPlayStore(activity);
                        }
                    }
                });

            } else {
                if (Utils.isLogRequired()) {
                    AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", "Network failed. Before download url:" + tempApkFileLocation, true);
                }
                SplashManager.getInstance().updateAPIStatus(activity, dao, "0", "Network failed. Before download url:", "0", "", "APP");
                Utils.showNetWorkNotAvailableAlert(context,networkListner);
            }
        } else {
            showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_DOWNLOAD));
        }

    }

    /**
     * Reports a download outcome. A "Success" status becomes the fixed message "Application
     * downloaded successfully". The HTTP code, duration, typed TPN, "APP" and build number go into
     * the request built by StatusUpdateManager, which is posted only with a network; both result
     * callbacks do nothing.
     */
    private void updateStatus(Response<ResponseBody> response,String fileLocation, String status) {
        String statusMessage = status.equalsIgnoreCase("Success") ? "Application downloaded successfully" : status;
        StatusUpdateManager.getInstance().getStatusRequest(UIUpdateAppScreen.this, dao, String.valueOf(response.code()), statusMessage, String.valueOf(endTime - startTime), "", editTextTpn.getText().toString(), "APP", deviceBuildNumber, statusRequest -> {
            if (Utils.isNetWorkConnected()) {
                String request = (String) statusRequest;
                NetworkCall networkCall = new NetworkCall();
                networkCall.getInstance(context).updateAppStatus(context, dao, request, new RetrofitCallBack() {
                    @Override
                    public void onSuccess(int statusCode, Object object) {
                        if(status.equalsIgnoreCase("Success")){
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Object object) {
                        if(status.equalsIgnoreCase("Success")){
                        }
                    }
                });
            } else {
                Utils.showNetWorkNotAvailableAlert(context);
            }
        });
    }

    /**
     * Starts timing and stops the idle worker for the download. Each progress report sets
     * isAppDownloading and posts the percentage to the dialog on the UI thread. getCall hands over
     * the Call so the progress layout can cancel it. On success the TPN backup is written, and
     * only when its file exists is the body saved and installed.
     */
    private void downloadAPKFile(FileDownloadRequest fileDownloadRequest) {
        startTime = System.currentTimeMillis();
        stopScreenTimeOutThread();
        DownloadListener listener = percentage -> {
            isAppDownloading = true;
            downloadPercentage = percentage;
            runOnUiThread(() -> {
                updateDownloadProgress(percentage);
            });
        };

        NetworkCall call = new NetworkCall();
        call.getInstance(context).fileDownload(context, dao, fileDownloadRequest, new RetrofitUpdateCallBack() {
            @Override
            public void onSuccess(int statusCode, Object o) {
                Response<ResponseBody> response = (Response<ResponseBody>) o;
                String contentDisposition = response.headers().get("Content-Disposition");
                // The file name comes from Content-Disposition: for attachment;
                // filename="app-release.apk" the pattern captures app-release.apk. File.getName
                // then drops any directory part, so "a/b.apk" becomes "b.apk".
                String fileName = new File(contentDisposition.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1")).getName();
                showProgressLayout(false, null);
                endTime = System.currentTimeMillis();
                isAppDownloading = false;
                storeTPNForBackUp(new StorageFileListener() {
                                      @Override
                                      public void getFileLocation(File file, String msg) {
                                          if (file != null) {
                                              writeFileToStorage(response.body(), fileName);
                                          } else {
                                              SplashManager.getInstance().updateAPIStatus(activity, dao, "0", "TPN BACKUP failed", "0", "", "APP");
                                              dismissAppUpdateDialog();
                                              showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_DOWNLOAD_APP));
                                          }
                                      }
                                  }
                );
                // Runs right after the backup is started, without waiting for the backup or the
                // file write.
                PinPadManager pinPadManager = new PinPadManager(context);
                pinPadManager.sendUpdateAppCommand();
            }

            @Override
            public void onFailure(int statusCode, Object errorObj) {
                // The heartbeat is told the update ended before anything else. Status code 2003
                // only sends the "API cancelled" log. An HTTP error with a body shows its
                // "message" (INTERNAL_SERVER_ERROR for 500) and posts a failure status, and one
                // without a body is only reported. Other objects are reported, and a String is
                // also shown; any exception here is caught and reported.
                try{
                TimerHeartBeat.getInstance().appUpdateDismissed(activity);
                isAppDownloading = false;
                if (statusCode == 2003) {
                    if (Utils.isLogRequired()) {
                        AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", "Application download API cancelled", true);
                    }
                } else if (errorObj instanceof Response) {
                    Response<ResponseBody> errorObject = (Response<ResponseBody>) errorObj;
                    endTime = System.currentTimeMillis();
                    if (errorObject != null && errorObject.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(errorObject.errorBody().string());
                            String message = jObjError.get("message").toString();
                            JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(fileDownloadRequest), message);
                            if (Utils.isLogRequired()) {
                                AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                            }
                            updateStatus(errorObject,"","Application download failed");
                            if (statusCode == 500) {
                                showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.INTERNAL_SERVER_ERROR));
                            } else {
                                showErrorDialog(context.getResources().getString(R.string.info), message);
                            }

                        } catch (Exception e) {

                            JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(fileDownloadRequest), "Exception occurred:" + e.toString());
                            if (Utils.isLogRequired()) {
                                AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                            }
                            Utils.stackTraceToString(e);
                            SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                        }

                    } else {
                        String errorMessage = errorObject.message();
                        String errorCode = String.valueOf(errorObject.code());
                        JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(fileDownloadRequest), "RespMessage:" + errorMessage + ", RespCode:" + errorCode);
                        if (Utils.isLogRequired()) {
                            AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                        }
                        SplashManager.getInstance().updateAPIStatus(activity, dao, "0", errorObject.message(), "0", "", "APP");
                    }
                }else {
                    JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(fileDownloadRequest), "Invalid response received."+errorObj);
                    if (Utils.isLogRequired()) {
                        AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                    }
                    SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                    if (errorObj instanceof String) {
                        showErrorDialog(context.getResources().getString(R.string.info), String.valueOf(errorObj));
                    }
                }
                }catch (Exception e){

                    JSONObject jsonObject = AsosManager.getInstance().getFormedError(Utils.getObjectFromModel(fileDownloadRequest), "Exception occurred:"+e.toString());
                    if (Utils.isLogRequired()) {
                        AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", jsonObject.toString(), true);
                    }
                    Utils.logPrint('E',Utils.stackTraceToString(e));
                    SplashManager.getInstance().updateAPIStatus(activity, dao, "0", jsonObject.toString(), "0", "", "APP");
                }

            }

            @Override
            public void getCall(Call<ResponseBody> call) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAppUpdateDescription(getResources().getString(R.string.DOWNLOAD_APK_FILE));
                        Utils.logPrint('I',"app_download UIUpdate getCall");
                        showProgressLayout(true, call);
                    }
                });
            }
        },listener);
    }

    /**
     * Saves the body under fileName and checks the result. A valid APK closes the dialog and opens
     * the installer, whose failure callback shows UNABLE_TO_UPDATE_APP. An invalid APK, an empty
     * path or a missing file each records a "0" status, closes the dialog and shows its own
     * message.
     */
    private void writeFileToStorage(ResponseBody body, String fileName) {
        InternalStorageManager.getInstance().createDirAndWriteData(context, body, fileName, (file, msg) -> {
            if (file != null) {
                String apkFilePath = file.getAbsolutePath();
                Utils.logPrint('E',"apkFilePath--" + apkFilePath);
                if (Utils.checkStringValue(apkFilePath)) {
                    if (Utils.isValidApkFile(apkFilePath)) {
                        // File validation
                        dismissAppUpdateDialog();
                        AppUpdateManager.getInstance().openApplicationInstaller(activity, dao, file, () -> {
                            showErrorDialog(getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_UPDATE_APP));
                        });
                    } else {
                        AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", getResources().getString(R.string.INVALID_APK_FILE)+", file:"+apkFilePath, true);
                        SplashManager.getInstance().updateAPIStatus(activity, dao, "0", getResources().getString(R.string.INVALID_APK_FILE), "0", "", "APP");
                        dismissAppUpdateDialog();
                        showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.INVALID_APK_FILE));
                    }
                } else {
                    // Internal storage failed
                    AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", "Unable to save file into InternalStorage", true);
                    SplashManager.getInstance().updateAPIStatus(activity, dao, "0", "Unable to save file into InternalStorage", "0", "", "APP");
                    dismissAppUpdateDialog();
                    showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_STORE_APK_FILE));

                }
            } else {
                // Invalid files
                SplashManager.getInstance().updateAPIStatus(activity, dao, "0", "Application download failed", "0", "", "APP");
                AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", "Invalid file creation into InternalStorage", true);
                dismissAppUpdateDialog();
                showErrorDialog(context.getResources().getString(R.string.info), getResources().getString(R.string.UNABLE_TO_DOWNLOAD_APP));
            }
        });
    }

    /**
     * Every error dialog comes from here: it closes any download dialog, then shows one OK button
     * for up to 5000 ms. Both the OK tap and the end of the lifetime leave the screen with
     * RESULT_FIRST_USER only when it is not the task root and the typed TPN matches the loaded
     * one. Otherwise the idle worker restarts; for example, loaded "123456789012" and typed
     * "123456789013" stays on screen.
     */
    private void showErrorDialog(String title, String msg) {
        dismissAppUpdateDialog();
        PopUpDialog popUpDialog = new PopUpDialog(UIUpdateAppScreen.this);
        Integer colorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(title, context.getResources().getColor(R.color.white), colorCode);
        popUpDialog.setContent(msg, context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(false);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setContentPosition(1001);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertLifeTime(5000L, timedOut -> {
            editedTPN = editTextTpn.getText().toString();
            if (!isTaskRoot() && Utils.checkStringValue(deviceTPN) && Utils.checkStringValue(editedTPN) && deviceTPN.equalsIgnoreCase(editedTPN)) {
                closePage(Activity.RESULT_FIRST_USER);
            } else {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
            }

        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                Utils.logPrint('E',"isTaskRoot() " + isTaskRoot());
                editedTPN = editTextTpn.getText().toString();
                if (!isTaskRoot() && Utils.checkStringValue(deviceTPN) && Utils.checkStringValue(editedTPN) && deviceTPN.equalsIgnoreCase(editedTPN)) {
                    closePage(Activity.RESULT_FIRST_USER);
                } else {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                }
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * Creates and shows a fresh dialog in its checking state; the caller keeps the returned
     * instance in appUpdateDialog.
     */
    private AppUpdateDialog showAppDownloadDialog() {
        AppUpdateDialog appUpdateDialog = new AppUpdateDialog(this, getResources().getString(R.string.App_Download));
        appUpdateDialog.setDescription(getResources().getString(R.string.CHECKING_APP_DOWNLOAD));
        appUpdateDialog.showPopUpDialog(context);
        return appUpdateDialog;
    }

    private void setAppUpdateDescription(String desc) {
        if (appUpdateDialog != null) {
            appUpdateDialog.setDescription(desc);
        }
    }

    /**
     * The progress layout's limit is ScreenTimeOut.APP_DOWNLOAD_TIME, or 600 * 1000 = 600000 ms
     * (10 minutes) when that is 0. Both the cancel action and the time-out cancel the call only if
     * it was already executed, and the time-out also shows a failure popup. Without a dialog
     * nothing happens.
     */
    private void showProgressLayout(boolean show, Call<ResponseBody> call) {
        if (appUpdateDialog != null) {
            int timer=0;
            if(ScreenTimeOut.APP_DOWNLOAD_TIME !=0){
                timer=ScreenTimeOut.APP_DOWNLOAD_TIME;
            }else {
                timer=600 * 1000;
            }
            appUpdateDialog.showProgressLayout(show, timer, () -> {
                TimerHeartBeat.getInstance().appUpdateDismissed(activity);
                if (call != null && call.isExecuted()) {
                    call.cancel();
                    dismissAppUpdateDialog();
                    if (Utils.isLogRequired()) {
                        AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", "User Cancelled App Download at " + downloadPercentage + " percentage", true);
                    }
                    SplashManager.getInstance().updateAPIStatus(activity, dao, "0", "User Cancelled App Download at " + downloadPercentage + " percentage", "0", "", "APP");
                }
            }, timedOut -> {
                TimerHeartBeat.getInstance().appUpdateDismissed(activity);
                if (call != null && call.isExecuted()) {
                    call.cancel();
                    dismissAppUpdateDialog();
                    String msg = "App Download exceeds time limit at " + downloadPercentage + " percentage";
                    if (Utils.isLogRequired()) {
                        AsosManager.getInstance().sendSos(context, dao, "APP_FAIL", msg, true);
                    }
                    SplashManager.getInstance().updateAPIStatus(activity, dao, "0", msg, "0", "", "APP");
                    showFailurePopUp(UIUpdateAppScreen.this, msg, "");

                }
            });
        }
    }

    private void updateDownloadProgress(int percentage) {
        if (appUpdateDialog != null) {
            appUpdateDialog.updateProgress(UIUpdateAppScreen.this, percentage);
        }
    }

    private void dismissAppUpdateDialog() {
        if (appUpdateDialog != null) {
            appUpdateDialog.dismissDialog();
        }
    }

    private void timerDismissDialogue() {
        if (appUpdateDialog != null) {
            appUpdateDialog.alertLifeTime();
        }
    }

    /**
     * A pin-pad slave leaves at once. Other devices check BLParam's parameter flag on a worker
     * thread and leave only when parameters exist; otherwise a toast asks for a download.
     */
    private void closePage(int code) {
        if(Utils.isPinPadSlave(context)){
            closeActivity(code);
        }else {
            thread=new Thread(){
                @Override
                public void run() {
                    boolean flag=BLParam.getParamAvailableFlag(dao);
                    if(flag){
                        closeActivity(code);
                    }else{
                        runOnUiThread(()-> Toast.makeText(context,context.getResources().getString(R.string.param_not_available_try_to_download),Toast.LENGTH_SHORT).show());
                    }
                }
            };
            thread.start();
            thread=null;
        }
    }


    /**
     * Returns the given code with an empty intent and finishes.
     */
    private void closeActivity(int code) {
        Intent i = new Intent();
        setResult(code, i);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the storage request 1002. When granted, the network alert is shown and the upgrade
     * query then runs if online. A denial, for any request code, retries the download flow when a
     * rationale should be shown, and otherwise shows a snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1002) {
                Utils.showNetWorkNotAvailableAlert(context);
                if (Utils.isNetWorkConnected()) {
                    checkForAppUpdate();
                } else {
                    Utils.showNetWorkNotAvailableAlert(context);
                }
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                checkNetworkModeAndDownloadApp();
            } else {
                Utils.showPermissionSnackBar(UIUpdateAppScreen.this, getResources().getString(R.string.STORAGE_PERMISSION_CONTENT));
            }
        }
    }



    /**
     * Request 27 is the firmware settings screen: RESULT_FIRST_USER resumes the parameter flow at
     * the logo step behind a please-wait dialog. Request 10001 is the SDK success screen, whose
     * result code is passed on to this screen's caller before finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('E',"updateApp--requestCode--" + requestCode);
        Utils.logPrint('E',"updateApp--resultCode--" + resultCode);
        if(requestCode==27){
            if(resultCode==Activity.RESULT_FIRST_USER){
                ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.initDialog(activity,context);
                progressDialog.setDialogMessage(getResources().getString(R.string.please_wait));
                checkOtherProcess(progressDialog);
            }
        }else if(requestCode== 10001){
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Result code 10003 is what the SDK caller receives when the parameter download fails.
     */
    private void sendFailureResponse(){
        setResult(10003);
        finish();
    }

    /**
     * "020310" retries through the app download flow. Any other code ends an SDK launch with
     * 10003; a manual run restarts the idle worker and resets stored data.
     */
    private void handleErrorCode(String errorCode) {
        if (Utils.checkStringValue(errorCode) && errorCode.equals("020310")) {
            checkNetworkModeAndDownloadApp();
        } else {
            if (isFromSDK) {
                sendFailureResponse();
            } else {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                resetDataAfterTPNChange();
            }
        }
    }

    /**
     * Shows the status with one OK button, which calls handleErrorCode. The default lifetime is
     * ScreenTimeOut.SCREEN_TIME_OUT, reporting to communicationStatus. For "020310" a second 5000
     * ms lifetime is set: on time-out it runs handleErrorCode, and otherwise it fails the SDK
     * launch or resets data as handleErrorCode's other branch does.
     */
    public void showFailurePopUp(Context context, String status, String errorCode) {
        PopUpDialog dialog = new PopUpDialog((Activity) context);

        int colorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        dialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), colorCode);
        dialog.setContent(status, context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        dialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));

        dialog.setAlertBackgroundColor(colorCode);
        dialog.setHighLightNeutralBtn(true);
        dialog.setButtonPosition(1001);
        dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, communicationListener);
        dialog.setCancellable(false);
        if (Utils.checkStringValue(errorCode) && errorCode.equals("020310")) {
            dialog.setAlertLifeTime(5000L, timedOut -> {
                if (timedOut) {
                    handleErrorCode(errorCode);
                } else {
                    if (isFromSDK) {
                        sendFailureResponse();
                    } else {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                        resetDataAfterTPNChange();
                    }
                }
            });
        }
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {
                handleErrorCode(errorCode);
            }
        });
        dialog.showPopUpDialog();
    }

    /**
     * Restarts the idle worker after a network-unavailable alert.
     */
    @Override
    public void onNetworkNotAvailable() {
        Utils.logPrint('E',"onNetworkNotAvailable");
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
    }

    /**
     * A true result restarts the idle worker; false changes nothing.
     */
    @Override
    public void communicationStatus(Boolean result) {
        if(result){
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
        }
    }

    /**
     * Closes the screen with RESULT_FIRST_USER when it is in the foreground, or when the held
     * context is this screen and the device is asleep. It never does so as task root or while an
     * APK is downloading, and any exception is logged.
     */
    @Override
    public void callBack(int resId) {
        try {
            Utils.logPrint('I', "callback return update screen " + resId);

            WeakReference<Context> weakReference = getmContext();

            if (isActivtyForeGround || (context != null && weakReference != null && weakReference.get() instanceof UIUpdateAppScreen && Utils.isSleepState(context))) {
                if(!isTaskRoot() && !isAppDownloading){
                    UIUpdateAppScreen.this.closePage(Activity.RESULT_FIRST_USER);
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }

    /**
     * Ends a pending check: clears the flag so input works again, restarts the idle worker and
     * clears the transaction details.
     */
    @Override
    public void onClearData() {
        isReversal = false;
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        clearTransactionDetails();
    }

    /**
     * Obtains context, database and DAO again if any is null, then branches on the flag: true
     * continues on the app download path, false on the plain reversal path.
     */
    @Override
    public void onReversalCheck(boolean reversal) {
        if (context == null){

            context = this;
        }

        if (appDatabase == null){

            appDatabase = AppDatabase.getDatabase(context);
        }

        if (dao == null){

            dao = appDatabase.dao();
        }

        if (reversal){
            reversalCheckAppDownload(appDatabase,dao);
        }else {
            reversalCheck(appDatabase,dao);
        }
    }

    /**
     * Shared by both countdowns; each onFinish cancels and clears it.
     */
    CountDownTimer countDownTimer;

    /**
     * Counts down (35 - secsnew) seconds in 1000 ms ticks; with secsnew 20 that is 15000 ms, shown
     * after the reversal text as the whole seconds left (15000 / 1000 = 15 at the start). When it
     * finishes, the dialog closes and startreversal sends the reversals.
     */
    public void counterTimerReceiver(long secsnew, ProgressDialog progressDialog) {


        long total = 35  - secsnew;
        long secs = total * 1000;

        Utils.logPrint('I',"secs"+secs);

        countDownTimer = new CountDownTimer(secs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                if(progressDialog!=null){
                    progressDialog.setDialogMessage(getString(R.string.reversals_process) + " "+millisUntilFinished / 1000);
                }

            }

            @Override
            public void onFinish() {

                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;

                }

                startreversal();
            }

        }.start();
    }

    /**
     * The same countdown for the app-download path, ending in startreversalAppDownload instead.
     */
    public void counterTimerAppDownload(long secsnew, ProgressDialog progressDialog) {


        long total = 35  - secsnew;
        long secs = total * 1000;

        Utils.logPrint('I',"secs"+secs);

        countDownTimer = new CountDownTimer(secs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                if(progressDialog!=null){
                    progressDialog.setDialogMessage(getString(R.string.reversals_process) + " "+millisUntilFinished / 1000);
                }

            }

            @Override
            public void onFinish() {

                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;

                }

                startreversalAppDownload();
            }

        }.start();
    }

    interface StorageListener {
        void onFailure();

        void onSuccess();
    }

}
