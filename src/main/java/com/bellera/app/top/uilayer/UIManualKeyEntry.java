/*
 * Drives the manual card entry screen of a payment flow: ManualKeyView collects card number,
 * expiry, CVV, zip and street, and its KeyDoneListener callback copies them into the transaction
 * state kept by BaseActivity. verifyCardToProceed then either asks whether the card is present or
 * calls moveToNext. moveToNext sends EBT titles to openPinEntryScreen and other titles to
 * showProcessingLoader, which may run reward-pay access token and BIN checks before sendReceiveReq
 * frames the request. The socket callbacks, handleResponse and handleTransactionResp fill in
 * response code, messages and amounts, manage reversal and invoice rows through the DAO, and hand
 * off to insertTxn and intentsToNextPage, which picks the signature, customer copy or decline
 * screen. An idle timer thread, restarted on key activity, reaches callBack to close the page or
 * show the abort dialog, and state is shared through BaseActivity statics, CommonAppPreference
 * keys and the static log builders of UICardPresentScreen.
 */
package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.check_bacth.CheckBatchNumber;
import com.bellera.app.top.business.checkstatus.StatusCheckManager;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.LastTxnTable;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.business.models.TrancNum;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.TxnConstant;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardentry.CardEntryListener;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.custom_view.manual_key.KeyDoneListener;
import com.bellera.app.top.uilayer.custom_view.manual_key.ManualKeyView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.ManualKeyListners;
import com.bellera.app.top.uilayer.interfaces.StatusListener;
import com.bellera.app.top.uilayer.result.UIDeclineScreen;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.splitpayment.BLSplitPay;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.AudioPlay;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/*
Description This class is responsible for Manual Key Entry Screen
*/

public class UIManualKeyEntry extends BaseActivity implements ManualKeyListners, MyCallback {
    /**
     * Both activity and context point at this activity once onCreate has run. The anonymous
     * dialog, network and database callbacks use them to read resources, build PopUpDialog and
     * ProgressDialog instances and pass the activity to LocalSpinConnector, so they must not be
     * used before onCreate assigns them.
     */
    Activity activity;
    Context context;
    /**
     * Toolbar containers wired in setUpBackIcon. In the gift replace flow, onCreate hides
     * backLinear and shows closeLinear once a first card PAN is already stored, so the user can
     * only abort rather than step back.
     */
    private LinearLayout backLinear, closeLinear, nextLinear;
    private AppCompatTextView toolBarTitleTxt, amountTxtView;
    /**
     * The entry widget reports a validated card through the KeyDoneListener set in
     * initManualKeyEntry and reports key activity through onManualKeyListners, which this activity
     * implements to restart the idle timer.
     */
    private ManualKeyView manualKeyView;
    private AppCompatImageView nextImage;
    private ManualKeyListners manualKeyListners;
    /**
     * Supplies the fee type string and fee feature flags read by showProcessingLoader (reward
     * pay), checkFeeRemoveAlert (treat debit as cash) and insertTxn (custom fee, surcharge, DTI,
     * MSRP and cash message fields).
     */
    private FeeManager feeManager;
    /**
     * Filled by the background load in getDeviceDetails, so it stays null until that task has run;
     * showTxnStatusAlert, checkFeeRemoveAlert and the partial approval checks read it later, and
     * the first two guard for null.
     */
    private TransactionInfo transactionInfo;
    private AppDatabase database = null;
    DAO dao = null;
    /**
     * A one-element array so the anonymous BackgroundDBTask can publish the loaded TransactionInfo
     * from onPostExecute. The Next button and the Enter key pass txnInfo[0] to
     * manualKeyView.onDoneListener, so a press before the load finishes passes null.
     */
    final TransactionInfo[] txnInfo = {null};
    /**
     * Holds dao.fetchLastTraceNum() after the background load (0 before it). It feeds
     * Utils.getInvoice for invoice numbers, the reversal row inserted before sending, and the
     * fallback trace number txnCount + 1; with 41 loaded, the fallback trace is 42.
     */
    int txnCount = 0;
    private DeviceDetails deviceDetails = null;

    /**
     * Set in getDeviceDetails when TransactionInfo P2P_ENC equals "1" (case-insensitive).
     * sendReceiveReq logs a masked PAN only when this and the isHSMServerUP preference are both
     * true, and a response code of 35 clears it before the resend.
     */
    private boolean isP2PEnabled = false;
    private BatchNumber batchNumber = null;
    /**
     * Created anew for each parsed response from its batchno field. insertTxn calls
     * updateBatchNumber on it when it is not null, so a transaction stored before any response was
     * parsed skips the batch update.
     */
    private CheckBatchNumber checkBatchNumber = null;
    /**
     * Local copy of the BaseActivity summed amount. It is refreshed wherever this class changes
     * the shared value (gift balance inquiry, fee removal, TCD alert), because insertTxn reads
     * this field, not the static, for the sum amount it stores.
     */
    private String summedAmount = null;
    private String transactionTitle = null;
    CommonAppPreference appPreference;
    PopUpDialog popUpDialog;
    /**
     * Set from unique_TxnId of an approved response ("" when absent) and written into the stored
     * Transaction row by insertTxn; the shared state gets the same value through setTxnId.
     */
    private String transactionId = "";
    /**
     * Guards verifyCardToProceed so that a second card validation while the presence dialog, a
     * reward-pay call or a host request is in progress does not start another flow. It is set
     * again by moveToNext and cleared after a received message, when the network is off, or when
     * reward pay finds no network.
     */
    private boolean txnProcessStarted = false;
    private DeviceProfile deviceProfile = null;
    ProgressDialog progressDialog;
    /**
     * Set true in onResume and false in onPause. callBack reads it to decide whether an idle
     * timeout that fires while the screen is in the background should still close the page.
     */
    private boolean isActivtyForeGround;
    StatusCheckManager statusCheckManager;
    /**
     * Wall-clock milliseconds around the socket exchange. The difference is logged as the switch
     * duration, for example 1500 and 3700 give "duration:2200ms", and both values are stored in
     * the Transaction row.
     */
    private long txnStartTime, txnEndTime;
    ScreenTimer screenTimer;
    TCPClient mTcpClient;
    /**
     * Idle timer runnable. It is replaced on every restart, and the old instance is told to stop
     * through setRunning(false) before the reference is overwritten, because once overwritten it
     * can no longer be reached.
     */
    MyThread screenTimeOutThread;
    int uicount = 0;
    /**
     * Marks that one automatic resend after connectionRetry is under way. While true,
     * sendReceiveReq keeps the first attempt's date and time and callSocketBackgroundTask skips
     * inserting another reversal row; a second connectionRetry while it is true ends the attempt
     * and resets it.
     */
    boolean retry_txn = false;

    /**
     * Inserts the pending reversal row before a request is sent and runs the reversal exchange
     * after a timeout or an unparsed reply. callSocketBackgroundTask recreates it if it has become
     * null.
     */
    ReversalManager reversalManager = new ReversalManager();
    /**
     * Replaced on every timer start; the previous instance is shut down when it is an
     * ExecutorService, so at most one executor created here is left accepting work.
     */
    Executor executor;

    /*
    Function Name : onCreate
    Parameters : Bundle savedInstanceState
    Return : void
    Description : This method initializes UI and UI listeners
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, otherwise they return null
        // and the listener setup fails.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_key);
        context = this;
        activity = this;
        feeManager = new FeeManager();
        // The activity itself is the key listener, so key presses reported by the view reach
        // onManualKeyListners and restart the idle timer.
        manualKeyListners = this;
        // Starts the screen in first-attempt mode, so sendReceiveReq stamps a fresh date and time
        // and the reversal row gets inserted on the first send.
        retry_txn = false;
        backLinear = findViewById(R.id.ame_backLinear);
        closeLinear = findViewById(R.id.ame_closeLinear);
        toolBarTitleTxt = findViewById(R.id.ame_toolBarTitle);
        nextLinear = findViewById(R.id.ame_nextLinear);
        nextImage = findViewById(R.id.ame_next_icon);
        amountTxtView = findViewById(R.id.ame_amountTxt);
        manualKeyView = findViewById(R.id.ame_manualKeyView);
        // Registered before initializeDBValues and the background load, so key activity is
        // reported even before TransactionInfo is available.
        manualKeyView.setManualKeyListners(manualKeyListners);
        // The DAO must exist before getDeviceDetails starts its background task, which
        // dereferences dao directly.
        initializeDBValues();
        // With logging on, a screen marker and timestamp are appended to both shared static
        // builders. Later steps keep appending, and clearLog or closePage empties them after the
        // logs are written to tracking.
        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("<br><b><span style=\"color: #46A748\";>[ManualEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            UICardPresentScreen.txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[ManualEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
        }
        // Created before the transaction setup because the send, response and reversal paths write
        // lastTxn* and isHSMServerUP keys through it.
        appPreference = new CommonAppPreference(context);
        // Needs the toolbar and amount views found above. It reads the title, shows the amount,
        // wires the back, close and next listeners and sets the transaction code.
        checkAndAdaptToTransactionMode();
        getDeviceDetails();
        initManualKeyEntry();

        // A gift replace (gift mode with transaction code 25) takes two card entries. If a PAN is
        // already stored, the entry field is reset with its flag false, back is hidden and close
        // shown; otherwise the field is reset with its flag true for the first card.
        if (isTxnGiftReplace()) {
            if (Utils.checkStringValue(getCardMaskPan())) {
                manualKeyView.setCardEntryField("", false);
                backLinear.setVisibility(View.GONE);
                closeLinear.setVisibility(View.VISIBLE);
            } else {
                manualKeyView.setCardEntryField("", true);
            }
        }
    }

    /**
     * Clears the running flag of the previous timer, builds a new MyThread with uicount, shuts
     * down the previous executor, and runs the new thread on a fresh single-thread executor. Being
     * synchronized keeps restarts from the UI thread, key handling and dialog callbacks from
     * interleaving and leaving two live references.
     */
    private synchronized void startScreenTimeOutThread() {
        if (screenTimeOutThread != null) {
            screenTimeOutThread.setRunning(false);
        }
        screenTimeOutThread = new MyThread(this, this, uicount);
        // ExecutorService.shutdown stops the old executor from taking new tasks without
        // interrupting the task it is running; the old thread ends through its cleared running
        // flag instead.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        executor = Executors.newSingleThreadExecutor();
        // The running flag is set before submission so the new thread starts in the running state.
        screenTimeOutThread.setRunning(true);
        executor.execute(screenTimeOutThread);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UIManualKeyEntry ");
    }

