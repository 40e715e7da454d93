/*
 * Saves, replays and clears pending reversal records for a payment terminal. insertReversal copies
 * the current transaction, read from BaseActivity's static getters, into a Reversal row stored
 * through the DAO. startReversalProcess later reads the first stored row on a background thread,
 * frames a reversal request from it and reports to the caller's onReversalRespReceived callback.
 * deleteReversal then calls dao.deleteReversalTxn. startReversalProcess keeps the row it loaded in
 * the reversalObj field and deleteReversal reads it, so the two must run in that order on the same
 * instance. getReversalCount reports how many rows are waiting through ReversalCountReceiver.
 */
package com.bellera.app.top.uilayer.reversal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class ReversalManager {

     private ReversalManager.onReversalRespReceived mResponseListener = null;
     TCPClient mTcpClient;
    /**
     * Holds the reversal last loaded by startReversalProcess, and deleteReversal logs its trace
     * number. Until a load has happened it is null, and deleteReversal's thread then throws a
     * NullPointerException. insertReversal uses its own local of the same name and never sets this
     * field.
     */
    Reversal reversalObj;

    /**
     * Receives the pending reversal count from getReversalCount, which passes 0 when the count
     * could not be read.
     */
    public interface ReversalCountReceiver {
        void onDataReceived(int reversalCnt);
    }

    public ReversalManager(ReversalManager.onReversalRespReceived listener) {
        this.mResponseListener = listener;
    }

    public ReversalManager() {
    }

    /**
     * Builds a Reversal from the transaction state held in BaseActivity and inserts it through
     * dao, returning what dao.insertReversal returns. It returns 0 when dao is null or when any
     * step throws, and the exception is only logged.
     */
    public long insertReversal(int lastTraceNo, DAO dao) {
        long isInsert = 0L;
        try {
            // Stays "0.00" unless both the actual amount and the base fee are set, so a missing
            // fee drops the amount as well.
            String amount = "0.00";
            if (BaseActivity.getActualAmount() != null && BaseActivity.getBaseFee() != null) {
                // The amount is the base amount plus the base fee, summed as decimals and written
                // in plain notation, so 10.0 plus 0.5 gives "10.5" rather than two decimals.
                amount = BigDecimal.valueOf(Utils.getDoubleValue(BaseActivity.getActualAmount())).add(
                        BigDecimal.valueOf(Utils.getDoubleValue(String.valueOf(BaseActivity.getBaseFee()))))
                        .toPlainString();
            }
            String tipAmount = "0.00";
            if (BaseActivity.getTipAmount() != null && BaseActivity.getTipFee() != null) {
                // Tip plus tip fee, summed the same way as the amount; if either is null the value
                // stays "0.00".
                tipAmount = BigDecimal.valueOf(Utils.getDoubleValue(BaseActivity.getTipAmount())).add(
                        BigDecimal.valueOf(Utils.getDoubleValue(String.valueOf(BaseActivity.getTipFee()))))
                        .toPlainString();
            }
            String feeAmount = "0.00";
            if (BaseActivity.getFeeAmount() != null) {
                feeAmount = Utils.getAmountWithoutDollarSign(BaseActivity.getFeeAmount());
            }
            String cashAdvAmt = "0.00";
            if (BaseActivity.getCashAdvance() != null) {
                cashAdvAmt = Utils.getAmountWithoutDollarSign(BaseActivity.getCashAdvance());
            }
            // The id joins the formatted invoice trace number, the TPN, the current date with its
            // slashes removed and the current time with its colons removed.
            String txnId = Utils.formTraceNo(BaseActivity.getInvoiceNumber()) + BaseActivity.getDeviceTPNNumber() +
                    BaseActivity.getCurrentDate().replace("/", "") + BaseActivity.getCurrentTime().replace(":", "");

            Reversal reversalObj = new Reversal();
            reversalObj.setAmount(amount);
            if (BaseActivity.getSummedAmount() != null) {
                reversalObj.setSumAmount(Utils.getAmountWithoutDollarSign(BaseActivity.getSummedAmount()));
            }
            reversalObj.setTipAmount(tipAmount);
            reversalObj.setFeeAmount(feeAmount);
            reversalObj.setCashAdvanceAmnt(cashAdvAmt);
            reversalObj.setFeeLabel(BaseActivity.getFeeLabel());
            reversalObj.setCardType(BaseActivity.getCardType());
            reversalObj.setTxnCode(BaseActivity.getTxnCode());
            reversalObj.setTxnType(BaseActivity.getTransactionType());
            // A non-zero trace number already held in BaseActivity is used first; otherwise the
            // number after lastTraceNo is used, so a lastTraceNo of 41 gives 42.
            if (BaseActivity.getTraceNum() != 0) {
                reversalObj.setTraceNo(BaseActivity.getTraceNum());
            } else {
                reversalObj.setTraceNo(lastTraceNo + 1);
            }
            reversalObj.setTransactionMode(BaseActivity.getTransactionMode());
            reversalObj.setCardHolderName(BaseActivity.gethName());
            reversalObj.setTxnId(txnId);
            reversalObj.setTransactionTitle(BaseActivity.getTransactionTitle());
            reversalObj.setVoided(false);
            // Pre-auth is matched on the title without regard to case; a null title leaves the
            // flag unset here.
            if (BaseActivity.getTransactionTitle() != null) {
                reversalObj.setPreAuthTransaction(BaseActivity.getTransactionTitle().equalsIgnoreCase("PRE-AUTH"));
            }
            reversalObj.setTransactionCompleted(false);
            reversalObj.setLocalTransaction(Utils.isLocalTransaction(BaseActivity.getTransactionTitle()));
            reversalObj.setTxnDateTime(BaseActivity.getCurrentDate() + " " + BaseActivity.getCurrentTime());
            reversalObj.setRrnCode(BaseActivity.getRRNCode());
            // Mode "2" copies application name, AID, EMV F55, TVR, TSI and TC. Mode "3" copies the
            // same fields except TSI and TC. Any other mode, or a null mode, copies none of them.
            if (BaseActivity.getTransactionMode() != null) {
                if (BaseActivity.getTransactionMode().equalsIgnoreCase("2")) {
                    reversalObj.setApplication_name(BaseActivity.getApplication_Name());
                    reversalObj.setAid(BaseActivity.getAid());
                    reversalObj.setEmv_F55(BaseActivity.getEmvF_55());
                    reversalObj.setTvr(BaseActivity.getTvr());
                    reversalObj.setTsi(BaseActivity.getTsi());
                    reversalObj.setTc(BaseActivity.getTc());
                } else if (BaseActivity.getTransactionMode().equalsIgnoreCase("3")) {
                    reversalObj.setApplication_name(BaseActivity.getApplication_Name());
                    reversalObj.setAid(BaseActivity.getAid());
                    reversalObj.setEmv_F55(BaseActivity.getEmvF_55());
                    reversalObj.setTvr(BaseActivity.getTvr());
                }
            }
            reversalObj.setDiscValue(BaseActivity.getDiscValue());
            reversalObj.setDiscLabel(BaseActivity.getDiscLabel());
            reversalObj.setLocalTax(BaseActivity.getLocalTax());
            reversalObj.setStateTax(BaseActivity.getStateTax());
            reversalObj.setBaseFee(BaseActivity.getBaseFee());
            reversalObj.setTipFee(BaseActivity.getTipFee());
            reversalObj.setLocalTaxFee(BaseActivity.getLocalTaxFee());
            reversalObj.setStateTaxFee(BaseActivity.getStateTaxFee());
            reversalObj.setIsGiftMode(BaseActivity.isGiftMode());
            // Gift host ids and credentials are stored only in gift mode.
            if (BaseActivity.isGiftMode()) {
                reversalObj.setIss_id(BaseActivity.getGiftHostId());
                reversalObj.setIss_identifier(BaseActivity.getGiftHostTid());
                reversalObj.setIss_location(BaseActivity.getGiftHostLocation());
                reversalObj.setIss_username(BaseActivity.getGiftHostUserName());
                reversalObj.setIss_userpwd(BaseActivity.getGiftHostPwd());
                reversalObj.setClerk_id(BaseActivity.getGiftAuthId());
                reversalObj.setClerk_key(BaseActivity.getGiftHostClientKey());
                reversalObj.setIss_mid(BaseActivity.getGiftHostMid());
            }
            Utils.logPrint('I', "get profile id" + BaseActivity.getProfileId());
            reversalObj.setProfileId(BaseActivity.getProfileId());
            if (dao != null) {
                isInsert = dao.insertReversal(reversalObj);
            }
        } catch (Exception e) {
            Utils.logPrint('I', "insert Reversal catch exception" + e.getLocalizedMessage());
        }
        return isInsert;
    }

    /**
     * Runs on a new thread and returns at once, so each callback arrives on that thread rather
     * than the caller's. If at least one reversal is stored, it frames a request from the first
     * with BLTransaction.BLFrameReversalReq, saves the request text through
     * BaseActivity.setRevRequest and calls onFailure. With none stored it calls onTimeout.
     */
    public void startReversalProcess(Context context, DAO dao, onReversalRespReceived reversalRespReceived) {

        Utils.logPrint('I', "startReversalProcess" + BaseActivity.getReversalProcess());
        new Thread(() -> {
            try {
                Utils.logPrint('I', "startReversalProcess inside" + BaseActivity.getReversalProcess());
                DeviceDetails deviceDetails = dao.getDeviceDetails();
                int lastTraceNo = dao.getTxnCount();
                int reversalCount = dao.getReversalCount();
                List<Reversal> reversalTxn = dao.getReversalTxn();
                DeviceProfile deviceProfile = dao.getDeviceProfile();
                  /*    TPN selection with AmountManager             */
                Utils.logPrint('I', "deviceProfile" + deviceProfile.getId());
                // The TPN is set from the device profile before the request is framed. A null
                // profile throws at the log line above, and the catch turns that into a timeout.
                AmountManager.getInstance().setTpn(context, deviceProfile);

                Utils.logPrint('I', "reversal count: " + BaseActivity.getDeviceTPNNumber());
                Utils.logPrint('I', "reversal count: " + reversalCount);
                if (reversalTxn.size() > 0) {
                    reversalObj = reversalTxn.get(0);
                        Utils.logPrint('I', "reversal reversalObj: " + reversalObj.getTraceNo());
                        JSONObject reversalReq = BLTransaction.BLFrameReversalReq(context, deviceDetails, dao,
                                lastTraceNo, reversalObj, deviceProfile);
                        Utils.logPrint('I', "reversal request else: " + reversalReq.toString());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("traceNo", reversalObj.traceNo);
                        BaseActivity.setRevRequest(reversalReq.toString());
                        reversalRespReceived.onFailure();

                } else {
                    reversalRespReceived.onTimeout();
                }
            } catch (Exception e) {
                // Any failure while reading the database or framing the request, including a null
                // dao, is reported as a timeout and the stack trace is logged.
                reversalRespReceived.onTimeout();
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }

        }).start();
    }

    /**
     * Reads the pending reversal count in a BackgroundDBTask and hands it to reversalCountReceiver
     * from onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public void getReversalCount(Activity activity, AppDatabase appDatabase, DAO dao,
                                 ReversalManager.ReversalCountReceiver reversalCountReceiver) {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                // Null marks a failed read, and onPostExecute turns it into a count of 0.
                Integer reversalCount = null;
                try {
                    reversalCount = dao.getReversalCount();
                } catch (Exception ignored) {
                }
                return reversalCount;
            }

            @Override
            public void onPostExecute(Object result) {
                if (result != null && result instanceof Integer) {
                    int reversalCount = ((int) (Integer) result);
                    reversalCountReceiver.onDataReceived(reversalCount);
                } else {
                    reversalCountReceiver.onDataReceived(0);
                }
            }
        }.execute();
    }

    /**
     * Calls dao.deleteReversalTxn on a new thread and returns before the delete finishes, so the
     * caller gets no completion signal. The log line needs reversalObj to have been loaded first.
     */
    public void deleteReversal(Activity activity, DAO dao) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                    Utils.logPrint('I', "reversal trace no update app" + reversalObj.getTraceNo());
                    dao.deleteReversalTxn();
            }
        }).start();
    }

    /**
     * Result callback for startReversalProcess; in the code here only onFailure and onTimeout are
     * ever called.
     */
    public interface onReversalRespReceived {
        void onSuccess();

        void onFailure();

        void onTimeout();
    }

}
