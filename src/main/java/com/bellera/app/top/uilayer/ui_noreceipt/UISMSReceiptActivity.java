/*
 * Collects a phone number on an on-screen keypad and, depending on the mode, attaches it to a
 * stored transaction, requests a receipt resend over the network, or files a support callback
 * request, then opens the success receipt screen. onCreate reads the navigation extra, binds the
 * views, fills the header from inherited getters, and points the one shared KeyboardView at
 * whichever field is being edited by swapping its listener. The keypad's Done, the Next button and
 * the Enter key all lead to checkAndAdaptToSupport, which validates input and uses isSendsms to
 * block a second submission. An idle timer thread is restarted on most interactions, and when it
 * fires, callBack closes the page with result 1. The success screen's result code decides whether
 * this page stays open for another try (0) or closes too (1).
 */
package com.bellera.app.top.uilayer.ui_noreceipt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.hardwareDiagnosis.CreateSupportTicket;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.status.StatusUpdateInterface;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import countrycodepicker.CountryCodePicker;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class UISMSReceiptActivity extends BaseActivity implements MyCallback {
    private LinearLayout backLinear, nextLinear, transLinearLayout, paperRollLinearLayout, callMeLinear;
    private AppCompatEditText phoneNumberEdt, paperRollCountET;
    private AppCompatTextView toolBarTitleTxt, textViewCardNum, textViewInvoiceNum, actionTitle;
    private KeyboardView keyboardView;
    /**
     * Filled once by getAndUpdatecNumber from inherited getters and used only to build the header.
     */
    private String cardLast4Digits = null, cardType = null, invoiceNumber = null;
    private AppCompatImageView cardTypeImage;
    private AppDatabase database = null;
    private DAO dao = null;
    /**
     * th and ex are replaced on every startScreenTimeOutThread call, and stopScreenTimeOutThread
     * only reaches the current pair, so each start is preceded by a stop to keep an earlier timer
     * from being left running.
     */
    MyThread th;
    Executor ex;
    CommonAppPreference preference = null;
    private Context context;
    /**
     * Set true in onResume and false in onPause; callBack reads it to decide whether the idle
     * timeout may close the page.
     */
    private boolean isActivtyForeGround;
    private Activity activity;
    CountryCodePicker countryCode;
    /**
     * Holds the "navigation" extra: "reprintEntry" sends the number straight to the resend API
     * instead of saving it locally, and any non-empty value makes intentsToNextPage pass
     * "reprintEntry" on to the success screen.
     */
    String screenNavigation = "";
    /**
     * Passed to each new MyThread; nothing in this class changes it, so it stays 0.
     */
    int uicount = 0;
    /**
     * Submission guard: true from the moment a request starts until it fails or the success screen
     * returns result 0.
     */
    private boolean isSendsms = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_receipt);
        this.context = this;
        this.activity = this;
        // With no "navigation" extra, screenNavigation stays empty and the local-save path is
        // used.
        if (this.getIntent().hasExtra("navigation"))
            screenNavigation = this.getIntent().getStringExtra("navigation");
        findViewById();
        initialiseDB();
        setUpBackIcon();
        getAndUpdatecNumber();
        startScreenTimeOutThread();
        setPinPadResponse();
        // Both focus listeners ignore hasFocus, so they run on focus loss as well as gain; each
        // restarts the idle timer, moves the visible cursor and rebinds the keypad to its own
        // field.
        paperRollCountET.setOnFocusChangeListener((view, hasFocus) -> {
            Utils.logPrint('I', "UISMSReceipt paperRollCountET OnFocusChange ");
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            setKeyboardView(false);
            setUpEditTextForCount();
        });
        phoneNumberEdt.setOnFocusChangeListener((view, hasFocus) -> {
            Utils.logPrint('I', "UISMSReceipt phoneNumberEdt onFocusChange ");
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            setKeyboardView(true);
            setUpEditTextAndKeyBoard();
        });

        // In Paper Roll mode, picking a country moves focus to the phone field, and that field's
        // focus listener then rebinds the keypad to it.
        if (Constants.SUPPORT_MODE.equalsIgnoreCase("Paper Roll"))
            countryCode.setOnCountryChangeListener(country -> phoneNumberEdt.requestFocus());
    }

    /**
     * After a 100 ms delay on the main thread, work moves to a background thread; if the device
     * acts as a pin pad slave, an interim response naming this SMS screen is sent through
     * LocalSpinConnector.
     */
    private void setPinPadResponse() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isPinPadSlave(context))
                            new LocalSpinConnector().sendInterimResponse((Activity) context, getResources().getString(R.string.sms_screen));
                    }
                });
            }
        }, 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The dao set here is used by the local database tasks and passed into the network and
     * support-ticket calls.
     */
    private void initialiseDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
    }

    /**
     * Besides binding views, this applies the build's default country to the picker and turns off
     * the system soft keyboard on both fields, so text only enters through the on-screen
     * KeyboardView listeners.
     */
    private void findViewById() {
        backLinear = findViewById(R.id.sr_backLinear);
        toolBarTitleTxt = findViewById(R.id.sr_toolBarTitle);
        nextLinear = findViewById(R.id.sr_nextLinear);
        phoneNumberEdt = findViewById(R.id.sr_phoneNumberEdt);
        keyboardView = findViewById(R.id.sr_phoneKeyBoard);
        cardTypeImage = findViewById(R.id.as_cardTypeImg);
        textViewCardNum = findViewById(R.id.as_cardNumTxt);
        textViewInvoiceNum = findViewById(R.id.as_invoiceTxt);
        countryCode = findViewById(R.id.ccp);
        paperRollCountET = findViewById(R.id.as_paper_roll_et);
        actionTitle = findViewById(R.id.as_amountTxt);
        transLinearLayout = findViewById(R.id.as_trans_linear);
        paperRollLinearLayout = findViewById(R.id.as_paper_roll_linear);
        callMeLinear = findViewById(R.id.as_call_me_linear_layout);
        preference = new CommonAppPreference(this);
        countryCode.setDefaultCountryUsingNameCodeAndApply(getResources().getString(new BuildMode().getDefaultCountryCode()));
        Utils.disableKeyBoard(paperRollCountET);
        Utils.disableKeyBoard(phoneNumberEdt);
        // The ten-character cap matches the exact length check in validateMobileNoAndMoveNextPage;
        // the country code is not typed here but taken from the picker.
        phoneNumberEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // At most three digits, so the largest count that can be entered is 999.
        paperRollCountET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        isSendsms = false;
    }

    /**
     * Stop comes before start because start overwrites th and ex; the timer stopped in onPause, or
     * the one started in onCreate, is shut down here first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
        // The timer is stopped when the page leaves the foreground and restarted by onResume.
        stopScreenTimeOutThread();
    }

    /**
     * Each call makes a fresh MyThread and a fresh single-thread executor; MyThread reports back
     * through this class's callBack.
     */
    private void startScreenTimeOutThread() {
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UISMSReceiptActivity " + ScreenTimeOut.SCREEN_TIME_OUT);
    }

    /**
     * Clears the running flag and shuts the executor down; ExecutorService.shutdown does not
     * interrupt a running task, so the timer ends when MyThread next sees the flag.
     */
    public void stopScreenTimeOutThread() {
        if (null != th)
            th.setRunning(false);
        if (ex instanceof ExecutorService)
            ((ExecutorService) ex).shutdown();
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UISMSReceiptActivity ");
    }

    /**
     * Chooses one of three layouts: support mode, wallet mode, or a card or cash transaction.
     */
    private void getAndUpdatecNumber() {
        cardLast4Digits = getCardLast4digits();
        cardType = getCardType();
        invoiceNumber = getInvoiceNumber();
        // A non-empty SUPPORT_MODE wins over wallet mode, so a wallet transaction in support mode
        // still gets the call-me-back layout.
        if (Utils.checkStringValue(Constants.SUPPORT_MODE)) {
            setLayoutForCallMeBack();
        } else if (isWalletMode()) {
            cardTypeImage.setImageResource(R.mipmap.ic_wallet);
            textViewInvoiceNum.setText(getResources().getString(R.string.wallet));
            setUpEditTextAndKeyBoard();
        } else {
            cardTypeImage.setImageResource(Utils.getCardTypeImage(cardType));
            if (Utils.checkStringValue(invoiceNumber))
                textViewInvoiceNum.setText("#" + invoiceNumber);
            setUpEditTextAndKeyBoard();
        }
        // The card line takes the first match: the last four digits (for example "1234" shows as
        // "xxxx 1234"), then the cash label when the transaction type is 4, then the wallet
        // payment method; with none of these it keeps its layout text.
        if (Utils.checkStringValue(cardLast4Digits)) {
            textViewCardNum.setText("xxxx " + cardLast4Digits);
        } else if (4 == getTransactionType()) {
            textViewCardNum.setText(getResources().getString(R.string.cash_lowercase));
        } else if (isWalletMode()) {
            textViewCardNum.setText(getWalletPaymentMethod());
        }
        // Support mode shows a fixed call-me-back title; otherwise the title and its colour come
        // from the transaction type.
        if (Utils.checkStringValue(Constants.SUPPORT_MODE))
            toolBarTitleTxt.setText(getResources().getString(R.string.callmeback));
        else
            checkAndAdaptToTransactionMode();
    }

    /**
     * Hides the transaction summary and shows the support panel; only Paper Roll also shows the
     * count field and binds the keypad to it first.
     */
    private void setLayoutForCallMeBack() {
        transLinearLayout.setVisibility(View.GONE);
        callMeLinear.setVisibility(View.VISIBLE);
        actionTitle.setText(Utils.getSupportItemName(context, Constants.SUPPORT_MODE));
        if (Constants.SUPPORT_MODE.equalsIgnoreCase("Paper Roll")) {
            paperRollLinearLayout.setVisibility(View.VISIBLE);
            paperRollCountET.setFocusable(true);
            setUpEditTextForCount();
        } else {
            setUpEditTextAndKeyBoard();
        }
    }

    /**
     * Binds the keypad to the paper roll count field; here Done does not submit but moves the
     * cursor and keypad to the phone field, so the count is entered before the number.
     */
    private void setUpEditTextForCount() {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String text) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                paperRollCountET.append(text);
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                setKeyboardView(true);
                setUpEditTextAndKeyBoard();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // A null Editable counts as empty, so delete on an empty field does nothing
                // instead of failing.
                Editable text = paperRollCountET.getText();
                int length = text != null ? text.length() : 0;
                if (length > 0) {
                    text.delete(length - 1, length);
                }
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                paperRollCountET.setText("");
            }
        });
    }

    /**
     * Any non-empty count passes except the zero spellings the three-digit filter allows ("0",
     * "00", "000"); for example "12" passes and "00" shows the toast and refocuses the count
     * field.
     */
    private void validateCountNoAndMove(String s) {
        Utils.logPrint('I', "UISMSReceipt validateCountNoAndMove count : " + s);
        if (Utils.checkStringValue(s) && !s.equalsIgnoreCase("0") && !s.equalsIgnoreCase("00") && !s.equalsIgnoreCase("000")) {
            Utils.logPrint('I', "UISMSReceipt validateCountNoAndMove if count : " + s);
            // Stored in a static shared field so it outlives this screen's views; onDestroy clears
            // it again.
            Constants.EXTRA_INFO_OF_ISSUE = s;
            validateMobileNoAndMoveNextPage(phoneNumberEdt.getText().toString());
        } else {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            paperRollCountET.requestFocus();
            Toast.makeText(context, getResources().getString(R.string.enter_valid_paper_rolls_count), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the cursors change here; which field the keypad writes into is set separately by
     * setUpEditTextForCount or setUpEditTextAndKeyBoard.
     */
    private void setKeyboardView(boolean isPhoneNumber) {
        paperRollCountET.setCursorVisible(!isPhoneNumber);
        phoneNumberEdt.setCursorVisible(isPhoneNumber);
    }

    private void checkAndAdaptToTransactionMode() {
        setToolBarTitle(getTransactionTitle());
    }

    /**
     * Utils maps the transaction type name to both the displayed title and its text colour.
     */
    private void setToolBarTitle(String btnName) {
        String txnTitleName = Utils.getTxnTitleName(this, btnName);
        int txnTitleColor = Utils.getTxnTitleColor(this, btnName);
        toolBarTitleTxt.setTextColor(txnTitleColor);
        toolBarTitleTxt.setText(txnTitleName);
    }

    /**
     * Binds the keypad to the phone field; every key except Done restarts the idle timer.
     */
    private void setUpEditTextAndKeyBoard() {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String text) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                phoneNumberEdt.append(text);
            }

            @Override
            public void onDone() {
                // Done only stops the timer; the validation failure branches restart it, and after
                // a submission onResume restarts it once the success screen returns.
                stopScreenTimeOutThread();
                checkAndAdaptToSupport();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Editable text = phoneNumberEdt.getText();
                int length = text != null ? text.length() : 0;
                if (length > 0) {
                    text.delete(length - 1, length);
                }
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // Empties the phone number field for the keypad's clear-all key.
                clearAmountEditTxt();
            }
        });
    }


    /**
     * Single submit path shared by keypad Done, the Next button and the Enter key. In Paper Roll
     * mode the count is checked first and only then the phone number.
     */
    private void checkAndAdaptToSupport() {
        if (Utils.checkStringValue(Constants.SUPPORT_MODE) && Constants.SUPPORT_MODE.equalsIgnoreCase("Paper Roll")) {
            validateCountNoAndMove(paperRollCountET.getText().toString());
        } else {
            validateMobileNoAndMoveNextPage(phoneNumberEdt.getText().toString());
        }
    }

    /**
     * Empty input and any length other than ten each get their own toast; a valid number is sent
     * only while isSendsms is false, so repeat presses during a request are ignored without a
     * message.
     */
    private void validateMobileNoAndMoveNextPage(String mobNum) {
        if (Utils.checkStringValue(mobNum)) {
            if (mobNum.length() != 10) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Toast.makeText(context, getString(R.string.entervalidmobnum), Toast.LENGTH_LONG).show();
            } else if (!this.isSendsms) {
                // The flag is set before any request starts, so a second Done, Next or Enter
                // cannot send twice while one is in flight. Every failure path below resets it to
                // false so the user can retry. A success leaves it set until the success screen
                // comes back with result 0.
                this.isSendsms = true;
                // The picker's code with its plus sign is prefixed to the ten typed digits; for
                // example +44 and ten digits give +44 followed by those digits.
                String mobileNumber = countryCode.getFullNumberWithPlus() + mobNum;
                Utils.logPrint('I', "UISMSReceipt mobile numberL:" + mobileNumber);
                // Routing: support mode files a ticket, "reprintEntry" asks the server to resend
                // the receipt, and any other case saves the number on the local transaction.
                if (!Utils.checkStringValue(Constants.SUPPORT_MODE)) {
                    if (Utils.checkStringValue(screenNavigation) && screenNavigation.equalsIgnoreCase("reprintEntry")) {
                        sendSmsApi(mobileNumber);
                    } else {
                        insertPhNoToLocalDB(mobileNumber);
                    }
                } else {
                    callSupportAPI(mobileNumber);
                }
            }
        } else {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            Toast.makeText(context, getString(R.string.entermobnum), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Two steps: CreateSupportTicket builds the request JSON and hands it back through a callback,
     * then NetworkCall posts it. A progress dialog covers the request, and any failure clears
     * isSendsms and shows showFailureAlert.
     */
    private void callSupportAPI(String phoneWithCode) {
        if (Utils.isNetWorkConnected()) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.initDialog(activity, context);
            progressDialog.setDialogMessage(getResources().getString(R.string.SENDING_TRANSACTION));
            new CreateSupportTicket().getInstance(context).getSupportTicketRequest(context, phoneWithCode, dao, result -> {
                if (result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    new NetworkCall();
                    NetworkCall.getInstance(context).createSupportTicket(context, dao, object.toString(), new RetrofitCallBack() {
                        @Override
                        public void onSuccess(int reqCode, Object response) {
                            progressDialog.closeProgressDialog();
                            if (response instanceof Response) {
                                Response res = (Response) response;
                                if (res.body() != null) {
                                    try {
                                        // The body is read once as a string; JSONObject.getString
                                        // throws when "message" is missing, and the catch below
                                        // treats that as a failure.
                                        String resp = ((ResponseBody) res.body()).string();
                                        if (Utils.checkStringValue(resp)) {
                                            JSONObject jsonObject = new JSONObject(resp);
                                            if (jsonObject.has("ticketId")) {
                                                // A reply of {"message":"Done","ticketId":"7"}
                                                // stores "Done \n Ticket Id : 7" for another screen
                                                // to show; without ticketId only the message is
                                                // stored.
                                                Constants.TICKET_MESSAGE = jsonObject.getString("message") + " \n Ticket Id : " + jsonObject.getString("ticketId");
                                            } else {
                                                Constants.TICKET_MESSAGE = jsonObject.getString("message");
                                            }
                                            intentsToNextPage(context);
                                        } else {
                                            isSendsms = false;
                                            showFailureAlert();
                                        }
                                    } catch (Exception e) {
                                        isSendsms = false;
                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                        showFailureAlert();
                                    }
                                } else {
                                    isSendsms = false;
                                    showFailureAlert();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int reqCode, Object errorResponse) {
                            isSendsms = false;
                            progressDialog.closeProgressDialog();
                            showFailureAlert();

                        }
                    });
                } else {
                    // The ticket request did not come back as a JSONObject, so nothing is sent and
                    // the guard is cleared for a retry.
                    isSendsms = false;
                }
            });
        } else {
            // Offline: no dialog or request is started, only the no-network alert.
            isSendsms = false;
            Utils.showNetWorkNotAvailableAlert(context);
        }
    }

    /**
     * Builds the resend request with isPrint true, an empty email, the full phone number and the
     * transaction id. The callback is called exactly once even if building throws, and then gets
     * the partly filled object.
     */
    private void getReprintSMSRequest(String refNo, String phoneNumber, StatusUpdateInterface emailStatusUpdateInterface) {
        JSONObject emailRequestObj = new JSONObject();
        try {
            emailRequestObj.put("isPrint", true);
            emailRequestObj.put("email", "");
            emailRequestObj.put("phone", phoneNumber);
            emailRequestObj.put("txId", refNo);
            Utils.logPrint('I', "Reprint sms req " + emailRequestObj.toString());
            emailStatusUpdateInterface.getData(emailRequestObj);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            emailStatusUpdateInterface.getData(emailRequestObj);
        }
    }

    /**
     * Stops the idle timer for the whole request so the page is not closed mid-send; the failure
     * branches and the success screen's return restart it.
     */
    private void sendSmsApi(String phoneNumber) {
        if (Utils.isNetWorkConnected()) {
            stopScreenTimeOutThread();
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.initDialog(activity, context);
            progressDialog.setDialogMessage(getResources().getString(R.string.SENDING_TRANSACTION));
            getReprintSMSRequest(getTxnId(), phoneNumber, result -> {
                if (result != null && result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    new NetworkCall();
                    // The terminal number comes from preferences, defaulting to an empty string
                    // when it was never stored.
                    NetworkCall.getInstance(context).getReprintSmsOrEmailApi(context, dao, preference.getString("tpn", ""), object.toString(), new RetrofitCallBack() {
                        @Override
                        public void onSuccess(int reqCode, Object response) {
                            if (null != progressDialog) {
                                progressDialog.closeProgressDialog();
                            }
                            // A resend success goes straight to the success screen and leaves
                            // isSendsms set until that screen returns result 0.
                            intentsToNextPage(context);
                            Utils.logPrint('I', "onsuccess");
                        }

                        @Override
                        public void onFailure(int reqCode, Object errorResponse) {
                            isSendsms = false;
                            if (null != progressDialog) {
                                progressDialog.closeProgressDialog();
                            }
                            showFailureDialouge();
                            Utils.logPrint('I', "onfailure");
                        }
                    });
                } else {
                    isSendsms = false;
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    Toast.makeText(context, getString(R.string.req_formate_error), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            isSendsms = false;
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            Utils.showNetWorkNotAvailableAlert(context);
        }
    }

    /**
     * Non-cancellable single-button popup for a failed resend. After SCREEN_TIME_OUT_POPUP it
     * dismisses itself and restarts the idle timer, and its neutral button restarts the timer too,
     * since sendSmsApi stopped it.
     */
    private void showFailureDialouge() {
        PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        int defaultThemeColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white),
                defaultThemeColor);
        popUpDialog.setContent(context.getResources().getString(R.string.unabletosendsms), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.YES), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(defaultThemeColor);
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean isCompleted) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                popUpDialog.dissmissDialog();
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onNeutralButtonClicked() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * Local-save path: the number is handed to the inherited setMobile, then the matching stored
     * transaction is loaded on a background thread, updated with the number and written back
     * before the success screen opens.
     */
    private void insertPhNoToLocalDB(String mobNum) {
        Utils.logPrint('I', "mobNum:::" + mobNum + " -getTxnId()- " + getTxnId());
        setMobile(mobNum);
        // One-element arrays let the background method pass values to onPostExecute, because the
        // anonymous class can only capture effectively final locals.
        final int[] id = new int[1];
        final String[] spinRefId = new String[1];
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                // Wallet transactions are found by the wallet payment number and need no extra
                // fields; card and cash ones are found by transaction id with two extra queries.
                if (isWalletMode())
                    return dao.findTxnBasedOnTxnNo(getWalletPaymentTxnNumber());
                else {
                    id[0] = dao.getIdByTxnId(getTxnId());
                    spinRefId[0] = dao.getSpinRefIdByTxnId(getTxnId());
                    return dao.findTransactionByTxnId(getTxnId());
                }
            }

            @Override
            public void onPostExecute(Object object) {
                if (null != object) {
                    if (object instanceof Transaction) {
                        Transaction txn = (Transaction) object;
                        txn.setPhoneNumber(mobNum);
                        // The row id and spin reference from the separate queries are put on the
                        // loaded object before it is written back.
                        txn.setId(id[0]);
                        txn.setSpinRefId(spinRefId[0]);
                        updateTransaction(txn);
                    } else if (object instanceof WalletTransaction) {
                        WalletTransaction txn = (WalletTransaction) object;
                        txn.setPhoneNumber(mobNum);
                        updateTransaction(txn);
                    } else
                        intentsToNextPage(context);
                } else
                    intentsToNextPage(context);
            }
        }.execute();
    }

    /**
     * Writes through the DAO method that matches the object's type; onPostExecute opens the
     * success screen whatever the write did.
     */
    private void updateTransaction(Object txnObject) {
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                if (txnObject instanceof Transaction)
                    dao.updateTransaction((Transaction) txnObject);
                else if (txnObject instanceof WalletTransaction)
                    dao.updateWalletTransaction((WalletTransaction) txnObject);
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                intentsToNextPage(context);
            }
        }.execute();
    }

    private void clearAmountEditTxt() {
        phoneNumberEdt.setText("");
    }

    /**
     * Back closes with result 0; Next runs the same submit path as keypad Done.
     */
    private void setUpBackIcon() {
        backLinear.setOnClickListener(view -> closePage(0));
        nextLinear.setOnClickListener(view -> checkAndAdaptToSupport());
    }

    private void validatePhoneNumber() {
        String mobNum = phoneNumberEdt.getText().toString();
        if (Utils.checkStringValue(mobNum)) {
            if (mobNum.length() != 10) {
                Toast.makeText(context, getString(R.string.entervalidmobnum), Toast.LENGTH_LONG).show();
            } else {
                intentsToNextPage(context);
            }
        } else {
            Toast.makeText(context, getString(R.string.entermobnum), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Failure popup for the support ticket path; unlike showFailureDialouge it sets no life time
     * and its listener does nothing, so it leaves the idle timer as it is.
     */
    private void showFailureAlert() {
        PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        int defaultThemeColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white),
                defaultThemeColor);
        popUpDialog.setContent(context.getResources().getString(R.string.unabletoprocessreq), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.YES), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(defaultThemeColor);
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);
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
        popUpDialog.showPopUpDialog();
    }

    private String getTicketMessage(String mode) {
        String message = "Hi, I require some help. Please contact me, Thanks!";
        switch (mode) {
            case "Settlement Issue":
                message = "Hi, I am  am facing issue with Settlement.";
                break;
            case "Card Issue":
                message = "Hi, I am facing issue with reading card data in device. Please contact me. ";
                break;
            case "Charger Issue":
                message = "Hi, I am facing issue with Charger. Please contact me.";
                break;
            case "Demo Required":
                message = "Hi, I want to know how to use device, Thanks.";
                break;
            case "Network / Sim Issue":
                message = "Hi, I am facing issue with Network connection. Please contact me.";
                break;
            case "Printer Issue":
                message = "Hi, I am facing issue with Printer. Please contact me.";
                break;
            case "Help/Support":
                message = "Hi, I need some Help regarding TPN, Thanks.";
                break;
            case "Paper Roll":
                message = "Hi, I require " + Constants.EXTRA_INFO_OF_ISSUE + " Paper rolls, Thanks!";
                break;
            case "Battery Issue":
                message = "Hi, I am facing issue with Battery. Please contact me.";
                break;
        }
        return message;
    }

    /**
     * Clears the reversal flag, then opens the success screen with request code 2, which
     * onActivityResult handles.
     */
    private void intentsToNextPage(Context context) {
        BaseActivity.setReversal(0);
        Intent intent = new Intent(context, UISuccessReceiptActivity.class);
        // Any non-empty navigation value is forwarded as "reprintEntry", not passed through as it
        // was.
        if (Utils.checkStringValue(screenNavigation))
            intent.putExtra("navigation", "reprintEntry");
        startActivityForResult(intent, 2);
    }

    /**
     * The result code tells the caller how this page ended: 0 from Back, 1 after the success
     * screen closes or the idle timeout fires.
     */
    private void closePage(int resposeCode) {
        BaseActivity.setReversal(0);
        setResult(resposeCode, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 2 from intentsToNextPage is handled; any other result code from it
        // leaves this page open and the send guard set.
        switch (requestCode) {
            case 2:
                // Result 0 means the user came back from the success screen, so sending is allowed
                // again; result 1 closes this page with 1 as well.
                if (resultCode == 0) {
                    Utils.logPrint('I', "UISMSReceiptActivity back");
                    isSendsms = false;
                } else if (resultCode == 1) {
                    Utils.logPrint('I', "UISMSReceiptActivity close");
                    closePage(1);
                }
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The idle timer is stopped for every released key; on the submit path it is restarted
        // only where validation fails or after the success screen returns.
        stopScreenTimeOutThread();
        Utils.logPrint('I', "UISMSReceipt keyCode:::SS::" + keyCode);
        // 66 is Android's KEYCODE_ENTER and submits like Done; 4 is KEYCODE_BACK and closes with
        // result 0.
        if (keyCode == 66) {
            Utils.logPrint('I', "UISMSReceipt onKeyUp:::P3_KEY_CODE::" + keyCode);
            checkAndAdaptToSupport();

        } else if (keyCode == 4) {
            closePage(0);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the static paper roll count so a later support request does not reuse it.
        super.onDestroy();
        Constants.EXTRA_INFO_OF_ISSUE = "";
    }

    // Idle screen timeout: closes the page when in the foreground or when the device is asleep
    @Override
    public void callBack(int uicode) {
        try {
            Utils.logPrint('I', "callback return sms" + uicode);
            WeakReference<Context> mContext = getmContext();
            // A foreground page always closes; in the background it closes only if the weak
            // context still points to this screen type and the device is asleep, so a timeout does
            // not close a page left behind another screen.
            if (isActivtyForeGround || (context != null && mContext != null && mContext.get() instanceof UISMSReceiptActivity && Utils.isSleepState(context))) {
                // In spin mode the spin side gets a response first so it is not left waiting on a
                // page that is closing.
                if (getSpinMode()) {
                    new LocalSpinConnector().sendResponse((Activity) context);
                }
                closePage(1);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
