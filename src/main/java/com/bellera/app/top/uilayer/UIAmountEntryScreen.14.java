package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.breakup.BreakUpActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.uilayer.pinpad.PinPadManager;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import org.json.JSONObject;

/**
 * Amount entry screen that pushes parameters to a paired pinpad before a transaction. When the
 * pinpad fails, it lets the user continue locally or unpair.
 */
public class UIAmountEntryScreen
        extends BaseActivity
        implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    Activity activity;
    DAO dao = null;
    private PopUpDialog popUpDialog = null;
    CommonAppPreference preference;
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;

    /**
     * True while a pinpad request or its fallback dialog is pending.
     */
    private boolean requestSendingToSlave;
    /**
     * Held weakly so this screen does not keep the connector alive.
     */
    WeakReference<LocalSpinConnector> localSpinConnector;
    private String tagValue1, tagValue2, tagValue3;

    private FeeManager feeManager;
    private Tip tipData;

    boolean isPinpadRequestSend;

    /**
     * Static, so the value is shared across all instances of this screen and survives it.
     */
    public static boolean isReversal;
    /**
     * Set when the user chooses to run only this transaction locally while staying paired.
     */
    private boolean isPinPadLocalTransaction;
    Context context;

    private void sendParams(final String formattedAmount) {
        // Marks a pinpad request as in flight. The dialog choices and the alert timeout clear it
        // again.
        requestSendingToSlave = true;
        if (Utils.isLogRequired()) {
            logCatList.append("Sending param").append(", ");
            txnFlowLogList.append("Sending param").append(", ");
        }

        // context must be an Activity here, or this cast throws.
        final ProgressLoader progressLoader = new ProgressLoader((Activity) context);

        // 90000 ms is a 90-second limit. On expiry the socket is always closed, but the dialog is
        // closed and the screen reset only when the status is true.
        progressLoader.setTimer(true, 90000, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean isStatus) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Alert timeout").append(", ");
                    txnFlowLogList.append("Alert timeout").append(", ");
                }

                //this log for time out
                Utils.logPrint('I', "time out case");
                ClientPinPadSocketClass.closeSocket();
                if (isStatus) {
                    if (progressLoader != null) {
                        progressLoader.closeProgressDialog();
                    }
                    setScreenDefault();
                }
            }
        }, null);

        progressLoader.showProgressDialog();
        progressLoader.setProgressDescription(getString(R.string.sendingparamtopinpad));

        // Socket work runs off the main thread. Listener callbacks can arrive on a worker thread,
        // so UI changes are posted through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reqObj = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    //param json
                    jsonObject.put("ParamData", new JSONObject(dao.getParamInfo().getParamData()));
                    //param checksum
                    jsonObject.put("PCS", dao.getParamInfo().getParamCheckSum());
                    String pairType = preference.getString("pairingType", "");
                    Utils.logPrint('I', "pairType--" + pairType);
                    jsonObject.put("pairType", pairType);

                    reqObj.put("request", jsonObject);
                    // The request is encrypted with the stored server key and pair type, then
                    // framed as "Command=<data>#ETX". Missing preferences are read as empty
                    // strings.
                    String encryptedCommand = CryptClass.encryptByPlainMasterKey(
                            reqObj.toString(),
                            preference.getString("serverPubKey", ""),
                            pairType);

                    new ClientPinPadSocketClass()
                            .processTxn(preference.getString("pinPadIpAddress", ""),
                            "Command=" + encryptedCommand + "#ETX",
                            context,
                            new ClientPinPadSocketClass.onDataListener() {

                                @Override
                                public void onSuccess(String response) {
                                    if (Utils.isLogRequired()) {
                                        logCatList.append("Param sent success").append(", ");
                                        txnFlowLogList.append("Param sent success").append(", ");
                                    }

                                    Utils.logPrint('I', "param sent success");
                                    // Parameters are marked as synced only on success. On failure
                                    // or decline, syncParamLater keeps its previous value.
                                    preference.putBoolean("syncParamLater", false);
                                    ClientPinPadSocketClass.closeSocket();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressLoader != null) {
                                                progressLoader.closeProgressDialog();
                                            }
                                            // The no-argument Handler binds to the main looper
                                            // because this runs inside runOnUiThread. The 1000 ms
                                            // delay runs after the progress dialog is closed.
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (preference.getBoolean("localTillPair", false)) {
                                                        if(Utils.isLogRequired()) {
                                                            logCatList.append("PinPad not connecting now, Transaction going via standalone mode").append(", ");
                                                        }
                                                        // This standalone path adds the dollar sign itself,
                                                        // while the continue-locally path in
                                                        // showLocalTxnDialog passes the amount unchanged.
                                                        intentsToNextPage(context, Constants.DOLLAR_SIGN + formattedAmount);
                                                    } else {
                                                        if (Utils.isLogRequired()) {
                                                            logCatList.append("PinPad").append(", ").append("Master:").append(Utils.getModel())
                                                                    .append(", ");
                                                        }
                                                        // Guards against sending the transaction request
                                                        // twice. Only this path sets the flag.
                                                        if (!isPinpadRequestSend) {
                                                            isPinpadRequestSend = true;
                                                            Utils.logPrint('E', "pp-3" + getTransactionTitle());
                                                            // Goes to the break-up screen when a fee or tax can
                                                            // be removed, but never for REFUND or PRE-AUTH.
                                                            // Titles are compared ignoring case. The result
                                                            // comes back with request code 9.
                                                            if ((BreakUpManager.getInstance().canRemoveFee(feeManager) || TaxManager.getInstance().canRemoveTax(tipData)) &&
                                                                    !getTransactionTitle().equalsIgnoreCase("REFUND") && !getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                                                                Utils.logPrint('I', "send param sendReq formattedAmount-----------");
                                                                // The sign is stripped and re-added so both stored
                                                                // amounts start with exactly one dollar sign, e.g.
                                                                // "$12.50" gives "$12.50".
                                                                setActualAmount(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formattedAmount));
                                                                setSummedAmount(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formattedAmount));
                                                                Intent intent = new Intent(context, BreakUpActivity.class);
                                                                intent.putExtra("navigation", "pinpadAction");
                                                                intent.putExtra("PINPAD_REQ_AMOUNT", formattedAmount);
                                                                startActivityForResult(intent, 9);
                                                            } else {
                                                                Utils.logPrint('I', "sendReq-----------");
                                                                sendReq(formattedAmount, false, false, false);
                                                            }
                                                        }
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String response) {
                                    if (Utils.isLogRequired()) {
                                        logCatList.append("Param sent failed").append(", ");
                                        txnFlowLogList.append("Param sent failed").append(", ");
                                    }
                                    Utils.logPrint('I', "param sent failed::");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressLoader != null) {
                                                progressLoader.closeProgressDialog();
                                            }
                                            showLocalTxnDialog(formattedAmount,
                                                    "Oops! Looks like pinpad is not reachable or unable to initialize parameters. Do you want to continue locally or unpair the pinpad?",
                                                    true);
                                        }
                                    });

                                }

                                @Override
                                public void onInterimResp(String response) {
                                    if (Utils.checkStringValue(response)) {
                                        String pairType = preference.getString("pairingType", "");
                                        Utils.logPrint('I',"onInterimResp pairing type"+pairType);
                                        response = CryptClass.decryptByPlainMasterKey(activity,
                                                response,
                                                preference.getString("serverPubKey", ""),
                                                pairType);
                                        String decdata = "";
                                        // Any pair type other than PLAIN is Base64-decoded after
                                        // decryption, using flag 0, which is Base64.DEFAULT. PLAIN
                                        // responses are parsed as they arrive.
                                        if (!pairType.equalsIgnoreCase("PLAIN")) {
                                            if(pairType.equalsIgnoreCase("ENCRYPT")){
                                                decdata = new String(Base64.decode(response, 0));
                                            } else {
                                                decdata = new String(Base64.decode(response, 0));
                                            }
                                        } else {
                                            decdata = response;
                                        }
                                        try {
                                            final JSONObject jsonObject = new JSONObject(decdata);

                                            JSONObject jsonRespObj = jsonObject.getJSONObject("InterimResp");
                                            final String message = jsonRespObj.getString("DisplayMsg");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (progressLoader != null) {
                                                        // Empty messages and the literal UICmdShowInfo are
                                                        // not shown, so the previous progress text stays.
                                                        if (Utils.checkStringValue(message) && !message.equalsIgnoreCase("UICmdShowInfo")) {
                                                            progressLoader.setProgressDescription(message);
                                                        }
                                                    }
                                                }
                                            });

                                        } catch (Exception ex) {
                                            String trace = Utils.stackTraceToString(ex);
                                            Utils.logPrint('E', trace);
                                        }
                                    }
                                }

                                // Parameter sync expects no approval response, so this one is
                                // ignored.
                                @Override
                                public void onApprovalResp(String response) {

                                }

                                // A decline offers the same local-or-unpair choice as a failure,
                                // flagged as a parameter error.
                                @Override
                                public void onDecline(String response) {
                                    showLocalTxnDialog(formattedAmount,
                                            "Oops! Looks like pinpad is not able to process parameters. Do you want to continue locally or unpair the pinpad?",
                                            true);
                                }
                            }
                    );

                } catch (Exception ex) {
                    String trace = Utils.stackTraceToString(ex);
                    Utils.logPrint('E', trace);
                }
            }
        }).start();

    }

    /**
     * Any popup already showing is dismissed first, so only one is on screen. With isParam true,
     * "continue locally" goes straight to the next page; otherwise a second dialog offers the
     * local options.
     */
    private void showLocalTxnDialog(final String formattedAmount, String message, final boolean isParam) {
        if (popUpDialog != null && popUpDialog.isShowing()) {
            popUpDialog.dissmissDialog();
        }
        popUpDialog = new PopUpDialog(this);
        popUpDialog.setTitle(getString(R.string.info), getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
        popUpDialog.setContent(message, getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.continue_locally),
                getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getString(R.string.unpair_s),
                getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        popUpDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));

        popUpDialog.setButtonPosition(1002);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);

        // Not cancellable, so the user must pick continue or unpair, or wait for the alert
        // timeout.
        popUpDialog.setCancellable(false);
        popUpDialog.showSadSmiley(true);
        popUpDialog.setTimerIsShown(true);

        popUpDialog.setAlertLifeTime(
                ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
                    @Override
                    public void communicationStatus(Boolean isStatus) {
                        if (Utils.isLogRequired()) {
                            logCatList.append("Alert timeout").append(", ");
                            txnFlowLogList.append("Alert timeout").append(", ");
                        }
                        // Timing out clears the in-flight flag before the screen is reset, so
                        // later requests are not blocked.
                        requestSendingToSlave = false;
                        setScreenDefault();
                    }
                }
        );

        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                requestSendingToSlave = false;
                if (isParam) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Action ").append("Continue locally, ").append("Processing as a local transaction").append(", ");
                        txnFlowLogList.append("Action ").append("Continue locally, ").append("Processing as a local transaction").append(", ");
                    }
                    intentsToNextPage(context, formattedAmount);
                } else {
                    showLocalOptionsDialog(formattedAmount,
                            getString(R.string.wanttocontinuelocal), null);
                }

            }

            @Override
            public void onNegativeButtonClicked() {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("Unpair").append(", ");
                    txnFlowLogList.append("Action ").append("Unpair").append(", ");
                }
                requestSendingToSlave = false;
                PinPadManager pinPadManager = new PinPadManager(context);
                pinPadManager.unPairPinPad();
                Toast.makeText(context, "Pin Pad unpaired.", Toast.LENGTH_LONG).show();
                setScreenDefault();
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });

        popUpDialog.showPopUpDialog();
    }

    /**
     * Posts to the UI thread, so callers may be on any thread. The screen timeout is stopped while
     * the dialog owns its own countdown.
     */
    private void showLocalOptionsDialog(final String fAmount, String message, final JSONObject reqObj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isLogRequired()) {
                    logCatList.append("Opening Cannot reach PinPad window").append(", ");
                    txnFlowLogList.append("Opening Cannot reach PinPad window").append(", ");
                }

                requestSendingToSlave = true;
                stopScreenTimeOutThread();
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
                LayoutInflater layoutInflaterAndroid = getLayoutInflater();
                View view = layoutInflaterAndroid.inflate(R.layout.localoptionsalert, null);
                final AppCompatTextView tv_timer = (AppCompatTextView) view.findViewById(R.id.textViewTime);

                final AlertDialog alerttest = alertDialogBuilderUserInput.create();
                alerttest.setView(view);
                // Touches outside do not close the dialog; only submit or the countdown ends it.
                alerttest.setCanceledOnTouchOutside(false);

                ScreenTimeOut screenTimeOut = new ScreenTimeOut();
                screenTimeOut = screenTimeOut.getInstance();
                // On expiry this saves the attempt log, clears isReversal and resets the screen.
                // It dismisses the dialog and clears transaction preferences only when the status
                // is true; null counts as false.
                final CountDownTimer countDownTimer = screenTimeOut.setLifeTimeDialog(tv_timer, isStatus -> {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Alert timeout").append(", ");
                        txnFlowLogList.append("Alert timeout").append(", ");
                        TrackingManager trackingManager = new TrackingManager();
                        trackingManager = trackingManager.getInstance(UIAmountEntryScreen.this.context);
                        trackingManager.insertTxnLog(context, logCatList.toString(),
                                txnFlowLogList.toString(), "TxnAttemptLog", dao);
                    }
                    isReversal = false;
                    setScreenDefault();
                    if (isStatus != null && isStatus) {
                        try {
                            alerttest.dismiss();
                            preference.clearTxnPreferenceData();
                        } catch (Exception ex) {
                            String trace = Utils.stackTraceToString(ex);
                            Utils.logPrint('E', trace);
                        }
                    }
                });

                // Setting the dialog non-cancelable on the back key's ACTION_UP, before default
                // handling runs, stops the back key from dismissing it. Returning false leaves the
                // event unconsumed.
                alerttest.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP) {
                            alerttest.setCancelable(false);
                        }
                        return false;
                    }
                });

                // Despite its name, this view is the content line that shows the message. The
                // title is loa_titleTxt below.
                AppCompatTextView loa_titletxt = (AppCompatTextView) view.findViewById(R.id.loa_contentTxt);
                final RadioButton loa_localthisbtn = (RadioButton) view.findViewById(R.id.loa_localthisbtn);
                final RadioButton loa_localtillpairbtn = (RadioButton) view.findViewById(R.id.loa_localtillpairbtn);
                Button loa_submitbtn = (Button) view.findViewById(R.id.loa_submitbtn);
                AppCompatTextView loa_titleTxt = (AppCompatTextView) view.findViewById(R.id.loa_titleTxt);

                loa_titleTxt.setText(getString(R.string.info));
                loa_titletxt.setText(message);

                // The countdown is cancelled first so its timeout callback cannot reset the screen
                // after the user has chosen. Dismissal and clearing of transaction preferences
                // happen before the choice is checked.
                loa_submitbtn.setOnClickListener(v -> {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    try {
                        alerttest.dismiss();
                        preference.clearTxnPreferenceData();
                    } catch (Exception ex) {
                        String trace = Utils.stackTraceToString(ex);
                        Utils.logPrint('E', trace);
                    }
                    if (loa_localthisbtn.isChecked()) {
                        if (Utils.isLogRequired()) {
                            logCatList.append("Processing as a local transaction").append(", ");
                            txnFlowLogList.append("Processing as a local transaction").append(", ");
                            TrackingManager trackingManager = new TrackingManager();
                            trackingManager = trackingManager.getInstance(UIAmountEntryScreen.this.context);
                            trackingManager.insertTxnLog(context, logCatList.toString(),
                                    txnFlowLogList.toString(), "TxnAttemptLog", dao);
                        }
                        requestSendingToSlave = false;
                        isPinPadLocalTransaction = true;

                        // reqObj is null when reached from showLocalTxnDialog. Tags are copied
                        // only when present. A getString failure is logged and the later tags are
                        // skipped.
                        if (reqObj != null) {
                            try {
                                if (reqObj.has(SpinConstants.tagValue1)) {
                                    setTagValue1(reqObj.getString(SpinConstants.tagValue1));
                                }
                                if (reqObj.has(SpinConstants.tagValue2)) {
                                    setTagValue2(reqObj.getString(SpinConstants.tagValue2));
                                }
                                if (reqObj.has(SpinConstants.tagValue3)) {
                                    setTagValue3(reqObj.getString(SpinConstants.tagValue3));
                                }
                            } catch (Exception ex) {
                                String trace = Utils.stackTraceToString(ex);
                                Utils.logPrint('E', trace);
                            }
                        }

                        intentsToNextPage(context, fAmount);
                    } else if (loa_localtillpairbtn.isChecked()) {
                        if (Utils.isLogRequired()) {
                            logCatList.append("Unpaired PinPad and Processing as a local transaction").append(", ");
                            txnFlowLogList.append("Unpaired PinPad and Processing as a local transaction").append(", ");
                            TrackingManager trackingManager = new TrackingManager();
                            trackingManager = trackingManager.getInstance(UIAmountEntryScreen.this.context);
                            trackingManager.insertTxnLog(context, logCatList.toString(),
                                    txnFlowLogList.toString(), "TxnAttemptLog", dao);
                        }
                        preference.clearAllPinPadData();
                        setPinPadMode(false);
                        setPinPadEnabled(false);
                        setSpinMode(false);
                        localSpinConnector.get().stopServer();
                        Toast.makeText(context, getString(R.string.unpairdone), Toast.LENGTH_LONG).show();
                        requestSendingToSlave = false;
                        intentsToNextPage(context, fAmount);
                    } else {
                        Toast.makeText(context, "Please select one option.", Toast.LENGTH_LONG).show();
                    }
                });

                // A transparent window background lets the layout's own shape show.
                alerttest.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                alerttest.show();
            }
        });

    }

}
