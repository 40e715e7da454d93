package com.bellera.app.top.uilayer.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.VoidApiResponse;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.VoidTxnRequest;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.webservice.IntegrationConfigCallback;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.sense_pass.SensePassStatusCode;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIReprintReceiptActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.custom_view.sheet_loader.SheetLoader;
import com.bellera.app.top.uilayer.dialogs.PasswordActivity;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.DupliateDialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class UIDeclineScreen extends BaseActivity implements MyCallback {

    private Context context;
    private DeviceDetails deviceDetails;
    AsyncTask objectTask;
    Executor ex;
    MyThread th;
    CommonAppPreference preference;
    public static String deviceModel;
    private boolean isActivtyForeGround;
    private BatchNumber batchNumber;
    private int txnCount;
    private TransactionInfo transactionInfo;
    private DeviceProfile deviceProfile;
    ScreenTimer screenTimer;
    private Thread printingThread = null;
    private AppDatabase database = null;
    private DAO dao = null;
    AppCompatTextView textViewAmount, respTextMsg, reversalTxt, toolBarTitle;
    AppCompatButton btnOk;
    private Activity activity;
    private CheckCardAsyncTask checkCardAsyncTask;
    private String formattedAmount;
    private final ProgressLoader progressLoader = null;
    public static boolean cardRemove;
    private AppCompatTextView textViewPoints;
    String printOpt = "";
    int uicount = 0;
    boolean spinMode;
    TrackingManager trackingManager;
    public boolean void_partial_txn_sts = false;
    private boolean isVoidCallInProgress = false;
    private TCPClient mTcpClient;
    private SheetLoader sheetLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decline);
        activity = UIDeclineScreen.this;
        Utils.logPrint('I', "UIDeclineScreen");
        initializeViews();
        getAndSetValues();
        clickListner();
        initialiseDB();
        try {
            if (!BaseActivity.getRSPCode().equalsIgnoreCase(Constants.ERROR_CODE_CONNECTION_REFUSE)) {
                Utils.logPrint('I', "LocalSpinConnector.spinBuffer:::" + LocalSpinConnector.spinBuffer);
                LocalSpinConnector localSpinConnector = new LocalSpinConnector();
                /****
                 * For decline error message need to send spin response
                 ****/
                if (getPinPadMode()) {
                    if (preference.getInt("lastTxnStatus", 0) != 2) {
                        preference.clearTxnPreferenceData();
                    }
                    localSpinConnector.sendErrorResponse(activity, getDisplayMsg(), getRspMsg());
                    restartScreenTimeOutThread();
                } else {
                    if (getSpinMode()) {
                        localSpinConnector.sendErrorResponse(activity, getDisplayMsg(), getRspMsg());
                        if (LocalSpinConnector.spinBuffer != null) {
                            spinMode = true;
                            // for spin switch print merchant copy...
                            if (LocalSpinConnector.spinBuffer.has(SpinConstants.printReceipt)) {
                                String printReceipt = LocalSpinConnector.spinBuffer.getString(SpinConstants.printReceipt);
                                switch (printReceipt) {
                                    case "No":
                                        if (preference.getInt("lastTxnStatus", 0) != 2) {
                                            preference.clearTxnPreferenceData();
                                        }
                                        Utils.logPrint('I', "decline");
                                        restartScreenTimeOutThread();
                                        break;
                                    case "Merchant":
                                        initialisePrintThread("MERCHANT_COPY");
                                        break;
                                    case "Customer":
                                        if (preference.getInt("lastTxnStatus", 0) != 2) {
                                            preference.clearTxnPreferenceData();
                                        }
                                        initialisePrintThread("CUSTOMER_COPY");
                                        break;
                                    case "Both":
                                        printOpt = "both";
                                        initialisePrintThread("MERCHANT_COPY");
                                        break;
                                    default:
                                        if (preference.getInt("lastTxnStatus", 0) != 2) {
                                            preference.clearTxnPreferenceData();
                                        }
                                        restartScreenTimeOutThread();
                                        break;
                                }
                            } else {
                                initialisePrintThread("MERCHANT_COPY");
                            }
                        } else {
                            spinMode = false;
                            initialisePrintThread("MERCHANT_COPY");
                        }

                    } else {
                        spinMode = false;
                        initialisePrintThread("MERCHANT_COPY");
                    }
                }
            } else {
                Utils.logPrint('I', "decline 4");
                preference.clearTxnPreferenceData();
                if (getPinPadMode() || getSpinMode()) {
                    LocalSpinConnector localSpinConnector = new LocalSpinConnector();
                    localSpinConnector.sendErrorResponse(activity, getDisplayMsg(), getRspMsg());
                }

                restartScreenTimeOutThread();
            }
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
            restartScreenTimeOutThread();
        }
        if (Utils.isLogRequired()) {
            addLogs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;

        //set previous txn flag
        CommonAppPreference preference = new CommonAppPreference(getApplicationContext());
        preference.putString("preViousTxnStatus", "0");
        preference.putString("preViousTxnAmount", "");
        preference.putString("preViousTxnCardNo", "");
        preference.putString("preViousTxnTraceno", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
    }

    public void restartScreenTimeOutThread() {
        stopScreenTimeOutThread();
        th = new MyThread(UIDeclineScreen.this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UIDeclined ");
    }

    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
        }
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UIDecline");
    }

    private void addLogs() {
        if (Utils.checkStringValue(getDisplayMsg())) {
            UICardPresentScreen.logCatList.append("<br><b><span style=\"color: #ED1B24\";>[DeclineScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            UICardPresentScreen.txnFlowLogList.append("<br><b><span style=\"color: #ED1B24\";>[DeclineScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            UICardPresentScreen.logCatList.append("<b>Message:</b>").append(getDisplayMsg());
            UICardPresentScreen.txnFlowLogList.append("<b>Message:</b>").append(getDisplayMsg());
            if (Utils.checkStringValue(getSummedAmount())) {
                UICardPresentScreen.logCatList.append(", <b>Amount:</b>").append(getSummedAmount());
                UICardPresentScreen.txnFlowLogList.append(", <b>Amount:</b>").append(getSummedAmount());
            }
            if (Utils.checkStringValue(getRSPCode())) {
                if (!getRSPCode().equalsIgnoreCase("-12")) {
                    UICardPresentScreen.logCatList.append(", <b>Response code:</b>").append(getRSPCode());
                    UICardPresentScreen.txnFlowLogList.append(", <b>Response code:</b>").append(getRSPCode());
                }
            }
            if (Utils.checkStringValue(getTxnId())) {
                UICardPresentScreen.logCatList.append(", <b>Txn id:</b>").append(getTxnId());
                UICardPresentScreen.txnFlowLogList.append(", <b>Txn id:</b>").append(getTxnId());
            }
            if (Utils.checkStringValue(getHostTxnId())) {
                UICardPresentScreen.logCatList.append(", <b>Host txn id:</b>").append(getHostTxnId());
                UICardPresentScreen.txnFlowLogList.append(", <b>Host txn id:</b>").append(getHostTxnId());
            }
            if (Utils.checkStringValue(getRRNCode())) {
                UICardPresentScreen.logCatList.append(", <b>RRN id:</b>").append(getRRNCode());
                UICardPresentScreen.txnFlowLogList.append(", <b>RRN id:</b>").append(getRRNCode());
            }

            trackingManager.getInstance(context).updateTxnLogSQL_new(context, UICardPresentScreen.logCatList.toString(), UICardPresentScreen.txnFlowLogList.toString(), "completed", "TxnFailureLog", getTxnId(), database, dao);
            UICardPresentScreen.clearLogs();
        } else {
            UICardPresentScreen.logCatList.append("<br><b><span style=\"color: #ED1B24\";>[DeclineScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            UICardPresentScreen.txnFlowLogList.append("<br><b><span style=\"color: #ED1B24\";>[DeclineScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            if (Utils.checkStringValue(getSummedAmount())) {
                UICardPresentScreen.logCatList.append(", <b>Amount:</b>").append(getSummedAmount());
                UICardPresentScreen.txnFlowLogList.append(", <b>Amount:</b>").append(getSummedAmount());
            }
            if (Utils.checkStringValue(getRSPCode())) {
                if (!getRSPCode().equalsIgnoreCase("-12")) {
                    UICardPresentScreen.logCatList.append(", <b>Response code:</b>").append(getRSPCode());
                    UICardPresentScreen.txnFlowLogList.append(", <b>Response code:</b>").append(getRSPCode());
                }
            }
            if (Utils.checkStringValue(getTxnId())) {
                UICardPresentScreen.logCatList.append(", <b>Txn id:</b>").append(getTxnId());
                UICardPresentScreen.txnFlowLogList.append(", <b>Txn id:</b>").append(getTxnId());
            }
            if (Utils.checkStringValue(getHostTxnId())) {
                UICardPresentScreen.logCatList.append(", <b>Host txn id:</b>").append(getHostTxnId());
                UICardPresentScreen.txnFlowLogList.append(", <b>Host txn id:</b>").append(getHostTxnId());
            }
            if (Utils.checkStringValue(getRRNCode())) {
                UICardPresentScreen.logCatList.append(", <b>RRN id:</b>").append(getRRNCode());
                UICardPresentScreen.txnFlowLogList.append(", <b>RRN id:</b>").append(getRRNCode());
            }
            trackingManager.getInstance(context).updateTxnLogSQL_new(context, UICardPresentScreen.logCatList.toString(), UICardPresentScreen.txnFlowLogList.toString(), "completed", "TxnFailureLog", getTxnId(), database, dao);
            UICardPresentScreen.clearLogs();
        }
    }

    private void initializeViews() {
        context = UIDeclineScreen.this;
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
        cardRemove = false;
        void_partial_txn_sts = false;
        Constants.isCardRemoved = false;
        Constants.CARD_ENTRY_SCREEN = false;
        if (Utils.isLogRequired()) {
            trackingManager = new TrackingManager();
        }
        setReversal(0);
        deviceModel = getDeviceModelInfo();
        textViewAmount = findViewById(R.id.ad_amountTxt);
        btnOk = findViewById(R.id.ad_OkButton);
        toolBarTitle = findViewById(R.id.ad_toolBarTitle);
        respTextMsg = findViewById(R.id.ad_respMsgTxt);
        reversalTxt = findViewById(R.id.ad_revMsgTxt);
        sheetLoader = findViewById(R.id.acc_sheetLoader);
        textViewPoints = findViewById(R.id.textViewPoints);
        reversalTxt.setVisibility(View.GONE);
        setToolBarTitle(getTransactionTitle());
        preference = new CommonAppPreference(context);
    }

    //set toolbar title based on transaction performed
    private void setToolBarTitle(String toolBarTitleTXT) {
        String transactionTitle = Utils.getTxnTitleName(this, toolBarTitleTXT);
        int titleTextColor = Utils.getTxnTitleColor(this, toolBarTitleTXT);
        toolBarTitle.setTextColor(titleTextColor);
        toolBarTitle.setText(transactionTitle);
    }

    private void initialiseDB() {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                database.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        // Background work here
                        deviceDetails = dao.getDeviceDetails();
                        batchNumber = dao.getBatchNumber();
                        txnCount = dao.fetchLastTraceNum();
                        transactionInfo = dao.getTransactionInfo();
                        deviceProfile = dao.getDeviceProfile();
                        screenTimer = dao.getScreenTimer();
                    }
                });
                return null;
            }

            @Override
            public void onPostExecute(Object object) {

                AmountManager.getInstance().setTpn(context, deviceProfile);

                TransactionManager tm = new TransactionManager(context);
                //for Reversal case for decline screen
                Utils.logPrint('I', "transactionInfo::" + transactionInfo);
                Utils.logPrint('I', "transactionInfo1::" + tm.getInstance(context).isPartialApprovalEnabled(transactionInfo));
                Utils.logPrint('I', "display msg::" + getDisplayMsg());
                Utils.logPrint('I', "due amount::" + getDueAmnt());

                if (!tm.getInstance(context).isPartialApprovalEnabled(transactionInfo)) {
                    if ("PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg())) {
                        voidTxn();
                    } else if (Utils.isValidAmount(getDueAmnt())) {
                        voidTxn();
                    }
                }
            }
        }.execute();
    }

    public void initialisePrintThread(String print_mode) {
        if (Utils.checkStringValue(getDisplayMsg()) && !getDisplayMsg().equalsIgnoreCase(getString(R.string.invalidresponse)) && Utils.checkStringValue(getRSPCode())) {
            // in wallet mode, only cancelled or timed-out transactions go on to print
            if (!isWalletMode() || (isWalletMode() && (getRSPCode().equalsIgnoreCase(String.valueOf(SensePassStatusCode.CANCELED.code)) || getRSPCode().equalsIgnoreCase(String.valueOf(SensePassStatusCode.TIMEOUT.code))))) {
                if (!getDisplayMsg().equalsIgnoreCase(getResources().getString(R.string.error_app_blocked))) {
                    if (Utils.isPrinterHardwareEnabled(deviceModel)) {
                        objectTask = new ObjectTask(print_mode).execute();
                    } else {
                        if (preference.getInt("lastTxnStatus", 0) != 2) {
                            preference.clearTxnPreferenceData();
                        }
                        if (getTransactionType() != 4)
                            checkCard();
                        restartScreenTimeOutThread();
                    }
                } else {
                    preference.clearTxnPreferenceData();
                    restartScreenTimeOutThread();
                }
            } else {
                preference.clearTxnPreferenceData();
                restartScreenTimeOutThread();
            }
        } else {
            restartScreenTimeOutThread();
        }
    }

    public class ObjectTask extends AsyncTask<Void, Void, Object> {
        public Receipt receipt;
        DeviceDetails deviceDetails;
        DeviceProfile deviceProfile;
        Tip tipData;
        String print_mode;

        public ObjectTask(String print_mode) {
            this.print_mode = print_mode;
        }

        @Override
        protected Object doInBackground(Void... Void) {
            receipt = dao.getReceipt();
            deviceDetails = dao.getDeviceDetails();
            tipData = dao.getTip();
            deviceProfile = dao.getDeviceProfile();
            AmountManager.getInstance().setTpn(context, deviceProfile);
            setDeviceModelInfo(deviceDetails.getDeviceModelName());
            return deviceProfile;
        }

        @Override
        protected void onPostExecute(Object object) {
            try {
                objectTask.cancel(true);
                objectTask = null;
                Utils.logPrint('I', "model name" + deviceDetails.getDeviceModelName());
                setDeviceModelInfo(deviceDetails.getDeviceModelName());
                deviceModel = getDeviceModelInfo();
                printingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!getRSPCode().equalsIgnoreCase("-12")) {
                            Utils.logPrint('I', "print_mode" + print_mode);
                            switch (print_mode) {
                                case "MERCHANT_COPY":
                                    printMerchantCopy(receipt, deviceModel);
                                    if ("both".equalsIgnoreCase(printOpt)) {
                                        setUpAndStartPrint(receipt, deviceModel, true);
                                    }
                                    break;
                                case "CUSTOMER_COPY":
                                    setUpAndStartPrint(receipt, deviceModel, true);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            if (preference.getInt("lastTxnStatus", 0) != 2) {
                                preference.clearTxnPreferenceData();
                            }
                            closePrintingThread();
                            dismissPrintingLoader();
                            if (getTransactionType() != 4)
                                checkCard();
                        }
                    }
                });
                printingThread.start();
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
                handleErrorCase(2001);
            }
        }
    }

    private void printMerchantCopy(Receipt receipt, String deviceModel) {
        Utils.getAmountWithoutDollarSign(Utils.removeDecimalFromAmount(formattedAmount));
        if ((receipt != null && Utils.checkStringValue(receipt.getMERCHANT_COPY()) && !receipt.getMERCHANT_COPY().equalsIgnoreCase("NO_PRINT")) ||
                (getSpinMode())) {
            if (Utils.isPrinterHardwareEnabled(deviceModel)) {
                // merchant copy code
                setPrintCopyCode('\u0001');
                setUpAndStartPrint(receipt, deviceModel, false);
            } else {
                preference.clearTxnPreferenceData();
                if (checkDuplicate()) {
                    showDuplicateReprintDialog();
                } else {
                    closePrintingThread();
                    restartScreenTimeOutThread();
                }
            }
        } else {
            if (preference.getInt("lastTxnStatus", 0) != 2) {
                preference.clearTxnPreferenceData();
            }
            closePrintingThread();
            dismissPrintingLoader();
            if (receipt != null && "NO_PRINT".equalsIgnoreCase(receipt.getMERCHANT_COPY())) {
                Utils.logPrint('I', "Reprint_decline::1::" + getTransactionMode());
                if (getTransactionMode() == null || !getTransactionMode().equalsIgnoreCase("2")) {
                    if (checkDuplicate()) {
                        showDuplicateReprintDialog();
                    } else {
                        restartScreenTimeOutThread();
                    }
                } else {
                    int recheck = new chipcardTask(false).doInBackground();
                    if (recheck == 0) {
                        if (getTransactionType() != 4)
                            checkCard();
                        else {
                            if (checkDuplicate()) {
                                showDuplicateReprintDialog();
                            }
                        }
                    } else {
                        if (checkDuplicate()) {
                            showDuplicateReprintDialog();
                        }
                    }
                    Utils.logPrint('E', "Decline No Merchant Copy");
                }
            } else {
                if (checkDuplicate()) {
                    showDuplicateReprintDialog();
                } else {
                    restartScreenTimeOutThread();
                }
            }
        }
    }

    private boolean checkDuplicate() {
        boolean duplicate = false;
        try {
            Utils.logPrint('E', "Display message" + getDisplayMsg());
            if (getDisplayMsg().equalsIgnoreCase("REPRINT PREV TXN") && !getSpinMode() && !getPinPadMode()) {
                duplicate = true;
            }
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }
        return duplicate;
    }


    private class chipcardTask extends AsyncTask<Void, Void, Integer> {
        boolean isCustomerCopy;

        public chipcardTask(boolean isCustomerCopy) {
            this.isCustomerCopy = isCustomerCopy;
        }

        @Override
        protected Integer doInBackground(Void... Void) {
            return 0;
        }

        @Override
        protected void onPostExecute(Integer status) {
        }
    }

    public void checkCard() {
        cardRemove = true;
        Constants.isCardRemoved = true;
    }

    private void handleErrorCase(final int errorCode) {
        closePrintingThread();
        dismissPrintingLoader();
        Utils.logPrint('I', "Reprint_decline::" + errorCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Utils.isWizorPOSModel(getDeviceModelInfo())) {
                    if (!getRSPCode().equalsIgnoreCase("-12")) {
                        showDialog(errorCode == -4 ? getResources().getString(R.string.NO_PAPER_ROLL) : getResources().getString(R.string.UNABLE_TO_PRINT));
                    }
                } else {
                    if (checkDuplicate()) {
                        showDuplicateReprintDialog();
                    }
                }
            }
        });
    }

    /**
     * method to set up printer and start printing logic
     *
     * @param receipt     Receipt object
     * @param deviceModel Device model
     */
    private void setUpAndStartPrint(Receipt receipt, String deviceModel, boolean isCustomerCopy) {
        BLFrameJsonTxnPrint.BLFrameJson(receipt, deviceModel, null, isCustomerCopy);
        Utils.logPrint('I', "printFormatResultnull");
        restartScreenTimeOutThread();
    }

    private void afterPrintDone(boolean isCustomerCopy) {
        closePrintingThread();
        dismissPrintingLoader();
        if (checkDuplicate()) {
            btnOk.setEnabled(false);
            showDuplicateReprintDialog();
        }
    }

    private void closePrintingThread() {
        if (printingThread != null && printingThread.isAlive()) {
            printingThread.interrupt();
        }
    }

    private void dismissPrintingLoader() {
        if (progressLoader != null && progressLoader.isDialogShowing()) {
            progressLoader.closeProgressDialog();
        }
    }

    private class CheckCardAsyncTask extends AsyncTask<Void, String, Void> {
        private boolean mCardRemove;
        private final String type;
        private final boolean isCustomerCopy;

        public CheckCardAsyncTask(boolean cardRemove, String mType, boolean mIsCustomerCopy) {
            this.mCardRemove = cardRemove;
            this.type = mType;
            this.isCustomerCopy = mIsCustomerCopy;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }

        @Override
        protected void onPostExecute(Void array) {

            try {
                if (mCardRemove) {
                    if (checkDuplicate()) {
                        btnOk.setEnabled(false);
                        showDuplicateReprintDialog();
                    } else {
                        closePageFinal(1);
                    }
                } else {
                    if (checkDuplicate()) {
                        btnOk.setEnabled(false);
                        showDuplicateReprintDialog();
                    } else {
                        stopScreenTimeOutThread();
                    }
                }
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            }
        }

        @Override
        protected Void doInBackground(Void... Void) {
            return null;
        }
    }

    public void checkCardStatus(boolean cardRemove, String type, boolean isCustomerCopy) {
        checkCardAsyncTask = new CheckCardAsyncTask(cardRemove, type, isCustomerCopy);
        checkCardAsyncTask.execute();
    }

    private void clearPrinterBuffer() {
    }

    /**
     * show dialog message
     *
     * @param message dialog message
     */
    public void showDialog(String message) {
        PopUpDialog popUpDialog = new PopUpDialog(activity);
        Integer alertBgColorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(activity.getResources().getString(R.string.dialog_title), activity.getResources().getColor(R.color.white), alertBgColorCode);
        popUpDialog.setContent(message, activity.getResources().getColor(R.color.black), activity.getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.dialog_ok_button), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setAlertBackgroundColor(alertBgColorCode);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean communicationStatus) {
                popUpDialog.dissmissDialog();
                if (checkDuplicate())
                    showDuplicateReprintDialog();
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (checkDuplicate()) {
                    showDuplicateReprintDialog();
                }
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {
            }
        });
        if (!isFinishing()) {
            popUpDialog.showPopUpDialog();
        }
    }

    public void showDuplicateReprintDialog() {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PopUpDialog popUp = new PopUpDialog(UIDeclineScreen.this);
                    int alertBgColorCode = Utils.getColorCodeFromAttr(UIDeclineScreen.this, com.google.android.material.R.attr.colorPrimary);
                    popUp.setDuplaicateDialog(true);
                    popUp.setTitle(getResources().getString(R.string.Duplicate_Txn), getResources().getColor(R.color.white), alertBgColorCode);
                    popUp.setContent(getResources().getString(R.string.Reprint_duplicate_msg), getResources().getColor(R.color.black), getResources().getColor(R.color.white), 20.0F);
                    popUp.setRetryButtonTxt(getResources().getString(R.string.Reprint_previous_txn), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
                    popUp.setWaitButtonTxt(getResources().getString(R.string.Retry_after_60_secs), getResources().getColor(R.color.white), getResources().getColor(R.color.orange_dark1));
                    popUp.setHighLightPositiveBtn(true);
                    popUp.setHighLightNegativeBtn(true);
                    popUp.setTextLengthRestricted(true);
                    popUp.setAlertBackgroundColor(alertBgColorCode);
                    popUp.setCancellable(true);
                    popUp.setDuplicateDialogListener(new DupliateDialogListener() {
                        @Override
                        public void onRetryButtonClicked() {
                            Intent intent = new Intent(context, UIReprintReceiptActivity.class);
                            String cardLast4digits = getCardLast4digits();
                            Utils.logPrint('I', "Reprint_decline::9::" + cardLast4digits);
                            intent.putExtra(Constants.CARD_NO_4_DIGITS, cardLast4digits);
                            intent.putExtra("navigationFrom", "duplicateReprint");
                            startActivityForResult(intent, 2);
                            clearTransactionDetails();
                        }

                        @Override
                        public void onWaitButtonClicked() {
                            closePage(1);
                        }
                    });
                    popUp.showPopUpDialog();
                }
            });
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }
    }

    private void closeScreen() {
        stopScreenTimeOutThread();
        closePage(1);
    }

    private void getAndSetValues() {
        formattedAmount = getSummedAmount();
        if (Utils.checkStringValue(formattedAmount)) {
            if (isGiftMode()
                    && getGiftModeName().equalsIgnoreCase("LOYALTY")) {
                if (isGiftMode()
                        || getGiftModeName().equalsIgnoreCase("LOYALTY")) {
                    formattedAmount = formattedAmount.replaceAll("[^0-9]", "");
                    textViewAmount.setText(formattedAmount);
                }
            } else {
                Double amount = Utils.getDoubleValue(Utils.getAmountWithoutDollarSign(formattedAmount));
                textViewAmount.setText(BreakUpManager.getInstance().prepareDisplayAmount(amount));
            }
        }
// get message to be shown
        if (Utils.checkStringValue(getDisplayMsg())) {
            Utils.logPrint('I', "error if" + getRSPCode());
            respTextMsg.setVisibility(View.VISIBLE);
            respTextMsg.setText(getDisplayMsg());
        } else {
            Utils.logPrint('I', "error else " + getRSPCode());
            if (getRSPCode().equalsIgnoreCase("-12")) {
                respTextMsg.setVisibility(View.VISIBLE);
                respTextMsg.setText(getString(R.string.errorconnectinghost));
            } else {
                setRSPCode("-12");
                respTextMsg.setVisibility(View.VISIBLE);
                respTextMsg.setText(getString(R.string.errorconnectinghost));
            }
        }

        if (isGiftMode() && getGiftModeName().equalsIgnoreCase("LOYALTY")) {
            textViewPoints.setVisibility(View.VISIBLE);
            textViewPoints.setTextColor(getResources().getColor(R.color.red));
        } else {
            textViewPoints.setVisibility(View.GONE);
        }
    }

    private void clickListner() {
        btnOk.setOnClickListener(view -> {
            if (!void_partial_txn_sts) {
                stopScreenTimeOutThread();
                closePageFinal(1);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.partial_declined_txn_reversing), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void closePage(int resultCode) {
        clearPrinterBuffer();
        Constants.isCardRemoved = false;
        setResult(resultCode, new Intent());
        finish();
    }

    private void closePageFinal(int resultCode) {
        clearPrinterBuffer();
        Constants.isCardRemoved = false;
        setResult(resultCode, new Intent());
        finish();
    }

    private void onHomeButtonPressed() {
        if (!Constants.isSystemPINDialogOpen && !Constants.isCardRemoved) {
            startActivityForResult(new Intent(UIDeclineScreen.this, PasswordActivity.class), 16);
            Constants.isSystemPINDialogOpen = true;
        }
    }

    /************************************
     * void and send sos if fail
     *****************************************************/
    private void voidTxn() {

        Utils.logPrint('I', "inside void::");
        if (isVoidCallInProgress) {
            Utils.logPrint('W', "Void transaction already in progress. Duplicate call blocked.");
            Toast.makeText(context, "Void request already sent, please wait...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utils.isNetWorkConnected()) {
            sendVoidFailSos("Network Fail", "No network connection.");
            return;
        }
        isVoidCallInProgress = true;
        void_partial_txn_sts = true;
        NetworkCall networkCall = new NetworkCall();
        networkCall.getIntegrationConfig(context, new IntegrationConfigCallback() {
            @Override
            public void onConfigReady(Integration integration) {
                String authToken = integration.getAUTH_TOKEN();
                if (!Utils.checkStringValue(authToken)) {
                    handleVoidFailure("Configuration error: Auth Token not found.");
                    return;
                }
                performVoidTransaction(authToken);
            }

            @Override
            public void onConfigError(String errorMessage) {
                // Handle initial data fetch failure
                handleVoidFailure("Configuration error: " + errorMessage);
            }
        });
    }

    private void performVoidTransaction(String authToken) {
        Date now = new Date();
        String DateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(now);
        VoidTxnRequest.TxDetail objTxDetail = new VoidTxnRequest.TxDetail(2, DateTime, getDeviceTPNNumber());
        VoidTxnRequest.DeviceInfo objDeviceInfo = new VoidTxnRequest.DeviceInfo(1);
        VoidTxnRequest.ResponseData objResponseData = new VoidTxnRequest.ResponseData(getRRNCode());
        VoidTxnRequest voidTxnRequest = new VoidTxnRequest(objTxDetail, objDeviceInfo, objResponseData);
        Utils.logPrint('I', "Request JSON::::" + new Gson().toJson(voidTxnRequest));
        NetworkCall networkCall = new NetworkCall();
        setTxnStartTime(System.currentTimeMillis());
        networkCall.voidTxn(context, authToken, voidTxnRequest, new RetrofitUpdateCallBack() {
            @Override
            public void onSuccess(int status, Object object) {
                if (object instanceof VoidApiResponse) {
                    VoidApiResponse voidApiResponse = (VoidApiResponse) object;
                    if (voidApiResponse.getResponseCode().equalsIgnoreCase("00")) {
                        Utils.logPrint('I', "Partial approved txn void success");
                        AsyncTask.execute(() -> {
                            updateVoidTxn();
                        });
                        handleVoidSuccess();
                    } else {
                        handleVoidFailure("Void declined: " + voidApiResponse.getResponseMessage());
                    }
                } else {
                    handleVoidFailure("Invalid response format.");
                }
            }

            @Override
            public void onFailure(int failureCode, Object errorResponse) {
                handleVoidFailure("Void Failure. Code: " + failureCode + ", Error: " + errorResponse.toString());
            }

            @Override
            public void getCall(Call<ResponseBody> call) {
            }
        });
    }

    /*****
     * Helper method for successful void.
     ************/
    private void handleVoidSuccess() {
        isVoidCallInProgress = false; // Reset flag on success
        void_partial_txn_sts = false;
    }

    /**
     * Helper method to handle all failure scenarios for the void API call.
     * The toast is shown through runOnUiThread.
     *
     * @param errorMessage A descriptive message about the failure.
     */
    private void handleVoidFailure(String errorMessage) {
        isVoidCallInProgress = false;
        void_partial_txn_sts = false;

        Utils.logPrint('E', errorMessage);
        sendVoidFailSos("Void API Call Failed", errorMessage);

        // All UI operations must run on the main thread.
        runOnUiThread(() -> {
            Toast.makeText(context, "Void transaction failed.", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * send void failure sos
     *****/
    private void sendVoidFailSos(String result, String respObj) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RequestData", result);
            jsonObject.put("ResponseData", respObj);
            jsonObject.put("DateAndTime", Utils.getDateTime());
            jsonObject.put("Message", "txn void process not success");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        AsosManager.getInstance().sendDefaultSos(context, dao, "VOID_FAIL", jsonObject.toString());
    }

    /**
     * Update previous txn void status in DB
     */
    private void updateVoidTxn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dao == null) {
                        dao = AppDatabase.getDatabase(context).dao();
                    }
                    Transaction transactionByRRN = dao.findTransactionByRRN(getRRNCode());
                    if (transactionByRRN != null) {
                        transactionByRRN.setVoided(true);
                        transactionByRRN.setTransactionTitle("VOID SALE");
                        dao.updateTransaction(transactionByRRN);
                    }
                    try {
                        Thread.sleep(100);

                    } catch (Exception e) {

                    }

                    Utils.logPrint('I', "delete trance no" + getTraceNum());
                    dao.deleteReversalTxn();
                } catch (Exception ex) {
                    Utils.logPrint('E', Utils.stackTraceToString(ex));
                }
            }
        }).start();
    }

    @Override
    public void callBack(int flag) {
        try {
            Constants.isCardRemoved = false;
            Utils.logPrint('I', "callback return UIDeclined" + flag);
            WeakReference<Context> mContext = getmContext();
            if (!isActivtyForeGround) {
                if (context == null || mContext == null || !(mContext.get() instanceof UIDeclineScreen) || !Utils.isSleepState(context)) {
                    return;
                }
            }
            closePageFinal(1);
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('I', "requestCode" + requestCode);
        if (requestCode == 2) {
            if (resultCode == 1) {
                closePage(1);
            }
        }
    }

}
