package com.bellera.app.top.uilayer.pinpad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bellera.app.top.R;
import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.business.models.CashTransaction;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.printer.PrintReceipt;
import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.sense_pass.SensePassStatusCode;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.custom_view.sheet_loader.SheetLoader;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.SpinManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.ImageSaver;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("ALL")
public class UIPinPadStatusScreen extends BaseActivity implements MyCallback {
    AsyncTask objectTask;
    DAO dao;
    Context context;
    private boolean isPrintCompleted;
    private PopUpDialog popUpDialog;
    private SheetLoader sheetLoader;
    private PrintReceipt printReceipt;
    private ImageSaver imageSaver = null;
    AppCompatImageView closeImg;
    ScreenTimer screenTimer;
    int uicount = 0;
    MyThread th;
    Executor ex;
    Thread printingThread;
    LottieAnimationView showerAnimView, statusAnimView, simelyAnimView;
    AppCompatTextView textViewAmount, displayMsg;
    AppCompatButton btnOk;
    LinearLayout oopsMsgLayout;
    AppCompatTextView descriptionTxt;
    private boolean isActivtyForeGround;
    private String formattedAmount;
    AppCompatTextView toolBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinpad_status);
        isPrintCompleted = false;
        initViews();
        initDB();
        setClickEvents();
        insertTxn();
        insertInvoice();
        initialiseBitmap();
        clearSignatureDirectory();
        checkCashTxnSelected();
        Utils.logPrint('I', "getRSPCode::::" + getRSPCode());
        if (Utils.checkStringValue(this.getActualAmount()) && Utils.checkStringValue(getRSPCode())
                && !this.getRSPCode().equalsIgnoreCase("-12")) {
            if (!this.getDisplayMsg().equalsIgnoreCase("Service Busy")) {
                if (isWalletMode() && (getRSPCode().equalsIgnoreCase(String.valueOf(SensePassStatusCode.CANCELED.code))
                        || getRSPCode().equalsIgnoreCase(String.valueOf(SensePassStatusCode.TIMEOUT.code)))) {
                    isPrintCompleted = true;
                    restartScreenTimeOutThread();
                } else {
                    if (Utils.checkStringValue(this.getInvoiceNumber())) {
                        objectTask = new ObjectTask("MERCHANT_COPY").execute();
                    } else {
                        isPrintCompleted = true;
                        restartScreenTimeOutThread();
                    }
                }
            } else {
                isPrintCompleted = true;
                restartScreenTimeOutThread();
            }
        } else {
            isPrintCompleted = true;
            restartScreenTimeOutThread();
        }
    }

    private void checkCashTxnSelected() {
        if (this.getDisplayMsg().contains(getString(R.string.txnabortedcash))) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textViewAmount.setVisibility(View.GONE);
                    statusAnimView.setVisibility(View.GONE);
                    displayMsg.setVisibility(View.GONE);
                    btnOk.setVisibility(View.GONE);
                    oopsMsgLayout.setVisibility(View.GONE);

                    Utils.logPrint('E', "Actual Amount--" + getActualAmount());
                    Utils.logPrint('E', "Actual getApprovedAmnt--" + getApprovedAmnt());
                    Utils.logPrint('E', "Actual getTipAmount--" + getTipAmount());
                    Utils.logPrint('E', "Actual getTipFee--" + getTipFee());
                    Utils.logPrint('E', "Actual getLocalTax--" + getLocalTax());
                    Utils.logPrint('E', "Actual getStateTax--" + getStateTax());
                    Utils.logPrint('E', "Actual getLocalTaxFee--" + getLocalTaxFee());
                    Utils.logPrint('E', "Actual getStateTaxFee--" + getStateTaxFee());

                    showOptCashTxnDialogue();
                }
            });
        }
    }

    private void showOptCashTxnDialogue() {
        popUpDialog = new PopUpDialog(this);
        int colorPrimary = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        Utils.isTipBackButtonenabled = true;
        popUpDialog.setTitle(getResources().getString(R.string.info), getResources().getColor(R.color.white), colorPrimary);
        popUpDialog.setContent(getResources().getString(R.string.cash_opt_selected), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.proceed), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getResources().getString(R.string.cancel), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(colorPrimary);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setTextSize(18.0F);
        popUpDialog.setCancellable(false);

        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                closePageWithAmount();
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                closePageWithAmount();
            }

            @Override
            public void onNegativeButtonClicked() {
                closePage(1);
            }

            @Override
            public void onNeutralButtonClicked() {
            }
        });

        popUpDialog.showPopUpDialog();
    }

    private void closePageWithAmount() {
        Intent intent = new Intent();

        CashTransaction cashTxn = new CashTransaction();

        cashTxn.setActualAmnt(getActualAmount());
        cashTxn.setTipAmnt(getTipAmount());
        cashTxn.setTipFeeAmnt(getTipFee());
        cashTxn.setsTaxAmnt(getStateTax());
        cashTxn.setlTaxAmnt(getLocalTax());
        cashTxn.setlTaxAmnt(getLocalTax());
        cashTxn.setsTaxAmntCash(getStateTaxForCash());
        cashTxn.setlTaxAmntCash(getLocalTaxForCash());
        cashTxn.setsTaxFee(getStateTaxFee());
        cashTxn.setlTaxFee(getLocalTaxFee());
        cashTxn.setFeeAmnt(getFeeAmount());
        cashTxn.setFeeLabel(getFeeLabel());
        cashTxn.setBaseFeeAmnt(getBaseFee());
        cashTxn.setSummedAmnt(getSummedAmount());
        cashTxn.setsTaxLbl(getStateTaxLabel());
        cashTxn.setlTaxLbl(getLocalTaxLabel());
        cashTxn.setCashSaveMsg(getPrintSaveMsg());
        cashTxn.setCreditMsg(getCustomCreditMessage());
        cashTxn.setNavigation(getNavigationFrom());
        cashTxn.setTagValue1(getTagValue1());
        cashTxn.setTagValue2((getTagValue2()));
        cashTxn.setTagValue3(getTagValue3());

        intent.putExtra("pinpadCashTransaction", cashTxn);
        setResult(4, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScreenTimeOutThread();
        isActivtyForeGround = false;
    }

    public void restartScreenTimeOutThread() {
        stopScreenTimeOutThread();
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        ((ExecutorService) ex).shutdown();
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UIPinpad status screen ");
    }

    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UIPinpad status screen");
    }

    private void insertInvoice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int trace_num;
                Alltransactioninvoice allTransactionInvoice = new Alltransactioninvoice();
                trace_num = dao.fetchLastTraceNum();
                trace_num += 1;
                allTransactionInvoice.setTraceNum(trace_num);
                dao.insertInvoice(allTransactionInvoice);
            }
        }).start();
    }

    private void initDB() {
        dao = AppDatabase.getDatabase(this).dao();
        final BackgroundDBTask backgroundDBTask = new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                return dao.getScreenTimer();
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof ScreenTimer) {
                    screenTimer = (ScreenTimer) result;
                }
            }
        };
        backgroundDBTask.execute();
    }

    private void setClickEvents() {
        closeImg.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            closePage(1);
        });

        btnOk.setOnClickListener(view -> {
            if (isPrintCompleted) {
                stopScreenTimeOutThread();
                closePage(1);
            }
        });
    }

    private void initViews() {
        context = this;
        showerAnimView = (LottieAnimationView) findViewById(R.id.aps_showerAnimView);
        oopsMsgLayout = (LinearLayout) findViewById(R.id.aps_bottomLinear);
        textViewAmount = (AppCompatTextView) findViewById(R.id.aps_amountTxt);
        btnOk = (AppCompatButton) findViewById(R.id.aps_OkButton);
        statusAnimView = (LottieAnimationView) findViewById(R.id.aps_statusAnimView);
        displayMsg = (AppCompatTextView) findViewById(R.id.aps_respMsgTxt);
        simelyAnimView = (LottieAnimationView) findViewById(R.id.aps_simelyAnimView);
        descriptionTxt = (AppCompatTextView) findViewById(R.id.aps_descriptionTxt);

        toolBarTitle = findViewById(R.id.nh_toolBarTitle);

        closeImg = findViewById(R.id.nh_close);
        closeImg.setVisibility(View.GONE);

        sheetLoader = findViewById(R.id.acc_sheetLoader);

        Utils.logPrint('E', "pinpad status getTransactionTitle(): " + this.getTransactionTitle());

        String title = Utils.getTxnTitleName(this,this.getTransactionTitle());

        Utils.logPrint('E', "pinpad status title: " + title);

        toolBarTitle.setText(title);

        Utils.logPrint('I', "getApprovedAmnt()::::" + getApprovedAmnt());
        Utils.logPrint('I', "getSummedAmount()()::::" + getSummedAmount());
        Utils.logPrint('I', "getActualAmount()()::::" + getActualAmount());
        formattedAmount = this.getApprovedAmnt();
        if (!Utils.checkStringValue(formattedAmount) || Utils.checkStringValue(formattedAmount)
                && formattedAmount.equalsIgnoreCase("0.00")) {
            formattedAmount = this.getSummedAmount();
        }
        if (!Utils.checkStringValue(formattedAmount) || Utils.checkStringValue(formattedAmount)
                && formattedAmount.equalsIgnoreCase("0.00")) {
            formattedAmount = this.getActualAmount();
        }
        textViewAmount.setText(formattedAmount);
        if (Utils.checkStringValue(this.getRSPCode()) && this.getRSPCode().equalsIgnoreCase("00")) {
            textViewAmount.setTextColor(getResources().getColor(R.color.green_light));
            displayMsg.setText(Utils.checkStringValue(this.getDisplayMsg()) ? this.getDisplayMsg() :
                    getString(R.string.txncompleted));
            displayMsg.setTextColor(getResources().getColor(R.color.black_light));
            showerAnimView.setAnimation("shower.json");
            statusAnimView.setAnimation("success1.json");
            simelyAnimView.setAnimation("happy.json");
            descriptionTxt.setText(getString(R.string.txncompleted));
        } else {
            textViewAmount.setTextColor(getResources().getColor(R.color.red));
            displayMsg.setText(Utils.checkStringValue(this.getDisplayMsg()) ? this.getDisplayMsg() :
                    getString(R.string.txnfailed));
            displayMsg.setTextColor(getResources().getColor(R.color.red));
            statusAnimView.setAnimation("failure.json");
            simelyAnimView.setAnimation("sad.json");
        }
    }

    public void initialisePrintThread(final String printMode) {
        printingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Receipt receipt;
                    receipt = dao.getReceipt();
                    Tip tipData = dao.getTip();
                    String deviceModel = Utils.getModel();
                    switch (printMode) {
                        case "MERCHANT_COPY":
                            printMerchantCopy(receipt, deviceModel, tipData);
                            break;
                        case "CUSTOMER_COPY":
                            printCustomerCopy(receipt, deviceModel, tipData);
                            break;
                        default:
                            isPrintCompleted = true;
                            restartScreenTimeOutThread();
                    }
                } catch (Exception exception) {
                    Utils.logPrint('E', Utils.stackTraceToString(exception));
                    handleErrorCase(2001);
                    isPrintCompleted = true;
                }
            }
        });
        printingThread.start();
    }

    private void clearSignatureDirectory() {
        if (Utils.checkStringValue(this.getRSPCode()) && this.getRSPCode().equalsIgnoreCase("00")) {
            if (!Utils.checkStringValue(this.getSignaturePath())) {
                Utils.deleteSignDirectory(this);
            }
        }
    }

    private void printCustomerCopy(Receipt receipt, String deviceModel, Tip tipData) {
        try {
            if (Utils.isPrinterHardwareEnabled(deviceModel)) {
                setPrintCopyCode('\u0002');
                setUpAndStartPrint(receipt, deviceModel, tipData, true);
            } else {
                isPrintCompleted = true;
                closePrintingThread();
            }
        } catch (Exception e) {
            isPrintCompleted = true;
            Utils.logPrint('I', Utils.stackTraceToString(e));
        }
    }

    private void printMerchantCopy(Receipt receipt, String deviceModel, Tip tipData) {
        if (!receipt.getMERCHANT_COPY().equalsIgnoreCase("NO_PRINT")) {
            if (Utils.isPrinterHardwareEnabled(deviceModel)) {
                setPrintCopyCode('\u0001');
                setUpAndStartPrint(receipt, deviceModel, tipData, false);
            } else {
                isPrintCompleted = true;
                closePrintingThread();
            }
        } else {
            if (Utils.checkStringValue(this.getPrintOption())) {
                if (this.getPrintOption().equalsIgnoreCase("2")) {
                    this.setPrintOption("");
                    initialisePrintThread("CUSTOMER_COPY");
                } else {
                    isPrintCompleted = true;
                    closePrintingThread();
                }
            } else {
                isPrintCompleted = true;
                closePrintingThread();
            }
        }
    }

    private void setUpAndStartPrint(Receipt receipt, String deviceModel, Tip tipData, final boolean isCustomerCopy) {
        if (Utils.checkStringValue(this.getRSPCode())) {
            String printFormatResult = BLFrameJsonTxnPrint.BLFrameJson(receipt, deviceModel, tipData, isCustomerCopy).toString();
            Utils.logPrint('I',"printFormatResult::"+printFormatResult);
            printReceipt = new PrintReceipt(context, printFormatResult, deviceModel);
            printReceipt.setPrinterInterface(new PrinterInterface() {
                @Override
                public void onPrintingStarted() {
                    showPrintingLoader(true, isCustomerCopy ? 2 : 1);
                }

                @Override
                public void onPrintDone() {
                    showPrintingLoader(false, 0);
                    closePrintingThread();
                    if (Utils.checkStringValue(getPrintOption())) {
                        if (getPrintOption().equalsIgnoreCase("2")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopScreenTimeOutThread();
                                    showPleaseTearReceipt();
                                }
                            });
                        } else {
                            isPrintCompleted = true;
                        }
                    } else {
                        isPrintCompleted = true;
                        closePage(1);
                    }
                }

                @Override
                public void onPrintProcessing() {

                }

                @Override
                public void onPrintFailed(int errorCode) {
                    isPrintCompleted = true;
                    handleErrorCase(errorCode);
                }
            });
            printReceipt.triggerPrinter(getApplicationContext());
        } else {
            isPrintCompleted = true;
            closePrintingThread();
        }
    }

    private void showPleaseTearReceipt() {
        popUpDialog = new PopUpDialog(this);
        int colorPrimary = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr
                .colorPrimary);
        Utils.isTipBackButtonenabled = true;
        popUpDialog.setTitle(getResources().getString(R.string.info), getResources().getColor(R.color.white),
                colorPrimary);
        popUpDialog.setContent(getResources().getString(R.string.tear_of), getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.ok),
                getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));

        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(colorPrimary);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                Utils.logPrint('I', "communicationStatus");
                setPrintOption("");
                initialisePrintThread("CUSTOMER_COPY");
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                setPrintOption("");
                initialisePrintThread("CUSTOMER_COPY");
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

    private void closePrintingThread() {
        if (printingThread != null) {
            if (printingThread.isAlive()) {
                printingThread.interrupt();
            }
        }
        if (Utils.checkStringValue(this.getPrintOption())) {
            if (this.getPrintOption().equalsIgnoreCase("3")) {
                insertEmailToLocalDB(this.getEmail());
            } else if (this.getPrintOption().equalsIgnoreCase("4")) {
                insertPhNoToLocalDB(this.getMobile());
            }
        }
        restartScreenTimeOutThread();
    }

    private void insertEmailToLocalDB(final String emailId) {
        BackgroundDBTask backgroundDBTask = new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                return dao.findTransactionByInvoice(getInvoiceNumber());
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof Transaction) {
                    Transaction transaction = (Transaction) result;
                    transaction.setEmail(emailId);
                    updateTransaction(transaction);
                }
            }
        };
        backgroundDBTask.execute();
    }

    private void insertPhNoToLocalDB(final String mobNum) {
        BackgroundDBTask backgroundDBTask = new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                return dao.findTransactionByInvoice(getInvoiceNumber());
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof Transaction) {
                    Transaction transaction = (Transaction) result;
                    transaction.setPhoneNumber(mobNum);
                    updateTransaction(transaction);
                }
            }
        };
        backgroundDBTask.execute();
    }

    private void updateTransaction(final Transaction transaction) {
        BackgroundDBTask backgroundDBTask = new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                dao.updateTransaction(transaction);
                return null;
            }

            @Override
            public void onPostExecute(Object result) {

            }
        };
        backgroundDBTask.execute();
    }

    private void showPrintingLoader(final boolean show, final int printMode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sheetLoader.showLoaderSheet(show);
                if (show) {
                    sheetLoader.setLoaderDescription(printMode);
                }
            }
        });
    }

    private void handleErrorCase(int printMode) {
        isPrintCompleted = true;
        closePrintingThread();
        showPrintingLoader(true, printMode);
    }

    //region DB Section
    private void insertTxn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SpinManager.getInstance().insertLatestTxn(UIPinPadStatusScreen.this, dao);
                if (isWalletMode()) {
                    UIPinPadStatusScreen.this.insertWalletTxn();
                } else {
                    SpinManager.getInstance().insertLatestTxn((Activity) context, dao);
                    insertDataInDB(dao);
                }
            }
        }).start();
    }

    private void insertDataInDB(DAO dao) {
        try {
            if (this.getRSPCode().equalsIgnoreCase("00")) {
                if (this.getTxnCode() == 5) {
                    makeCompleteThePreAuthTransaction(dao);
                }
                FeeManager feeManager = new FeeManager();
                String finalFeeType = feeManager.getFeeType();
                this.setFeeMode(finalFeeType);
                String getCashMsg;

                if (Utils.checkStringValue(getCustomCashMessage())) {
                    getCashMsg = getCustomCashMessage();
                } else {
                    getCashMsg = "";
                }
                String sumAmount = Utils.getAmountWithoutDollarSign(getSummedAmount());
                String json = BLTransaction.BLFrameTxn(sumAmount, dao, dao.getTxnCount());

                Transaction transaction = new Transaction();
                transaction.setAmount(Utils.getAmountWithoutDollarSign(getActualAmount()));
                transaction.setSumAmount(Utils.getAmountWithoutDollarSign(getSummedAmount()));
                transaction.setTipAmount(Utils.getAmountWithoutDollarSign(getTipAmount()));
                transaction.setFeeAmount(Utils.getAmountWithoutDollarSign(getFeeAmount()));
                transaction.setCashAdvanceAmnt(Utils.getAmountWithoutDollarSign(getCashAdvance()));
                transaction.setFeeLabel(getFeeLabel());
                transaction.setInvoice(getInvoiceNumber());
                transaction.setBatchNumber(getBatchNumber());
                transaction.setCardno(getCardLast4digits());
                transaction.setCardMaskPan(getCardMaskPan());
                transaction.setTxnData(json);
                transaction.setCardType(getCardType());
                transaction.setResponseCode(getRSPCode());
                transaction.setTransactionMode(getTransactionMode());
                transaction.setCardHolderName(gethName());
                transaction.setTxnId(getTxnId());
                transaction.setHost_txn_id(getHostTxnId());
                transaction.setRrnCode(getRRNCode());
                transaction.setTransactionTitle(Utils.getTxnTypeNameFromTxnTypeCode(getTxnCode()));
                transaction.setPin(BaseActivity.getPin());
                transaction.setPinMode(Integer.parseInt(getPinMode()));
                transaction.setVoided(false);
                transaction.setPreAuthTransaction(this.getTransactionTitle().equalsIgnoreCase("PRE-AUTH"));
                transaction.setAppCode(Utils.checkStringValue(getAppCode()) ? getAppCode() : "");
                transaction.setTransactionCompleted(this.getTransactionTitle().equalsIgnoreCase("TICKET"));
                transaction.setLocalTransaction(Utils.isLocalTransaction(getTransactionTitle()));
                if (Utils.checkStringValue(getCurrentDate()) && Utils.checkStringValue(getCurrentTime())) {
                    transaction.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
                } else {
                    transaction.setTxnDateTime(Utils.getCurrentDate() + " " + Utils.getCurrentTime());
                }
                transaction.setFeeMode(finalFeeType);
                transaction.setTxnType(getTransactionType());
                transaction.setTxnCode(getTxnCode());
                transaction.setRspMsg(getDisplayMsg());
                transaction.setTxnIntegMode(3);
                if (feeManager.getFeeType().equals("1")) {
                    transaction.setCustomFee(Utils.getAmountWithoutDollarSign(getFeeAmount()));
                } else {
                    transaction.setCustomFee("");
                }
                if (feeManager.getFeeType().equals("1") ||
                        feeManager.getFeeType().equals("6")) {

                    //region cash/custom message
                    switch (getTransactionType()) {
                        case 1: {
                            if ((Utils.checkStringValue(getCashMsg))) {
                                transaction.setCash_msg(getCashMsg);
                            }
                            break;
                        }
                        case 2: {
                            Utils.logPrint('E', "cash_message-1-" + Utils.getAmountWithoutDollarSign(getFeeAmount()));
                            if (Utils.isValidAmount(Utils.getAmountWithoutDollarSign(getFeeAmount()))) {
                                if (Utils.checkStringValue(getCashMsg)) {
                                    transaction.setCash_msg(getCashMsg);
                                }
                            }
                            break;
                        }
                    }

                    //endregion
                }

                //region true cash discount
                if (feeManager.isTrueCashDiscountEnabled()) {
                    transaction.setFeeType(feeManager.getFeeType());
                }
                if (feeManager.isTreatDebitCashEnabled()) {
                    String trueCashDiscountFeeAmount = this.getTrueCashDisFeeAmount();
                    if (Utils.checkStringValue(trueCashDiscountFeeAmount)) {
                        transaction.setTreatDebitAsCashApplied(true);
                        transaction.setPrintSaveMsg(getPrintSaveMsg());
                    }
                }
                //endregion

                //region msrp tag

                if (feeManager.isMSRPTagEnabled()) {
                    double totalBreakFee = BreakUpManager.getInstance().getTotalFee();
                    if (Utils.isValidAmount(String.valueOf(totalBreakFee))) {
                        String msrpTagLabel = feeManager.getMSRPTagLabel();
                        setMsrpLabel(Utils.checkStringValue(msrpTagLabel) ? msrpTagLabel : "MSRP");
                        setMsrpAmount(getActualAmount());
                        transaction.setMsrpAmount(getActualAmount());
                        transaction.setMsrpLabel(!Utils.checkStringValue(msrpTagLabel) ? "MSRP" : msrpTagLabel);
                    }
                }
                //endregion

                //region set save message in credit option if cash discount against card
                if (!Utils.checkStringValue(this.getTrueCashDisFeeAmount())) {
                    String saveMsgLabelMsgInCredit = feeManager.getTCDSaveMsginCredit();
                    if (Utils.checkStringValue(saveMsgLabelMsgInCredit)) {
                        double totalFee = BreakUpManager.getInstance().getTotalFee();
                        if (Utils.isValidAmount(String.valueOf(totalFee))) {
                            setPrintSaveMsg(saveMsgLabelMsgInCredit + " " + BreakUpManager.getInstance().prepareDisplayAmount(totalFee));
                            transaction.setPrintSaveMsg(this.getPrintSaveMsg());
                        }
                    }
                }
                //endregion


                if (feeManager.getFeeType().equals("2")) {
                    transaction.setSurCharge(Utils.getAmountWithoutDollarSign(getFeeAmount()));
                } else {
                    transaction.setSurCharge("");
                }
                if (feeManager.getFeeType().equals("3")) {
                    transaction.setDTI(Utils.getAmountWithoutDollarSign(getFeeAmount()));
                    if (Utils.checkStringValue(getDiscValue())) {
                        transaction.setDiscount(getDiscValue());
                        if (Utils.checkStringValue(getDiscLabel())) {
                            transaction.setDiscountLabel(getDiscLabel());
                        }
                    }
                } else {
                    transaction.setDTI("");
                }

                if (BaseActivity.getTransactionMode().equalsIgnoreCase("2")) {
                    transaction.setApplication_name(BaseActivity.getApplication_Name());
                    transaction.setAid(BaseActivity.getAid());
                    transaction.setEmv_F55(BaseActivity.getEmvF_55());
                    transaction.setTvr(BaseActivity.getTvr());
                    transaction.setTsi(BaseActivity.getTsi());
                    transaction.setTc(BaseActivity.getTc());

                } else if (BaseActivity.getTransactionMode().equalsIgnoreCase("3")) {

                    transaction.setApplication_name(BaseActivity.getApplication_Name());
                    transaction.setAid(BaseActivity.getAid());
                    transaction.setEmv_F55(BaseActivity.getEmvF_55());
                    transaction.setTvr(BaseActivity.getTvr());
                }

                transaction.setTagLabel1(getTagLabel1());
                transaction.setTagValue1(getTagValue1());
                transaction.setTagLabel2(getTagLabel2());
                transaction.setTagValue2(getTagValue2());
                transaction.setTagLabel3(getTagLabel3());
                transaction.setTagValue3(getTagValue3());
                transaction.setNetworkMode(BaseActivity.getNetWorkMode());
                transaction.setLocalTax(Utils.getAmountWithoutDollarSign(this.getLocalTax()));
                transaction.setStateTax(Utils.getAmountWithoutDollarSign(this.getStateTax()));
                transaction.setLocalTaxLabel(this.getLocalTaxLabel());
                transaction.setStateTaxLabel(this.getStateTaxLabel());
                transaction.setSpinRefId(this.getSpinRefId());
                transaction.setSurveyQuest(this.getSurveyQuestion());
                transaction.setSurveyAns(this.getSurveyAnswer());
                transaction.setSignaturePath(this.getSignaturePath());
                transaction.setPhoneNumber(this.getMobile());
                transaction.setEmail(this.getEmail());
                transaction.setProfileId(getProfileId());
                transaction.setProfileName(getProfileName());
                transaction.setTransactionUploaded(false);
                transaction.setRetryCount("0");
                transaction.setIsGift(this.isGiftMode());
                transaction.setGiftBalanceAmount(this.getBalanceAmnt());
                transaction.setEbtCashBalance(this.getEbtCashBalance());
                transaction.setTxnStartTime(this.getTxnStartTime());
                transaction.setTxnEndTime(this.getTxnEndTime());

                transaction.setTransactionUploaded(true);

                if (dao != null) {
                    dao.insertTransaction(transaction);
                }
            }
        } catch (Exception e) {
            Utils.logPrint('I', Utils.stackTraceToString(e));
        }
    }

    public void insertWalletTxn() {
        Utils.logPrint('I', "insertTxn");
        CommonAppPreference appPreference = new CommonAppPreference(context);
        String amount_String = Utils.getAmountWithoutDollarSign(getSummedAmount());
        WalletTransaction walletTransaction = new WalletTransaction();
        walletTransaction.setAmount(amount_String);
        walletTransaction.setSumAmount(amount_String);
        walletTransaction.setResponseCode(getRSPCode());
        walletTransaction.setVoided(false);
        walletTransaction.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());

        walletTransaction.setTxnStartTime(0L);
        walletTransaction.setTxnEndTime(0L);

        walletTransaction.setTpn(appPreference.getString("tpn", ""));
        walletTransaction.setDiscount("");
        walletTransaction.setDiscountLabel("");
        walletTransaction.setTransactionType("WALLET");

        walletTransaction.setDestType(getWalletPaymentMethod());
        walletTransaction.setPinpad(Utils.isPinPadSlave(context));
        walletTransaction.setSpin(getSpinMode());
        walletTransaction.setTagLabel1(getTagLabel1());
        walletTransaction.setTagValue1(getTagValue1());
        walletTransaction.setTagLabel2(getTagLabel2());
        walletTransaction.setTagValue2(getTagValue2());
        walletTransaction.setTagLabel3(getTagLabel3());
        walletTransaction.setTagValue3(getTagValue3());
        walletTransaction.setNetworkMode(BaseActivity.getNetWorkMode());
        walletTransaction.setWalletMode(isWalletMode());
        walletTransaction.setWalletTransactionNumber(getWalletPaymentTxnNumber());
        walletTransaction.setWalletPaymentMethod(getWalletPaymentMethod());
        walletTransaction.setTransactionTitle(getTransactionTitle());
        if (Utils.checkStringValue(getWalletPaymentMethod()) && getWalletPaymentMethod()
                .equalsIgnoreCase("CASH")) {
            walletTransaction.setTransactionType("CASH");
            walletTransaction.setDestType("CASH");
            walletTransaction.setTransactionTitle("CASH");
        }
        walletTransaction.setWalletTxnData(getWalletTxnData());
        walletTransaction.setWalletConfirmationId(getWalletTxnConfirmationID());
        walletTransaction.setSurveyAns(getSurveyAnswer());
        walletTransaction.setSurveyQuest(getSurveyQuestion());
        walletTransaction.setNetworkMode(new ConnectivityListener().getConnectivityInstance(context));
        walletTransaction.setDeviceId(this.getSensePassDeviceID());
        walletTransaction.setTxnIntegMode(3);
        walletTransaction.setTransactionUploaded(false);
        walletTransaction.setRetryCount("0");
        walletTransaction.setPagoWalletFlashMessage(this.getPagoWalletFlashMessage());
        walletTransaction.setPagoCommittedTransactionId(this.getPagoCommittedTransactionId());
        walletTransaction.setPagoMerchantTransactionId(this.getPagoMerchantTransactionId());
        walletTransaction.setPagoConfirmationCode(this.getPagoConfirmationCode());
        walletTransaction.setSaveMsgLabel(getPrintSaveMsg());

        walletTransaction.setTransactionUploaded(true);

        if (dao != null) {
            dao.insertWalletTxn(walletTransaction);
        }

        Utils.logPrint('I', "wallet txn inserted");
    }

    private void makeCompleteThePreAuthTransaction(DAO dao) {
        String rrnNum = this.getRRNCode();
        if (dao != null) {
            Transaction transaction = dao.findTransactionByRRN(rrnNum);
            if (transaction instanceof Transaction) {
                Transaction txn = (Transaction) transaction;
                transaction.setTransactionCompleted(true);
                dao.updateTransaction(transaction);
            }
        }
    }

    private void initialiseBitmap() {
        if (Utils.checkStringValue(getSignaturePath())) {
            Constants.isAllowSignature = true;
            Constants.bitmap = InternalStorageManager.getInstance().loadBitMapFromImage(getSignaturePath());
        } else {
            Constants.isAllowSignature = false;
            Constants.bitmap = null;
        }
    }

    //endregion

    private void closePage(int resultCode) {
        clearPrinterBuffer();
        Intent returnIntent = new Intent();
        setResult(resultCode, returnIntent);
        finish();
    }

    private void clearPrinterBuffer() {
        if (printReceipt != null) {
            printReceipt.clearPrinterBuffer();
        }
    }

    /**
     * screen counter time out thread return call back
     */
    @Override
    public void callBack(int i) {
        try {
            Utils.logPrint('I', "callback return UIPinpadstatus::" + i);
            WeakReference<Context> context = getmContext();
            if (isActivtyForeGround || (this.context != null && context != null
                    && context.get() instanceof UIPinPadStatusScreen && Utils.isSleepState(this.context))) {
                closePage(1);
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ObjectTask extends AsyncTask<Void, Void, Object> {

        public Receipt receipt;
        String print_mode;
        DeviceDetails deviceDetails;
        Tip tipData;
        DeviceProfile deviceProfile;

        public ObjectTask(String print_mode) {
            this.print_mode = print_mode;
        }

        @Override
        protected Object doInBackground(Void... params) {
            receipt = dao.getReceipt();
            deviceDetails = dao.getDeviceDetails();
            tipData = dao.getTip();
            deviceProfile = dao.getDeviceProfile();
            AmountManager.getInstance().setTpn(context, deviceProfile);

            BaseActivity.setDeviceModelInfo(deviceDetails.getDeviceModelName());

            return deviceProfile;
        }


        @Override
        protected void onPostExecute(Object deviceProfile) {
            try {
                objectTask.cancel(true);
                objectTask = null;
                Utils.logPrint('I', "model name" + deviceDetails.getDeviceModelName());
                BaseActivity.setDeviceModelInfo(deviceDetails.getDeviceModelName());
                String deviceModel = BaseActivity.getDeviceModelInfo();

                printingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!BaseActivity.getRSPCode().equalsIgnoreCase("-12")) {
                            Utils.logPrint('I', "print_mode" + print_mode);
                            switch (print_mode) {
                                case "MERCHANT_COPY":
                                    printMerchantCopy(receipt, deviceModel, tipData);
                                    break;
                                case "CUSTOMER_COPY":
                                    isPrintCompleted = true;
                                    break;
                                default:
                                    isPrintCompleted = true;
                                    break;
                            }
                        } else {
                            isPrintCompleted = true;
                            closePrintingThread();
                        }
                    }
                });
                printingThread.start();
            } catch (Exception exception) {
                Utils.logPrint('E', Utils.stackTraceToString(exception));
                handleErrorCase(2001);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (sheetLoader != null) {
            if (sheetLoader.isDismissed()) {
                super.onBackPressed();
            }
        }
    }
}
