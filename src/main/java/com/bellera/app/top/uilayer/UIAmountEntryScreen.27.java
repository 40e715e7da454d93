package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.result.UIDeclineScreen;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.spin.SpinManager;
import com.bellera.app.top.uilayer.spin.TxnListener;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.AudioPlay;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import org.json.JSONException;

public class UIAmountEntryScreen extends BaseActivity implements
        MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    Context context;
    Activity activity;
    DAO dao = null;
    private BatchNumber batchNumber = null;
    private DeviceDetails deviceDetails = null;
    private DeviceProfile deviceProfile = null;
    WeakReference<LocalSpinConnector> localSpinConnector;
    LocalSpinConnector localSpinConnector_obj;
    private int traceNum = 0;
    CommonAppPreference preference;
    ProgressDialog progressDialog;
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;

    // Handles a spin void request: looks up the original transaction by reference id and checks its payment type
    private void processVoidReq() throws JSONException {
        // txnProcessFlag is a busy guard for the whole void flow. It is set here, and every path
        // that ends the request with an error clears it again. If it is already set, the reply is
        // servicebusy and the flag is left for the request that owns it.
        if (!preference.getBoolean("txnProcessFlag", false)) {
            preference.putBoolean("txnProcessFlag", true);
            // With no spin request buffered, there is nothing to void, so the request fails with
            // txnfailed.
            if (LocalSpinConnector.spinBuffer != null) {
                String refId = "";
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.refId))
                    refId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
                String requestedType = "";
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType))
                    requestedType = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);
                // An empty reference id is rejected before any network call.
                if (Utils.checkStringValue(refId)) {
                    progressDialog = new ProgressDialog(context);
                    // Without a network, the request ends with a toast only.
                    if (Utils.isNetWorkConnected()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null) {
                                    Utils.logPrint('I', "((Activity)context).isFinishing():::" + ((Activity) context).isFinishing());
                                    Utils.logPrint('I', "((Activity)context).isDestroyed():::" + ((Activity) context).isDestroyed());
                                    // The dialog is only shown while the activity is alive;
                                    // showing it on a finishing or destroyed activity would fail.
                                    if (!activity.isFinishing() && !activity.isDestroyed())
                                        progressDialog.initDialog(activity, context);
                                }
                            }
                        });

                        // Copied into a final local so the anonymous listener can capture it.
                        final String paymentType = requestedType;
                        new SpinManager().getVoidTxnFromServerByRefId(context, dao, refId, new TxnListener() {
                            @Override
                            public void onSuccess(Transaction transaction) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            Utils.logPrint('I', "closeProgressDialog::::");
                                            progressDialog.closeProgressDialog();
                                        }
                                        if (transaction != null) {
                                            // A transaction already voided, or whose title is not
                                            // allowed for void, is answered with no_org_trans.
                                            if (!transaction.isVoided() && Utils.isAllowTransactionForVoid(transaction.getTransactionTitle())) {
                                                // A txn type of 0 matches no payment type, so it is
                                                // reported as an unknown error rather than a
                                                // mismatch.
                                                if (transaction.getTxnType() != 0) {
                                                    Utils.logPrint('I', "transaction.getTxnType():::" + transaction.getTxnType());
                                                    if (Utils.checkStringValue(paymentType)) {
                                                        // Requested payment type must match the original's
                                                        // txn type: Credit=1, Debit=2, EBT_Cash or
                                                        // EBT_Food=3, Cash=4. An empty or unlisted type, or
                                                        // a mismatch, returns paymenttypemismatch and frees
                                                        // the guard.
                                                        switch (paymentType) {
                                                            case "Credit":
                                                                if (transaction.getTxnType() == 1)
                                                                    setTxnData(transaction);
                                                                else {
                                                                    preference.putBoolean("txnProcessFlag", false);
                                                                    throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                                }
                                                                break;
                                                            case "EBT_Cash":
                                                            case "EBT_Food":
                                                                if (transaction.getTxnType() == 3)
                                                                    setTxnData(transaction);
                                                                else {
                                                                    preference.putBoolean("txnProcessFlag", false);
                                                                    throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                                }
                                                                break;
                                                            case "Debit":
                                                                if (transaction.getTxnType() == 2)
                                                                    setTxnData(transaction);
                                                                else {
                                                                    preference.putBoolean("txnProcessFlag", false);
                                                                    throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                                }
                                                                break;
                                                            case "Cash":
                                                                if (transaction.getTxnType() == 4)
                                                                    setTxnData(transaction);
                                                                else {
                                                                    preference.putBoolean("txnProcessFlag", false);
                                                                    throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                                }
                                                                break;
                                                            default:
                                                                preference.putBoolean("txnProcessFlag", false);
                                                                throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                                break;
                                                        }
                                                    } else {
                                                        preference.putBoolean("txnProcessFlag", false);
                                                        throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                    }
                                                } else {
                                                    preference.putBoolean("txnProcessFlag", false);
                                                    throwErrorMsg(getString(R.string.unknown_error_occurred), Utils.getEnStringResource(context, R.string.unknown_error_occurred), true);
                                                }
                                            } else {
                                                preference.putBoolean("txnProcessFlag", false);
                                                throwErrorMsg(getString(R.string.no_org_trans), Utils.getEnStringResource(context, R.string.no_org_trans), true);
                                            }
                                        } else {
                                            preference.putBoolean("txnProcessFlag", false);
                                            throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final String reasonDisplay, String reasonResp) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null)
                                            progressDialog.closeProgressDialog();
                                    }
                                });
                                // An unknown reference id is not treated as an error. The spin
                                // client gets a not-found response and spin acceptance is
                                // re-enabled. Unlike onSuccess, this branch runs on the callback's
                                // thread, not the UI thread.
                                if (Utils.checkStringValue(reasonDisplay) && reasonDisplay.equalsIgnoreCase("Unknown reference Id")) {
                                    initLocalSpinConnector();
                                    localSpinConnector.get().sendNotFoundResp((Activity) context);
                                    preference.putBoolean("spinAcceptFlag", true);
                                    preference.putBoolean("txnProcessFlag", false);
                                } else {
                                    preference.putBoolean("txnProcessFlag", false);
                                    throwErrorMsg(reasonDisplay, reasonResp, true);
                                }
                            }
                        });
                    } else
                        Utils.showToastMsgInThread(context, context.getResources().getString(R.string.please_check_network_and_try_again));
                } else {
                    preference.putBoolean("txnProcessFlag", false);
                    throwErrorMsg(getString(R.string.invaildRefId), Utils.getEnStringResource(context, R.string.invaildRefId), true);
                }
            } else {
                preference.putBoolean("txnProcessFlag", false);
                throwErrorMsg(getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed), true);
            }
        } else
            throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), true);
    }

    private void setTxnData(Transaction transaction) {
        Utils.logPrint('I', "rrnCode::::" + transaction.rrnCode);
        Utils.logPrint('I', "transaction.sumAmount::::" + transaction.sumAmount);
        Utils.logPrint('I', "transaction.cardType::::" + transaction.cardType);
        Utils.logPrint('I', "transaction.feeAmount::::" + transaction.feeAmount);
        /// setting data here for void
        setRRNCode(transaction.getRrnCode());
        setHCN(transaction.getHCN());
        // Actual and summed amount both take the original's sumAmount with the dollar sign
        // normalised to one leading sign. So the void covers the full summed amount, not only the
        // base amount.
        setActualAmount(Constants.DOLLAR_SIGN+ Utils.getAmountWithoutDollarSign(transaction.getSumAmount()));
        setSummedAmount( Constants.DOLLAR_SIGN+ Utils.getAmountWithoutDollarSign(transaction.getSumAmount()));
        setCardType(transaction.getCardType());
        // Date and time are the moment of the void, not those of the original transaction.
        setCurrentDate(Utils.getCurrentDate());
        setCurrentTime(Utils.getCurrentTime());
        setTransactionTitle(Utils.setTxnTitleByOldTxn(transaction.txnCode));
        setTransactionMode(transaction.getTransactionMode());
        sethName(transaction.getCardHolderName());
        setInvoiceNumber(transaction.getInvoice());
        // The txn code is fixed at 2 whatever the original's was; the original's code only shapes
        // the title above.
        setTxnCode(2);
        setTransactionType(transaction.txnType);
        setCardLast4digits(Utils.getCardLast4Digits(transaction.getCardMaskPan()));
        setCardMaskPan(transaction.getCardMaskPan());
        // Missing EMV fields become empty strings, so later steps reading them never get null.
        setAid(transaction.getAid() != null ? transaction.getAid() : "");
        setTsi(transaction.getTsi() != null ? transaction.getTsi() : "");
        setTvr(transaction.getTvr() != null ? transaction.getTvr() : "");
        setApplication_Name(transaction.getApplication_name() != null ? transaction.getApplication_name() : "");
        setTc(transaction.getTc() != null ? transaction.getTc() : "");
        setPinMode(String.valueOf(transaction.getPinMode()));

        showProcessingLoaderVoid(transaction);
    }


