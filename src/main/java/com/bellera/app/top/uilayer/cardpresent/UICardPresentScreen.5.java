package com.bellera.app.top.uilayer.cardpresent;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import com.bellera.app.top.R;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.LastTxnTable;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.HppService;
import com.bellera.app.top.device.tap_on_phone.visa_branding.VisaBranding;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UICustomerCopyScreen;
import com.bellera.app.top.uilayer.UISignatureScreen;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.result.UIDeclineScreen;
import com.bellera.app.top.uilayer.sdk.branding.VisaBrandingActivity;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {
    /**
     * These buffers are static, so every instance of this screen appends to the same logs. They
     * are written to the tracking table and then passed to clearLogs.
     */
    public static StringBuilder logCatList = new StringBuilder(), txnFlowLogList = new StringBuilder();
    private Context context;
    private DAO dao;
    private AppDatabase database;
    int txnCount = 0;
    private HppService hppService = null;
    private CardEntryManager cardManager = new CardEntryManager();
    private int SIG_NO_CVM = 0;
    private DeviceProfile deviceProfile = null;
    private DeviceDetails deviceDetails = null;
    private BatchNumber batchNumber = null;
    private TransactionInfo transactionInfo = null;
    private String summedAmount = "";

    public synchronized void insertLatestTxn() {
        Utils.logPrint('I', "insert----------------insertLatestTxn");
        try {
            LastTxnTable lastTxnTable = dao.fetchLatestTxn();
            // The table keeps at most one latest row, so any existing row is removed before the
            // new one is written.
            if (lastTxnTable != null) dao.deleteLatestTxn();
            Utils.logPrint('I', "insert-------lasttxn");
            setAndInsertLatestTxnData(dao);
            Utils.logPrint('I', "insert-------deleteReversalTxn setAndInsertLatestTxnData end");
        } catch (NullPointerException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (SQLiteException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    private synchronized void setAndInsertLatestTxnData(DAO dao) {
        Utils.logPrint('I', "insert----------------setAndInsertLatestTxnData");
        boolean isApproved = false;
        LastTxnTable lastTxn = new LastTxnTable();
        lastTxn.setAmount(getActualAmount());
        lastTxn.setSumAmount(getSummedAmount());
        lastTxn.setTipAmount(getTipAmount());
        lastTxn.setFeeAmount(getFeeAmount());
        lastTxn.setFeeMode(getFeeMode());
        lastTxn.setResponseCode(getRSPCode());
        lastTxn.setRrnCode(getRRNCode());
        lastTxn.setCardMaskPan(getCardMaskPan());
        lastTxn.setCardHolderName(gethName());
        lastTxn.setCardType(getCardType());
        lastTxn.setDisplayMsg(getDisplayMsg());
        lastTxn.setInvoice(getInvoiceNumber());
        lastTxn.setTxnCode(getTxnCode());
        lastTxn.setTransactionMode(getTransactionMode());
        lastTxn.setTransactionTitle(getTransactionTitle());
        lastTxn.setSpinRefId(getSpinRefId());
        lastTxn.setAppCode(getAppCode());
        // Only a txn code of 5 marks the saved row as completed; every other code is stored as not
        // completed.
        isApproved = getTxnCode() == 5;
        lastTxn.setTransactionCompleted(isApproved);
        lastTxn.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
        lastTxn.setApprovedAmnt(getApprovedAmnt());
        // A blank or missing pin mode is stored as 0. A non-numeric value throws; the exception is
        // logged by insertLatestTxn after the old row has already been deleted, so no latest row
        // remains.
        lastTxn.setPinMode(Utils.checkStringValue(getPinMode()) ? Integer.parseInt(getPinMode()) : 0);
        if (dao != null) dao.insertLatestTxn(lastTxn);
        Utils.logPrint('I', "deleteReversalTxn setAndInsertLatestTxnData inside");
    }

    /**
     * A reversal is recorded only when partial approval is disabled and the response is partial,
     * either by display message or by a due amount. These are the same conditions as the decline
     * branch of intentsToNextPage.
     */
    private synchronized void insertPartialApprovalDecline() {
        Utils.logPrint('I', "insert--------5");
        TransactionManager transactionManager = new TransactionManager(context);
        if (!transactionManager.isPartialApprovalEnabled(transactionInfo)
                && ("PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg()) || Utils.isValidAmount(getDueAmnt()))) {
            Utils.logPrint('E', "inserting Reversal");
            // Reversal amount is the actual amount plus the base fee, as a double string. For
            // example, "10.00" and 0.5 give "10.5".
            String reversalAmount = String.valueOf(Utils.getDoubleValue(getActualAmount())
                    + Utils.getDoubleValue(String.valueOf(getBaseFee()))), sumReversalAmount = Utils.getAmountWithoutDollarSign(summedAmount);
            Reversal dbObj = new Reversal();
            dbObj.setRrnCode(getRRNCode());
            dbObj.setTxnCode(2);
            dbObj.setTxnType(getTransactionType());
            dbObj.setAmount(reversalAmount);
            dbObj.setSumAmount(sumReversalAmount);
            dbObj.setBatchNo(getBatchNumber());
            dbObj.setPartialApprovalVoid("1");
            dbObj.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
            // A trace number of 0 means none was assigned, so txnCount + 1 is used instead.
            if (getTraceNum() != 0) dbObj.setTraceNo(getTraceNum());
            else dbObj.setTraceNo(txnCount + 1);
            dao.insertReversal(dbObj);
        }
    }

    private String getFormattedBatchNumber(String batchValue) {
        String batchNumber = "";
        try {
            if (Utils.checkStringValue(batchValue)) {
                batchNumber = String.valueOf(Integer.parseInt(batchValue));
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return batchNumber;
    }
    // next page intent

    private synchronized void intentsToNextPage() {
        try {
            Utils.logPrint('I', "intentsToNextPage");
            if (transactionInfo != null) {
                Utils.logPrint('I', "transactionManager start");
                TransactionManager transactionManager = new TransactionManager(context);
                // Checks run in this order: a partial response with partial approval enabled is
                // treated as success; with it disabled, the response is forced to a decline with
                // code "05"; otherwise only a response code of "00" counts as success.
                if (transactionManager.isPartialApprovalEnabled(transactionInfo) && ("PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg()) || Utils.isValidAmount(getDueAmnt()))) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Param: Partial Approval enabled").append(", ").append("Considering success txn").append(", ");
                        txnFlowLogList.append("Param: Partial Approval enabled").append(", ").append("Considering success txn").append(", ");
                    }
                    // On a partial approval the tip is reset to "0" and the NA fees are cleared
                    // before moving on.
                    setTipLine("0");
                    BreakUpManager.getInstance().clearNAFees();
                    playAudioTone(true);
                    Utils.logPrint('I', "transactionManager partial");
                    // In every branch the logs are flushed before the next screen is opened.
                    updateTxnLogs();
                    moveToSignScreen();
                } else if (!transactionManager.isPartialApprovalEnabled(transactionInfo) && ("PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg()) || Utils.isValidAmount(getDueAmnt()))) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Param: Partial Approval decline enabled").append(", ").append("Considering decline txn").append(", ");
                        txnFlowLogList.append("Param: Partial Approval decline enabled").append(", ").append("Considering decline txn").append(", ");
                    }
                    setDisplayMsg("PARTIAL APPROVAL DECLINE");
                    setRspMsg("PARTIAL APPROVAL DECLINE");
                    setRSPCode("05");
                    playAudioTone(false);
                    updateTxnLogs();
                    openDeclineScreen();

                } else {
                    if (getRSPCode().equalsIgnoreCase("00")) {
                        Utils.logPrint('I', "progressDialog else sig");
                        playAudioTone(true);
                        updateTxnLogs();
                        moveToSignScreen();
                    } else {
                        playAudioTone(false);
                        updateTxnLogs();
                        openDeclineScreen();
                    }
                }
            } else {
                // Without transactionInfo no partial-approval check is made; the response code
                // alone decides. Any exception here is only logged, so no next screen is opened.
                updateTxnLogs();
                if (getRSPCode().equalsIgnoreCase("00")) {
                    Utils.logPrint('E', "progressDialog else sig");
                    playAudioTone(true);
                    moveToSignScreen();
                } else {
                    playAudioTone(false);
                    openDeclineScreen();
                }
            }
        } catch (Exception exp) {
            Utils.logPrint('E', Utils.stackTraceToString(exp));
        }
    }

    private void updateTxnLogs() {
        try {
            if (Utils.isLogRequired()) {
                if (database == null) {
                    database = AppDatabase.getDatabase(context);
                }
                if (dao == null) {
                    dao = database.dao();
                }

                // The write is skipped when both buffers are empty. The database and dao are
                // created lazily above, only when logging is required.
                if (logCatList.length() > 0 || txnFlowLogList.length() > 0) {
                    new TrackingManager().updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                    clearLogs();
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    private void moveToSignScreen() {
        try {
            // Wallet, gift and QR transactions never ask for a signature.
            if (isWalletMode() || isGiftMode() || isQRCodeMode()) {
                Utils.logPrint('I', "isWalletMode start");
                openCustomerCopyScreen();
            } else if (getSpinMode() && !getPinPadMode()) {
                Utils.logPrint('I', "getSpinMode start");
                // In SPIN mode without a pin pad, a signature is asked for only when the SPIN
                // buffer has SigCapture "Yes" or SignCapable "true", ignoring case. A missing
                // buffer leads to the customer copy.
                if (LocalSpinConnector.spinBuffer != null
                        && ((LocalSpinConnector.spinBuffer.has("SigCapture") && LocalSpinConnector.spinBuffer.getString("SigCapture").equalsIgnoreCase("Yes"))
                        || (LocalSpinConnector.spinBuffer.has(SpinConstants.SignCapable) && LocalSpinConnector.spinBuffer.getString(SpinConstants.SignCapable).equalsIgnoreCase("true")))) {
                    Utils.logPrint('I', "getSpinMode end---");
                    openSignScreen();
                } else {
                    Utils.logPrint('I', "getSpinMode else end");
                    openCustomerCopyScreen();
                }
            } else {
                signValidation();
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    private void signValidation() {
        try {
            logEvents("Transaction success Moved to Next Page");
            String cvmStatus = transactionInfo.getSIG_LINE();

            Utils.logPrint('E', "cvmStatus--" + cvmStatus);
            // SIG_LINE "1" asks for a signature only when no CVM happened (pin mode "0") and
            // SIG_NO_CVM is 1. Any other non-blank SIG_LINE always asks for one, and a blank value
            // never does.
            if (Utils.checkStringValue(cvmStatus)) {
                if (cvmStatus.equalsIgnoreCase("1")) {
                    if (getPinMode().equalsIgnoreCase("0")) {//No Cvm
                        if (SIG_NO_CVM == 1) {// Sign for No CVM
                            setSignatureLine("1");
                            openSignScreen();
                        } else {// No Sign for No CVM
                            setSignatureLine("0");
                            openCustomerCopyScreen();
                        }
                    } else {//CVM Happened
                        setSignatureLine("0");
                        openCustomerCopyScreen();
                    }
                } else {
                    setSignatureLine("1");
                    openSignScreen();
                }
            } else {//No Sign Gen
                setSignatureLine("0");
                openCustomerCopyScreen();
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            // On any failure the flow still moves on, to the customer copy without a signature.
            openCustomerCopyScreen();
        }
    }

    private boolean showTxnStatusAlert() {
        return transactionInfo != null && transactionInfo.getSHOW_TXN_APPROVAL().equalsIgnoreCase("1");
    }

    private void openSignScreen() {
        runOnUiThread(() -> {
            // The status alert is shown only when SHOW_TXN_APPROVAL is "1" and the device is in
            // neither SPIN nor pin pad mode. The response is sent from the alert's callback.
            if (showTxnStatusAlert() && cardManager != null && !getSpinMode() && !getPinPadMode()) {
                cardManager.showATxnStatusAlert(this, this, alertResult -> sendTransactionResponse(true, true));
            } else {
                sendTransactionResponse(true, true);
            }
        });
    }

    private void openCustomerCopyScreen() {
        runOnUiThread(() -> {
            if (showTxnStatusAlert() && cardManager != null && !getSpinMode() && !getPinPadMode()) {
                cardManager.showATxnStatusAlert(this, this, alertResult -> sendTransactionResponse(true, false));
            } else {
                sendTransactionResponse(true, false);
            }
        });
    }

    private void sendTransactionResponse(boolean isTxnSuccess, boolean isSignRequired) {
        closeProgress();
        if (isTxnSuccess) {
            // A success that needs no signature on a non-Visa card either closes the page or opens
            // the customer copy. Auto-close with a signature or a Visa card goes through
            // VisaBrandingActivity. Without auto-close, only a signature opens the signature
            // screen; a Visa card without a signature goes to the customer copy.
            if (!isSignRequired && !new VisaBranding().isVisaCard()) {
                if (isAutoCloseAfterTxn())
                    closePage(1);
                else intentToCustomerCopyScreen();
            } else if (isAutoCloseAfterTxn()) {
                Intent visaBrandingIntent = new Intent(context, VisaBrandingActivity.class);
                visaBrandingIntent.putExtra("isSignRequired", isSignRequired);
                // Request code 2 is handled in onActivityResult, where result 0 or 1 closes the
                // page.
                startActivityForResult(visaBrandingIntent, 2);
            } else if (isSignRequired) startActivityForResult(new Intent(context, UISignatureScreen.class), 2);
            else intentToCustomerCopyScreen();
        } else { // Decline intent
            if (isAutoCloseAfterTxn())
                closePage(1);
            else {
                Intent intent = new Intent(context, UIDeclineScreen.class);
                startActivityForResult(intent, 2);
            }
        }
    }

    private void intentToCustomerCopyScreen() {
        setTransactionStatus("00", "Transaction Success");
        Intent intent = new Intent(context, UICustomerCopyScreen.class);
        intent.putExtra("CHECK_FOR_VISA_BRANDING", true);
        startActivityForResult(intent, 2);
    }

    private void intentToDeclinePage(String customMsg) {
        updateLogs("<br><b><span style=\"color: #ED1B24\";>[DeclineScreen]</span></b><br>", "Msg:" + customMsg);
        // The invoice row is written on a separate thread, and it reads txnCount when it runs.
        // setInvoiceNumber below reads txnCount on this thread.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            public void run() {
                insertInvoice();
            }
        });
        setInvoiceNumber(Utils.getInvoice(txnCount));
        runOnUiThread(() -> {
            playCardBeepTone(false);
            // A blank message is shown as empty, but setTransactionStatus still gets the raw
            // customMsg.
            String errMsg = Utils.checkStringValue(customMsg) ? customMsg : "";
            setDisplayMsg(errMsg);
            setTransactionStatus("32", customMsg);
            sendTransactionResponse(false, false);
        });
    }

    public void insertInvoice() {
        Alltransactioninvoice allTransactioninvoice = new Alltransactioninvoice();
        allTransactioninvoice.setInvoice(Utils.getInvoice(txnCount));
        if (dao != null)
            dao.insertInvoice(allTransactioninvoice);
    }

    private void makeCompleteThePreAuthTransaction() {
        if (getRSPCode().equals("00")) {
            logEvents("PreAuth Txn status changed to completed");
            String rrnOfPreAuth = getRRNofPreauth();
            Utils.logPrint('E', "txn-rrnOfPreAuth--" + rrnOfPreAuth);
            if (dao != null) {
                Transaction txn = dao.findTransactionByRRN(rrnOfPreAuth);
                // The instanceof test also skips a null result when no transaction matches the
                // RRN.
                if (txn instanceof Transaction) {
                    txn.setTransactionCompleted(true);
                    dao.updateTransaction(txn);
                    Utils.logPrint('E', "txn-completed--");
                }
            }
        }
    }

    // onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is for follow-up screens. Code 4 sets pin mode "1" on result 200. Code 10 retries
        // the tap on 1986 or 1, and code 1006 retries on 0. Code 21 forwards HPP data. Unknown
        // request codes close the page.
        switch (requestCode) {
            case 2:
                switch (resultCode) {
                    case 0:
                        closePage(1);
                        break;
                    case 1:
                        closePage(1);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                if (resultCode == 200)
                    setPinMode("1");
                break;
            case 10:
                if (resultCode == 1986) retryCardTap();
                else if (resultCode == 1) retryCardTap();
                else closePage(1);
                break;
            case 1006:
                if (resultCode == 0) retryCardTap();
                else closePage(1);
                break;
            case 21:
                Utils.logPrint('E', "HPP_ACTIVITY_CODE--");
                if (hppService != null && data != null) {
                    hppService.handleCallbackResult(data);
                }
                break;
            default:
                closePage(1);
                break;
        }
    }

    private void initiateTicketTransaction() {
        // The date and time are set first; the latest-txn and reversal rows read them through
        // getCurrentDate and getCurrentTime.
        setCurrentDate(Utils.getCurrentDate());
        setCurrentTime(Utils.getCurrentTime());
        JSONObject jsonObject = BLTransaction.BLFrameReqTxn(deviceDetails, batchNumber, txnCount, context, deviceProfile);
        Utils.logPrint('I', "result::::" + jsonObject);
        // These logs are written without checking isLogRequired, unlike updateTxnLogs.
        logCatList.append(getString(R.string.req_formate_error)).append(", ").append(jsonObject.toString()).append(", ");
        txnFlowLogList.append(getString(R.string.req_formate_error)).append(", ");
        new TrackingManager().updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        clearLogs();
    }

}
