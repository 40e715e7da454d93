package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.FeelHelper;
import com.bellera.app.top.business.checkstatus.StatusCheckManager;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.SyncDateTime;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.device.battery_manager.BatteryLevelReceiver;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.internet_service.InternetEventListener;
import com.bellera.app.top.device.internet_service.InternetEventReceiver;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.Asos.AsosParamManager;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.spin.DotProgress;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.tap_on_phone.timer_heartbeat.TimerHeartBeat;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener,CalculatorFragmentListener {

     Context context;
     Activity activity;
    CommonAppPreference preference;
    StatusCheckManager statusCheckManager;
    public static boolean onDestroy_status=false;
    DotProgress dotProgress;
    WeakReference<LocalSpinConnector> localSpinConnector;
    LocalSpinConnector localSpinConnector_obj;
    AppCompatTextView spinMsgTxt;
    private SyncDateTime syncDateTime;
    private ScreenTimer screenTimer;
    private AppCompatImageView wifiIcon;
    private BatteryLevelReceiver batteryLevelReceiver = null;
    private AppDatabase database = null;
    DAO dao = null;
    private DeviceProfile deviceProfile = null;
    private InternetEventReceiver internetEventReceiverAmount = null;
    boolean spinBypassFlag=false;
    private PopUpDialog pairingEnabledDialog=null;
    private boolean isSleepMode = false;
    boolean isPinpadRequestSend,paramUpdate;
    private boolean isActivtyForeGround;
    private boolean requestSendingToSlave;
    boolean clear_amt,isIntentCalled;
    private boolean isSettingSelected;
    private int connectionCounter=0;
    boolean isStatusCheckStarted;
    private boolean isPinPadLocalTransaction;
    private boolean click_singleActivity;
    /**
     * isReversal is static, so it is shared by every instance of this screen.
     */
    public static boolean isReversal=false;

    @Override
    protected void onResume() {
        super.onResume();
        Utils.logPrint('I',"onResume:::amount");

        Utils.logPrint('I',"UIamount entry screen callBack timer"+preference.getString("SPIN_MODE",""));
        Utils.logPrint('I',"UIamount spin mode"+preference.getString("SPIN_MODE",""));
         // context has to be set before the DAO lookup and the background task below, which both
         // use it.
         context =UIAmountEntryScreen.this;
       isPinpadRequestSend = false;
        isActivtyForeGround = true;
        isIntentCalled=false;
        onDestroy_status=true;
        isReversal=false;
        Constants.CARD_ENTRY_SCREEN=false;
        click_singleActivity=false;
        isSettingSelected=false;
        // preference may still be null on the first resume, so this write is skipped until it is
        // created below.
        if (preference!=null)
        preference.putBoolean("appUploadAvailableSkipMultipleCall",false);
        // The strong field keeps the connector alive for the whole activity lifetime; the weak
        // reference alone would not.
        if(localSpinConnector_obj==null){
            localSpinConnector_obj=new LocalSpinConnector();
            localSpinConnector=new WeakReference<LocalSpinConnector>(localSpinConnector_obj);
        }
        if(null!=preference) {
            // SPIN_MODE "1" or "2" allows spin acceptance; any other value leaves spinAcceptFlag
            // as stored.
            if(preference.getString("SPIN_MODE", "").equalsIgnoreCase("1")||
                    preference.getString("SPIN_MODE", "").equalsIgnoreCase("2")){
                Utils.logPrint('I',"spin accept flag true");
                preference.putBoolean("spinAcceptFlag",true);
            }
        }
        else {
            preference =new CommonAppPreference(UIAmountEntryScreen.this);
            if(preference.getString("SPIN_MODE", "").equalsIgnoreCase("1")||
                    preference.getString("SPIN_MODE", "").equalsIgnoreCase("2")){
                Utils.logPrint('I',"spin accept flag true");
                preference.putBoolean("spinAcceptFlag",true);
            }

        }

        if(dao==null) {
            dao = AppDatabase.getDatabase( context).dao();
        }
        // IS_ELEGANT is only ever set to true here and is never reset on later resumes.
        String fontFeelSaved = FeelHelper.getFeelPreference(context,"Bold");
        if (Utils.checkStringValue(fontFeelSaved) && fontFeelSaved.equalsIgnoreCase("ELEGANT")){
            Constants.IS_ELEGANT = true;
        }
        checkIntegrationSectionHasChanges();
        initTimerDB();
        TimerHeartBeat.getInstance().sendTimerHeartBeat(activity,dao,false);
        // clear_amt is true only when split_mode_enable_app is exactly "1".
        if(null!=preference && preference.getString("split_mode_enable_app","").equals("1")) {
            clear_amt = true;
        }else {
            clear_amt = false;
        }
        Utils.logPrint('I',"vcsrd:::"+getReversal());
        Utils.logPrint('I',"vcsrd::isPinPadLocalTransaction:::"+isPinPadLocalTransaction);
        setTxnFlagId("");
        if(!isKeyStatus()){
            //check status of key
            getKeyStatus();
        }
        // SigService starts only when no reversal is pending and the pin pad is not acting as
        // master for this flow. Otherwise the reversal counter is cleared to 0 instead, so the
        // next resume can start the service.
        if((getReversal() == 0) && ((!getPinPadMode()) || (!Utils.isPinPadMaster(Utils.getModel(),context)||isPinPadLocalTransaction))){
            Utils.logPrint('I',"vcsrd:::---");
            // Cleared here so a local pin pad transaction lets the service start on this resume
            // only.
            isPinPadLocalTransaction = false;
            try {
                Intent sigService = new Intent(context, SigService.class);
                context.startService(sigService);
            }catch (Exception e){
                Utils.logPrint('E',Utils.stackTraceToString(e));
            }

        }else{
            Utils.logPrint('I',"sig service enable");
            setReversal(0);

        }
        setTagValues();

        // The default is true, so tags are cleared on resume only when saveTagForEachTxn is
        // explicitly false.
        if (!preference.getBoolean("saveTagForEachTxn",true)){
            clearTagBuffer();
            clearTagValueFromView();
        }
        enableTagEditTextLayout(false);

        // The parameter and profile reads go through the DAO off the main thread. Every view
        // change from here is posted back with runOnUiThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                //do background activity

                if (Utils.isPinPadSlave(context)) {
                    preference.putBoolean("spinAcceptFlag",true);
                }

                Utils.logPrint('I',"paramUpdate::::"+paramUpdate);
                boolean isParamAvailable = BLParam.getParamAvailableFlag(dao);
                Utils.logPrint('I',"paramUpdate::::2"+paramUpdate);
                deviceProfile = dao.getDeviceProfile();
                Utils.logPrint('I',"paramUpdate::::3"+paramUpdate);
                screenTimer = dao.getScreenTimer();
                Utils.logPrint('I',"paramUpdate::::4"+paramUpdate);
                syncDateTime = dao.getHeartBeatTime();
                AmountManager.getInstance().setTpn(context, deviceProfile);
                AsosParamManager.getInstance().isSuccessLogEnabled("SuccessTxnLog", screenTimer);
                Utils.logPrint('I',"paramAvailable::::"+isParamAvailable);
                // If parameters are missing and no update is running, the user is sent to the
                // parameter update screen. Receiver registration, spin setup and device checks are
                // then skipped for this resume.
                if (!isParamAvailable && !paramUpdate) {
                    runOnUiThread(() -> {
                        Toast.makeText(context, context.getResources().getString(R.string.param_not_available_try_to_download), Toast.LENGTH_SHORT).show();
                        Utils.openParamUpdateScreen(context);
                    });
                } else {
                    try {
                        registerLocalBroadcastReceiver();
                        MyApplication.activityResumed();
                        // Spin setup runs when spin is neither bypassed nor asleep, or when the
                        // pin pad is enabled. A pin pad slave still in sleep mode, or a running
                        // parameter update, skips only the layout setup.
                        if (((!spinBypassFlag && !isSleepMode) || getPinPadEnabled())){
                            if ((!Utils.isPinPadSlave(context) || !isSleepMode) && !paramUpdate) {
                                Utils.logPrint('I',"UIamount entry screen onResume");
                                setUpSpinLayout("IDle/onResume/T-101");
                            }
                            isSleepMode=false;
                        }
                        if (getSpinMode()){
                            if (!isSleepMode)
                                isSleepMode=false;
                        }
                        checkForDeviceModel();
                        // Registration is skipped once batteryLevelReceiver holds an instance.
                        if (batteryLevelReceiver == null) {
                            registerReceiver(getBatteryLevelReceiverInstance(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                            initBatteryPowerListener();
                        }
                    } catch (Exception et) {
                        Utils.logPrint('E', Utils.stackTraceToString(et));
                    }

                }
            }
        });
    }

    /**
     * Starts a pending-transaction check and print through StatusCheckManager, lazily creating the
     * manager, context, database and DAO it needs.
     */
    private void checkPendingTxnAndPrint(boolean isTXNStatus) {
        Utils.logPrint('I',"isRecheckReversal amount:::"+isTXNStatus);
        Utils.logPrint('I',"isStatusCheckStarted:::"+isStatusCheckStarted);
        Utils.logPrint('I',"requestSendingToSlave:::"+requestSendingToSlave);
        Utils.logPrint('I',"isAmountEntry visible:::"+MyApplication.isActivityVisible());
        // Status checks run only while the activity is visible. When it is hidden,
        // isStatusCheckStarted is cleared so the next visible call can start one.
        if(MyApplication.isActivityVisible()) {
            if (!isStatusCheckStarted && !requestSendingToSlave) {
                // Set before the check starts so reentrant calls fall into the else branch; this
                // method never clears it while visible.
                isStatusCheckStarted = true;
                if (statusCheckManager == null) {
                    statusCheckManager = new StatusCheckManager();
                }
                if (context == null)
                    context = UIAmountEntryScreen.this;
                if (database == null)
                    database = AppDatabase.getDatabase(context);
                if (dao == null)
                    dao = database.dao();
                // The listener must be set before the check starts so its final status reaches
                // this activity.
                statusCheckManager.setOnClearDataListener(this);
                statusCheckManager.checkPendingTxnAndPrint(isTXNStatus, context, database, dao);
            }else{
                Utils.logPrint('I',"requestSendingToSlave ELSE:::"+requestSendingToSlave+" : isReversal : "+isReversal);
            }
        }else{
            isStatusCheckStarted=false;
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        Utils.logPrint('I',"onStop Amnt entry");

    }



    /**
     * Non-WizarPOS devices always show the wifi icon and listen for connectivity changes. A
     * WizarPOS device outside spin and pin pad modes gets a single status read with no listener.
     */
    private void checkForDeviceModel() {
        if (!Utils.isWizorPOSModel(Utils.getModel())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (wifiIcon.getVisibility() == View.GONE) {
                        wifiIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
            registerInternetListeners();
        } else {
            if (!getSpinMode() && !getPinPadMode()) {
                String connectStatus = new ConnectivityListener().getConnectivityInstance(context);
                if (Utils.checkStringValue(connectStatus) && connectStatus.equalsIgnoreCase("NO-INTERNET")) {
                    updateNoInternetStatusToUI();
                } else {
                    updateNetworkStatusToUI(connectStatus);
                }
            } else {
                registerInternetListeners();
            }
        }
    }

    /**
     * Each call builds and registers a new receiver and overwrites internetEventReceiverAmount.
     */
    private void registerInternetListeners() {
        Utils.logPrint('I',"listenForInternet");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        internetEventReceiverAmount = new InternetEventReceiver();
        internetEventReceiverAmount.setInternetEventListener(new InternetEventListener() {
            @Override
            public void onNetworkConnected(String networkStatus) {
                setDeviceNetworkMode(networkStatus);
                // Counts connect events since the last disconnect; the value is reset to 0 below
                // and appended to the spin flow tag.
                connectionCounter++;
                updateNetworkStatusToUI(networkStatus);
                if (pairingEnabledDialog != null && pairingEnabledDialog.isShowing()) {
                    pairingEnabledDialog.updateIPAddress();
                }
            }

            @Override
            public void onNetworkNotConnected() {
                setDeviceNetworkMode("");
                connectionCounter=0;
                updateNoInternetStatusToUI();
            }
        });
        registerReceiver(internetEventReceiverAmount, intentFilter);
    }

    /**
     * Updates the network icon and spin text, then starts at most one pending-transaction check
     * per resume.
     */
    private void updateNetworkStatusToUI(final String networkStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A status other than MOBILE, ETHERNET or WIFI leaves the icon unchanged. A null
                // status makes the String switch throw.
                switch (networkStatus) {
                    case "MOBILE":
                        // Only a mobile connection turns off the automatic time zone.
                        Utils.disableAutomaticTimeZone(context);
                        wifiIcon.setTag("MOBILE");
                        wifiIcon.setImageResource(R.drawable.ic_internet);
                        // Network details are pushed only for spin type 1 or pin pad mode, and not
                        // while the pending check is in progress.
                        if(((getSpinMode()&&getSpinType().equalsIgnoreCase("1"))||(getPinPadMode()))&&!isReversal)
                            updateNetworkDetails("MOBILE");
                        break;

                    case "ETHERNET":
                        wifiIcon.setTag("ETHERNET");
                        wifiIcon.setImageResource(R.drawable.ic_ethernet_teal);
                        if(((getSpinMode()&&getSpinType().equalsIgnoreCase("1"))||(getPinPadMode()))&&!isReversal)
                            updateNetworkDetails("ETHERNET");
                        break;
                    case "WIFI":
                        wifiIcon.setTag("WIFI");
                        wifiIcon.setImageResource(R.drawable.ic_wifi);
                        if(((getSpinMode()&&getSpinType().equalsIgnoreCase("1"))||(getPinPadMode()))&&!isReversal)
                            updateNetworkDetails("WIFI");
                        break;
                }
                Utils.logPrint('I',"network ----CONNECTED--" + networkStatus);
                // The spin network type and IP are recorded only when empty, so the first
                // connection's values are kept.
                if(!Utils.checkStringValue(BaseActivity.getSpinNetworkType())){
                    BaseActivity.setSpinNetworkType(networkStatus);
                }
                if(!Utils.checkStringValue(BaseActivity.getSpinIp())){
                    BaseActivity.setSpinIp(Utils.getIpAddress(context));
                }
                if (getSpinMode()&&!getPinPadMode()) {
                    if (getSpinType().equalsIgnoreCase("1")) {
                        spinMsgTxt.setText(getString(R.string.listenfortxn));
                        dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));
                    }
                    if(getSpinType().equalsIgnoreCase("2")) {
                        spinMsgTxt.setText(getString(R.string.listenfortxn));
                        dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));
                            // Spin type 2 reconnects only when a spin IP is stored, it differs
                            // from this device's IP, and the connector is down. The flow tag
                            // carries the connect count, e.g. "IDLE/UNetworkStatusToUI/T-107-3"
                            // after the third connect since the last drop.
                            if(Utils.checkStringValue(BaseActivity.getSpinIp())&&!getSpinIp().equalsIgnoreCase(Utils.getIpAddress(context))) {
                                if(!LocalSpinConnector.isConnected()) {
                                    String flow="IDLE/UNetworkStatusToUI/T-107"+"-"+connectionCounter;
                                    processSpinConnection(flow);
                                }
                            }
                    }
                }
                if(getPinPadMode()&& Utils.isPinPadSlave(context)){
                    spinMsgTxt.setText(getString(R.string.listenfortxn));
                    dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));
                }
                Utils.logPrint('I',"onnetwork calling");
                Utils.logPrint('I',"isReversal:::" +isReversal+"process data"+LocalSpinConnector.isProcessStarted);
                if(!isReversal){
                    String statusConnect = new ConnectivityListener().getConnectivityInstance(context);
                    if (Utils.checkStringValue(statusConnect) && !statusConnect.equalsIgnoreCase("NO-INTERNET")) {
                        Utils.logPrint('I',"onnetwork calling---" + LocalSpinConnector.isProcessStarted);
                        // isReversal doubles as a one-shot guard. Once the pending-transaction
                        // check has been started, later connect events skip it until onResume sets
                        // the flag back to false, so repeated network callbacks trigger at most
                        // one check per resume.
                        if(!isReversal && !LocalSpinConnector.isProcessStarted){
                            isReversal=true;//used for manage duplicate offline call while both network is available
                            //for pending request/printing
                            if(Utils.isPrinterHardwareEnabled(Utils.getModel())){
                                if(Utils.isPrintRequired()){
                                    initialisePrintThread();
                                }else {
                                    checkPendingTxnAndPrint(false);
                                }
                            }else {
                                checkPendingTxnAndPrint(false);
                            }
                        }
                    }
                }
            }
        });

        // This runs on the calling thread, not in the posted runnable, and repeats on every
        // connected update while the "crashLog" preference is non-empty.
        String crashLog=isCrashLogAvailable();
        if(Utils.checkStringValue(crashLog)){
            //send request to server
            AsosManager.getInstance().sendCrashLog(this,crashLog,dao);
        }
    }

    private String isCrashLogAvailable() {

        return preference.getString("crashLog","");
    }

    private void updateNoInternetStatusToUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiIcon.setTag("NO-INTERNET");
                wifiIcon.setImageResource(R.drawable.ic_no_internet);
                Utils.logPrint('I',"network ----NOT-CONNECTED--");
                // In spin mode the idle text switches to waiting for network, with red dots.
                if (BaseActivity.getSpinMode()) {
                    spinMsgTxt.setText(getString(R.string.waitfornetwork));
                    dotProgress.setmDotColor(getResources().getColor(R.color.red));
                }
            }
        });
    }
}