    /**
     * Only clears the running flag; the executor stays as it is and the reference is kept, so a
     * later start can replace both.
     */
    public synchronized void stopScreenTimeOutThread() {
        if (screenTimeOutThread != null) {
            screenTimeOutThread.setRunning(false);
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UIManualKeyEntry ");
    }

    /**
     * Registers the validation callback. A validated card has its type, expiry, CVV, zip, street
     * and last four digits copied into shared state, entry mode "4" set, an invoice number derived
     * from txnCount, and the Next icon enabled. The PAN is then routed according to the gift
     * replace stage.
     */
    private void initManualKeyEntry() {
        manualKeyView.setKeyDoneListener(new KeyDoneListener() {
            @Override
            public void onCardValidated(String cNumber, String cardType,
                                        String expiryDate, String cvvNumber,
                                        String zipCode, String street) {
                try {
                    setCardType(cardType);
                    // The slash is stripped from the entered expiry, so "12/29" is stored as
                    // "1229".
                    setCardExpiryDate(expiryDate.replace("/", ""));
                    setCvv(cvvNumber);
                    setCardZipcode(zipCode);
                    setCardAddress(street);
                    setCardLast4digits(Utils.getFourDigitPan(cNumber));
                    setTransactionMode("4");
                    // Utils.getInvoice uses txnCount, which is still 0 if the background load in
                    // getDeviceDetails has not finished when the card is validated.
                    setInvoiceNumber(Utils.getInvoice(txnCount));
                    // A fixed cardholder name constant is stored because manual entry has no track
                    // data; insertTxn writes the same constant into the Transaction row.
                    sethName("Northwind");
                    // transactionTitle was set in checkAndAdaptToTransactionMode, so this writes
                    // back the title read at screen start.
                    setTransactionTitle(transactionTitle);
                    enableNextButton(true);

                    // In gift replace, the first validated number becomes the card mask PAN and
                    // the field is reset for a second entry. The second number becomes the old
                    // card mask PAN and only then does verifyCardToProceed run, so the flow never
                    // starts on the first card.
                    if (isTxnGiftReplace()) {
                        if (Utils.checkStringValue(getCardMaskPan())) {
                            setOldCardMaskPan(cNumber);
                            verifyCardToProceed();
                        } else {
                            setCardMaskPan(cNumber);
                            setTransactionMode("4");
                            manualKeyView.setCardEntryField("", false);
                        }
                    } else {
                        setCardMaskPan(cNumber);
                        setTransactionMode("4");
                        verifyCardToProceed();
                    }

                } catch (Exception e) {
                    Utils.logPrint('I', "exception onCardValidated" + e.getLocalizedMessage());
                }
            }

        });
    }

    /**
     * Shows a non-cancellable yes/no dialog on the UI thread asking whether the card is present.
     * "Yes" leaves the card-present flag untouched, while "No" and the dialog lifetime expiry both
     * call setCardPresent(1). The yes, no and timeout paths then each call moveToNext after 100
     * ms.
     */
    private void promptForCardPresentment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Is Card Present?").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Is Card Present?").append(", ");
                }
                // Set before the dialog appears so further validations are ignored by
                // verifyCardToProceed while the question is open.
                txnProcessStarted = true;
                popUpDialog = new PopUpDialog(activity);
                Integer color = Utils.getColorCodeFromAttr(activity, com.google.android.material.R.attr.colorPrimary);
                popUpDialog.setTitle(getString(R.string.info), getResources().getColor(R.color.white)
                        , getResources().getColor(R.color.primary));
                popUpDialog.setContent(activity.getResources().getString(R.string.cardpresentornot), activity.getResources().getColor(R.color.black), activity.getResources().getColor(R.color.white));
                popUpDialog.setContentPosition(1001);
                popUpDialog.setPosButtonTxt(activity.getResources().getString(R.string.YES), activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.green_light));
                popUpDialog.setNegButtonTxt(activity.getResources().getString(R.string.BTN_NO), activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.yellow));
                popUpDialog.setButtonPosition(1001);
                popUpDialog.setAlertBackgroundColor(color);
                popUpDialog.setHighLightPositiveBtn(true);
                popUpDialog.setHighLightNegativeBtn(true);
                popUpDialog.setCancellable(false);

                // Expiry after ScreenTimeOut.SCREEN_TIME_OUT is treated exactly like the "No"
                // answer, card-present flag included.
                popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
                    @Override
                    public void communicationStatus(Boolean value) {
                        if (Utils.isLogRequired() && UICardPresentScreen.logCatList != null && UICardPresentScreen.txnFlowLogList != null) {
                            UICardPresentScreen.logCatList.append("Alert timeout").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Alert timeout").append(", ");
                        }

                        setCardPresent(1);
                        // A Handler built with no looper argument uses the calling thread's
                        // looper, so the delayed moveToNext runs on the thread that delivered this
                        // callback.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveToNext();
                            }
                        }, 100);
                    }
                });

                popUpDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        if (Utils.isLogRequired() && UICardPresentScreen.logCatList != null && UICardPresentScreen.txnFlowLogList != null) {
                            UICardPresentScreen.logCatList.append("Action ").append("Yes").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Action ").append("Yes").append(", ");
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveToNext();
                            }
                        }, 100);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        if (Utils.isLogRequired() && UICardPresentScreen.logCatList != null && UICardPresentScreen.txnFlowLogList != null) {
                            UICardPresentScreen.logCatList.append("Action ").append("No").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Action ").append("No").append(", ");
                        }
                        // "No" marks the card as not present with setCardPresent(1) before moving
                        // on, matching the timeout path.
                        setCardPresent(1);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveToNext();
                            }
                        }, 100);
                    }

                    @Override
                    public void onNeutralButtonClicked() {
                        // Not implemented here
                    }
                });
                popUpDialog.showPopUpDialog();
            }
        });
    }

    private void checkAndAdaptToTransactionMode() {
        // Reads the title set by the previous screen; the toolbar, the amount colour, the refund
        // bracket and the transaction code switch below all depend on it.
        transactionTitle = getTransactionTitle();
        setToolBarTitle(transactionTitle);
        // Refund amounts are shown bracketed; the comparison ignores case, unlike the exact-case
        // switch in setUpBackIcon.
        boolean isRefund = transactionTitle.equalsIgnoreCase("REFUND");
        getAndUpdateAmountIntoTxtView(isRefund);
        setUpBackIcon();
    }

    private void setToolBarTitle(String toolBarTxt) {
        // Utils maps the raw title to a display name and colour, so the toolbar may show different
        // text from the title used for routing.
        String txnTitleName = Utils.getTxnTitleName(UIManualKeyEntry.this, toolBarTxt);
        int color = Utils.getTxnTitleColor(UIManualKeyEntry.this, toolBarTxt);
        toolBarTitleTxt.setTextColor(color);
        toolBarTitleTxt.setText(txnTitleName);
    }

    /*
    Function Name : getAndUpdateAmountIntoTxtView
    Parameters : boolean isRefund
    Return : void
    Description : This method set the amount value into UI
    */

    private void getAndUpdateAmountIntoTxtView(boolean isRefund) {
        // Re-reads the shared summed amount into the field and shows it only when it is non-empty;
        // an empty amount leaves the view's previous text in place.
        summedAmount = getSummedAmount(); // get the amount
        if (Utils.checkStringValue(summedAmount)) {
            int amountColor = Utils.getTxnAmountColor(context, getTransactionTitle(), true);
            amountTxtView.setTextColor(amountColor);
            // isRefund is passed as false after a surcharge confirmation, so that refresh shows
            // the amount unbracketed.
            amountTxtView.setText(isRefund ? Utils.getBracketedTxt(summedAmount) : summedAmount);
        }
    }

    /*
     * Function name : setUpBackIcon
     * The following method is used to handle backlinear, closeLinear and nextLinear click listener
     */

    private void setUpBackIcon() {
        // Back clears the card reader flag, logs the action, and delegates to
        // checkForBackListener, which either returns to the first gift replace entry or closes the
        // page with result 0.
        backLinear.setOnClickListener(v -> {
            Constants.CARD_REDER_CLOSE_KOZAN = false;
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action Back").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action Back").append(", ");
            }
            checkForBackListener();
        });

        // The idle timer is stopped before the abort question so it cannot fire while the dialog
        // is open; the "not now" answer restarts it.
        closeLinear.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            showAbortDialog();
        });
        // The Next icon starts fully opaque; enableNextButton changes only alpha, so the click
        // handler below stays active either way.
        enableNextButton(true);

        // Next restarts the idle timer and asks the view to validate with the loaded
        // TransactionInfo. A successful validation comes back through onCardValidated, which
        // continues the flow.
        nextLinear.setOnClickListener(v -> {
            //Moving to next screen with the transaction details.
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action Next").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action Next").append(", ");
            }
            Utils.logPrint('I', "Timers in nextLinear");
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (manualKeyView != null) {
                manualKeyView.onDoneListener(txnInfo[0]);
            }
        });

        // Maps the title to a transaction code by exact, case-sensitive match; unlisted titles
        // such as "SALE" get code 1. EBT titles also set transaction type 3, which makes
        // verifyCardToProceed skip the card-present prompt and updateTipLine zero the tip line.
        switch (transactionTitle) {
            case "REFUND":
                setTxnCode(3);
                break;
            case "PRE-AUTH":
                setTxnCode(4);
                break;
            case "TICKET":
                setTxnCode(5);
                break;
            case "EBT CASH":
                setTransactionType(3);
                setTxnCode(9);

                break;
            case "EBT FOOD":
                setTransactionType(3);
                setTxnCode(1);
                break;

            case "EBT BALANCE INQUIRY":
                setTransactionType(3);
                setTxnCode(24);
                // Balance inquiry carries no tip, so the tip line is forced to "0" here as well as
                // later by updateTipLine.
                setTipLine("0");
                break;
            case "EBT REFUND":
                setTransactionType(3);
                setTxnCode(3);
                break;
            default:
                setTxnCode(1);
                break;
        }
        // Runs after the switch so gift and loyalty codes override the base code; sendReceiveReq
        // calls it again before framing.
        setTxnCodeAndType();
    }

    /**
     * Posts to the UI thread so it can be called from the validation callback; 1.0 draws the icon
     * enabled and 0.4 dimmed.
     */
    private void enableNextButton(boolean shouldEnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nextImage.setAlpha(shouldEnable ? 1.0f : 0.4f);
            }
        });
    }

    /*
    Function Name : moveToNext
    Parameters : nothing
    Return : void
    Description : This method checks and move to next screens based on txn mode and specific usecase
    */


    private synchronized void moveToNext() {
        // Marks the flow as started and stops the idle timer. EBT titles go to openPinEntryScreen
        // and clear the logs, while other titles may first notify an external integration of
        // processing and then enter showProcessingLoader. Being synchronized stops the delayed
        // dialog callbacks from running two routings at once.
        try {
            txnProcessStarted = true;
            if (transactionTitle != null && transactionTitle.equalsIgnoreCase("EBT CASH") || transactionTitle.equalsIgnoreCase("EBT FOOD") || transactionTitle.equalsIgnoreCase("EBT REFUND") || transactionTitle.equalsIgnoreCase("EBT BALANCE INQUIRY")) {
                stopScreenTimeOutThread();
                openPinEntryScreen();
                clearLog();
            } else {
                stopScreenTimeOutThread();
                // The PIN pad slave or spin type "2" condition is the same one used elsewhere in
                // this class to gate interim messages to the external integration.
                if (Utils.isPinPadSlave(context) || (getSpinMode() && getSpinType().equalsIgnoreCase("2"))) {
                    // AsyncTask.execute runs the interim send on a background executor, so the UI
                    // thread goes straight on to showProcessingLoader without waiting for it.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Utils.logPrint('I', "manual Intermediate response");
                                LocalSpinConnector localSpinConnectorIntermediate = new LocalSpinConnector();
                                localSpinConnectorIntermediate.sendInterimResponse(activity, getResources().getString(R.string.txn_processing));
                            } catch (Exception ex) {
                                Utils.logPrint('I', "exception --" + ex.getLocalizedMessage());
                            }
                        }
                    });
                }
                showProcessingLoader();
            }
        } catch (Exception e) {
            Utils.logPrint('I', "exception" + e.getLocalizedMessage());
        }
    }

    private synchronized void openPinEntryScreen() {
        // Refreshes the local amount from shared state, then sends a waiting-for-PIN interim
        // message under the same PIN pad slave or spin type "2" condition, this time on the
        // calling thread.
        summedAmount = getSummedAmount();
        if (Utils.isPinPadSlave(context) || (getSpinMode() && getSpinType().equalsIgnoreCase("2"))) {
            LocalSpinConnector localSpinConnectorIntermediate = new LocalSpinConnector();
            localSpinConnectorIntermediate.sendInterimResponse(activity, getResources().getString(R.string.waiting_for_pin_input));
        }
        if (!Utils.isWizorPOSModel(getDeviceModelInfo())) {
            Utils.isTordedexPOSModel(getDeviceModelInfo());
        }
    }

    @Override
    public void onManualKeyListners() {
        // Called by ManualKeyView on key activity; restarting the timer on the UI thread makes the
        // idle timeout count from the latest key press.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.logPrint('I', "Timers in onManualKeyListners");
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
            }
        });
    }

    /*
    Function Name : verifyCardToProceed
    Parameters : nothing
    Return : void
    Description : This method check if card present or not and decides to move further
    */

    private void verifyCardToProceed() {
        // Ignored once txnProcessStarted is set. Transaction type 3 (set for EBT titles) and gift
        // mode go straight to moveToNext; other flows first ask whether the card is present.
        if (!txnProcessStarted) {
            if (getTransactionType() == 3 || isGiftMode()) {
                moveToNext();
            } else {
                promptForCardPresentment();
            }
        }
    }

    private void initializeDBValues() {
        // AppDatabase.getDatabase supplies the handle; the DAO taken from it is used by every
        // database step in this class.
        database = AppDatabase.getDatabase(context);
        dao = database.dao();
    }

    /*
    Function Name : getDeviceDetails
    Parameters : nothing
    Return : void
    Description : This method fetch details from DB and store into local
    */

    private void getDeviceDetails() {
        // Loads the last trace number, device details, device profile, batch number,
        // TransactionInfo and screen timer off the UI thread. It derives isP2PEnabled and copies
        // the signature flags into Constants, then on completion sets the TPN and hands
        // TransactionInfo to the view.
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                txnCount = dao.fetchLastTraceNum();
                deviceDetails = dao.getDeviceDetails();
                deviceProfile = dao.getDeviceProfile();
                batchNumber = dao.getBatchNumber();
                transactionInfo = dao.getTransactionInfo();
                screenTimer = dao.getScreenTimer();
                // Dereferences TransactionInfo directly, so the task expects the table to hold a
                // row.
                isP2PEnabled = transactionInfo.getP2P_ENC().equalsIgnoreCase("1");
                // Constants.SIG_SCREEN is read later by signValidation, where "1" sends the flow
                // to the signature screen.
                Constants.SIG_LINE = transactionInfo.getSIG_LINE();
                Constants.SIG_SCREEN = transactionInfo.getSIG_SCREEN();
                return transactionInfo;
            }

            @Override
            public void onPostExecute(Object object) {
                AmountManager.getInstance().setTpn(context, deviceProfile);
                Utils.logPrint('I', "txnInfo:::" + object);
                // Until this assignment runs, Next and Enter pass null to the view's validation.
                txnInfo[0] = (TransactionInfo) object;
                manualKeyView.setTxnInfo(txnInfo[0]);
            }
        }.execute();
    }

    /*
    Function Name : showProcessingLoader
    Parameters : nothing
    Return : void
    Description : This method checks for the enabling of fee and starts respective flow
    */

    private synchronized void showProcessingLoader() {
        // When reward-pay fees apply and the network is up, a progress dialog is created and
        // either an access token is fetched first (when checkRewardPayAccessTokenStatus returns
        // true) or the BIN check runs directly. Without network, txnProcessStarted is cleared so a
        // new entry can restart the flow. Without reward pay, the request goes straight to
        // sendReceiveReq.
        try {

            if (CardEntryManager.getInstance().isRewardPayFeeIsEnabled(feeManager.getFeeType())) {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Reward pay enabled").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Reward pay enabled").append(", ");
                }
                if (Utils.isNetWorkConnected()) {
                    ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.initDialog(activity, context);
                    if (CardEntryManager.getInstance().checkRewardPayAccessTokenStatus(context, feeManager)) {
                        dialog.setDialogMessage(getResources().getString(R.string.getting_access_token));
                        webServiceCallRewardPayAccessToken(false, dialog);
                    } else {
                        webServiceCallRewardPayBinInfo(false, dialog);
                    }
                } else {
                    // Cleared before the alert so verifyCardToProceed accepts the next validated
                    // card after the network returns.
                    txnProcessStarted = false;
                    Utils.showNetWorkNotAvailableAlert(context);
                }
            } else {
                sendReceiveReq();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result routing for the token call: "Success" continues to the BIN check with the same
     * renewal flag, while "Failure" or a non-String result ends with the localized "unable to get
     * access token" message. Other strings are shown as the message, with an empty string falling
     * back to that resource. Every failure goes through closeProgressAndMoveNext.
     */
    private void webServiceCallRewardPayAccessToken(final boolean isRenewal, ProgressDialog progressDialog) {
        CardEntryManager.getInstance().getAccessTokenApi(context, dao, feeManager, new CardEntryListener() {
            @Override
            public void getData(Object object) {

                if (object instanceof String) {
                    String status = (String) object;
                    if (status.equalsIgnoreCase("Success")) {
                        webServiceCallRewardPayBinInfo(isRenewal, progressDialog);
                    } else if (status.equalsIgnoreCase("Failure")) {
                        closeProgressAndMoveNext(getString(R.string.unable_to_get_access_token), Utils.getEnStringResource(context, R.string.unable_to_get_access_token), progressDialog);
                    } else {
                        String dispMsg = Utils.checkStringValue(status) ? status : getString(R.string.unable_to_get_access_token);
                        String rspStatus = Utils.checkStringValue(status) ? status : Utils.getEnStringResource(context, R.string.unable_to_get_access_token);
                        closeProgressAndMoveNext(dispMsg, rspStatus, progressDialog);
                    }
                } else {
                    closeProgressAndMoveNext(getString(R.string.unable_to_get_access_token), Utils.getEnStringResource(context, R.string.unable_to_get_access_token), progressDialog);
                }

            }
        });
    }

    /**
     * A Boolean result closes the dialog and shows the surcharge alert with that value. A first
     * "Retry" renews the token once and passes true back here, so a second "Retry" falls through
     * to the last branch and is shown as the message text instead of looping. "Failure" and
     * non-String results use "unable to validate card".
     */
    private void webServiceCallRewardPayBinInfo(final boolean isRetryTrigger, ProgressDialog progressDialog) {
        progressDialog.setDialogMessage(getResources().getString(R.string.validating_card));
        CardEntryManager.getInstance().checkBinInfoAPi(context, dao, false, 0, new CardEntryListener() {
            @Override
            public void getData(Object object) {
                if (object instanceof Boolean) {
                    progressDialog.closeProgressDialog();
                    boolean bin = (boolean) object;
                    showSurchargeApplicableAlert(bin);
                } else if (object instanceof String) {
                    String status = (String) object;
                    if (!isRetryTrigger && status.equalsIgnoreCase("Retry")) {
                        progressDialog.setDialogMessage(getResources().getString(R.string.renewing_access_token));
                        webServiceCallRewardPayAccessToken(true, progressDialog);
                    } else if (status.equalsIgnoreCase("Failure")) {
                        closeProgressAndMoveNext( getString(R.string.unable_to_validate_card), Utils.getEnStringResource(context, R.string.unable_to_validate_card), progressDialog);
                    } else {
                        String msg = Utils.checkStringValue(status) ? status : getString(R.string.unable_to_validate_card);
                        String rspStatus = Utils.checkStringValue(status) ? status : Utils.getEnStringResource(context, R.string.unable_to_validate_card);
                        if (!isRetryTrigger) {
                            closeProgressAndMoveNext(msg, rspStatus, progressDialog);
                        } else {
                            closeProgressAndMoveNext(msg, rspStatus, progressDialog);
                        }
                    }
                } else {
                    closeProgressAndMoveNext( getString(R.string.unable_to_validate_card), Utils.getEnStringResource(context, R.string.unable_to_validate_card), progressDialog);
                }
            }
        });
    }

    /**
     * Stores the localized message for display and the English one as the response message in
     * BaseActivity statics before intentsToNextPage reads them to choose the next screen.
     */
    private void closeProgressAndMoveNext(String dispMsg, String enDispMsg, ProgressDialog progressDialog) {
        if (progressDialog != null) { progressDialog.closeProgressDialog(); }
        BaseActivity.setDisplayMsg(dispMsg);
        BaseActivity.setRspMsg(enDispMsg);
        intentsToNextPage();
    }

    /*
    Function Name : sendReceiveReq
    Parameters : nothing
    Return : void
    Description : This method frames the request for the transaction, reports a request format error and closes the page
    */
    private synchronized void sendReceiveReq() {
        // Stops the idle timer, logs a masked PAN when the HSM preference and P2P are both on,
        // stamps date and time unless this is the automatic retry, reapplies the transaction code,
        // and frames the request with BLTransaction. It then reports the format error to the spin
        // integration in spin mode, shows a toast, and closes the page with result 1.
        stopScreenTimeOutThread();
        Utils.logPrint('I', "sendReceiveReq-----");
        if (appPreference.getBoolean("isHSMServerUP", false) && isP2PEnabled) {
            Utils.logPrint('E', "cardPAN= " + (Utils.checkStringValue(getCardMaskPan()) ? Utils.maskNumber(getCardMaskPan()) : ""));
        }
        // On the automatic retry the first attempt's date and time are kept, so the later
        // Transaction and LastTxn rows, built from getCurrentDate and getCurrentTime, carry the
        // original stamp.
        if (!retry_txn) {
            setCurrentDate(Utils.getCurrentDate());
            setCurrentTime(Utils.getCurrentTime());
        }
        // Recomputed here because gift mode name or title may have changed since setUpBackIcon
        // first ran.
        setTxnCodeAndType();
        // String.valueOf turns a null framing result into the text "null" instead of throwing.
        String result = String.valueOf(BLTransaction.BLFrameReqTxn(deviceDetails, batchNumber, txnCount, context, deviceProfile));
        Utils.logPrint('I', "iso manual entry request: " + result);
        Utils.logPrint('I', "isoDataPacked request");
        if (getSpinMode()) {
            LocalSpinConnector localSpinConnectorIntermediate = new LocalSpinConnector();
            localSpinConnectorIntermediate.sendErrorResponse(activity, getString(R.string.req_formate_error), Utils.getEnStringResource(context, R.string.req_formate_error));

        }
        Toast.makeText(context, getResources().getString(R.string.req_error), Toast.LENGTH_SHORT).show();
        closePage(1);
    }

    /*
    Function Name : setTxnCodeAndType
    Parameters : nothing
    Return : void
    Description : This method set the transaction type and code based on the transaction modes
    */

    private void setTxnCodeAndType() {
        // Runs only when a gift mode name is set. "GIFT" sets type 7 and "LOYALTY" type 6, both
        // compared case-insensitively, while titles match exactly. A title missing from the inner
        // switch keeps the code set earlier: a loyalty "Store Credit" is absent from its list and
        // from the base switch, so it keeps code 1.
        if (Utils.checkStringValue(getGiftModeName())) {
            if (getGiftModeName().equalsIgnoreCase("GIFT")) {
                setTransactionType(7);
                switch (transactionTitle) {
                    // Gift "SALE" and "Redeem" share code 23, so a plain sale title on a gift card
                    // is sent as a redemption.
                    case "SALE":
                    case "Redeem":
                        setTxnCode(23);//GIFT_REDEEM
                        break;
                    case "Add value":
                        setTxnCode(28);//GIFT_REFILL
                        break;
                    case "Return":
                        setTxnCode(3); //REFUND
                        break;
                    case "CARD ISSUANCE":
                        setTxnCode(22);//GIFT_ISSUE
                        break;
                    case "Void":
                        setTxnCode(27);//GIFT_VOID
                        break;
                    case "Replace":
                        setTxnCode(25);//GIFT_REPLACE
                        break;
                    case "Activation":
                        setTxnCode(20);//GIFT_ACTIVATION
                        break;
                    case "Deactivate card":
                        setTxnCode(21);//GIFT_DEACTIVATE
                        break;
                    case "Balance inquiry":
                        setTxnCode(24);//BALANCE_INQUIRY
                        break;
                    case "Store Credit":
                        setTxnCode(32); //GIFT_STORE_CREDIT
                        break;
                    default:
                        break;
                }
            } else if (getGiftModeName().equalsIgnoreCase("LOYALTY")) {
                setTransactionType(6);
                switch (transactionTitle) {
                    // Loyalty accepts both the redeem and use-points titles for code 23, and later
                    // both add-value titles for code 28.
                    case "Redeem":
                    case "Use points":
                        setTxnCode(23);//GIFT_REDEEM FOR LOYALTY
                        break;
                    case "Return":
                        setTxnCode(3); //REFUND
                        break;
                    case "CARD ISSUANCE":
                        setTxnCode(22);//GIFT_ISSUE FOR LOYALTY
                        break;
                    case "Void":
                        setTxnCode(27);//GIFT_VOID FOR LOYALTY
                        break;
                    case "Replace":
                        setTxnCode(25);//GIFT_REPLACE FOR LOYALTY
                        break;
                    case "Activation":
                        setTxnCode(20);//GIFT_ACTIVATION FOR LOYALTY
                        break;
                    case "Deactivate card":
                        setTxnCode(21);//GIFT_DEACTIVATE FOR LOYALTY
                        break;
                    case "Add value":
                    case "Add points":
                        setTxnCode(28);//GIFT_REFILL FOR LOYALTY
                        break;
                    case "Balance inquiry":
                        setTxnCode(24);//BALANCE_INQUIRY FOR LOYALTY
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /*
      Function Name : callSocketBackgroundTask
      Parameters : ProgressDialog progressDialog, byte[] isoDataPacked
      Return : void
       Description : This method is used to call the Client socket
       */
    final synchronized void callSocketBackgroundTask(final ProgressDialog progressDialog, final byte[] isoDataPacked) {
        // Builds a TCPClient with callbacks for a received message, a timeout, a connection
        // failure, a refusal and a retry. With the network up it inserts the reversal row (first
        // attempt only), writes the lastTxn* preferences, pauses 100 ms and runs the client with
        // the packed bytes. With no network it clears the transaction preferences and alerts. Any
        // exception ends on the decline screen.
        try {
            txnStartTime = System.currentTimeMillis();
            setTxnStartTime(txnStartTime);
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Switch- Request sending").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Switch- Request sending").append(", ");
            }
            mTcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                public void messageReceived(byte[] message) {
                    // The reply path stamps the end time, updates the dialog text on the UI
                    // thread, clears txnProcessStarted and hands the bytes to handleResponse as a
                    // normal, not status-check, reply.
                    Utils.logPrint('I', "messageReceived");
                    txnEndTime = System.currentTimeMillis();
                    setTxnEndTime(txnEndTime);
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append("Switch- Response received, duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");
                        UICardPresentScreen.txnFlowLogList.append("Switch- Response received, duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.setDialogMessage(getResources().getString(R.string.RECEIVING_TRANSACTION));
                            }
                        }
                    });

                    txnProcessStarted = false;
                    handleResponse(message, progressDialog, false);
                }

                @Override
                public void responseTimeout() {
                    Utils.logPrint('E', "--socket---Timeout");
                    insertInvoice();
                    txnEndTime = System.currentTimeMillis();
                    setTxnEndTime(txnEndTime);
                    setDisplayMsg(getString(R.string.timeout_txn_cancelled));
                    setRspMsg(Utils.getEnStringResource(context, R.string.timeout_txn_cancelled));
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append("POS didn't receive any response from switch, POS timeout, duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");
                        UICardPresentScreen.txnFlowLogList.append("POS didn't receive any response from switch, POS timeout, duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");
                    }
                    if (!Utils.isNetWorkConnected()) {
                        if (progressDialog != null) {
                            progressDialog.closeProgressDialog();
                        }
                        if (Utils.isLogRequired()) {
                            UICardPresentScreen.logCatList.append("Network not available").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Network not available").append(", ");
                        }
                        if (getSpinMode() && !getPinPadMode() && Utils.checkStringValue(getSpinRefId())) {
                            handleResponse(null, null, false);
                        } else {
                            intentsToNextPage();
                        }
                    } else {
                        if (Utils.isLogRequired()) {
                            UICardPresentScreen.logCatList.append("Network available").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Network available").append(", ");
                        }
                        checkTxnStatusAndStartReversal();
                    }
                }

                @Override
                public void connectionFailure() {
                    insertInvoice();
                    txnEndTime = System.currentTimeMillis();
                    setTxnEndTime(txnEndTime);
                    if (progressDialog != null) {
                        progressDialog.closeProgressDialog();
                    }
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append("Unable to connect to switch").append(", ");
                        UICardPresentScreen.txnFlowLogList.append("Unable to connect to switch").append(", ");
                    }
                    intentsToNextPage();
                }

                @Override
                public void connectionRefuse() {
                    insertInvoice();
                    if (progressDialog != null) {
                        progressDialog.closeProgressDialog();
                    }
                    setDisplayMsg(getString(R.string.errorconnectinghost));
                    setRspMsg(Utils.getEnStringResource(context, R.string.errorconnectinghost));
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append("Unable to connect to switch").append(", ");
                        UICardPresentScreen.txnFlowLogList.append("Unable to connect to switch").append(", ");
                    }
                    dao.deleteReversalTxn();
                    appPreference.clearTxnPreferenceData();
                    intentsToNextPage();
                }

                @Override
                public void connectionRetry() {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!retry_txn) {
                                retry_txn = true;
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The handler is new for this post, so removing its
                                        // callbacks affects only this one delayed task.
                                        handler.removeCallbacksAndMessages(null);
                                        if (progressDialog != null) {
                                            progressDialog.closeProgressDialog();
                                        }
                                        sendReceiveReq();

                                    }
                                }, 4000);

                            } else {
                                insertInvoice();
                                retry_txn = false;
                                if (progressDialog != null) {
                                    progressDialog.closeProgressDialog();
                                }
                                setDisplayMsg(getString(R.string.errorconnectinghost));
                                setRspMsg(Utils.getEnStringResource(context, R.string.errorconnectinghost));
                                UICardPresentScreen.logCatList.append("Unable to connect to switch").append(", ");
                                UICardPresentScreen.txnFlowLogList.append("Unable to connect to switch").append(", ");
                                dao.deleteReversalTxn();
                                appPreference.clearTxnPreferenceData();
                                intentsToNextPage();

                            }
                        }
                    });
                }
            });
            // Recreated lazily because this method can be reached from a retry after the field was
            // cleared.
            if (appPreference == null && context != null) {
                appPreference = new CommonAppPreference(context);
            }
            if (Utils.isNetWorkConnected()) {
                if (reversalManager == null) {
                    reversalManager = new ReversalManager();
                }
                // On the resend after connectionRetry the reversal row from the first attempt is
                // reused, so no second row is inserted for the same transaction.
                if (!retry_txn) {
                    reversalManager.insertReversal(txnCount, dao);
                }
                if (appPreference != null) {
                    // lastTxnStatus is 2 while a request is outstanding; handleTransactionResp
                    // overwrites it with 0 on approval and 1 on a decline or response code 35, and
                    // several failure paths clear the preferences instead.
                    appPreference.putInt("lastTxnStatus", 2);
                    appPreference.putInt("lastTxnType", getTransactionType());
                    // A PIN pad slave with a non-zero shared trace number records that trace;
                    // otherwise the next trace is derived, for example txnCount 41 records 42.
                    if (Utils.isPinPadSlave(context) && getTraceNum() != 0) {
                        appPreference.putInt("lastTxnTraceNo", getTraceNum());
                    } else {
                        appPreference.putInt("lastTxnTraceNo", txnCount + 1);
                    }
                    appPreference.putString("lastTxnDateTime", getCurrentDate() + " " + getCurrentTime());
                    if (statusCheckManager == null) {
                        statusCheckManager = new StatusCheckManager();
                    }
                    appPreference.putString("lastTxnPrintData", statusCheckManager.getPrintDataString());
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

                // The shared log builders are passed so the client can append its own steps to the
                // same transaction log.
                mTcpClient.run(isoDataPacked, dao, UICardPresentScreen.logCatList, UICardPresentScreen.txnFlowLogList, context);
            } else {
                if (appPreference != null) {
                    appPreference.clearTxnPreferenceData();
                }
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Network Off").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Network Off").append(", ");
                }
                // Cleared so a new card validation can restart the flow once the network is back.
                txnProcessStarted = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showNetWorkNotAvailableAlert(context);
                    }
                });
            }
        } catch (final Exception e) {
            // Any exception while building or sending records an invoice, closes the dialog,
            // reports a failure interim message to the integration when applicable, and shows the
            // stack trace toast and decline screen on the UI thread.
            insertInvoice();
            if (progressDialog != null) {
                progressDialog.closeProgressDialog();
            }
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Exception:").append(e).append(", ");
                UICardPresentScreen.txnFlowLogList.append("Exception occurred").append(", ");
            }

            Utils.logPrint('I', "deleteReversalTxn exception" + Utils.stackTraceToString(e));
            if (Utils.isPinPadSlave(context) || (getSpinMode() && getSpinType().equalsIgnoreCase("2"))) {
                LocalSpinConnector localSpinConnectorIntermediate = new LocalSpinConnector();
                localSpinConnectorIntermediate.sendInterimResponse(activity, getResources().getString(R.string.txn_failed_retry));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "error:::" + Utils.stackTraceToString(e), Toast.LENGTH_SHORT).show();
                    setDisplayMsg(getString(R.string.txn_failed_retry));
                    setRspMsg(Utils.getEnStringResource(context, R.string.txn_failed_retry));
                    playAudioTone(false);
                    openDeclineScreen();
                    clearLog();
                }
            });

        }
    }

    private void checkTxnStatusAndStartReversal() {
        // Runs on a background executor because it may read the device profile from the DAO. It
        // frames a status check message and logs a format error, then clears the transaction
        // preferences and starts the reversal.
        AsyncTask.execute(() -> {
            if (deviceProfile == null) {
                deviceProfile = dao.getDeviceProfile();
            }
            // String.valueOf keeps a null framing result from throwing; the value is only logged.
            String result = String.valueOf(BLTransaction.BLFrameStatusCheckTxn(context, appPreference, deviceProfile));
            Utils.logPrint('I', "result::::" + result);
            Utils.logPrint('I', "isoDataPacked::::null");
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Status check request format error").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Status check request format error").append(", ");
            }
            appPreference.clearTxnPreferenceData();
            startReversal();
        });

    }

    final void startReversal() {
        // progressDialog here is the field, not a local dialog from the send path, hence the null
        // guards around it.
        if (progressDialog != null) {
            progressDialog.setDialogMessage(getResources().getString(R.string.reversalstarted));
        }
        // Reversal outcome routing: on success the reversal flag is cleared, and a spin
        // transaction with a reference id is stored through the empty-response path of
        // handleResponse. Other flows close the dialog, delete the reversal row in the background
        // and move on. Failure follows the same two routes without clearing the flag, and timeout
        // sets the timeout messages and moves on.
        reversalManager.
                startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {
                    @Override
                    public void onSuccess() {
                        if (Utils.isLogRequired()) {
                            UICardPresentScreen.logCatList.append("Reversal completed").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Reversal completed").append(", ");
                        }
                        setReversalProcess(false);
                        if (getSpinMode() && !getPinPadMode() && Utils.checkStringValue(getSpinRefId())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.setDialogMessage(getResources().getString(R.string.reversalsuccess));
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                }
                            });
                            // handleResponse with null bytes stores the transaction with an empty
                            // response code and the host-connection error, which insertTxn still
                            // accepts in spin mode with a reference id.
                            handleResponse(null, null, false);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.setDialogMessage(getResources().getString(R.string.reversalsuccess));
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                    AsyncTask.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The row is deleted off the UI thread, while
                                            // intentsToNextPage runs on the UI thread right after.
                                            dao.deleteReversalTxn();
                                        }
                                    });
                                    intentsToNextPage();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (Utils.isLogRequired()) {
                            UICardPresentScreen.logCatList.append("Reversal failed").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Reversal failed").append(", ");
                        }
                        if (getSpinMode() && !getPinPadMode() && Utils.checkStringValue(getSpinRefId())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.setDialogMessage(getResources().getString(R.string.reversalsuccess));
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                }
                            });
                            handleResponse(null, null, false);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.setDialogMessage(getResources().getString(R.string.reversalfailure));
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                    AsyncTask.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            dao.deleteReversalTxn();
                                        }
                                    });
                                    intentsToNextPage();
                                }
                            });
                        }
                    }

                    @Override
                    public void onTimeout() {
                        setDisplayMsg(getString(R.string.timeout_txn_cancelled));
                        setRspMsg(Utils.getEnStringResource(context, R.string.timeout_txn_cancelled));
                        if (progressDialog != null) {
                            progressDialog.setDialogMessage(getResources().getString(R.string.reversalfailure));
                        }
                        intentsToNextPage();
                    }
                });
    }

    public void insertInvoice() {
        // Runs on a new thread so it can be called from UI and callback threads. It stores an
        // invoice built from txnCount and the current trace number, and nothing is stored when dao
        // is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Alltransactioninvoice alltransactioninvoice = new Alltransactioninvoice();
                alltransactioninvoice.setInvoice(Utils.getInvoice(txnCount));
                alltransactioninvoice.setTraceNum(getTraceNum());
                if (dao != null) {
                    dao.insertInvoice(alltransactioninvoice);
                }
            }
        }).start();
    }

    final synchronized void handleResponse(final byte[] unPackedData, final ProgressDialog progressDialog, final boolean isStatusCheck) {
        // Non-null bytes are not parsed here: after Constants.SOCKET_TIMEOUT seconds (30 would
        // give a 30000 ms delay) the dialog is closed and, if online, either the status check or
        // the reversal starts, while offline it ends as an empty response or moves on. Null bytes
        // follow the empty-response path, which stores the transaction and moves on.
        try {
            if (unPackedData != null) {
                Utils.logPrint('I', "unPackedData:::null");
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Unpacking data empty").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Unpacking data empty").append(", ");
                }
                Utils.logPrint('I', "unpacked null");
                // The delayed work is posted to the main looper, so the status check, reversal and
                // navigation start from the UI thread even though this block runs on a background
                // executor.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {

                        insertInvoice();
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.closeProgressDialog();
                                }
                                handler.removeCallbacksAndMessages(null);
                                if (Utils.isNetWorkConnected()) {
                                    // A normal reply first goes through
                                    // checkTxnStatusAndStartReversal; a status-check reply skips
                                    // that step, clears preferences and starts the reversal
                                    // directly.
                                    if (!isStatusCheck) {

                                        checkTxnStatusAndStartReversal();
                                    } else {
                                        if (Utils.isLogRequired()) {
                                            UICardPresentScreen.logCatList.append("Reversal started").append(", ");
                                            UICardPresentScreen.txnFlowLogList.append("Reversal started").append(", ");
                                        }
                                        appPreference.clearTxnPreferenceData();
                                        startReversal();
                                    }
                                } else {
                                    if (Utils.isLogRequired()) {
                                        UICardPresentScreen.logCatList.append("Network not available").append(", ");
                                        UICardPresentScreen.txnFlowLogList.append("Network not available").append(", ");
                                    }
                                    if (getSpinMode() && !getPinPadMode() && Utils.checkStringValue(getSpinRefId())) {
                                        // Recursion with null bytes lands in the empty-response
                                        // branch below, which stores a row and moves on.
                                        handleResponse(null, null, false);
                                    } else {
                                        intentsToNextPage();
                                    }
                                }
                            }
                        }, Constants.SOCKET_TIMEOUT * 1000);

                    }
                });

            } else {
                insertInvoice();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Empty response").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Empty response").append(", ");
                }
                // Response code and RRN are blanked so intentsToNextPage does not see a stale "00"
                // and routes to the decline screen.
                setRSPCode("");
                setRRNCode("");
                setDisplayMsg(getString(R.string.errorconnectinghost));
                setRspMsg(Utils.getEnStringResource(context, R.string.errorconnectinghost));
                // With an empty response code, insertTxn stores the Transaction row only in spin
                // mode with a reference id and otherwise returns 0, though it still updates the
                // last-transaction row first.
                insertTxn();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.closeProgressDialog();
                        }
                    }
                });
                // Called on the current thread; intentsToNextPage starts its screens through
                // runOnUiThread.
                intentsToNextPage();
            }
        } catch (Exception e) {
            // A failure anywhere above still records the invoice and stores the transaction before
            // moving on, so the attempt is not lost.
            insertInvoice();
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            }

            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Response parser exception:").append(Utils.stackTraceToString(e)).append(", ");
                UICardPresentScreen.txnFlowLogList.append("Response parser exception").append(", ");
            }
            insertTxn();
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.closeProgressDialog();
                    }
                }
            });

            intentsToNextPage();
        }
    }

    private void deleteReversal() {
        // Deletes the reversal row on a background executor; nothing happens when dao is null.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (dao != null) {
                    dao.deleteReversalTxn();
                }
            }
        });
    }

    private void handleTransactionResp(String unPackedData, boolean isStatusCheck) {
        // Parses the host reply as JSON. A "00" rspcode approves, and "35" marks the PAN for a
        // plain-card resend with the next trace. An empty code is an invalid response, and any
        // other code is a decline. The batch, invoice, card token and HSM flag are then updated,
        // and the flow resends on 35 or continues to checkFeeRemoveAlert.
        try {
            String rspCode = "";
            Utils.logPrint('I', "deleteReversalTxn txnCount" + txnCount);
            Utils.logPrint('I', "deleteReversalTxn getTraceNum()" + getTraceNum());
            Utils.logPrint('I', "deleteReversalTxn -------");

            // Malformed JSON throws JSONException into the catch at the end, which still stores
            // the transaction and moves on.
            final JSONObject jsonObject = new JSONObject(unPackedData);

            if (jsonObject.has("rspcode")) {
                rspCode = jsonObject.getString("rspcode");

                // For a status-check reply, the response codes are logged when logging is on and a
                // status-check SOS is always sent with a summary of the codes.
                if (isStatusCheck) {
                    String statusCheck = "Status check is called and received response with resp code - " + rspCode;
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append("Status check Resp code - ").append(rspCode).append(", ");
                        UICardPresentScreen.txnFlowLogList.append("Status check Resp code - ").append(rspCode).append(", ");
                        if (jsonObject.has("srcrspcode")) {
                            UICardPresentScreen.logCatList.append("Status Resp code - ").append(jsonObject.getString("srcrspcode")).append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Status Resp code - ").append(jsonObject.getString("srcrspcode")).append(", ");
                            statusCheck = statusCheck + "and Status resp code - " + jsonObject.getString("srcrspcode");
                        }
                    }
                    if (statusCheckManager == null) {
                        statusCheckManager = new StatusCheckManager();
                    }
                    statusCheckManager.sendSosForStatusCheck(context, dao, null, statusCheck);
                }
                if (Utils.checkStringValue(rspCode) && (rspCode.equals("00"))) {
                    // When split payment is enabled ("1"), the split balance is updated through
                    // BLSplitPay before the approval fields are stored.
                    if (appPreference != null && appPreference.getString("split_mode_enable_app", "").equals("1")) {
                        BLSplitPay.setBalanceSplit(appPreference);
                    }

                    if (appPreference != null) {
                        // Approval sets lastTxnStatus to 0 and the print status to 2, replacing
                        // the 2 written before the send.
                        appPreference.putInt("lastTxnStatus", 0);
                        appPreference.putInt("lastTxnPrintStatus", 2);
                    }
                    // The host approved, so the pending reversal row is removed before the
                    // response fields are stored.
                    dao.deleteReversalTxn();
                    setRSPCode("00");
                    setRRNCode(jsonObject.has("rrn") ? jsonObject.getString("rrn") : "");
                    setAppCode(jsonObject.has("appCode") ? jsonObject.getString("appCode") : "");
                    setHCN(jsonObject.has("HCN") && Utils.checkStringValue(jsonObject.getString("HCN")) ? jsonObject.getString("HCN").trim() : "");
                    if (jsonObject.has("Rsp_Msg")) {
                        String msg = jsonObject.getString("Rsp_Msg");
                        setDisplayMsg(msg);
                        setRspMsg(msg);
                        // Amounts arrive in cents and are divided by 100 before formatting: a
                        // Due_amt of "1250" becomes 12.5 and is then formatted by BreakUpManager.
                        // Due and approved amounts are read only for a "PARTIAL APPROVAL" message.
                        if (jsonObject.getString("Rsp_Msg").equals("PARTIAL APPROVAL") && jsonObject.has("amount") ) {
                            JSONObject jAmount = jsonObject.getJSONObject("amount");
                            if (jAmount.has("Due_amt")) {
                            String duevalue=jAmount.getString("Due_amt");
                            if (Utils.checkStringValue(duevalue)) {
                                double dueVal = Double.parseDouble(duevalue) / 100;
                                String value =BreakUpManager.getInstance().prepareDisplayAmount(dueVal);
                                setDueAmnt(value);
                            }}

                            if (jAmount.has("amt")) {
                                String appAmtval = jAmount.getString("amt");
                                if (Utils.checkStringValue(appAmtval)) {
                                    double amtVal = Double.parseDouble(appAmtval) / 100;
                                    String value =BreakUpManager.getInstance().prepareDisplayAmount(amtVal);
                                    setApprovedAmnt(value);
                                }
                            }


                        }


                    } else {
                        setDisplayMsg(getString(R.string.approved));
                        setRspMsg(Utils.getEnStringResource(context, R.string.approved));
                    }
                    if (jsonObject.has("amount")) {
                        JSONObject jAmount = jsonObject.getJSONObject("amount");
                        if (jAmount.has("Bal_amt")) {
                            String blnval = jAmount.getString("Bal_amt");
                            Utils.logPrint('I', "balAmnt:::" + blnval);
                            if (Utils.checkStringValue(blnval)) {
                                double blnVal = Double.parseDouble(blnval) / 100;
                                String value = BreakUpManager.getInstance().prepareDisplayAmount(blnVal);
                                setBalanceAmnt(value);
                                // For a gift balance inquiry (code 24), the returned balance also
                                // becomes the summed amount, and the local copy is refreshed so
                                // insertTxn stores it.
                                if(isGiftMode() && getTxnCode() == 24 ) {
                                    setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(blnVal));
                                    summedAmount = getSummedAmount();
                                }
                            }
                        }
                        if (jAmount.has("TCDF")) {
                            String tcdFeeval = jAmount.getString("TCDF");
                            Utils.logPrint('I', "trueCashDiscouintFee:::" + tcdFeeval);
                            if (Utils.checkStringValue(tcdFeeval)) {
                                double tcdFeeVal = Double.parseDouble(tcdFeeval) / 100;
                                String value =BreakUpManager.getInstance().prepareDisplayAmount(tcdFeeVal);
                                setTrueCashDisFeeAmount(value);
                            }

                        }
                        // The EBT cash balance is set to "" when the key or value is absent, so a
                        // previous transaction's balance does not carry over.
                        if (jAmount.has("ebt_cash_bal")) {
                            String ebtBalAmount = jAmount.getString("ebt_cash_bal");
                            Utils.logPrint('I', "ebtCash:::" + ebtBalAmount);
                            if (Utils.checkStringValue(ebtBalAmount)) {
                                double ebtBal = Double.parseDouble(ebtBalAmount) / 100;
                                String value =BreakUpManager.getInstance().prepareDisplayAmount(ebtBal);

                                setEbtCashBalance(value);
                            } else {
                                setEbtCashBalance("");
                            }
                        } else {
                            setEbtCashBalance("");
                        }

                        // A Sub_Charge of zero cents means the host added no fee. " <fee label>
                        // not added for this txn", or the surcharge wording when no label is set,
                        // is appended to both messages. The amount is reset to the total without
                        // fee, and the fee amount and custom label are cleared.
                        if (jAmount.has("Sub_Charge") ){
                            double feeFromHost = Utils.getDoubleValue(jAmount.getString("Sub_Charge"))/100;
                            if(feeFromHost == 0){
                                String addOn = "";
                                if(Utils.checkStringValue(getFeeLabel())){
                                    addOn = getFeeLabel() + " not added for this txn";
                                }else{
                                    addOn = "Surcharge not added for this txn";

                                }
                                // The response message is built before the display message
                                // changes, so both get the original text plus one suffix.
                                setRspMsg(  getDisplayMsg() + " " +addOn);
                                setDisplayMsg( getDisplayMsg() + " " +addOn);
                                double amountWithNoFees = BreakUpManager.getInstance().getTotalWithOutFee();
                                setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(amountWithNoFees));
                                summedAmount = getSummedAmount();
                                setFeeAmount("");
                                setCustomFeeLabel("");
                            }
                        }
                    }
                    String transationId = "";
                    if (jsonObject.has("unique_TxnId")) {
                        transationId = jsonObject.getString("unique_TxnId");
                    } else {
                        transationId = "";
                    }
                    // Kept in the field because insertTxn writes the field, not the shared value,
                    // into the Transaction row.
                    transactionId = transationId;
                    setTxnId(transationId);
                    setHostTxnId(jsonObject.has("host_txn_id") ? jsonObject.getString("host_txn_id").trim() : "");
                    if (appPreference != null) {
                        // The previous-transaction preferences are written only on approval, from
                        // the shared amount, PAN and trace.
                        appPreference.putString("preViousTxnStatus", "0");
                        appPreference.putString("preViousTxnAmount", BaseActivity.getSummedAmount());
                        appPreference.putString("preViousTxnCardNo", BaseActivity.getCardMaskPan());
                        appPreference.putString("preViousTxnTraceno", String.valueOf(BaseActivity.getTraceNum()));
                    }
                } else if (Utils.checkStringValue(rspCode) && (rspCode.equals("35"))) {
                    if (appPreference != null) {
                        appPreference.putInt("lastTxnStatus", 1);
                        appPreference.putInt("lastTxnPrintStatus", 2);
                    }
                    setRSPCode(rspCode);
                    Utils.logPrint('I', " deleteReversal getTraceNum" + BaseActivity.getTraceNum());

                    dao.deleteReversalTxn();
                    isP2PEnabled = false;
                    setKSNPan("");
                    setEncryptPan("");
                    setTraceNum(getTraceNum() + 1);

                } else if (!Utils.checkStringValue(rspCode)) {
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append("Missing response code").append(", ");
                        UICardPresentScreen.txnFlowLogList.append("Missing response code").append(", ");
                        String transationId = "";
                        if (jsonObject.has("unique_TxnId")) {
                            transationId = jsonObject.getString("unique_TxnId");
                        } else {
                            transationId = "";
                        }
                        String msg = "";
                        if (Utils.checkStringValue(transationId)) {
                            msg = "Missing response code for txnId : " + transationId;
                        } else {
                            msg = "Missing response data for amount : " + getSummedAmount();
                        }
                        AsosManager.getInstance().sendSos(context, dao, "TXN_RESP_DATA_MISSING", msg);
                    }
                    setRSPCode("");
                    setRRNCode("");
                    setDisplayMsg(getString(R.string.invalidresponse));
                    setRspMsg(Utils.getEnStringResource(context, R.string.invalidresponse));
                } else {
                    // A decline sets status 1 and print status 2 and stores the host's fields,
                    // using "transaction declined" when no Rsp_Msg is present.
                    if (appPreference != null) {
                        appPreference.putInt("lastTxnStatus", 1);
                        appPreference.putInt("lastTxnPrintStatus", 2);
                    }
                    setRSPCode(rspCode);
                    setRRNCode(jsonObject.has("rrn") ? jsonObject.getString("rrn") : "");
                    setAppCode(jsonObject.has("appCode") ? jsonObject.getString("appCode") : "");
                    setHostTxnId(jsonObject.has("host_txn_id") ? jsonObject.getString("host_txn_id").trim() : "");
                    setHCN(jsonObject.has("HCN") && Utils.checkStringValue(jsonObject.getString("HCN")) ? jsonObject.getString("HCN").trim() : "");
                    if (jsonObject.has("Rsp_Msg")) {
                        String msg = jsonObject.getString("Rsp_Msg");
                        setDisplayMsg(msg);
                        setRspMsg(msg);
                    } else {
                        setDisplayMsg(getString(R.string.txndeclined));
                        setRspMsg(Utils.getEnStringResource(context, R.string.txndeclined));
                    }

                }
                if (jsonObject.has("L3Flag")) {
                    setL3Flag(jsonObject.getString("L3Flag"));
                } else {
                    setL3Flag("");
                }
                // The reversal row is deleted again unless the code is empty or 35. A positive
                // delete count leads to inserting an invoice row, and a positive invoice id leads
                // to recording the trace number, so each step depends on the previous one.
                int status_reversal = 0;
                Utils.logPrint('I', "deleteReversalTxn start" + BaseActivity.getTraceNum());
                if (Utils.checkStringValue(getRSPCode()) && !getRSPCode().equalsIgnoreCase("35")) {
                    status_reversal = dao.deleteReversalTxn();

                }
                Utils.logPrint('I', "deleteReversalTxn status_reversal" + status_reversal);
                if (status_reversal > 0) {
                    Alltransactioninvoice alltransactioninvoice = new Alltransactioninvoice();
                    alltransactioninvoice.setInvoice(Utils.getInvoice(txnCount));
                    alltransactioninvoice.setTraceNum(getTraceNum());
                    long isInserted = dao.insertInvoice(alltransactioninvoice);
                    Utils.logPrint('I', "deleteReversalTxn status insertInvoice" + isInserted);
                    if (isInserted > 0) {
                        TrancNum trancNum = new TrancNum();
                        trancNum.setTraceNum(getTraceNum());
                        long status = dao.insertTranceno(trancNum);
                        Utils.logPrint('I', "deleteReversalTxn status insertTranceno" + status);
                    }

                }
                Utils.logPrint('I', "deleteReversalTxn insertTranceno");
            } else {
                insertInvoice();
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Missing response code").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Missing response code").append(", ");
                    String transationId = "";
                    if (jsonObject.has("unique_TxnId")) {
                        transationId = jsonObject.getString("unique_TxnId");
                    } else {
                        transationId = "";
                    }
                    String msg = "";
                    if (Utils.checkStringValue(transationId)) {
                        msg = "Missing response code for txnId : " + transationId;
                    } else {
                        msg = "Missing response data for amount : " + getSummedAmount();
                    }
                    AsosManager.getInstance().sendSos(context, dao, "TXN_RESP_DATA_MISSING", msg);
                }
                setRSPCode("");
                setRRNCode("");
                setDisplayMsg(getString(R.string.invalidresponse));
                setRspMsg(Utils.getEnStringResource(context, R.string.invalidresponse));
            }
            Utils.logPrint('I', "deleteReversalTxn else end");
            // The batch number is "" when the reply has none. CheckBatchNumber validates it now,
            // and insertTxn later calls updateBatchNumber on the same instance.
            String bat = "";
            if (jsonObject.has("batchno")) {
                bat = jsonObject.optString("batchno");
            }
            setBatchNumber(bat);
            Utils.logPrint('I', "deleteReversalTxn setBatchNumber");
            checkBatchNumber = new CheckBatchNumber(this, dao, bat);

            checkBatchNumber.validateBatchNumber();
            Utils.logPrint('I', "deleteReversalTxn checkBatchNumber-----");
            setInvoiceNumber(jsonObject.has("invoiceno") ? jsonObject.optString("invoiceno") : "");
            if (jsonObject.has("card")) {
                JSONObject card = jsonObject.getJSONObject("card");
                // The card holder data token is kept only in spin mode outside PIN pad mode; other
                // modes keep the existing value.
                if (getSpinMode() && !getPinPadMode()) {
                    setCardHolderDataToken(card.has("chdtoken") ? card.getString("chdtoken") : "");
                }
                Utils.logPrint('I', "chd token::::" + getCardHolderDataToken());
            }
            // Only the last two characters of the processing code decide the HSM flag: "123400"
            // ends in "00" and sets true, "001011" ends in "11" and sets false, and a code of two
            // characters or fewer is compared whole.
            if (jsonObject.has("processingCode")) {
                String pc = jsonObject.getString("processingCode");
                if (Utils.checkStringValue(pc)) {
                    if (pc.length() > 2) {
                        pc = pc.substring(pc.length() - 2);
                    }
                    appPreference.putBoolean("isHSMServerUP", pc.equalsIgnoreCase("00"));
                    appPreference.putBoolean("isHSMServerUP", pc.equalsIgnoreCase("00"));
                }
            }

            new TransactionManager(context);
            //If HSM server down, do the txn with plain card form
            if (Utils.checkStringValue(getRSPCode()) && getRSPCode().equalsIgnoreCase("35")) {
                appPreference.putBoolean("isHSMServerUP", false);
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("HSM Down, Retrying Transaction with Plain Card").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("HSM Down").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Response Message :").append(getDisplayMsg()).append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Response Code :").append(getRSPCode()).append(", ");
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.closeProgressDialog();
                        }
                    }
                });
                sendReceiveReq();

            } else {

                Utils.logPrint('I', "deleteReversalTxn insertTxn-----");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.closeProgressDialog();
                        }
                    }
                });
                // For every other result, the dialog is closed and checkFeeRemoveAlert decides
                // whether a fee alert comes before storing and navigating.
                checkFeeRemoveAlert();
                Utils.logPrint('I', "deleteReversalTxn insertTxn-----end");

            }
        } catch (final Exception e) {
            // A parse or DAO failure records the invoice, stores the transaction with whatever
            // fields were set so far, and moves on to the next screen.
            insertInvoice();
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Response parser exception:").append(Utils.stackTraceToString(e)).append(", ");
                UICardPresentScreen.txnFlowLogList.append("Response parser exception").append(", ");
            }
            Utils.logPrint('E', Utils.stackTraceToString(e));
            insertTxn();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.closeProgressDialog();
                    }
                }
            });

            intentsToNextPage();
        }
    }

    private synchronized void insertAfterConfirmation() {
        // insertTxn runs on a background executor, and the next screen opens on the UI thread
        // whether the insert returned a row count or 0; a 0 result is only logged.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (insertTxn() > 0) {
                    Utils.logPrint('I', "deleteReversalTxn intentsToNextPage end");
                } else {
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append("Txn not insert in DB").append(", ");
                        UICardPresentScreen.txnFlowLogList.append("Txn not insert in DB").append(", ");
                    }
                    Utils.logPrint('I', "deleteReversalTxn intentsToNextPage else end");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        intentsToNextPage();
                    }
                });

            }
        });

    }

    private synchronized void checkFeeRemoveAlert() {
        // With treat-debit-as-cash on and a TCD fee present, the summed amount becomes the total
        // without fee, and the print save message becomes "<label> <fee>" (SAVE_MSG_LABEL or the
        // Constants default). A merchant message is set and the fee-not-applicable alert is shown.
        // The insert waits for the alert's answer; otherwise it runs at once.
        if (feeManager.isTreatDebitCashEnabled() && Utils.checkStringValue(getTrueCashDisFeeAmount())) {
            BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFee()));
            String defLabel = Constants.saveMsg_2;

            if (transactionInfo != null && Utils.checkStringValue(transactionInfo.getSAVE_MSG_LABEL())) {
                defLabel = transactionInfo.getSAVE_MSG_LABEL();
            }

            double feeValue = BreakUpManager.getInstance().getTotalFee();
            BaseActivity.setPrintSaveMsg(defLabel + " " + BreakUpManager.getInstance().prepareDisplayAmount(feeValue));
            setMerchantCustomMessage("Cash Discount Offered  " + BreakUpManager.getInstance().prepareDisplayAmount(feeValue));
            CardEntryManager.getInstance().openTCDFeeNAAlert(context, "DEBIT", new StatusListener() {
                @Override
                public void status(Object object) {
                    BreakUpManager.getInstance().clearNAFees();
                    // The alert changed the shared amount, so the local copy is refreshed before
                    // insertTxn reads it.
                    summedAmount = BaseActivity.getSummedAmount();
                    insertAfterConfirmation();

                }
            });
        } else {
            insertAfterConfirmation();
        }
    }


    /*
    Function Name : statusFailureProcess
    Parameters : JSONObject result, boolean isSosRequired
    Return : void
    Description : This method starts reversal if status fails.
    */
    final void statusFailureProcess(final JSONObject result, final boolean isSosRequired) {
        // Runs on a background executor. It turns the screen on if the device is asleep,
        // optionally sends the status-failure SOS with the result JSON, clears transaction
        // preferences and starts the reversal.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (context != null && Utils.isSleepState(context)) {
                    Utils.turnOnScreen(getApplicationContext());
                }
                if (isSosRequired) {
                    if (statusCheckManager == null) {
                        statusCheckManager = new StatusCheckManager();
                    }
                    statusCheckManager.sendSosForStatusCheck(context, dao, result, "Status check failed due to Response timeout and reversal is started.");
                }
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Reversal started").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Reversal started").append(", ");
                }
                appPreference.clearTxnPreferenceData();
                startReversal();
            }
        });
    }


    /*
    Function Name : intentsToNextPage
    Parameters : nothing
    Return : void
    Description : This method checks for the response code received and move to next page accordingly
    */

    private synchronized void intentsToNextPage() {
        // Decision order: a partial-approval reply (display "PARTIAL APPROVAL" or a valid due
        // amount) succeeds when the feature is enabled and is declined with code "05" when it is
        // not. Otherwise "00" succeeds and anything else, including an empty code, is declined.
        // Partial approval is checked first, so a "00" partial reply follows the feature flag.
        try {
            Utils.logPrint('I', "deleteReversalTxn intentsToNextPage inside-----");
            TransactionManager txnManager = new TransactionManager(context);
            if ((txnManager.getInstance(context).isPartialApprovalEnabled(transactionInfo) && ( "PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg())  || Utils.isValidAmount(getDueAmnt())))) {
                Utils.logPrint('I', "deleteReversalTxn intentsToNextPage inside Partial-----");
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Param: Partial Approval enabled, ").append("Considering success txn").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Param: Partial Approval enabled, ").append("Considering success txn").append(", ");
                }
                Utils.logPrint('E', "PA enabled 2 Partial Approval - Success");
                BreakUpManager.getInstance().clearNAFees();
                clearLog();
                // The tip line is zeroed for partial approvals before the signature routing, and
                // NA fees are cleared so they are not applied to the partial amount.
                setTipLine("0");
                playAudioTone(true);
                moveToSignScreen();
            } else if((!txnManager.getInstance(context).isPartialApprovalEnabled(transactionInfo) && ( "PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg())  || Utils.isValidAmount(getDueAmnt())))) {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Param: Partial Approval not enabled, ").append("Considering decline txn").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Param: Partial Approval not enabled, ").append("Considering decline txn").append(", ");
                }
                Utils.logPrint('I', "deleteReversalTxn intentsToNextPage inside Partial-else----");
                setDisplayMsg("PARTIAL APPROVAL DECLINE");
                setRspMsg("PARTIAL APPROVAL DECLINE");
                // The code is overwritten to "05" so the decline screen and later stored data
                // treat the partial reply as declined; insertPartialApprovalDecline has already
                // queued the matching reversal.
                setRSPCode("05");
                playAudioTone(false);
                openDeclineScreen();
            } else if (getRSPCode().equalsIgnoreCase("00")) {
                Utils.logPrint('I', "deleteReversalTxn intentsToNextPage SUCCESS_RSP_CODE-----");
                playAudioTone(true);
                moveToSignScreen();
                clearLog();
            } else {
                Utils.logPrint('I', "deleteReversalTxn intentsToNextPage SUCCESS_RSP_CODE else-----");
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Transaction: ").append(getTransactionTitle()).append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Transaction: ").append(getTransactionTitle()).append(", ");
                    UICardPresentScreen.logCatList.append(" Transaction type:").append(Utils.getTxnNameFromTxnTypeCode(getTransactionType())).append(", ");
                    UICardPresentScreen.txnFlowLogList.append(" Transaction type:").append(Utils.getTxnNameFromTxnTypeCode(getTransactionType())).append(", ");
                    // The PAN is masked and the CVV replaced by stars before logging, while
                    // expiry, zip, address and card type are logged as entered.
                    if (Utils.checkStringValue(Utils.maskNumber(getCardMaskPan()))) {
                        UICardPresentScreen.logCatList.append(" MaskPan- ").append(Utils.maskNumber(getCardMaskPan())).append(", ");
                        UICardPresentScreen.txnFlowLogList.append(" MaskPan- ").append(Utils.maskNumber(getCardMaskPan())).append(", ");
                    }
                    if (Utils.checkStringValue(getCardExpiryDate())) {
                        UICardPresentScreen.logCatList.append(" ExpiryDate- ").append(getCardExpiryDate()).append(", ");
                        UICardPresentScreen.txnFlowLogList.append(" ExpiryDate- ").append(getCardExpiryDate()).append(", ");
                    }
                    if (Utils.checkStringValue(getCvv())) {
                        UICardPresentScreen.logCatList.append(" CVV- ").append("***").append(", ");
                        UICardPresentScreen.txnFlowLogList.append(" CVV- ").append("***").append(", ");
                    }
                    if (Utils.checkStringValue(getCardZipcode())) {
                        UICardPresentScreen.logCatList.append(" ZipCode- ").append(getCardZipcode()).append(", ");
                        UICardPresentScreen.txnFlowLogList.append(" ZipCode- ").append(getCardZipcode()).append(", ");
                    }
                    if (Utils.checkStringValue(getCardAddress())) {
                        UICardPresentScreen.logCatList.append(" Address- ").append(getCardAddress()).append(", ");
                        UICardPresentScreen.txnFlowLogList.append(" Address- ").append(getCardAddress()).append(", ");
                    }
                    if (Utils.checkStringValue(getCardType())) {
                        UICardPresentScreen.logCatList.append(" CardType- ").append(getCardType()).append(", ");
                        UICardPresentScreen.txnFlowLogList.append(" CardType- ").append(getCardType()).append(", ");
                    }
                    //New tracking Details
                    TrackingManager trackingManager = new TrackingManager();
                    // The accumulated logs are written to tracking before clearLog empties the
                    // shared builders below.
                    trackingManager.getInstance(context).updateTxnLog(context, UICardPresentScreen.logCatList.toString(), UICardPresentScreen.txnFlowLogList.toString(), database, dao);
                }
                playAudioTone(false);
                openDeclineScreen();
                clearLog();
            }
        } catch (Exception ex) {
            Utils.logPrint('I', "exception " + ex.getLocalizedMessage());
            Utils.logPrint('I', "deleteReversalTxn intentsToNextPage inside exception-----" + ex.getLocalizedMessage());
        }
    }

    private void checkSpinbufferAndMovetoNext() {
        // A SigCapture value of "No" opens the customer copy. Any other non-empty value, an empty
        // value, a missing key or a null buffer goes through moveToSignScreen, and a JSON error is
        // only logged.
        if (LocalSpinConnector.spinBuffer != null) {
            if (LocalSpinConnector.spinBuffer.has("SigCapture")) {
                try {
                    if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("SigCapture"))) {
                        String signatureOption = LocalSpinConnector.spinBuffer.getString("SigCapture");
                        switch (signatureOption) {
                            case "No":
                                openCustomerCopyScreen();
                                break;
                            default:
                                moveToSignScreen();
                                break;
                        }
                    } else {
                        moveToSignScreen();
                    }
                } catch (Exception ex) {
                    Utils.logPrint('E', Utils.stackTraceToString(ex));
                }

            } else {
                moveToSignScreen();
            }
        } else {
            moveToSignScreen();
        }
    }


    private void moveToSignScreen(){
        try {
            //New tracking Details
            TrackingManager trackingManager = new TrackingManager();
            // The tracking log is written before routing, so it holds the steps up to this point
            // even if the next screen closes the flow.
            trackingManager.getInstance(context).updateTxnLog(context, UICardPresentScreen.logCatList.toString(), UICardPresentScreen.txnFlowLogList.toString(), database, dao);
            // Wallet and gift transactions skip the signature screen. Spin outside PIN pad mode
            // asks for a signature when the buffer has SigCapture "Yes" or SignCapable "true".
            // Other flows go through signValidation.
            if(isWalletMode()|| isGiftMode()){
                openCustomerCopyScreen();
            }else if (getSpinMode() && !getPinPadMode()) {
                if (LocalSpinConnector.spinBuffer != null && ((LocalSpinConnector.spinBuffer.has("SigCapture") &&
                        LocalSpinConnector.spinBuffer.getString("SigCapture").equalsIgnoreCase("Yes")) ||
                        ( LocalSpinConnector.spinBuffer.has(SpinConstants.SignCapable) &&
                                LocalSpinConnector.spinBuffer.getString(SpinConstants.SignCapable).equalsIgnoreCase("true")))) {
                    openSignScreen();
                }  else {
                    openCustomerCopyScreen();
                }
            } else {
                Utils.logPrint('I', "deleteReversalTxn intentsToNextPage signValidation-----");
                signValidation();
            }
        }catch (Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }

    private void signValidation() {
        Utils.logPrint('I', "deleteReversalTxn signValidation-----");
        // The signature is skipped only when it is not needed and the PIN mode is not "0". After
        // PIN entry sets mode "1" and no signature is needed, the signature line becomes "0" and
        // the customer copy opens. With mode "0", the signature line becomes "1" even when no
        // signature is needed.
        if ((!CardEntryManager.getInstance().isSignatureNeeded()) && (!getPinMode().equalsIgnoreCase("0"))) {
            Utils.logPrint('I', "deleteReversalTxn signValidation end-----");
            setSignatureLine("0");
            openCustomerCopyScreen();
        } else {
            Utils.logPrint('I', "deleteReversalTxn signValidation end-  1----"+ getSpinMode());
            setSignatureLine("1");
            Utils.logPrint('I', "getSpinMode " + getSpinMode() +" getPinPadMode " + getPinPadMode());
            Utils.logPrint('I', "deleteReversalTxn signValidation end-  1 new----"+ Constants.SIG_SCREEN);
            try {
                // With the signature line set, the screen itself is shown when
                // Constants.SIG_SCREEN is "1" (loaded in getDeviceDetails) or in spin PIN pad
                // mode; otherwise the flow continues to the customer copy.
                if (Constants.SIG_SCREEN.equalsIgnoreCase("1") ||
                        (getSpinMode() && getPinPadMode())) {
                    Utils.logPrint('I', "deleteReversalTxn signValidation end-  1 if --" );
                    Utils.logPrint('I', "deleteReversalTxn intentsToNextPage signValidation-----"+ context);
                    Utils.logPrint('I', "deleteReversalTxn signValidation- 0000----"+ getSummedAmount());
                    openSignScreen();
                } else {
                    Utils.logPrint('I', "deleteReversalTxn signValidation end-  2----" );
                    Utils.logPrint('I', "UISignatureScreen disabled");
                    openCustomerCopyScreen();
                }
            }catch (Exception e){
                Utils.logPrint('I', "deleteReversalTxn exception");
            }
        }
    }

    private synchronized void playAudioTone(boolean isSuccess) {
        // A new AudioPlay is built per call; true plays the success tone and false the failure
        // tone.
        AudioPlay audioPlay = new AudioPlay(context, isSuccess);
        audioPlay.playTone();
    }

    private void intentsToNextPage11() {

        // Plays the success tone and enters the signature routing only when the local amount is
        // non-empty; otherwise it does nothing.
        if (Utils.checkStringValue(summedAmount)) {
            playAudioTone(true);
            moveToSignScreen();
        }
    }


    public int insertTxn() {
        // Locks the activity so concurrent background inserts do not interleave. It updates the
        // batch number, queues a partial-approval reversal if needed, and replaces the
        // last-transaction row. For "00" or spin with a reference id it stores one Transaction row
        // and returns the inserted row count; otherwise it returns 0, including on exception.
        synchronized (this) {
            try {
                if (checkBatchNumber != null) {
                    checkBatchNumber.updateBatchNumber();
                }
                insertPartialApprovalDecline();
                String valOfcNumber = getCardMaskPan();
                String valOfCardType = getCardType();
                // The RRN is copied into a static constant before the PAN check, so it changes
                // even when no row is stored.
                Constants.RRN_LAST_XTN = getRRNCode();
                Utils.logPrint('I', "deleteReversalTxn---valOfcNumber" + (valOfcNumber != null ? Utils.maskNumber(valOfcNumber) : null));
                Utils.logPrint('I', "deleteReversalTxn---valOfCardType" + valOfCardType);
                Utils.logPrint('I', "deleteReversalTxn---summedAmount" + Utils.getAmountWithoutDollarSign(summedAmount));
                // Both the masked PAN and card type must be non-null; a transaction without them
                // returns 0 before any row is written.
                if (valOfcNumber != null && valOfCardType != null) {
                    Utils.logPrint('I', "deleteReversalTxn---check");
                    Utils.logPrint('I', "deleteReversalTxn---check actualAmount --" + getActualAmount());
                    Utils.logPrint('I', "deleteReversalTxn---check getBaseFee --" + getBaseFee());
                    // The stored amount is the actual amount plus the base fee as a double string:
                    // if they read as 10.0 and 0.35, the result is "10.35". Tip, local tax and
                    // state tax are combined with their fee parts the same way.
                    String actualAmount = String.valueOf(Utils.getDoubleValue(getActualAmount()) + Utils.getDoubleValue(String.valueOf(getBaseFee())));
                    Utils.logPrint('I', "deleteReversalTxn---check actualAmount" + actualAmount);
                    String sumAmount = Utils.getAmountWithoutDollarSign(summedAmount);
                    Utils.logPrint('I', "deleteReversalTxn---check sumAmount" + sumAmount);
                    String tipAmount = String.valueOf(Utils.getDoubleValue(getTipAmount()) + Utils.getDoubleValue(String.valueOf(getTipFee())));
                    String feeAmount = Utils.getAmountWithoutDollarSign(getFeeAmount());
                    String cashAmount = Utils.getAmountWithoutDollarSign(getCashAdvance());
                    String localTax = String.valueOf(Utils.getDoubleValue(getLocalTax()) + Utils.getDoubleValue(String.valueOf(getLocalTaxFee())));
                    String stateTax = String.valueOf(Utils.getDoubleValue(getStateTax()) + Utils.getDoubleValue(String.valueOf(getStateTaxFee())));
                    String localTaxLabel = getLocalTaxLabel();
                    String stateTaxLabel = getStateTaxLabel();
                    String dueAmount = getDueAmnt();
                    String cashMsg = "";
                    if (Utils.checkStringValue(BaseActivity.getCustomCashMessage())) {
                        cashMsg = BaseActivity.getCustomCashMessage();
                    }
                    setSummedAmount(summedAmount);
                    String txnData = BLTransaction.BLFrameTxn(sumAmount, dao, txnCount);
                    String panNumber = Utils.getFourDigitPan(valOfcNumber);
                    // The approval message goes to the integration from inside the insert, before
                    // the response code is checked below.
                    if (Utils.isPinPadSlave(context)) {
                        LocalSpinConnector localSpinConnector = new LocalSpinConnector();
                        localSpinConnector.sendApprovalResp(activity);
                    }
                    if (screenTimer != null) {
                        setPromoTitle(screenTimer.getPAP_RCPT_TITL());
                        setPromoMsg(screenTimer.getPAP_RCPT_MSG());
                        setPromoId(screenTimer.getPROMO_ID());
                        setPromoDetailsId(screenTimer.getP_PROMO_ID());
                        if (deviceProfile != null) {
                            String tpn = AmountManager.getInstance().getTpn(context, deviceProfile);
                            setPromoUrl(Utils.getEmbededPromoUrl(screenTimer, tpn, getTxnId()));
                        }
                    }
                    String cardNo = Utils.getCardMaskPAN(valOfcNumber);
                    // The mask inserts six stars after the sixth character when the masked value
                    // is longer than seven characters: "41111234" becomes "411112******34", and
                    // shorter values are stored as returned.
                    if (Utils.checkStringValue(cardNo) && cardNo.length() > 7) {
                        String finalMask = cardNo.substring(0, 6) + "******" + cardNo.substring(6);
                        cardNo = finalMask;
                    }
                    LastTxnTable table = dao.fetchLatestTxn();
                    Utils.logPrint('E', "deleteReversalTxn LatestTxn obj" + table);
                    // When fetchLatestTxn finds a row, deleteLatestTxn runs before insertLastTxn,
                    // with a 100 ms pause between them; otherwise the new row is inserted
                    // directly.
                    if (table != null) {
                        long status = dao.deleteLatestTxn();
                        Utils.logPrint('I', "stats" + status);
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                        long item = insertLastTxn(dao);
                        Utils.logPrint('E', "deleteReversalTxn LatestTxn" + item);
                    } else {
                        long item = insertLastTxn(dao);
                        Utils.logPrint('E', "deleteReversalTxn LatestTxn else " + item);
                    }

                    // Besides approvals, a spin transaction with a reference id is stored whatever
                    // its code, which covers the empty-response and decline paths for the external
                    // caller.
                    if (getRSPCode().equalsIgnoreCase("00") || (getSpinMode() && Utils.checkStringValue(getSpinRefId()))) {
                        List<Transaction> list = new ArrayList<>();
                        Transaction signRequest = new Transaction();
                        signRequest.setSignUploadReqFlag(true);
                        signRequest.setAmount(actualAmount);
                        signRequest.setSumAmount(sumAmount);
                        signRequest.setTipAmount(tipAmount);
                        signRequest.setFeeAmount(feeAmount);
                        signRequest.setCashAdvanceAmnt(cashAmount);
                        signRequest.setFeeLabel(getFeeLabel());
                        signRequest.setInvoice(getInvoiceNumber());
                        signRequest.setBatchNumber(getBatchNumber());
                        signRequest.setPerformedBy(getPerformedBy());
                        signRequest.setTxnId(transactionId);
                        signRequest.setCardno(panNumber);
                        signRequest.setCardMaskPan(cardNo);
                        signRequest.setOldCardMaskPan(Utils.getCardMaskPAN(getOldCardMaskPan()));
                        signRequest.setTxnData(txnData);
                        signRequest.setCardType(getCardType());
                        signRequest.setResponseCode(getRSPCode());
                        signRequest.setTransactionMode("4");
                        signRequest.setCardHolderName("Northwind");
                        signRequest.setTransactionTitle(transactionTitle);
                        signRequest.setRrnCode(getRRNCode());
                        signRequest.setHCN(getHCN());
                        signRequest.setLocalTransaction(Utils.isLocalTransaction(transactionTitle));
                        signRequest.setVoided(false);
                        signRequest.setPreAuthTransaction(transactionTitle.equalsIgnoreCase("PRE-AUTH"));
                        signRequest.setAppCode(getAppCode());
                        signRequest.setTransactionCompleted(false);
                        signRequest.setTxnStartTime(txnStartTime);
                        signRequest.setTxnEndTime(txnEndTime);
                        signRequest.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
                        if (getSpinMode() && !getPinPadMode()) {
                            if (BaseActivity.getCust1() != null && !BaseActivity.getCust1().isEmpty()) {
                                signRequest.setTagLabel1(BaseActivity.getCust1());
                                signRequest.setTagValue1(BaseActivity.getCust1Value());
                            }
                            if (BaseActivity.getCust2() != null && !BaseActivity.getCust2().isEmpty()) {
                                signRequest.setTagLabel2(BaseActivity.getCust2());
                                signRequest.setTagValue2(BaseActivity.getCust2Value());
                            }
                            if (BaseActivity.getCust3() != null && !BaseActivity.getCust3().isEmpty()) {
                                signRequest.setTagLabel3(BaseActivity.getCust3());
                                signRequest.setTagValue3(BaseActivity.getCust3Value());
                            }
                        } else {
                            signRequest.setTagLabel1(getTagLabel1());
                            signRequest.setTagValue1(getTagValue1());
                            signRequest.setTagLabel2(getTagLabel2());
                            signRequest.setTagValue2(getTagValue2());
                            signRequest.setTagLabel3(getTagLabel3());
                            signRequest.setTagValue3(getTagValue3());
                        }
                        signRequest.setTxnType(getTransactionType());
                        signRequest.setTxnCode(getTxnCode());
                        signRequest.setRspMsg(getDisplayMsg());
                        signRequest.setHost_txn_id(getHostTxnId());
                        // Due and approved amounts are stored only when the shared display message
                        // is exactly "PARTIAL APPROVAL", ignoring case.
                        if (BaseActivity.getDisplayMsg().equalsIgnoreCase("PARTIAL APPROVAL")) {
                            signRequest.setDueAmount(dueAmount);
                            signRequest.setApprovedAmount(getApprovedAmnt());
                        }
                        // The fee type selects the column for the fee amount: "1" stores it as
                        // custom fee, "2" as surcharge and "3" as DTI with any discount value and
                        // label. The other two columns get "" or "0.0".
                        if (feeManager.getFeeType().equals("1")) {
                            signRequest.setCustomFee(feeAmount);
                        } else {
                            signRequest.setCustomFee("");
                        }

                        // For fee types "1" and "6", the cash message is stored for transaction
                        // type 1 when it is present, and for type 2 only when a fee amount is also
                        // present.
                        if (feeManager.getFeeType().equals("1") || feeManager.getFeeType().equals("6")) {
                            switch (BaseActivity.getTransactionType()) {
                                case 1:
                                    if (Utils.checkStringValue(cashMsg)) {
                                        signRequest.setCash_msg(cashMsg);
                                    }
                                    break;
                                case 2:
                                    if (Utils.checkStringValue(feeAmount) && Utils.checkStringValue(cashMsg)) {
                                        signRequest.setCash_msg(cashMsg);
                                    }
                                    break;
                            }
                        }
                        if (feeManager.isTrueCashDiscountEnabled()) {
                            signRequest.setFeeType(feeManager.getFeeType());
                            Utils.logPrint('I',"TCD UICES itemsListString : "+appPreference.getString("itemsList",""));
                            Utils.logPrint('I',"TCD UICES itemsListTotalString : "+appPreference.getString("itemsListTotalData",""));
                            Utils.logPrint('I',"TCD UICES cashDiscount : "+appPreference.getString("cashDiscountValue",""));
                            // Item list, totals and cash discount value are copied from
                            // preferences only when the item list is non-empty.
                            if(Utils.checkStringValue(appPreference.getString("itemsList",""))){
                                signRequest.setItemsList(appPreference.getString("itemsList",""));
                                signRequest.setItemsListTotalData(appPreference.getString("itemsListTotalData",""));
                                signRequest.setCashDiscountValue(appPreference.getString("cashDiscountValue",""));
                            }
                        }
                        if (feeManager.isTreatDebitCashEnabled() &&  Utils.checkStringValue(getTrueCashDisFeeAmount()) ) {
                            signRequest.setTreatDebitAsCashApplied(true);
                            signRequest.setPrintSaveMsg(getPrintSaveMsg());
                        }

                        // MSRP data is stored when the feature is on and the total fee is a valid
                        // amount; the label defaults to "MSRP" unless the fee manager supplies
                        // one.
                        if (feeManager.isMSRPTagEnabled() && Utils.isValidAmount(String.valueOf(BreakUpManager.getInstance().getTotalFee()))) {
                            String defLabel = "MSRP";
                            String tagLabel = feeManager.getMSRPTagLabel();
                            if (Utils.checkStringValue(tagLabel)) {
                                defLabel = tagLabel;
                            }
                            setMsrpLabel(defLabel);
                            setMsrpAmount(getActualAmount());
                            signRequest.setMsrpAmount(getActualAmount());
                            signRequest.setMsrpLabel(defLabel);
                        }
                        // With no TCD fee, a credit save message and a valid total fee, a new
                        // print message "<msg> <fee>" is built. Otherwise an existing print save
                        // message from the TCD alert path is copied as is.
                        if (!Utils.checkStringValue(getTrueCashDisFeeAmount()) && Utils.checkStringValue(feeManager.getTCDSaveMsginCredit()) &&
                                Utils.isValidAmount(String.valueOf(BreakUpManager.getInstance().getTotalFee()))) {
                            String finalPrintMsg = feeManager.getTCDSaveMsginCredit() + " " + BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee());
                            setPrintSaveMsg(finalPrintMsg);
                            signRequest.setPrintSaveMsg(getPrintSaveMsg());
                        } else if (Utils.checkStringValue(getPrintSaveMsg())) {
                            signRequest.setPrintSaveMsg(getPrintSaveMsg());
                        }


                        if (feeManager.getFeeType().equals("2")) {
                            signRequest.setSurCharge(feeAmount);
                        } else {
                            signRequest.setSurCharge("0.0");
                        }
                        if (feeManager.getFeeType().equals("3")) {
                            signRequest.setDTI(feeAmount);
                            if (Utils.checkStringValue(getDiscValue())) {
                                signRequest.setDiscount(getDiscValue());
                                if (Utils.checkStringValue(getDiscLabel())) {
                                    signRequest.setDiscountLabel(getDiscLabel());
                                }
                            }
                        } else {
                            signRequest.setDTI("0.0");
                        }
                        // Local SALE and TICKET transactions are stored as already tip-adjusted.
                        if (transactionTitle.equalsIgnoreCase("SALE") || transactionTitle.equalsIgnoreCase("TICKET")) {
                            if (Utils.isLocalTransaction(transactionTitle)) {
                                signRequest.setISOTipAdjusted(true);
                                signRequest.setTipAdjustTxnStatus(true);
                            }
                        }
                        // Integration mode defaults to 8. Spin mode outside PIN pad mode with a
                        // reference id sets 2, or 1 when the spin type is "1". A PIN pad slave in
                        // PIN pad mode sets 3, and since that check comes last it wins.
                        signRequest.setTxnIntegMode(8);
                        if (Utils.checkStringValue(getSpinRefId())) {
                            signRequest.setExternalRrn(getSpinRefId());
                        }
                        if (getSpinMode() && !getPinPadMode() && Utils.checkStringValue(getSpinRefId())) {
                            Utils.logPrint('I', "spinref::" + getSpinRefId());
                            signRequest.setTxnIntegMode(2);
                            if (Utils.checkStringValue(getSpinType())) {
                                if (getSpinType().equalsIgnoreCase("1")) {
                                    signRequest.setTxnIntegMode(1);
                                }
                            }
                            signRequest.setSpinRefId(getSpinRefId());
                        }
                        if (getPinPadMode() && Utils.isPinPadSlave(context)) {
                            signRequest.setTxnIntegMode(3);
                            signRequest.setSpinRefId(getSpinRefId());
                        }
                        signRequest.setNetworkMode(getNetWorkMode());
                        signRequest.setLocalTax(localTax);
                        signRequest.setStateTax(stateTax);
                        signRequest.setLocalTaxLabel(localTaxLabel);
                        signRequest.setStateTaxLabel(stateTaxLabel);
                        // updateTipLine zeroes the tip line for certain codes and types before it
                        // is copied into the row.
                        updateTipLine();
                        signRequest.setTipLine(getTipLine());
                        signRequest.setIsGift(isGiftMode());
                        signRequest.setGiftBalanceAmount(getBalanceAmnt());
                        signRequest.setEbtCashBalance(getEbtCashBalance());
                        // Pre-auth rows carry the POS profile id and name, which are also written
                        // to shared state for later screens.
                        if (transactionTitle.equalsIgnoreCase("PRE-AUTH")) {
                            String profileId = CardEntryManager.getInstance().getProfileIDFromPos(feeManager);
                            String profileName = CardEntryManager.getInstance().getProfileNameFromPos(feeManager);
                            setProfileId(profileId);
                            setProfileName(profileName);
                            signRequest.setProfileId(profileId);
                            signRequest.setProfileName(profileName);
                        }
                        list.add(signRequest);
                        long[] status = dao.insertAll(list);
                        Utils.logPrint('E', "deleteReversalTxn insertAll" + status[0]);
                        Utils.logPrint('E', "deleteReversalTxn insertAll" + status.length);
                        // insertAll returns one id per inserted row, so a successful insert of the
                        // single row returns 1.
                        return status.length;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            } catch (Exception ex) {
                // Any exception, including a non-numeric PIN mode in insertLastTxn, returns 0, and
                // insertAfterConfirmation logs that as not inserted.
                Utils.logPrint('E', "deleteReversalTxn exce" + ex.getLocalizedMessage());
                return 0;
            }
        }
    }

    private synchronized void insertPartialApprovalDecline() {

        // A partial-approval reply with the feature disabled queues a reversal row with
        // transaction code 2 and the partial-approval void flag "1". Its trace is the shared trace
        // number, or txnCount + 1 when that is 0. intentsToNextPage later turns the same reply
        // into a "05" decline.
        TransactionManager txnManager = new TransactionManager(context);
        if ((!txnManager.isPartialApprovalEnabled(transactionInfo) && ( "PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg())  || Utils.isValidAmount(getDueAmnt())))) {

            Utils.logPrint('E', "inserting Reversal");
            String actualAmount = String.valueOf(Utils.getDoubleValue(getActualAmount()) + Utils.getDoubleValue(String.valueOf(getBaseFee())));
            String sumAmount = Utils.getAmountWithoutDollarSign(summedAmount);
            Reversal reversalObj = new Reversal();
            reversalObj.setRrnCode(getRRNCode());
            reversalObj.setTxnCode(2);
            reversalObj.setTxnType(getTransactionType());
            reversalObj.setAmount(actualAmount);
            reversalObj.setSumAmount(sumAmount);
            reversalObj.setBatchNo(getBatchNumber());
            reversalObj.setPartialApprovalVoid("1");
            reversalObj.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
            if (BaseActivity.getTraceNum() != 0) {
                reversalObj.setTraceNo(BaseActivity.getTraceNum());
            } else {
                reversalObj.setTraceNo(txnCount + 1);
            }
            dao.insertReversal(reversalObj);

        }
    }

    /*
    Function Name : closePage
    Parameters : int result
    Return : void
    Description : This method closes the page and returns the given result to the caller
    */

    private void closePage(int result) {
        // Stops the idle timer, writes the tracking log when logging is on, dismisses a showing
        // dialog, clears the card reader flag, and returns the result to the caller before
        // clearing the logs and finishing. Result 0 comes from back; 1 comes from idle timeout,
        // the request format error, a PIN failure or a downstream screen returning 1.
        stopScreenTimeOutThread();
        if (Utils.isLogRequired()) {
            //New tracking Details
            TrackingManager trackingManager = new TrackingManager();
            trackingManager.getInstance(context).updateTxnLog(context, UICardPresentScreen.logCatList.toString(), UICardPresentScreen.txnFlowLogList.toString(), database, dao);
        }
        if (popUpDialog != null) {
            if (popUpDialog.isShowing()) {
                popUpDialog.dissmissDialog();
            }
        }
        Constants.CARD_REDER_CLOSE_KOZAN = false;
        Intent i = new Intent();
        setResult(result, i);
        clearLog();
        finish();
    }

    /*
    Function Name : showAbortDialog
    Parameters : nothing
    Return : void
    Description : This method shows the popup for trans cancel
    */
    private void showAbortDialog() {
        // Non-cancellable abort question. "Yes" and the popup lifetime expiry both cancel the
        // transaction through moveDeclineScreenForGift, while "not now" restarts the idle timer
        // that the close button stopped.
        popUpDialog = new PopUpDialog(this);
        Integer color = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getResources().getString(R.string.Abort_Transaction_tit), getResources().getColor(R.color.white)
                , color);
        popUpDialog.setContent(getResources().getString(R.string.card_received_abort_txn), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(color);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);

        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean value) {
                popUpDialog.dissmissDialog();
                moveDeclineScreenForGift();
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                popUpDialog.dissmissDialog();
                moveDeclineScreenForGift();
            }

            @Override
            public void onNegativeButtonClicked() {
                popUpDialog.dissmissDialog();
                startScreenTimeOutThread();
            }

            @Override
            public void onNeutralButtonClicked() {
                // Not implemented here
            }
        });
        popUpDialog.showPopUpDialog();
    }

    /*
    Function Name : moveDeclineScreenForGift
    Parameters : nothing
    Return : void
    Description : This method handle the back action in gift flow in case of card reject or abort
    */

    private void moveDeclineScreenForGift() {
        // Every abort ends here: the cancel message, reversal flag 0 and response code "-12" are
        // set before the failure tone and the decline screen.
        Constants.CARD_REDER_CLOSE_KOZAN = false;
        setDisplayMsg(getString(R.string.txn_was_canceled));
        setRspMsg(Utils.getEnStringResource(context, R.string.txn_was_canceled));
        setReversal(0);
        setRSPCode("-12");
        playAudioTone(false);
        openDeclineScreen();
    }

    private synchronized void clearLog() {
        // The builders are emptied with delete rather than replaced, so code holding references to
        // the same static builders sees the cleared content.
        if (UICardPresentScreen.logCatList != null && !(UICardPresentScreen.logCatList.length() <= 0)) {
            UICardPresentScreen.logCatList.delete(0, UICardPresentScreen.logCatList.length());
        }
        if (UICardPresentScreen.txnFlowLogList != null && !(UICardPresentScreen.txnFlowLogList.length() <= 0)) {
            UICardPresentScreen.txnFlowLogList.delete(0, UICardPresentScreen.txnFlowLogList.length());
        }

    }

    /*
      Function Name : onBackPressed
      Parameters : nothing
      Return : void
      Description : This method handle the back button press action
      */

    @Override
    public void onBackPressed() {
        // Hardware back follows the same route as the toolbar back button.
        checkForBackListener();
    }

    /*
    Function Name : checkForBackListener
    Parameters : nothing
    Return : void
    Description : This method checks for the back action
    */
    private void checkForBackListener() {
        // In gift replace, when a first PAN is held and the mode is "4", back refills the entry
        // field with that PAN, clears both stored PANs and returns to the first entry; otherwise
        // the page closes with result 0.
        if (!isTxnGiftReplace()) {
            closePage(0);
        } else {
            if (Utils.checkStringValue(getCardMaskPan()) && getTransactionMode().equalsIgnoreCase("4")) {
                manualKeyView.setCardEntryField(getCardMaskPan(), true);
                setOldCardMaskPan("");
                setCardMaskPan("");
            } else {
                closePage(0);
            }
        }
    }

    /*
    Function Name : onActivityResult
    Parameters : int requestCode, int resultCode, Intent data
    Return : void
    Description : This method checks for the value received from next page and decied to navigate further
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from the signature, customer copy and decline screens. A result of
        // 1 closes this page with 1 as well, and 0 keeps it open.
        if (requestCode == 2) {
            switch (resultCode) {
                case 0:
                    break;
                case 1:
                    closePage(1);
                    break;
            }
        } else if (requestCode == 20000) {
            Utils.logPrint('I', "STATE_INPUT_ONLINE_PIN_SWIPE");
            Utils.logPrint('I', "STATE_INPUT_ONLINE_PIN_SWIPE" + appState.getErrorCode());
            // Request 20000 is the PIN result. A user cancel, input timeout or PIN pad error
            // reports the PIN failure to the integration and closes the page with result 1.
            if (appState.getErrorCode() == R.string.error_user_cancelled || appState.getErrorCode() == R.string.error_input_timeout || appState.getErrorCode() == R.string.error_pinpad) {
                if (Utils.isPinPadSlave(context) || (getSpinMode() && getSpinType().equalsIgnoreCase("2"))) {
                    LocalSpinConnector localSpinConnectorIntermediate = new LocalSpinConnector();
                    localSpinConnectorIntermediate.sendInterimResponse(activity, getResources().getString(R.string.pin_veriifcation_failed));
                }
                if (getSpinMode()) {
                    LocalSpinConnector localSpinConnector = new LocalSpinConnector();
                    localSpinConnector.sendErrorResponse(activity, getString(R.string.pinerror), Utils.getEnStringResource(context, R.string.pinerror));
                }
                closePage(1);
            } else {
                // A PIN that was entered sets a fixed expiry, PIN mode "1", and the PIN and KSN
                // from TxnConstant. A cash advance that differs from the default amount switches
                // the code to 9, and processing then continues in showProcessingLoader.
                setCardExpiryDate("1299");
                setPinMode("1");
                setPin(TxnConstant.PIN);
                setPinKSN(TxnConstant.PIN_KSN);
                if (Utils.checkStringValue(getCashAdvance()) && !getCashAdvance().equalsIgnoreCase(Constants.DEFAULT_AMOUNT)) {
                    setTxnCode(9);
                }
                if (Utils.isPinPadSlave(context) || (getSpinMode() && getSpinType().equalsIgnoreCase("2"))) {
                    LocalSpinConnector localSpinConnectorIntermediate = new LocalSpinConnector();
                    localSpinConnectorIntermediate.sendInterimResponse(activity, getResources().getString(R.string.pin_received) + " " + getResources().getString(R.string.txn_processing));
                }
                showProcessingLoader();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "Timers in onKeyUp");
        // Any key release restarts the idle timer; Enter also triggers the same validation as the
        // Next button.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        Utils.logPrint('I', "up:::" + keyCode);
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // UI Enter button pressed
            if (manualKeyView != null) {
                manualKeyView.onDoneListener(txnInfo[0]);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
        // The idle timer starts on every resume; onPause leaves it running, and callBack checks
        // the foreground flag instead.
        startScreenTimeOutThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
    }

    private void updateTipLine(){
        // The tip line is forced to "0" for transaction codes 2 or 3 and for transaction types 2
        // or 3; otherwise it is left as set, so an EBT transaction (type 3) always gets "0".
        int code=getTxnCode();
        if(code == 2 || code == 3){
            setTipLine("0");
        }
        int type=getTransactionType();
        if(type == 2 || type == 3)
        {
            setTipLine("0");
        }
    }

    private void showSurchargeApplicableAlert(boolean isSurCharge) {
        // The reward-pay alert answers with a string: "confirm" hides back, shows the amount
        // unbracketed and sends the request. "cancelled" sets the cancel message, and any other
        // string sets the time-out message, both before moving on. A non-String answer is ignored.
        CardEntryManager.getInstance().showRewardPayDetailsAlert(context, isSurCharge, feeManager, new CardEntryListener() {
            @Override
            public void getData(Object object) {
                if (object instanceof String) {
                    String surCharAction = (String) object;
                    if (surCharAction.equals("confirm")) {
                        backLinear.setVisibility(View.GONE);
                        getAndUpdateAmountIntoTxtView(false);
                        sendReceiveReq();
                    }
                    else if(surCharAction.equals("cancelled")){
                        setDisplayMsg(getString(R.string.txn_was_canceled));
                        setRspMsg(Utils.getEnStringResource(context, R.string.txn_was_canceled));
                        intentsToNextPage();
                    }
                    else {
                        setDisplayMsg(getString(R.string.time_out));
                        setRspMsg(Utils.getEnStringResource(context, R.string.time_out));
                        intentsToNextPage();
                    }

                }
            }
        });
    }

    private boolean isTxnGiftReplace() {
        // Gift replace means gift mode with code 25, the GIFT_REPLACE code set in
        // setTxnCodeAndType.
        if (isGiftMode() && getTxnCode() == 25) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void callBack(int data) {

        try {
            // Called by the idle timer thread. In the background it acts only when context and the
            // weak reference to this activity are set and the device is asleep, and returns
            // otherwise. It then closes any progress dialog and either asks about aborting (gift
            // replace) or closes the page with result 1.
            WeakReference<Context> weakReference = this.getmContext();
            if (!isActivtyForeGround) {
                if (context == null || weakReference == null || !(weakReference.get() instanceof UIManualKeyEntry) || !Utils.isSleepState(context)) {
                    return;
                }
            }

            if (progressDialog != null) { progressDialog.closeProgressDialog(); }

            if (isTxnGiftReplace()) {
              showAbortDialog();
            } else {
                Utils.logPrint('I', "callback return manual entry" + data);
                closePage(1);
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }


    }

    /*
   Function Name : insertTranceNo
   Parameters : nothing
   Return : void
   Description : This method insert the trance no to DB and increment for next processing.
    */

    public void insertTranceNo() {

        Utils.logPrint('I', "insertTranceNo" + getTraceNum());
        // Records the current shared trace number in the trace table; nothing is written when dao
        // is null.
        TrancNum trancNum = new TrancNum();
        trancNum.setTraceNum(getTraceNum());
        if (dao != null) {
            dao.insertTranceno(trancNum);
        }

    }

    /*
        Function Name : insertLastTxn
        Parameters : dao
        Return : long
        Description : This method insert the last transaction details into respective DB table for
        showing last txn on another screen.
         */
    public long insertLastTxn(DAO dao) {
        // Builds the last-transaction row from shared state. It is marked completed when the code
        // is 5 (the TICKET code from setUpBackIcon), and the PIN mode is parsed as an integer with
        // 0 for an empty value.
        LastTxnTable tbl = new LastTxnTable();
        tbl.setAmount(getActualAmount());
        tbl.setSumAmount(getSummedAmount());
        tbl.setTipAmount(getTipAmount());
        tbl.setFeeAmount(getFeeAmount());
        tbl.setFeeMode(getFeeMode());
        tbl.setResponseCode(getRSPCode());
        tbl.setRrnCode(getRRNCode());
        tbl.setCardMaskPan(getCardMaskPan());
        tbl.setCardHolderName(gethName());
        tbl.setCardType(getCardType());
        tbl.setDisplayMsg(getDisplayMsg());
        tbl.setInvoice(getInvoiceNumber());
        tbl.setTxnCode(getTxnCode());
        tbl.setTransactionMode(getTransactionMode());
        tbl.setTransactionTitle(getTransactionTitle());
        tbl.setSpinRefId(getSpinRefId());
        tbl.setAppCode(getAppCode());
        tbl.setTransactionCompleted(getTxnCode() == 5);
        tbl.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
        tbl.setApprovedAmnt(getApprovedAmnt());

        // A non-numeric PIN mode makes Integer.parseInt throw NumberFormatException, which
        // propagates to the caller.
        tbl.setPinMode(Utils.checkStringValue(getPinMode())?Integer.parseInt(getPinMode()):0);
        return dao.insertLatestTxn(tbl);

    }

    private boolean showTxnStatusAlert(){
        // True when TransactionInfo has SHOW_TXN_APPROVAL set to "1"; false while TransactionInfo
        // has not loaded.
        if(transactionInfo != null && transactionInfo.getSHOW_TXN_APPROVAL().equalsIgnoreCase("1") ){
            return true;
        }else {
            return false;
        }
    }

    private void openSignScreen(){
        // Runs on the UI thread because callers reach it from background executors. In standalone
        // mode with the status alert enabled, the signature screen opens after the alert;
        // otherwise it opens at once, with request code 2 handled in onActivityResult.
        runOnUiThread(()->{
        if(showTxnStatusAlert() && !getSpinMode() && !getPinPadMode()){
            CardEntryManager.getInstance().showATxnStatusAlert(this, UIManualKeyEntry.this, new StatusListener() {
                @Override
                public void status(Object object) {
                    startActivityForResult(new Intent(context, UISignatureScreen.class), 2);
                }
            });
        }else {
            startActivityForResult(new Intent(context, UISignatureScreen.class), 2);
        }
        });
    }

    private void openCustomerCopyScreen(){
        // Same gating as openSignScreen, but opens the customer copy screen with request code 2.
        runOnUiThread(()->{
        if(showTxnStatusAlert() && !getSpinMode() && !getPinPadMode()){
            CardEntryManager.getInstance().showATxnStatusAlert(this, UIManualKeyEntry.this, new StatusListener() {
                @Override
                public void status(Object object) {
                    startActivityForResult(new Intent(context, UICustomerCopyScreen.class), 2);
                }
            });
        }else {
            startActivityForResult(new Intent(context, UICustomerCopyScreen.class), 2);
        }
        });
    }

    private void openDeclineScreen(){
        // The decline screen also uses request code 2, so its result of 1 closes this page through
        // onActivityResult.
        runOnUiThread(()->{startActivityForResult(new Intent(context, UIDeclineScreen.class), 2);});
    }




}
