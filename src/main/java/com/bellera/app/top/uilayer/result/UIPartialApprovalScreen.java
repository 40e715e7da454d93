package com.bellera.app.top.uilayer.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bellera.app.top.R;
import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.printer.PrintReceipt;
import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.survey.SurveyActivity;
import com.bellera.app.top.uilayer.survey.SurveyManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UIPartialApprovalScreen extends BaseActivity implements MyCallback {
    private Context context;
    private Activity activity;
    private AppCompatTextView textViewAmount, toolBarTitle;
    private AppCompatButton btnOk;
    private ValueAdd valueAdd;
    private DAO dao;
    private PopUpDialog popUpDialog;
    private Thread printingThread = null;
    private boolean printOpt = false;
    private AppCompatTextView respTextMsg;
    private AppCompatTextView reversalTxt;
    private AppCompatTextView  statusTxt;
    private LottieAnimationView lottieAnimationView;
    private LottieAnimationView lottieImg;
    private String formattedAmount;
    private boolean surveyActivityLaunchRequested;

    private AppDatabase database;
    ScreenTimer screenTimer;
    private boolean isActivtyForeGround;
    MyThread th;
    Executor ex;
    int uicount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decline);
        activity = this;
        initializeViews();
        clickListner();
        getAndSetValues();
        initialiseDB();

        try {
            Utils.logPrint('I', "LocalSpinConnector.spinBuffer:::"+LocalSpinConnector.spinBuffer);
            if(getSpinMode()) {
                if (LocalSpinConnector.spinBuffer != null) {
                    LocalSpinConnector lc = new LocalSpinConnector();

                    lc.sendResponse(activity);

                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.printReceipt)) {
                        String type = LocalSpinConnector.spinBuffer.getString(SpinConstants.printReceipt);
                        Utils.logPrint('I', "partial approval");

                        switch (type) {
                            case "Merchant":
                                initialisePrintThread("MERCHANT_COPY");
                                break;
                            case "Customer":
                                initialisePrintThread("CUSTOMER_COPY");
                                break;
                            case "Both":
                                printOpt = true;
                                initialisePrintThread("MERCHANT_COPY");

                                break;
                            case "No":
                            default:
                                closeScreen();
                                break;
                        }
                    } else {
                        initialisePrintThread("MERCHANT_COPY");
                    }
                } else {
                    initialisePrintThread("MERCHANT_COPY");

                }
                }else{
                initialisePrintThread("MERCHANT_COPY");

            }
        }catch(Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));

        }
        TrackingManager trackingManager = new TrackingManager().getInstance(context);
        trackingManager.deleteSuccessTxnLogsFromLocalDB(context, dao);
    }
    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround=false;
    }

    private void initializeViews() {
        context = this;
        textViewAmount = findViewById(R.id.ad_amountTxt);
        btnOk = findViewById(R.id.ad_OkButton);
        toolBarTitle = findViewById(R.id.ad_toolBarTitle);
        respTextMsg = findViewById(R.id.ad_respMsgTxt);
        reversalTxt = findViewById(R.id.ad_revMsgTxt);
        statusTxt = findViewById(R.id.ad_status_text);
        lottieAnimationView = findViewById(R.id.ad_lottieview);
        lottieImg = findViewById(R.id.ad_lottieimg);

        setToolBarTitle(getTransactionTitle());
        reversalTxt.setVisibility(View.GONE);
    }
    private void setToolBarTitle(String toolBarTitleTXT){
      String txnTitle = Utils.getTxnTitleName(this,toolBarTitleTXT);
      int txnTitleColor = Utils.getTxnTitleColor(this,toolBarTitleTXT);
        toolBarTitle.setTextColor(txnTitleColor);
    toolBarTitle.setText(txnTitle);
    }

    private void initialiseDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();

        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                screenTimer=dao.getScreenTimer();
               return dao.getValueAdd();
            }
            @Override
            public void onPostExecute(Object obj) {
                if (obj instanceof ValueAdd) {
                    valueAdd = (ValueAdd)obj;
                }
            }
        }.execute();
    }
    public void initialisePrintThread(final String PRINT_MODE) {
        printingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Receipt receiptPOJO = dao.getReceipt();
                    setDeviceModelInfo(dao.getDeviceDetails().getDeviceModelName());
                    String deviceModel = getDeviceModelInfo();
                    switch (PRINT_MODE) {
                        case "MERCHANT_COPY":
                            printMerchantCopy(receiptPOJO, deviceModel, null);
                            break;
                        case "CUSTOMER_COPY":
                            printCustomerCopy(receiptPOJO, deviceModel, null);
                            break;
                    }
                } catch (Exception e) {
                    Utils.logPrint('I', Utils.stackTraceToString(e));
                    handleErrorCase(2001);
                    LocalSpinConnector lc = new LocalSpinConnector();
                    lc.sendErrorResponse(activity, getDisplayMsg(), getDisplayMsg());
                }
            }
        });
        printingThread.start();
    }

    public void stopScreenTimeOutThread(){
        if( th!=null){
            th.setRunning(false);}
        Utils.logPrint('D',"Idle_Screen_Timer stopScreenTimeOutThread: partial approved ");

    }
    private void printMerchantCopy(final Receipt receiptPOJO, String deviceModel, Tip tip) {
        if (!receiptPOJO.getMERCHANT_COPY().equalsIgnoreCase("NO_PRINT") || getSpinMode()) {
            if (Utils.isPrinterHardwareEnabled(deviceModel)) {
                setPrintCopyCode('\u0001');
                setUpAndStartPrint(receiptPOJO, deviceModel, tip, false);
            } else {
                closePrintingThread();
            }
        } else {
            closePrintingThread();
        }
    }
    private void printCustomerCopy(final Receipt receiptPOJO, String deviceModel, Tip tip) {
        try {

            if (Utils.isPrinterHardwareEnabled(deviceModel)) {
                setPrintCopyCode('\u0002');
                setUpAndStartPrint(receiptPOJO, deviceModel, tip, true);
            } else {

                printOpt = false;
                closePrintingThread();
            }
        } catch (Exception e) {
            Utils.logPrint('I', Utils.stackTraceToString(e));
            handleErrorCase(2001);
            LocalSpinConnector lc = new LocalSpinConnector();
            lc.sendErrorResponse(activity, getDisplayMsg(), getDisplayMsg());
        }
    }

    private void getAndSetValues() {
        formattedAmount = getApprovedAmnt();

        if (!Utils.checkStringValue(formattedAmount)) {
             formattedAmount= getSummedAmount();
        }

        if (!Utils.checkStringValue(formattedAmount)) {
             formattedAmount= getActualAmount();
        }
        textViewAmount.setText(formattedAmount);
        if (Utils.checkStringValue(getDisplayMsg())) {
            if ("PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg())) {
                textViewAmount.setTextColor(getResources().getColor(R.color.green_dark));
                respTextMsg.setTextColor(getResources().getColor(R.color.green_dark));
                lottieAnimationView.setAnimation("success1.json");
                lottieImg.setAnimation("happy.json");
                statusTxt.setText(getString(R.string.txncompletepartial));
            } else {
                textViewAmount.setTextColor(getResources().getColor(R.color.red));
                respTextMsg.setTextColor(getResources().getColor(R.color.red));
                lottieAnimationView.setAnimation("failure.json");
                lottieImg.setAnimation("sad.json");
                statusTxt.setText(getString(R.string.txndeclined11));
            }
            respTextMsg.setVisibility(View.VISIBLE);
            respTextMsg.setText(getDisplayMsg());
        }else{
            respTextMsg.setVisibility(View.VISIBLE);
            respTextMsg.setText(getString(R.string.unknown_error_occurred));

        }
    }
    private void handleErrorCase(final int error) {
        closePrintingThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -4: printer is out of paper
                showDialog(error == -4 ? getResources().getString(R.string.NO_PAPER_ROLL) : getResources().getString(R.string.UNABLE_TO_PRINT));
            }
        });
    }
    private void setUpAndStartPrint(Receipt receiptPOJO, String deviceModel, Tip tip, final boolean isCustomerCopy) {
        if (Utils.checkStringValue(getRSPCode())) {
            BLFrameJsonTxnPrint.BLFrameJson(receiptPOJO, deviceModel, tip, isCustomerCopy);
            String printFormatResult = null;
            Utils.logPrint('I', "printFormatResult::" + printFormatResult);
            final PrintReceipt printReceipt = new PrintReceipt(context, printFormatResult, deviceModel);
            printReceipt.setPrinterInterface(new PrinterInterface() {
                @Override
                public void onPrintingStarted() {
                    Utils.logPrint('I', "PRINTER---STARTED----");
                }

                @Override
                public void onPrintProcessing() {
                    Utils.logPrint('I', "PRINTER---PROCESSING----");
                }

                @Override
                public void onPrintDone() {
                    Utils.logPrint('I', "PRINTER---DONE----");
                    closePrintingThread();
                    if(isCustomerCopy){
                        checkSurveyAndClose(1);
                    }else{
                        restartScreenTimeOutThread();
                    }
                }
                @Override
                public void onPrintFailed(int error) {
                    Utils.logPrint('I', "PRINTER---FAILED----" + error);
                    handleErrorCase(error);
                }
            });
            printReceipt.triggerPrinter(context);
        } else {
            if(isCustomerCopy){
                checkSurveyAndClose(1);
            }else{
                restartScreenTimeOutThread();
            }
        }
    }
    private void closePrintingThread() {
        if (printingThread != null && printingThread.isAlive()) {
            printingThread.interrupt();
        }
        if (printOpt) {
            printOpt = false;
            initialisePrintThread("CUSTOMER_COPY");
        } else {
            restartScreenTimeOutThread();
        }
    }
    public void restartScreenTimeOutThread() {
        stopScreenTimeOutThread();
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }
         th = new MyThread(this,UIPartialApprovalScreen.this,uicount);
         ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