// Frames the void request and reports a request format error
    private void showProcessingLoaderVoid(final Transaction transaction) {
        Utils.logPrint('I', "result::::" + BLTransaction.BLFrameReqTxn(deviceDetails, batchNumber, traceNum, context, deviceProfile));
        insertInvoice();
        Toast.makeText(context,getResources().getString(R.string.req_formate_error),Toast.LENGTH_SHORT).show();
        if(getSpinMode()){
            throwErrorMsg(getString(R.string.req_formate_error), Utils.getEnStringResource(context,R.string.req_formate_error),true);
            // In spin mode, clearing the buffer and the busy flag lets the next spin request be
            // accepted.
            LocalSpinConnector.spinBuffer = null;
            preference.putBoolean("txnProcessFlag",false);
        }
    }


    /**
     * The invoice row carries only the current trace number. It is skipped when no DAO is
     * available.
     */
    final void insertInvoice() {
        Alltransactioninvoice alltransactioninvoice = new Alltransactioninvoice();
        alltransactioninvoice.setTraceNum(getTraceNum());
        if (dao != null)
            dao.insertInvoice(alltransactioninvoice);
    }

    final void handleResponse(byte[] message, final Transaction transaction) {
        try {
            // A non-null reply is handled as a response format error. RSP and RRN codes are
            // cleared, so moveToVoidStatus always routes it to the decline screen.
            if (message != null) {
                Utils.logPrint('I', "message:::" + message);
                Utils.logPrint('I', "unPackedData:::null");
                setRSPCode("");
                setRRNCode("");
                setDisplayMsg(getString(R.string.respformaterror));
                if (getSpinMode())
                    throwErrorMsg(getString(R.string.respformaterror), Utils.getEnStringResource(context, R.string.respformaterror),true);
            } else {
                setRSPCode("");
                setRRNCode("");
                setDisplayMsg(getString(R.string.errorconnectinghost));
                setRspMsg(Utils.getEnStringResource(context,R.string.errorconnectinghost));

                // With no host reply, modes "2" and "3" count as approved. The response code
                // becomes "00", the original RRN is reused, and the original row is marked voided
                // and saved. Other modes end as a timeout in spin mode.
                if (transaction.getTransactionMode().equalsIgnoreCase("3") || transaction.getTransactionMode().equalsIgnoreCase("2")) {
                    setRSPCode("00");
                    setRRNCode(transaction.rrnCode);
                    transaction.setVoided(true);
                    if (dao != null)
                        dao.updateTransaction(transaction);
                } else {
                    if (getSpinMode())
                        throwErrorMsg(getString(R.string.txntimeout), Utils.getEnStringResource(context, R.string.txntimeout),true);
                }

            }
            // Both branches then pick the result screen from the RSP code and record the latest
            // transaction.
            moveToVoidStatus();
            SpinManager.getInstance().insertLatestTxn(this, dao);
        } catch (NullPointerException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Builds the void record from this screen's state on a background thread. The tip is fixed at
     * "0" and the record is always marked voided. Errors are printed only, so a failed insert
     * leaves no row.
     */
    private void insertVoidTxn(final Transaction selectedTransaction) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Transaction transaction = new Transaction();
                    transaction.setAmount(getActualAmount());
                    transaction.setSumAmount(getSummedAmount());
                    transaction.setCardno(getCardMaskPan());
                    transaction.setCardMaskPan(getCardMaskPan());
                    transaction.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
                    transaction.setTransactionTitle(getTransactionTitle());
                    transaction.setInvoice(getInvoiceNumber());
                    transaction.setBatchNumber(getBatchNumber());
                    transaction.setCardType(getCardType());
                    transaction.setTransactionMode(getTransactionMode());
                    transaction.setTipLine("0");
                    transaction.setResponseCode(getRSPCode());
                    transaction.setRspMsg(getDisplayMsg());
                    transaction.setAppCode(getAppCode());
                    transaction.setRrnCode(getRRNCode());
                    transaction.setHCN(getHCN());
                    transaction.setSpinRefId(getSpinRefId());
                    transaction.setCardHolderName(gethName());
                    // Unlike setTxnData, which fixes the screen's txn code at 2, the stored record
                    // keeps the original transaction's code.
                    transaction.setTxnCode(selectedTransaction.getTxnCode());
                    transaction.setTxnType(getTransactionType());
                    transaction.setVoided(true);
                    transaction.setNetworkMode(new ConnectivityListener().getConnectivityInstance(context));
                    transaction.setTxnId(getTxnId());
                    transaction.setTagLabel1(getTagLabel1());
                    transaction.setTagValue1(getTagValue1());
                    transaction.setTagLabel2(getTagLabel2());
                    transaction.setTagValue2(getTagValue2());
                    transaction.setTagLabel3(getTagLabel3());
                    transaction.setTagValue3(getTagValue3());
                    transaction.setPhoneNumber(getMobile());
                    transaction.setEmail(getEmail());
                    transaction.setAid(getAid());
                    transaction.setApplication_name(getApplication_Name());
                    transaction.setTvr(getTvr());
                    transaction.setTsi(getTsi());
                    transaction.setDueAmount(getDueAmnt());
                    dao.insertTransaction(transaction);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void moveToVoidStatus() {
        // Only "00" (any case) counts as approved. It plays the success tone and opens the
        // customer copy; anything else, including an empty code, opens the decline screen. Both
        // use request code 2.
        if(Utils.checkStringValue(getRSPCode()) && getRSPCode().equalsIgnoreCase("00")) {
            playAudioTone(true);
            startActivityForResult(new Intent(context, UICustomerCopyScreen.class), 2);
        }
        else {
            playAudioTone(false);
            startActivityForResult(new Intent(context, UIDeclineScreen.class), 2);
        }
    }

    private void playAudioTone(boolean state){
        new AudioPlay(context,state).playTone();
    }

    final void throwErrorMsg(final String displayErrorMsg, final String rspErrorMsg, boolean addLogs) {
        Utils.logPrint('I', "throwErrorMsg----");
        // The connector is created lazily. The strong field keeps it reachable, because the
        // WeakReference alone would let it be collected before the background thread uses it.
        if (localSpinConnector == null) {
            localSpinConnector_obj = new LocalSpinConnector();
            localSpinConnector = new WeakReference<>(localSpinConnector_obj);
        }
        // Falls back to this screen so the error response below has an activity to send through.
        if (activity == null)
            activity = UIAmountEntryScreen.this;
        Utils.logPrint('I', "error:::" + rspErrorMsg);

        try {
            // Logs are appended and uploaded only when the caller asks and logging is enabled. A
            // failure here is caught so the error response is still sent.
            if(addLogs && Utils.isLogRequired()){
                logCatList.append("Declined with reason(no prompt) : ").append(rspErrorMsg);
                txnFlowLogList.append("Declined with reason : ").append(rspErrorMsg);
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
                // uploading logs
                uploadAppTrackLogs();
            }
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
        if (progressDialog != null)
            progressDialog.closeProgressDialog();
        // Sending is moved off the calling thread because throwErrorMsg is also invoked from
        // runOnUiThread blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A servicebusy reply must not disturb the request in progress. So it leaves
                    // spinAcceptFlag alone, and instead closes the pin pad socket and drops
                    // spinTempBuffer. Every other error re-enables spin acceptance.
                    if (!rspErrorMsg.equalsIgnoreCase(Utils.getEnStringResource(context, R.string.servicebusy))) {
                        if (activity != null)
                            localSpinConnector.get().sendErrorResponse(activity, displayErrorMsg, rspErrorMsg);
                        preference.putBoolean("spinAcceptFlag", true);
                    } else {
                        if (activity != null)
                            localSpinConnector.get().sendErrorResponse(activity, displayErrorMsg, rspErrorMsg);
                        ClientPinPadSocketClass.closeSocket();
                        LocalSpinConnector.spinTempBuffer = null;
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        }).start();
    }


}
