package com.bellera.app.top.uilayer.cardpresent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;
import com.bellera.app.top.R;
import com.bellera.app.top.business.models.qr_code.QRData;
import com.bellera.app.top.business.models.qr_code.QRErrorData;
import com.bellera.app.top.business.models.qr_code.StatusData;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.sense_pass.SensePass;
import com.bellera.app.top.device.sense_pass.SensePassStatusCode;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.cash.CashActivity;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.pre_sale_ticket.QrCodeManager;
import com.bellera.app.top.uilayer.sense_pass.SensePassCallback;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

/**
 * Card-present payment screen that offers alternate payment paths alongside card entry: a
 * SensePass wallet, a QR-code payment and cash. It receives screen-timeout callbacks and
 * transaction-option button clicks.
 */
public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {

    /**
     * Both logs are static, so they are shared by every instance of this screen. They collect
     * comma-separated actions until a flow uploads them through TrackingManager and then calls
     * clearLogs().
     */
    public static StringBuilder logCatList = new StringBuilder();
    public static StringBuilder txnFlowLogList = new StringBuilder();

    private AppDatabase database;

    private Activity activity;
    private Context context;

    private DAO dao;

    private CommonAppPreference preference;
    private FeeManager feeManager;
    private CardEntryManager cardManager = new CardEntryManager();

    private String transactionTitle = "";

    /**
     * Stays 0 until the QR-code flow starts, which sets it to the wall-clock millisecond just
     * before the QR web service call.
     */
    private long txnStartTime = 0;

    /**
     * Set to false again when the wallet dialog reports a non-Integer result or when no wallet
     * device alias is stored.
     */
    private boolean isAlternatePaymentEngaged = false;

    /**
     * Dereferenced only when the device runs as a pin-pad slave, so it must be non-null in that
     * mode.
     */
    LocalSpinConnector localSpinConnector = null;

    /**
     * Wallet payment runs only for SALE and DEBIT SALE titles, compared without case. REFUND and
     * DEBIT REFUND go to the wallet void screen instead. Any other title stops the screen timeout
     * and logs, and nothing more happens. Any exception cancels with status "34" and closes the
     * page.
     */
    private void sensePassOptionFlow() {
        try {
            // Stopped first so the idle timeout cannot end the screen while the customer is
            // choosing or using a wallet.
            stopScreenTimeOutThread();

            if (Utils.isLogRequired()) {
                logCatList.append("Action Selected alternate payments").append(", ");
                txnFlowLogList.append("Action Selected alternate payments").append(", ");
            }

            // Notify the SPIN host when running as a pin-pad slave
            if (Utils.isPinPadSlave(context)) {
                localSpinConnector.sendInterimResponse(activity,
                        getResources().getString(R.string.selected_alternate_payments));
            }

            Utils.logPrint('E', "Card transactionTitle: " + transactionTitle);

            if (transactionTitle.equalsIgnoreCase("SALE") ||
                    transactionTitle.equalsIgnoreCase("DEBIT SALE")) {

                if (Utils.isNetWorkConnected()) {
                    // An empty or missing device alias means no wallet device is paired. In that
                    // case only a toast is shown and the card flow is left as it is.
                    boolean isValid = Utils.checkStringValue(preference.getString("sensePassDeviceAliasKey", ""));

                    if (isValid) {
                        // Card reading is cancelled and the tap-ready timer stopped before the
                        // wallet dialog opens, so the card path and the wallet path are not live
                        // at the same time.
                        cancelTransaction();
                        stopTapReadyCountDownTimer(false);
                        disableTxnBtnOption("WALLET");
                        setWalletMode(true);

                        SensePass pass = new SensePass();

                        // For the MOP fee type the wallet session first drops its non-applicable
                        // data.
                        if (cardManager.isFeeTypeMop(feeManager)) {
                            pass.clearNonApplicableData();
                        }
                        markAlternatePaymentEngaged();

                        pass.openDialog(context, feeManager, dao, new SensePassCallback() {
                            @Override
                            public void status(Object object) {

                                // Only an Integer carries a wallet outcome. Any other object
                                // leaves the screen as it is and just clears the engaged flag.
                                if (object instanceof Integer) {
                                    int statusCode = (int) object;

                                    Utils.logPrint('I', "SP - status " + statusCode);

                                    // Outcome handling runs in doInBackground so the database
                                    // writes stay off the UI thread. View updates are posted with
                                    // runOnUiThread.
                                    new BackgroundDBTask(activity) {
                                        @Override
                                        public Object doInBackground() {
                                            // This refresh is posted, not awaited, so it can run
                                            // after the outcome branch below has started.
                                            runOnUiThread(() -> {
                                                getAndUpdateAmountIntoTxtView(false, transactionTitle);
                                            });

                                            // Only APPROVED and NETWORK_ERROR insert a wallet
                                            // transaction record. APPROVED then moves to the
                                            // signature screen.
                                            if (statusCode == SensePassStatusCode.APPROVED.code) {
                                                playAudioTone(true);
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());
                                                setWalletMode(true);
                                                insertWalletTxn();

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                moveToSignScreen();
                                                // Here the logs are cleared whether or not logging
                                                // is enabled. The cancel, network-error and default
                                                // branches clear them only when logging is enabled.
                                                clearLogs();
                                            } else if (statusCode == SensePassStatusCode.TIMEOUT.code) {
                                                playAudioTone(false);
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());
                                                setWalletMode(true);

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                // Timeout and cancel both use status "32" with
                                                // different messages and end on the decline screen.
                                                // Network error and exceptions use "34" and close
                                                // the page instead.
                                                setTransactionStatus("32","SensePass Transaction Timeout");
                                                openDeclineScreen();

                                                clearLogs();
                                            } else if (statusCode == SensePassStatusCode.CANCELED.code) {
                                                playAudioTone(false);
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());
                                                setWalletMode(true);

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                setTransactionStatus("32","SensePass Transaction Cancelled");

                                                openDeclineScreen();

                                                if (Utils.isLogRequired()) {
                                                    clearLogs();
                                                }
                                            } else if (statusCode == SensePassStatusCode.NETWORK_ERROR.code) {
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());
                                                insertWalletTxn();

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                setTransactionStatus("34","Transaction Cancelled");

                                                runOnUiThread(() -> closePage(1));

                                                if (Utils.isLogRequired()) {
                                                    clearLogs();
                                                }
                                            } else {
                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                runOnUiThread(() -> closePage(1));

                                                if (Utils.isLogRequired()) {
                                                    clearLogs();
                                                }
                                            }

                                            return null;
                                        }

                                        @Override
                                        public void onPostExecute(Object object) {

                                        }
                                    }.execute();
                                }
                                else {
                                    isAlternatePaymentEngaged = false;
                                }
                            }
                        });
                    } else {
                        isAlternatePaymentEngaged = false;

                        try {
                            // A toast on a finishing activity is skipped. Any exception while
                            // showing it is logged and swallowed, so the flag reset above still
                            // stands.
                            if (!activity.isFinishing()) {
                                Toast.makeText(activity,
                                        getResources().getString(R.string.device_not_paired),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Utils.logPrint('E', Utils.stackTraceToString(ex));
                        }
                    }
                } else {
                    // When offline only an alert is shown. The card transaction is not cancelled
                    // in this branch.
                    Utils.showNetWorkNotAvailableAlert(context);
                }
            } else if ((transactionTitle.equalsIgnoreCase("REFUND") ||
                    transactionTitle.equalsIgnoreCase("DEBIT REFUND"))) {

                // Refunds go to the wallet void screen with no network or pairing check.
                stopTapReadyCountDownTimer(false);
                cancelTransaction();
                openWalletVoidScreen();
            }
        } catch (Exception e) {
            setTransactionStatus("34", "Transaction Cancelled");
            closePage(1);
        }
    }

    private void validateTipForQRCode() {
        // A tip cannot be carried into a QR-code payment, so warn first
        if (Utils.isValidAmount(BreakUpManager.getInstance().getTotalTipAmt())) {
            showWarningAlert();
        } else {
            qrCodeOptionFlow();
        }
    }

    /**
     * Warning shown when a tip exists. OK and the alert timeout both clear the tip data and
     * continue with the QR flow. Cancel opens the abort dialog instead. The dialog cannot be
     * dismissed, so one of these three paths always follows.
     */
    private void showWarningAlert() {
        if (Utils.isLogRequired()) {
            logCatList.append("Opening tip warning alert").append(", ");
            txnFlowLogList.append("Opening tip warning alert").append(", ");
        }

        PopUpDialog dialog = new PopUpDialog(this);
        int primaryColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        Utils.isTipBackButtonenabled = true;

        dialog.setTitle(getResources().getString(R.string.warning),
                getResources().getColor(R.color.white), primaryColor);
        dialog.setContent(getResources().getString(R.string.ignoring_tip),
                getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        dialog.setPosButtonTxt(getResources().getString(R.string.ok),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.green_light));
        dialog.setNegButtonTxt(getResources().getString(R.string.cancel),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.red));
        dialog.setButtonPosition(1001);
        dialog.setAlertBackgroundColor(primaryColor);
        dialog.setHighLightPositiveBtn(true);
        dialog.setHighLightNegativeBtn(true);
        dialog.setCancellable(false);

        // An unanswered alert counts as acceptance of the tip being dropped.
        dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean result) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("Alert timeout").append(", ");
                    txnFlowLogList.append("Action ").append("Alert timeout").append(", ");
                }
                BreakUpManager.getInstance().clearTipData();
                qrCodeOptionFlow();
            }
        });

        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("OK").append(", ");
                    txnFlowLogList.append("Action ").append("OK").append(", ");
                }
                BreakUpManager.getInstance().clearTipData();
                qrCodeOptionFlow();
            }

            @Override
            public void onNegativeButtonClicked() {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("Cancel").append(", ");
                    txnFlowLogList.append("Action ").append("Cancel").append(", ");
                }
                checkAndShowAbortDialog();
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });

        dialog.showPopUpDialog();
    }

    /**
     * Cancels card reading, requests a QR link from the web service and shows it in a dialog. A
     * failure to start shows an alert or a toast and leaves the screen up. Any exception cancels
     * with status "34" and closes the page.
     */
    private void qrCodeOptionFlow() {
        try {
            stopScreenTimeOutThread();

            if (Utils.isNetWorkConnected()) {
                disableTxnBtnOption("QR-CODE");
                cancelTransaction();
                stopTapReadyCountDownTimer(false);

                txnStartTime = System.currentTimeMillis();

                QrCodeManager qrCodeManager = new QrCodeManager();
                qrCodeManager.getQrCodeWebserviceCall(context, feeManager, dao, new StatusCallBack() {
                    @Override
                    public void getStatus(Object object) {
                        // All result handling is posted to the UI thread because it shows dialogs
                        // and toasts and changes screens.
                        runOnUiThread(() -> {
                            // A result that arrives after the screen stops accepting card-present
                            // interaction is dropped. The check is repeated in the dialog callback
                            // because the dialog outcome can arrive much later.
                            if (!isCardPresentInteractionAllowed()) {
                                return;
                            }

                            if (object instanceof QRData) {
                                QRData data = (QRData) object;
                                int android_timeOut = data.getTimerValue();
                                String qrLink = data.getQrTxnLink();

                                // An empty link fails the transaction before the engaged flag is
                                // set.
                                if (Utils.checkStringValue(qrLink)) {
                                    markAlternatePaymentEngaged();
                                    qrCodeManager.openQrCodeDialog(context, qrLink, android_timeOut, dao, object1 -> {
                                        if (!isCardPresentInteractionAllowed()) {
                                            return;
                                        }

                                        if (object1 instanceof String) {
                                            // Only the string "CANCEL" is a customer cancel with
                                            // status "32". Any other string is handled as a
                                            // timeout and sets no transaction status here.
                                            if (((String) object1).equalsIgnoreCase("CANCEL")) {
                                                BaseActivity.setDisplayMsg(getString(R.string.txn_was_canceled));
                                                BaseActivity.setRspMsg(Utils.getEnStringResource(context, R.string.txn_was_canceled));
                                                playAudioTone(false);
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                setTransactionStatus("32","QR-Code Transaction Canceled");
                                                openDeclineScreen();

                                            } else {
                                                BaseActivity.setDisplayMsg(getString(R.string.time_out));
                                                BaseActivity.setRspMsg(Utils.getEnStringResource(context, R.string.time_out));
                                                playAudioTone(false);
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                openDeclineScreen();
                                            }

                                            clearLogs();
                                        }
                                        else if (object1 instanceof StatusData) {
                                            StatusData statusData = (StatusData) object1;
                                            String rspCode = statusData.getResponseCode();

                                            // Only response code "200" counts as success. The
                                            // success path records the transaction and makes no
                                            // screen change here.
                                            if (Utils.checkStringValue(rspCode) &&
                                                    rspCode.equalsIgnoreCase("200")) {

                                                playAudioTone(true);
                                                BaseActivity.setQRCodeMode(true);

                                                insertTransactionForQRCode(statusData);

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                clearLogs();

                                            } else {
                                                // An empty server message falls back to the generic
                                                // "Transaction Failed".
                                                String errMsg = statusData.getErrResponseMessage();
                                                if (Utils.checkStringValue(errMsg)) {
                                                    qrCodeTxnFailed(errMsg);
                                                } else {
                                                    qrCodeTxnFailed("Transaction Failed");
                                                }
                                            }
                                        } else {
                                            qrCodeTxnFailed("Transaction Failed");
                                        }
                                    });
                                } else {
                                    qrCodeTxnFailed("Unable to process QR Code");
                                }
                            } else if (object instanceof String) {
                                // "NO-INTERNET" from the web service shows the network alert. Any
                                // other string gives a toast, and the screen stays for another
                                // choice.
                                if (((String) object).equalsIgnoreCase("NO-INTERNET")) {
                                    Utils.showNetWorkNotAvailableAlert(context);
                                } else {
                                    Toast.makeText(context,
                                            context.getResources().getString(R.string.could_not_init_txn),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else if (object instanceof QRErrorData) {
                                QRErrorData errorData = (QRErrorData) object;
                                // The server's error text goes on a second line under the fixed
                                // message.
                                qrCodeTxnFailed("Unable to process QR Code" + "\n" +
                                        errorData.getErrorMessage());
                            } else {
                                qrCodeTxnFailed("Unable to process QR Code");
                            }
                        });
                    }
                });
            } else {
                Utils.showNetWorkNotAvailableAlert(context);
            }
        } catch (Exception e) {
            setTransactionStatus("34", "Transaction Cancelled");
            closePage(1);
        }
    }

    /**
     * Posts to the UI thread so it can be called from the wallet background task.
     */
    private void openDeclineScreen() {
        runOnUiThread(() -> sendTransactionResponse(false, false));
    }

    /**
     * Unlike the wallet and QR flows, this method has no try/catch, so exceptions reach the
     * caller. The actions are also logged even when logging is off.
     */
    private void cashOptionFlow() {

        stopScreenTimeOutThread();
        cancelTransaction();
        stopTapReadyCountDownTimer(false);

        logCatList.append("Action ").append("CashPayment").append(", ");
        txnFlowLogList.append("Action ").append("CashPayment").append(", ");

        String cashAmt = "";
        // Fee type "3" pays cash at the summed amount minus a discount worked out from the actual
        // amount. For example, a summed amount of 105.00 with a 5.25 discount gives 99.75 before
        // display formatting.
        if (feeManager.getFeeType().equalsIgnoreCase("3")) {
            setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
            double discAmt = feeManager.getCalculatedDTIDisc(Utils.getDoubleValue(getActualAmount()));
            setDiscValue(BreakUpManager.getInstance().prepareDisplayAmount(discAmt));
            double actualTxnAmt = Utils.getDoubleValue(getSummedAmount()) - discAmt;
            cashAmt = BreakUpManager.getInstance().prepareDisplayAmount(actualTxnAmt);
        } else {
            cashAmt = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFee());
        }

        // CashActivity gets a bare number. If the formatted amount fails checkStringValue, an
        // empty string is passed.
        if (Utils.checkStringValue(cashAmt)) {
            cashAmt = Utils.getAmountWithoutDollarSign(cashAmt);
        } else {
            cashAmt = "";
        }

        // Passing Local-Tax, State-Tax amount to cash activity
        setLocalTaxForCash(getLocalTax());
        setStateTaxForCash(getStateTax());

        Intent cashIntent = new Intent(this, CashActivity.class);
        cashIntent.putExtra("cashAmount", cashAmt);
        cashIntent.putExtra("CardEntryPage", "CardEntryPage");
        // The result comes back to onActivityResult under request code 1006, which is how the cash
        // outcome is told apart from other results.
        startActivityForResult(cashIntent, 1006);
    }

}