ex.execute(th);
        Utils.logPrint('D',"Idle_Screen_Timer startScreenTimeOutThread: partial approved ");

    }
    private void checkSurveyAndClose(int resultCode) {
        stopScreenTimeOutThread();
        if (SurveyManager.getInstance().surveyEnabled(valueAdd)) {
            Utils.logPrint('I',"survey");
            openSurveyPage();
        } else {
            Utils.logPrint('I',"close");
            closePage(resultCode);
        }
    }
    private void openSurveyPage() {
        if (surveyActivityLaunchRequested) {
            return;
        }
        surveyActivityLaunchRequested = true;
        startActivityForResult(new Intent(context, SurveyActivity.class), 2);
    }
    public void showDialog(String msg) {
        if (popUpDialog == null) {
            popUpDialog = new PopUpDialog(activity);
            Integer primaryColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
            popUpDialog.setTitle(activity.getResources().getString(R.string.dialog_title),
                    activity.getResources().getColor(R.color.white), primaryColor);
            popUpDialog.setContent(msg, activity.getResources().getColor(R.color.black), activity.getResources().getColor(R.color.white));
            popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
            popUpDialog.setButtonPosition(1001);
            popUpDialog.setHighLightPositiveBtn(true);
            popUpDialog.setAlertBackgroundColor(primaryColor);
            popUpDialog.setCancellable(false);
            popUpDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    restartScreenTimeOutThread();
                }
                @Override
                public void onNegativeButtonClicked() {
                    restartScreenTimeOutThread();
                }
                @Override
                public void onNeutralButtonClicked() {
                    restartScreenTimeOutThread();
                }
            });
            popUpDialog.showPopUpDialog();
        }
    }
    private void closeScreen() {
        checkSurveyAndClose(1);
    }
    private void clickListner() {
        btnOk.setOnClickListener(v -> checkSurveyAndClose(1));
    }
    private void closePage(int resultCode) {
        Intent intent = new Intent();
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2){
            if(resultCode==0){
                closePage(1);
            }else  if(resultCode==1){
                closePage(1);
            }
        }
    }

    @Override
    public void callBack(int count){
        try {

            Utils.logPrint('I',"callback return partial approved"+count);
            WeakReference<Context> mContext = getmContext();
            if ( isActivtyForeGround || (context != null && mContext != null && mContext.get() instanceof UIPartialApprovalScreen && Utils.isSleepState(context)) ) {

                checkSurveyAndClose(1);
            }
        }catch(Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }

    }
}
