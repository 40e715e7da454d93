/*
 * Recovers the result of the last payment transaction from progress flags kept in
 * CommonAppPreference, then reprints or reports it. checkPendingTxnAndPrint reads lastTxnStatus: a
 * known result rebuilds the static BaseActivity receipt fields from the local Transaction table
 * and offers a merchant-copy print, falling back to a status check when no row matches. A pending
 * result asks the server through NetworkCall or, for a pinpad master, sends an encrypted socket
 * request. Replies are copied into BaseActivity, stored as a Transaction and shown in PopUpDialog
 * alerts, and ending paths clear the saved preferences and notify onFinalStatusListener.
 */
package com.bellera.app.top.business.checkstatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.models.AppTrack;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.TxnConstant;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.webservice.CallBackBaseUrl;
import com.bellera.app.top.business.webservice.IntegrationConfigCallback;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.business.webservice.StatusCheckRequest;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.SigService;
import com.bellera.app.top.uilayer.UIManualKeyEntry;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.uilayer.UIVoidScreen;
import com.bellera.app.top.uilayer.batchprofile.UIBatchDataActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.uilayer.pinpad.UIPinPadStatusScreen;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.splitpayment.BLSplitPay;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Keeps only per-instance UI and retry state; the transaction data itself lives in BaseActivity's
 * static setters, so everything one flow writes there is visible to, and can be overwritten by,
 * any other code using those setters.
 */
public class StatusCheckManager {

    /**
     * Receives onClearData and onReversalCheck when a flow ends; many paths call it without a null
     * check, so setOnClearDataListener must run before checkPendingTxnAndPrint, insertTxnData or
     * initStatusCheckAndPrint.
     */
    onFinalStatusListener onFinalStatusListener;
    onPinpadStatusListener onPinpadStatusListener;
    /**
     * Only one alert is tracked; each show method dismisses the one still showing before building
     * a new one, so a later alert replaces an earlier unanswered one.
     */
    private PopUpDialog popUpDialog;
    /**
     * Reassigned on each printLastTxnData call, so it refers only to the most recent print job.
     */
    private Thread printingThread;
    /**
     * Created in initStatusCheckAndPrint and closed from the network callbacks in
     * performStatusCheck; starting another server check replaces the reference, and the callbacks
     * then close whichever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Counts service-busy pinpad replies in checkResponseMsgAndRetry. Traced: busy at 0 retries
     * and becomes 1, busy at 1 retries and becomes 2, busy at 2 resets to 0 and stops, so a busy
     * sequence sends at most three requests. It lives on the instance and is reset only at that
     * limit, so a sequence that ends early leaves its count for the next inquiry.
     */
    int statusRetryCount = 0;

    /**
     * Sets the listener used for both onClearData and onReversalCheck; it replaces any earlier
     * listener.
     */
    public void setOnClearDataListener(onFinalStatusListener l) {
        onFinalStatusListener = l;
    }

    /**
     * Removes separators from the stored lastTxnDateTime and from the current date plus time, then
     * subtracts the two digit strings as long integers. If the strings differ only in their last
     * four digits, 1015 stored and 1520 now, the result is 505. Nothing stored returns 0; leftover
     * non-digits make Long.valueOf throw NumberFormatException, which checkPendingTxnAndPrint
     * catches. That caller compares the result with 300.
     */
    public long getLastTxnTimeDiff(CommonAppPreference appPreference) {
        String lastTxnTime = appPreference.getString("lastTxnDateTime", "");
        lastTxnTime = lastTxnTime.replace("-", "");
        lastTxnTime = lastTxnTime.replace(":", "");
        lastTxnTime = lastTxnTime.replace(" ", "");
        Utils.logPrint('I', "lastTxnTime:::" + lastTxnTime);
        long diff = 0;
        if (Utils.checkStringValue(lastTxnTime)) {
            String currentDate = Utils.getCurrentDate() + Utils.getCurrentTime();
            currentDate = currentDate.replace("-", "");
            currentDate = currentDate.replace(":", "");
            Utils.logPrint('I', "currentTime:::" + currentDate);
            long lastTxnTimeValue = Long.valueOf(lastTxnTime);
            long currentTimeValue = Long.valueOf(currentDate);
            diff = currentTimeValue - lastTxnTimeValue;
            Utils.logPrint('I', "currentDate - lastTxnDate:::" + diff);
        }
        return diff;
    }

    /**
     * Copies a server status-check response into BaseActivity's static receipt fields, then layers
     * on receipt extras saved before the transaction under lastTxnPrintData, whose keys match
     * those produced by getPrintDataString. It then applies the partial-approval and
     * treat-debit-as-cash rules and queues a database insert. Any exception is logged and ends the
     * method, so fields set before the failing key keep their new values and no row is queued.
     */
    public void insertTxnDetails(JSONObject respObj, Context mContext, DAO dao) {
        try {
            // rspcode
            BaseActivity.setRSPCode(respObj.has("rspcode") ? respObj.getString("rspcode") : "");

            BaseActivity.setDisplayMsg(respObj.has("Rsp_Msg") ? respObj.getString("Rsp_Msg") : "");

            // rrn
            BaseActivity.setRRNCode(respObj.has("rrn") ? respObj.getString("rrn") : "");

            // unique_TxnId
            BaseActivity.setTxnId(respObj.has("unique_TxnId") ? respObj.getString("unique_TxnId") : "");

            // appCode
            BaseActivity.setAppCode(respObj.has("appCode") ? respObj.getString("appCode") : "");

            // host_txn_id
            BaseActivity.setHostTxnId(respObj.has("host_txn_id") ? respObj.getString("host_txn_id") : "");

            // HCN
            BaseActivity.setHCN(respObj.has("HCN") && Utils.checkStringValue(respObj.getString("HCN")) ? respObj.getString("HCN").trim() : "");

            // Amount strings are treated as hundredths and divided by 100 before
            // prepareDisplayAmount formats them, so a Due_amt of "1250" becomes 12.5. A key that
            // is present but empty leaves the earlier BaseActivity value as it was.
            if (respObj.has("amount")) {
                JSONObject jAmount = respObj.getJSONObject("amount");
                if (jAmount.has("Due_amt")) {
                    String dueAmnt = jAmount.getString("Due_amt");
                    if (Utils.checkStringValue(dueAmnt)) {
                        double dueAmount = Double.parseDouble(dueAmnt) / 100;
                        BaseActivity.setDueAmnt(BreakUpManager.getInstance().prepareDisplayAmount(dueAmount));
                    }
                }
                if (jAmount.has("amt")) {
                    String approvedAmnt = jAmount.getString("amt");
                    if (Utils.checkStringValue(approvedAmnt)) {
                        double approvedAmount = Double.parseDouble(approvedAmnt) / 100;
                        BaseActivity.setApprovedAmnt(BreakUpManager.getInstance().prepareDisplayAmount(approvedAmount));
                    }
                }
                if (jAmount.has("Bal_amt")) {
                    String balAmnt = jAmount.getString("Bal_amt");
                    Utils.logPrint('I', "balAmnt:::" + balAmnt);
                    if (Utils.checkStringValue(balAmnt)) {
                        double balAmount = Double.parseDouble(balAmnt) / 100;
                        BaseActivity.setBalanceAmnt(BreakUpManager.getInstance().prepareDisplayAmount(balAmount));
                    }
                }
                if (jAmount.has("ebt_cash_bal")) {
                    String ebtCash = jAmount.getString("ebt_cash_bal");
                    Utils.logPrint('I', "ebtCash:::" + ebtCash);
                    if (Utils.checkStringValue(ebtCash)) {
                        double ebtCashBal = Double.parseDouble(ebtCash) / 100;
                        BaseActivity.setEbtCashBalance(BreakUpManager.getInstance().prepareDisplayAmount(ebtCashBal));
                    }
                }
                // The code treats a zero Sub_Charge as a fee not applied: the display message
                // gains "<label> not added for this txn", with the configured fee label or
                // "Surcharge", the summed amount is recomputed without fees, and the fee amount
                // and custom label are blanked.
                if (jAmount.has("Sub_Charge")) {
                    double subCharge =
                            Utils.getDoubleValue(jAmount.getString("Sub_Charge")) / 100;
                    if (subCharge == 0) {
                        String label =
                                Utils.checkStringValue(BaseActivity.getFeeLabel())
                                        ? BaseActivity.getFeeLabel()
                                        : "Surcharge";
                        label = label + " not added for this txn";
                        BaseActivity.setDisplayMsg(BaseActivity.getDisplayMsg() + " " + label);
                        BaseActivity.setSummedAmount(
                                BreakUpManager.getInstance()
                                        .prepareDisplayAmount(
                                                BreakUpManager.getInstance().getTotalWithOutFee()));
                        BaseActivity.setFeeAmount("");
                        BaseActivity.setCustomFeeLabel("");
                    }
                }
                // A zero TCDF stores the formatted zero as the true-cash discount fee and resets
                // the summed amount to the total without fees; a non-zero value only gets logged
                // here.
                if (jAmount.has("TCDF")) {
                    String tcdfStr = jAmount.getString("TCDF");
                    Utils.logPrint('I', "trueCashDiscouintFee:::" + tcdfStr);
                    double trueCashDisFee = Utils.getDoubleValue(tcdfStr) / 100;
                    if (trueCashDisFee == 0) {
                        BaseActivity.setTrueCashDisFeeAmount(
                                BreakUpManager.getInstance()
                                        .prepareDisplayAmount(trueCashDisFee));
                        BaseActivity.setSummedAmount(
                                BreakUpManager.getInstance()
                                        .prepareDisplayAmount(
                                                BreakUpManager.getInstance().getTotalWithOutFee()));
                    }
                }
            }

            // Card mask and label come from the response here, but when a Context is present the
            // saved print data below writes the card mask again, using cardLast4Digits or an empty
            // string when that key is absent.
            if (respObj.has("card")) {
                JSONObject jCard = respObj.getJSONObject("card");

                BaseActivity.setCardMaskPan(jCard.has("mask_pan") ? jCard.getString("mask_pan") : "");

                BaseActivity.setCardType(jCard.has("label") ? jCard.getString("label") : "");
            }

            // Invoice and batch fall back to empty strings, which later feed the stored row and
            // the invoice-based transaction id.
            BaseActivity.setInvoiceNumber(respObj.has("invoiceno") ? respObj.getString("invoiceno") : "");

            BaseActivity.setBatchNumber(respObj.has("batchno") ? respObj.optString("batchno") : "");

            // The saved date, time and receipt extras are applied only when a Context exists;
            // without one these BaseActivity fields keep whatever they already held.
            if (mContext != null) {

                CommonAppPreference appPreference = new CommonAppPreference(mContext);

                String lastTxnDateTime = appPreference.getString("lastTxnDateTime", "");
                Utils.logPrint('I', "dateTime:::" + lastTxnDateTime);
                // lastTxnDateTime is read as "date time" joined by one space; a value without a
                // space leaves the current date and time untouched.
                String[] dateandTime = lastTxnDateTime.split(" ");
                if (dateandTime.length > 1) {
                    BaseActivity.setCurrentDate(dateandTime[0]);
                    BaseActivity.setCurrentTime(dateandTime[1]);
                }

                String printData = appPreference.getString("lastTxnPrintData", "");
                // A missing or empty record is parsed as an empty object, so every field below
                // takes its default.
                JSONObject object = new JSONObject(Utils.checkStringValue(printData) ? printData : "{}");
                Utils.logPrint('I', "printData get::::" + object);

                // These keys mirror those written by getPrintDataString; renaming a key on one
                // side without the other turns the restored value into its default without any
                // error.
                BaseActivity.setAid(object.has("aid") ? object.getString("aid") : "");
                BaseActivity.setApplication_Name(object.has("AppName") ? object.getString("AppName") : "");
                BaseActivity.setTvr(object.has("tvr") ? object.getString("tvr") : "");
                BaseActivity.setTsi(object.has("tsi") ? object.getString("tsi") : "");
                BaseActivity.setTc(object.has("tc") ? object.getString("tc") : "");
                BaseActivity.sethName(object.has("hName") ? object.getString("hName") : "");
                BaseActivity.setCustomFeeLabel(object.has("feeLabel") ? object.getString("feeLabel") : "");
                BaseActivity.setDiscLabel(object.has("discLabel") ? object.getString("discLabel") : "");
                BaseActivity.setLocalTaxLabel(object.has("localTaxLabel") ? object.getString("localTaxLabel") : "");
                BaseActivity.setStateTaxLabel(object.has("stateTaxLabel") ? object.getString("stateTaxLabel") : "");
                BaseActivity.setActualAmount(object.has("actualAmount") ? object.getString("actualAmount") : "");
                // Overwrites the summed amount computed from Sub_Charge or TCDF above with the
                // saved value, or an empty string when absent; the treat-debit-as-cash block
                // further down may recompute it once more.
                BaseActivity.setSummedAmount(object.has("sumAmount") ? object.getString("sumAmount") : "");
                BaseActivity.setFeeAmount(object.has("feeAmount") ? object.getString("feeAmount") : "");
                BaseActivity.setDiscValue(object.has("discAmount") ? object.getString("discAmount") : "");
                BaseActivity.setLocalTax(object.has("localTaxAmount") ? object.getString("localTaxAmount") : "");
                BaseActivity.setStateTax(object.has("stateTaxAmount") ? object.getString("stateTaxAmount") : "");
                BaseActivity.setTipAmount(object.has("tipAmount") ? object.getString("tipAmount") : "");
                BaseActivity.setTipFee(object.has("tipFee") ? object.getString("tipFee") : "");
                BaseActivity.setLocalTaxFee(object.has("localTaxFee") ? object.getString("localTaxFee") : "");
                BaseActivity.setStateTaxFee(object.has("stateTaxFee") ? object.getString("stateTaxFee") : "");
                BaseActivity.setBaseFee(object.has("baseFee") ? object.getString("baseFee") : "");
                BaseActivity.setCardMaskPan(object.has("cardLast4Digits") ? object.getString("cardLast4Digits") : "");
                BaseActivity.setTagLabel1(object.has("tagLabel1") ? object.getString("tagLabel1") : "");
                BaseActivity.setTagLabel2(object.has("tagLabel2") ? object.getString("tagLabel2") : "");
                BaseActivity.setTagLabel3(object.has("tagLabel3") ? object.getString("tagLabel3") : "");
                BaseActivity.setTagValue1(object.has("tagValue1") ? object.getString("tagValue1") : "");
                BaseActivity.setTagValue2(object.has("tagValue2") ? object.getString("tagValue2") : "");
                BaseActivity.setTagValue3(object.has("tagValue3") ? object.getString("tagValue3") : "");
                BaseActivity.setCust1(object.has("tagCust1") ? object.getString("tagCust1") : "");
                BaseActivity.setCust2(object.has("tagCust2") ? object.getString("tagCust2") : "");
                BaseActivity.setCust3(object.has("tagCust3") ? object.getString("tagCust3") : "");
                BaseActivity.setCust1Value(object.has("tagCustValue1") ? object.getString("tagCustValue1") : "");
                BaseActivity.setCust2Value(object.has("tagCustValue2") ? object.getString("tagCustValue2") : "");
                BaseActivity.setCust3Value(object.has("tagCustValue3") ? object.getString("tagCustValue3") : "");
                BaseActivity.setPinMode(object.has("pinMode") ? object.getString("pinMode") : "");
                BaseActivity.setPin(object.has("pin") ? object.getString("pin") : "");
                // Missing keys give transaction code 1 and fallback 0, while the global
                // offline-PIN flag keeps its current value.
                BaseActivity.setTxnCode(object.has("txnCode") ? object.getInt("txnCode") : 1);
                BaseActivity.setFallback(object.has("fallBack") ? object.getInt("fallBack") : 0);
                TxnConstant.PIN_OFFLINE = object.has("offlinePin") ? object.getBoolean("offlinePin") : TxnConstant.PIN_OFFLINE;
                // The title is derived from the restored txnCode, so it has to follow setTxnCode.
                BaseActivity.setTransactionTitle(Utils.getTxnTypeNameFromTxnTypeCode(BaseActivity.getTxnCode()));
                BaseActivity.setTipLine(object.has("tipLine") ? object.getString("tipLine") : "");
                BaseActivity.setTransactionMode(object.has("txnMode") ? object.getString("txnMode") : "");
                BaseActivity.setSpinRefId(object.has("spinRefId") ? object.getString("spinRefId") : "");
            }
            // The merchant's TransactionInfo is read here and reused below for the save-message
            // label.
            TransactionInfo transactionInfo = dao.getTransactionInfo();
            // A partial approval is kept only when partial approval is enabled; otherwise the
            // buffer becomes code "05" with a decline message and voidTxn starts a void of the
            // approved amount. getString("rspcode") throws when the key is absent, which the outer
            // catch turns into an early exit.
            if (respObj.getString("rspcode").equalsIgnoreCase("00")
                    && respObj.has("Rsp_Msg") && Utils.checkStringValue(respObj.getString("Rsp_Msg"))
                    && respObj.getString("Rsp_Msg").equalsIgnoreCase("PARTIAL APPROVAL")) {

                if (!new TransactionManager(mContext).isPartialApprovalEnabled(transactionInfo)) {
                    BaseActivity.setRSPCode("05");
                    BaseActivity.setDisplayMsg("PARTIAL APPROVAL DECLINE");
                    voidTxn(mContext, dao);
                }
            }

            // With treat-debit-as-cash on and a discount fee buffered, the total excludes fees and
            // the save message is the merchant's SAVE_MSG_LABEL, or Constants.saveMsg_2, followed
            // by the formatted total fee; clearNAFees runs only after getTotalFee has been read
            // for that message.
            FeeManager feeManager = new FeeManager();
            BaseActivity.setFeeMode(feeManager.getFeeType());
            if (feeManager.isTreatDebitCashEnabled() && Utils.checkStringValue(BaseActivity.getTrueCashDisFeeAmount())) {
                BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFee()));
                String defaultSaveMsg = Constants.saveMsg_2;
                String msg = transactionInfo != null && Utils.checkStringValue(transactionInfo.getSAVE_MSG_LABEL()) ? transactionInfo.getSAVE_MSG_LABEL() : defaultSaveMsg;
                BaseActivity.setPrintSaveMsg(msg + " " + BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee()));
                BreakUpManager.getInstance().clearNAFees();
            }
            // The insert runs on a background thread, so this method returns before the row
            // exists.
            insertTxnInDB(dao, mContext, feeManager);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }

    /**
     * Runs on a background thread and builds a Transaction from BaseActivity's static fields as
     * they stand when the task runs, not when it was queued, so changes made to those fields right
     * after insertTxnDetails can reach the stored row. A row already stored with the same txn id
     * skips the insert, so repeated status checks for one transaction add no duplicates.
     */
    private void insertTxnInDB(DAO dao, Context mContext, FeeManager feeManager) {

        AsyncTask.execute(() -> {

            Transaction td = dao.findTransactionByTxnId(BaseActivity.getTxnId());
            if (td == null) {

                CardEntryManager cardManager = new CardEntryManager();

                String maskedPan = BaseActivity.getCardMaskPan();
                // Only values longer than 7 characters are padded: "12345678" becomes
                // "123456******78", while shorter or empty values pass through unchanged.
                if (Utils.checkStringValue(maskedPan) && maskedPan.length() > 7) {
                    maskedPan = maskedPan.substring(0, 6) + "******" + maskedPan.substring(6);// insert six mask characters after the first six digits
                }

                String cardno = Utils.getFourDigitPan(maskedPan);
                BaseActivity.setCardLast4digits(cardno);

                // Each stored figure is the base value plus its fee share, parsed with
                // getDoubleValue and written back with String.valueOf, so "10.00" and "0.30" give
                // "10.3".
                String amount = String.valueOf(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getBaseFee())));
                String tip = String.valueOf(Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getTipFee())));
                String localTax = String.valueOf(Utils.getDoubleValue(BaseActivity.getLocalTax()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getLocalTaxFee())));
                String stateTax = String.valueOf(Utils.getDoubleValue(BaseActivity.getStateTax()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getStateTaxFee())));

                String localTaxLabel = BaseActivity.getLocalTaxLabel();
                String stateTaxLabel = BaseActivity.getStateTaxLabel();

                Transaction transaction = new Transaction();

                // rspcode
                transaction.setResponseCode(BaseActivity.getRSPCode());

                // Rsp_Msg
                transaction.setRspMsg(BaseActivity.getDisplayMsg());

                // unique_TxnId
                transaction.setTxnId(BaseActivity.getTxnId());

                // appCode
                transaction.setAppCode(BaseActivity.getAppCode());

                // host_txn_id
                transaction.setHost_txn_id(BaseActivity.getHostTxnId());

                // invoiceno
                transaction.setInvoice(BaseActivity.getInvoiceNumber());

                // batchno
                transaction.setBatchNumber(BaseActivity.getBatchNumber());

                // mask_pan
                transaction.setCardMaskPan(BaseActivity.getCardMaskPan());

                // label
                transaction.setCardType(BaseActivity.getCardType());

                // sumamount
                transaction.setSumAmount(BaseActivity.getSummedAmount());

                // amount
                transaction.setAmount(amount);

                //EBT CASH BALANCE
                transaction.setEbtCashBalance(BaseActivity.getEbtCashBalance());

                //GIFT
                transaction.setGiftBalanceAmount(BaseActivity.getBalanceAmnt());

                transaction.setApprovedAmount(BaseActivity.getApprovedAmnt());

                transaction.setDueAmount(BaseActivity.getDueAmnt());

                //rrnCode
                transaction.setRrnCode(BaseActivity.getRRNCode());

                //HCN
                transaction.setHCN(BaseActivity.getHCN());

                //tipAmnt
                transaction.setTipAmount(tip);

                //network mode
                transaction.setNetworkMode(mContext != null ? new ConnectivityListener().getConnectivityInstance(mContext) : "");

                transaction.setCardHolderName(BaseActivity.gethName());

                transaction.setAid(BaseActivity.getAid());

                transaction.setTvr(BaseActivity.getTvr());

                transaction.setApplication_name(BaseActivity.getApplication_Name());

                transaction.setTsi(BaseActivity.getTsi());

                transaction.setTc(BaseActivity.getTc());

                transaction.setEmv_F55(BaseActivity.getEmvF_55());

                transaction.setTransactionMode(BaseActivity.getTransactionMode());

                transaction.setSpinRefId(BaseActivity.getSpinRefId());

                transaction.setTxnDateTime(BaseActivity.getCurrentDate() + " " + BaseActivity.getCurrentTime());

                transaction.setTransactionTitle(Utils.getTxnTypeNameFromTxnTypeCode(BaseActivity.getTxnCode()));

                // New rows are flagged for signature upload and as not uploaded, which SigService,
                // started after the insert, works from.
                transaction.setSignUploadReqFlag(true);

                transaction.setFeeAmount(BaseActivity.getFeeAmount());

                transaction.setFeeLabel(BaseActivity.getFeeLabel());

                transaction.setFeeMode(BaseActivity.getFeeMode());

                transaction.setCashAdvanceAmnt(Utils.getAmountWithoutDollarSign(BaseActivity.getCashAdvance()));

                transaction.setCardno(cardno);

                transaction.setCardMaskPan(maskedPan);

                transaction.setPin(BaseActivity.getPin());

                if (Utils.checkStringValue(BaseActivity.getPinMode())) {
                    transaction.setPinMode(Integer.parseInt(BaseActivity.getPinMode()));
                }

                transaction.setVoided(false);

                transaction.setTransactionUploaded(false);

                // Pre-auth and ticket flags are derived from the buffered title text, so they
                // depend on the exact wording of that title.
                transaction.setPreAuthTransaction(BaseActivity.getTransactionTitle().equalsIgnoreCase("PRE-AUTH"));

                transaction.setTransactionCompleted(BaseActivity.getTransactionTitle().equalsIgnoreCase("TICKET"));

                Utils.logPrint('I', "StatusCheck insert getTransactionType : " + BaseActivity.getTransactionType());
                transaction.setTxnType(BaseActivity.getTransactionType());

                transaction.setTxnCode(BaseActivity.getTxnCode());

                // The fee type decides where the fee amount goes: "1" fills custom fee, "2"
                // surcharge and "3" DTI, and the other two columns are stored empty.
                if (feeManager.getFeeType().equals("1")) {
                    transaction.setCustomFee(BaseActivity.getFeeAmount());
                } else {
                    transaction.setCustomFee("");
                }

                String cashMsg = Utils.checkStringValue(BaseActivity.getCustomCashMessage()) ? BaseActivity.getCustomCashMessage() : "";
                // Cash messages are stored only for fee types "1" and "6": transaction type 1
                // takes any non-empty message, type 2 only when a fee amount was charged, and
                // other types get none.
                if (feeManager.getFeeType().equals("1") || feeManager.getFeeType().equals("6")) {

                    switch (BaseActivity.getTransactionType()) {
                        case 1:

                            if (Utils.checkStringValue(cashMsg)) {
                                transaction.setCash_msg(cashMsg);
                            }
                            break;
                        case 2://Debit

                            if (Utils.checkStringValue(BaseActivity.getFeeAmount()) && Utils.checkStringValue(cashMsg)) {
                                transaction.setCash_msg(cashMsg);
                            }
                    }
                }

                // The fee type itself is stored only when true cash discount is enabled.
                if (feeManager.isTrueCashDiscountEnabled()) {
                    transaction.setFeeType(feeManager.getFeeType());
                }

                if (feeManager.isTreatDebitCashEnabled() && Utils.checkStringValue(BaseActivity.getTrueCashDisFeeAmount())) {
                    transaction.setTreatDebitAsCashApplied(true);
                    transaction.setPrintSaveMsg(BaseActivity.getPrintSaveMsg());
                }

                // MSRP fields are filled only when the total fee passes Utils.isValidAmount; the
                // actual amount before fees becomes the MSRP amount with the configured label or
                // "MSRP", in both the buffer and the row.
                if (feeManager.isMSRPTagEnabled() && Utils.isValidAmount(String.valueOf(BreakUpManager.getInstance().getTotalFee()))) {
                    String label = feeManager.getMSRPTagLabel();
                    BaseActivity.setMsrpLabel(Utils.checkStringValue(label) ? label : "MSRP");
                    BaseActivity.setMsrpAmount(BaseActivity.getActualAmount());
                    transaction.setMsrpAmount(BaseActivity.getActualAmount());
                    transaction.setMsrpLabel(!Utils.checkStringValue(label) ? "MSRP" : label);
                }

                // Runs only when no true-cash discount fee is buffered, so it never overlaps the
                // treat-debit-as-cash save message set just above.
                if (!Utils.checkStringValue(BaseActivity.getTrueCashDisFeeAmount()) && Utils.checkStringValue(feeManager.getTCDSaveMsginCredit())
                        && Utils.isValidAmount(String.valueOf(BreakUpManager.getInstance().getTotalFee()))) {
                    BaseActivity.setPrintSaveMsg(feeManager.getTCDSaveMsginCredit() + " " + BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee()));
                    transaction.setPrintSaveMsg(BaseActivity.getPrintSaveMsg());
                }

                if (feeManager.getFeeType().equals("2")) {
                    transaction.setSurCharge(BaseActivity.getFeeAmount());
                } else {
                    transaction.setSurCharge("");
                }

                if (feeManager.getFeeType().equals("3")) {
                    transaction.setDTI(BaseActivity.getFeeAmount());
                    if (Utils.checkStringValue(BaseActivity.getDiscValue())) {

                        transaction.setDiscount(BaseActivity.getDiscValue());

                        if (Utils.checkStringValue(BaseActivity.getDiscLabel())) {
                            transaction.setDiscountLabel(BaseActivity.getDiscLabel());
                        }
                    }
                } else {
                    transaction.setDTI("");
                }

                // In SPIN mode a custom tag is stored only when its label is non-empty; standalone
                // mode copies the three label and value pairs as they are, blanks included.
                if (BaseActivity.getSpinMode()) {
                    if (BaseActivity.getCust1() != null && !BaseActivity.getCust1().isEmpty()) {
                        transaction.setTagLabel1(BaseActivity.getCust1());
                        transaction.setTagValue1(BaseActivity.getCust1Value());
                    }
                    if (BaseActivity.getCust2() != null && !BaseActivity.getCust2().isEmpty()) {
                        transaction.setTagLabel2(BaseActivity.getCust2());
                        transaction.setTagValue2(BaseActivity.getCust2Value());
                    }
                    if (BaseActivity.getCust3() != null && !BaseActivity.getCust3().isEmpty()) {
                        transaction.setTagLabel3(BaseActivity.getCust3());
                        transaction.setTagValue3(BaseActivity.getCust3Value());
                    }
                } else {
                    transaction.setTagLabel1(BaseActivity.getTagLabel1());
                    transaction.setTagValue1(BaseActivity.getTagValue1());
                    transaction.setTagLabel2(BaseActivity.getTagLabel2());
                    transaction.setTagValue2(BaseActivity.getTagValue2());
                    transaction.setTagLabel3(BaseActivity.getTagLabel3());
                    transaction.setTagValue3(BaseActivity.getTagValue3());
                }

                // Integration mode defaults to 8; a SPIN transaction with a reference id and no
                // pinpad becomes 2, or 1 when the SPIN type is "1", and a pinpad slave becomes 3,
                // each also storing the SPIN reference id.
                transaction.setTxnIntegMode(8);

                if (BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode() && Utils.checkStringValue(BaseActivity.getSpinRefId())) {
                    Utils.logPrint('I', "spinref::" + BaseActivity.getSpinRefId());
                    transaction.setTxnIntegMode(2);
                    if (Utils.checkStringValue(BaseActivity.getSpinType()) && BaseActivity.getSpinType().equalsIgnoreCase("1")) {
                        transaction.setTxnIntegMode(1);
                    }
                    transaction.setSpinRefId(BaseActivity.getSpinRefId());
                }
                if(BaseActivity.getPinPadMode() && Utils.isPinPadSlave(mContext)){
                    transaction.setTxnIntegMode(3);
                    transaction.setSpinRefId(BaseActivity.getSpinRefId());
                }

                transaction.setLocalTax(localTax);

                transaction.setStateTax(stateTax);

                transaction.setLocalTaxLabel(localTaxLabel);

                transaction.setStateTaxLabel(stateTaxLabel);

                // Runs before setTipLine so transaction codes 2 or 3 and transaction types 2 or 3
                // are stored with tip line "0".
                updateTipLine();

                transaction.setTipLine(BaseActivity.getTipLine());

                transaction.setIsGift(BaseActivity.isGiftMode());

                // For pre-auth the POS profile is written both to BaseActivity and to the row, so
                // later screens see the same profile as the stored transaction.
                if (BaseActivity.getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                    BaseActivity.setProfileId(cardManager.getProfileIDFromPos(feeManager));
                    BaseActivity.setProfileName(cardManager.getProfileNameFromPos(feeManager));
                    transaction.setProfileId(cardManager.getProfileIDFromPos(feeManager));
                    transaction.setProfileName(cardManager.getProfileNameFromPos(feeManager));
                }

                transaction.setTransactionUploaded(false);

                transaction.setRetryCount("0");

                // The insert's return is treated as a row id: a positive value starts SigService
                // through uploadTxnData, while any other value leaves the row only local.
                long insertStatus = dao.insertTransaction(transaction);
                Utils.logPrint('I', "txn insertStatus::::" + insertStatus);
                if (insertStatus > 0) {
                    uploadTxnData(dao, mContext);
                }
            }
        });
    }

    /**
     * Starting a service can throw, for instance IllegalStateException when the app is in the
     * background on newer Android versions, or a null Context; the error is only logged and the
     * row keeps its not-uploaded flag.
     */
    private void uploadTxnData(DAO dao, Context mContext) {
        try {
            mContext.startService(new Intent(mContext, SigService.class));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Sets tip line "0" when either the transaction code or the transaction type is 2 or 3;
     * otherwise the tip line restored from the saved print data is kept.
     */
    private void updateTipLine() {

        int txnCode = BaseActivity.getTxnCode();
        if (txnCode == 2 || txnCode == 3) {
            BaseActivity.setTipLine("0");
        }

        int txnType = BaseActivity.getTransactionType();
        if (txnType == 2 || txnType == 3) {
            BaseActivity.setTipLine("0");
        }
    }

    /**
     * Looks for a local row stored at the saved lastTxnDateTime; when found, the receipt buffer is
     * rebuilt from it and the print prompt is shown, otherwise a server status check starts. Runs
     * on a background thread, so the dialogs it opens post themselves to the UI thread.
     */
    public void insertTxnData(DAO dao, Context mContext, boolean isRecheckReversal) {

        AsyncTask.execute(() -> {
            CommonAppPreference appPreference = new CommonAppPreference(mContext);
            String lastTxnDateTime = appPreference.getString("lastTxnDateTime", "");
            Utils.logPrint('I', "lastTxnDateTime::::" + lastTxnDateTime);
            Transaction transaction = dao.fetchLastTxnByDateTime(lastTxnDateTime);
            if (transaction != null) {
                setLastTxnDataBuffer(transaction,dao,dao.getTip(), mContext);
                showAlertForPrinting(mContext, dao);
            } else {
                initStatusCheckAndPrint(mContext, dao.getDeviceProfile(), dao, appPreference, isRecheckReversal);
            }
        });
    }

    /**
     * OK prints the merchant copy and Cancel skips printing. Success and Cancel log through
     * sendSosForStatusCheck, clear the saved preferences and call onClearData; a print failure
     * hands over to showAlertForPrintingError, so onClearData fires once here and again when that
     * alert's OK is pressed.
     */
    private void showAlertForPrinting(Context context, DAO dao) {
        // The Context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        CommonAppPreference appPreference = new CommonAppPreference(context);
        activity.runOnUiThread(() -> {
            if (popUpDialog != null && popUpDialog.isShowing()) {
                popUpDialog.dissmissDialog();
            }
            popUpDialog = new PopUpDialog(activity);
            popUpDialog.setTitle(activity.getString(R.string.info),
                    activity.getResources().getColor(R.color.white),
                    activity.getResources().getColor(R.color.primary));
            popUpDialog.setContent(activity.getString(R.string.printingAlert),
                    activity.getResources().getColor(R.color.black),
                    activity.getResources().getColor(R.color.white));
            popUpDialog.setPosButtonTxt(activity.getString(R.string.ok),
                    activity.getResources().getColor(R.color.white),
                    activity.getResources().getColor(R.color.primary));
            popUpDialog.setNegButtonTxt(activity.getString(R.string.cancel),
                    activity.getResources().getColor(R.color.white),
                    activity.getResources().getColor(R.color.red));
            popUpDialog.setAlertBackgroundColor(activity.getResources().getColor(R.color.primary));
            popUpDialog.setButtonPosition(1001);
            popUpDialog.setHighLightPositiveBtn(true);
            popUpDialog.setHighLightNegativeBtn(true);
            popUpDialog.setCancellable(false);
            popUpDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {

                    printLastTxnData(dao, context, new PrintListener() {
                        @Override
                        public void onSuccess() {
                            String message = Utils.checkStringValue(appPreference.getString("lastTxnDateTime", "")) ? "Printing is success and data is cleared in storage. (Txn initiated time - " + appPreference.getString("lastTxnDateTime", "") + " )" : "Printing is success and data is cleared in storage. ";

                            // Tag values are cleared only when saveTagForEachTxn is false; a
                            // missing preference counts as true and keeps them for the next
                            // transaction.
                            if (!appPreference.getBoolean("saveTagForEachTxn", true)) {
                                clearTagBuffer();
                            }

                            sendSosForStatusCheck(context, dao, null, message);
                            appPreference.clearTxnPreferenceData();
                            onFinalStatusListener.onClearData();
                        }

                        @Override
                        public void onFailure(String message) {
                            if (!appPreference.getBoolean("saveTagForEachTxn", true)) {
                                clearTagBuffer();
                            }
                            showAlertForPrintingError(message, context, dao);
                            onFinalStatusListener.onClearData();
                        }
                    });
                }

                @Override
                public void onNegativeButtonClicked() {
                    String message = Utils.checkStringValue(appPreference.getString("lastTxnDateTime", "")) ? "Printing is canceled and data is cleared in storage. (Txn initiated time - " + appPreference.getString("lastTxnDateTime", "") + " )" : "Printing is canceled and data is cleared in storage. ";

                    if (!appPreference.getBoolean("saveTagForEachTxn", true)) {
                        clearTagBuffer();
                    }

                    sendSosForStatusCheck(context, dao, null, message);
                    appPreference.clearTxnPreferenceData();
                    onFinalStatusListener.onClearData();
                }

                @Override
                public void onNeutralButtonClicked() {
                }
            });
            popUpDialog.showPopUpDialog();
        });
    }

    /**
     * Rebuilds the BaseActivity receipt buffer from a stored Transaction for a reprint: card,
     * amounts, tips, fees, taxes, signature, EMV data and tags are restored, and the response code
     * and message are set last from the void state. It runs on the background thread of
     * insertTxnData and may start a further network fetch for a remote signature image.
     */
    private void setLastTxnDataBuffer(Transaction transaction,DAO dao, Tip tip, Context mContext) {

        if (transaction != null) {
            // Debit and EBT type rows print fixed card labels; other types keep the stored card
            // type.
            if (2 == transaction.getTxnType()) {
                BaseActivity.setCardType("DEBIT");
            } else if (3 == transaction.getTxnType()) {
                BaseActivity.setCardType("EBT");
            } else {
                BaseActivity.setCardType(transaction.getCardType());
            }
            BaseActivity.setCardMaskPan("xxxxxx" + Utils.getFourDigitPan(transaction.getCardMaskPan()));
            if (Utils.checkStringValue(transaction.getInvoice())) {
                BaseActivity.setInvoiceNumber(transaction.getInvoice());
            }
            BaseActivity.setBatchNumber(transaction.getBatchNumber());
            Utils.logPrint('I', "transaction.getTxnCode():::" + transaction.getTxnCode());
            // A voided row takes the title for its original code from setTxnTitleByOldTxn; a row
            // only flagged "Y" gets "VOID " prepended unless the title already contains VOID, so
            // the prefix is never doubled.
            if (transaction.isVoided()) {
                BaseActivity.setTransactionTitle(Utils.setTxnTitleByOldTxn(transaction.getTxnCode()));
            } else {
                BaseActivity.setTransactionTitle(transaction.getTransactionTitle());
                if (Utils.checkStringValue(transaction.getVoidFlag()) && transaction.getVoidFlag().equalsIgnoreCase("Y") && !transaction.getTransactionTitle().contains("VOID"))
                    BaseActivity.setTransactionTitle("VOID " + transaction.getTransactionTitle());
            }

            BaseActivity.setTransactionMode(transaction.getTransactionMode());
            BaseActivity.setTxnCode(transaction.getTxnCode());

            Utils.logPrint('I', "transaction.getResponseCode():::" + transaction.getResponseCode());
            Utils.logPrint('I', "transaction.getRspMsg():::" + transaction.getRspMsg());

            // Partial approvals, code "10" or message PARTIAL APPROVAL, print as "00" with the
            // summed amount as the actual amount. For a row not voided, the due amount is the gap
            // between the requested amount and the summed amount in either order: amount 50 and
            // sum 30 give netAmt -20, so the due becomes "20.0".
            if ((Utils.checkStringValue(transaction.getResponseCode()) && transaction.getResponseCode().equalsIgnoreCase("10"))
                    || (Utils.checkStringValue(transaction.getRspMsg()) && transaction.getRspMsg().equalsIgnoreCase("PARTIAL APPROVAL"))) {

                BaseActivity.setRSPCode("00");

                double oldAmount = Utils.getDoubleValue(transaction.getAmount());
                double newAmount = Utils.getDoubleValue(transaction.getSumAmount());

                BaseActivity.setActualAmount(transaction.getSumAmount());
                BaseActivity.setSummedAmount(transaction.getSumAmount());

                Utils.logPrint('I', "transaction.isVoided():::" + transaction.isVoided());
                Utils.logPrint('I', "transaction.getVoidFlag():::" + transaction.getVoidFlag());
                if (!transaction.isVoided() && !(Utils.checkStringValue(transaction.getVoidFlag()) && transaction.getVoidFlag().equalsIgnoreCase("Y"))) {
                    Utils.logPrint('I', "transaction.getVoidFlag() inside due:::");
                    double netAmt = newAmount - oldAmount;
                    if (netAmt > 0) {
                        BaseActivity.setDueAmnt(String.valueOf(netAmt));
                    } else {
                        BaseActivity.setDueAmnt(String.valueOf(oldAmount - newAmount));
                    }
                }
            } else {
                // Other codes: with a valid due amount the printed amount is the sum minus the
                // due, so sum 50 and due 20 give 30 through getFormattedDoubleNumber; otherwise a
                // live row prints its original amount and a voided one its summed amount.
                BaseActivity.setRSPCode(transaction.getResponseCode());
                if (Utils.isValidAmount(transaction.getDueAmount())) {
                    double netAmount = Utils.getDoubleValue(transaction.getSumAmount()) - Utils.getDoubleValue(transaction.getDueAmount());
                    BaseActivity.setActualAmount(Utils.getFormattedDoubleNumber(netAmount));
                    BaseActivity.setSummedAmount(Utils.getFormattedDoubleNumber(netAmount));
                } else {
                    if (!transaction.isVoided() && !(Utils.checkStringValue(transaction.getVoidFlag()) && transaction.getVoidFlag().equalsIgnoreCase("Y"))) {
                        BaseActivity.setActualAmount(transaction.getAmount());
                    }else {
                        BaseActivity.setActualAmount(transaction.getSumAmount());
                    }
                    BaseActivity.setSummedAmount(transaction.getSumAmount());
                }
                BaseActivity.setDueAmnt(transaction.getDueAmount());
            }

            BaseActivity.setRRNCode(transaction.getRrnCode());

            BaseActivity.setHCN(transaction.getHCN());

            BaseActivity.sethName(transaction.getCardHolderName());

            BaseActivity.setAppCode(transaction.getAppCode());

            BaseActivity.setPinMode(String.valueOf(transaction.getPinMode()));

            BaseActivity.setGiftMode(transaction.isGift());

            BaseActivity.setBalanceAmnt(transaction.getGiftBalanceAmount());
            // Guarded on its own so a failure reading the EBT balance blanks only that field
            // instead of stopping the rebuild.
            try {
                BaseActivity.setEbtCashBalance(transaction.getEbtCashBalance());
            } catch (Exception e) {
                e.printStackTrace();
                BaseActivity.setEbtCashBalance("");
            }
            // Transaction code 4 skips the whole tip, fee, tax and signature block, so those
            // buffer fields keep their previous values for it.
            if (transaction.getTxnCode() != 4) {
                String tipAmountUpdated = transaction.getTipAmount();
                String adjustedTip = transaction.getAdjustedTip();
                // The total tip adds the original and the adjusted tip, each counted only when
                // non-empty and not "0", so "2.00" and "1.50" give 3.5; a total accepted by
                // isValidAmount prints that amount and hides the blank tip line.
                double totalTip = (Utils.checkStringValue(tipAmountUpdated) && !tipAmountUpdated.equalsIgnoreCase("0") ? Utils.getDoubleValue(tipAmountUpdated) : 0) + (Utils.checkStringValue(adjustedTip) && !adjustedTip.equalsIgnoreCase("0") ? Utils.getDoubleValue(adjustedTip) : 0);
                if (Utils.isValidAmount(String.valueOf(totalTip))) {

                    BaseActivity.setTipLine("0");

                    BaseActivity.setTipAmount(String.valueOf(totalTip));

                } else if (TipManager.getInstance().tipIsAvailable(tip)
                        && Utils.checkStringValue(tip.getTIP_LINE())
                        && tip.getTIP_LINE().equalsIgnoreCase("1")
                        && (transaction.getTxnType() != 2) && (transaction.getTxnType() != 3)
                        && (transaction.getTxnCode() != 2) && (transaction.getTxnCode() != 4)
                        && !transaction.isGift() && transaction.getTxnCode() != 9
                        && (!transaction.isVoided() || (Utils.checkStringValue(transaction.getVoidFlag()) && !transaction.getVoidFlag().equalsIgnoreCase("Y")))) {
                    // A blank tip line is printed only with tips configured and TIP_LINE "1", for
                    // rows that are not debit, EBT, gift or codes 2, 4 or 9, and that are not
                    // voided unless their void flag is present and not "Y".
                    BaseActivity.setTipLine("1");
                } else {
                    BaseActivity.setTipLine("0");
                }
                // Voided rows leave fee and tax fields as already buffered and blank only the tip
                // amount.
                if (!(transaction.isVoided() || (Utils.checkStringValue(transaction.getVoidFlag()) && transaction.getVoidFlag().equalsIgnoreCase("Y")))) { //void fee not showed

                    FeeManager feeManager = new FeeManager();
                    // The fee label falls back from the stored label to the configured label when
                    // fees are available, then to "Fee"; the tax labels fall back the same way to
                    // the tax settings, then to an empty string.
                    String feeLabel = Utils.checkStringValue(transaction.getFeeLabel()) ? transaction.getFeeLabel() : feeManager.feeIsAvailable() && Utils.checkStringValue(feeManager.getLabelText()) ? feeManager.getLabelText() : "Fee";

                    BaseActivity.setFeeMode(feeManager.getFeeType());

                    String localTaxFinal = Utils.checkStringValue(transaction.getLocalTaxLabel()) ? transaction.getLocalTaxLabel() : TaxManager.getInstance().isTaxEnabled(tip) ? TaxManager.getInstance().getLocalTaxLabel(tip) : "";
                    String stateTaxFinal = Utils.checkStringValue(transaction.getStateTaxLabel()) ? transaction.getStateTaxLabel() : TaxManager.getInstance().isTaxEnabled(tip) ? TaxManager.getInstance().getStateTaxLabel(tip) : "";

                    BaseActivity.setFeeAmount(transaction.getFeeAmount());
                    BaseActivity.setCustomFeeLabel(feeLabel);
                    BaseActivity.setLocalTax(transaction.getLocalTax());
                    BaseActivity.setStateTax(transaction.getStateTax());
                    BaseActivity.setLocalTaxLabel(localTaxFinal);
                    BaseActivity.setStateTaxLabel(stateTaxFinal);

                    BaseActivity.setCashAdvance(Utils.checkStringValue(transaction.getCashAdvanceAmnt()) ? transaction.getCashAdvanceAmnt() : "");
                    BaseActivity.setDiscLabel(Utils.checkStringValue(transaction.getDiscountLabel()) ? transaction.getDiscountLabel() : "");
                    BaseActivity.setDiscValue(Utils.checkStringValue(transaction.getDiscount()) ? transaction.getDiscount() : "");
                    // A valid discount without a label prints as "DISC"; for types 1 and 2 with
                    // fee label "CUST SVC", a missing discount label or value becomes "DISC" with
                    // "0.00".
                    if (Utils.isValidAmount(BaseActivity.getDiscValue()) && !Utils.checkStringValue(BaseActivity.getDiscLabel())) {
                        BaseActivity.setDiscLabel("DISC");
                    }
                    if ((transaction.getTxnType() == 1 || transaction.getTxnType() == 2)) {
                        if ((!Utils.checkStringValue(BaseActivity.getDiscLabel()) || !Utils.checkStringValue(BaseActivity.getDiscValue()))
                                && Utils.checkStringValue(BaseActivity.getFeeLabel()) && BaseActivity.getFeeLabel().equalsIgnoreCase("CUST SVC")) {
                            BaseActivity.setDiscLabel("DISC");
                            BaseActivity.setDiscValue("0.00");
                        }
                    }
                } else {
                    BaseActivity.setTipAmount("");
                }

                // Signatures are allowed here and switched off again below when the row has no
                // signature path.
                Constants.isAllowSignature = true;
                if (Utils.checkStringValue(transaction.getSignatureLine())) {
                    BaseActivity.setSignatureLine(transaction.getSignatureLine());
                } else {
                    BaseActivity.setSignatureLine("");
                }
            }

            String[] dateandTime = transaction.getTxnDateTime().split(" ");
            if (dateandTime.length > 0) {
                BaseActivity.setCurrentDate(dateandTime[0]);
                BaseActivity.setCurrentTime(dateandTime[1]);
            }

            // The invoice is parsed as an int and padded by Utils.appendzero into the transaction
            // id; a non-numeric invoice throws NumberFormatException.
            if (Utils.checkStringValue(transaction.getInvoice())) {
                BaseActivity.setTransactionID(Utils.appendzero(Integer.parseInt(transaction.getInvoice())));
            }
            Utils.logPrint('I', "TxnConstant.invoice:::" + BaseActivity.getInvoiceNumber());

            BaseActivity.setHostTxnId(transaction.getHost_txn_id());
            // An approval stored without message text displays "APPROVAL <auth code>" and code
            // "10" displays "PARTIAL APPROVAL"; the void-state block at the end of this method
            // sets the code and message again.
            if (transaction.getResponseCode().equalsIgnoreCase("00") && !Utils.checkStringValue(transaction.getRspMsg())) {
                BaseActivity.setDisplayMsg("APPROVAL " + transaction.getAppCode());
            } else if (transaction.getResponseCode().equalsIgnoreCase("10")) {
                BaseActivity.setDisplayMsg("PARTIAL APPROVAL");
            } else {
                BaseActivity.setDisplayMsg(Utils.checkStringValue(transaction.getRspMsg()) ? transaction.getRspMsg() : "");
            }

            BaseActivity.setTransactionType(transaction.getTxnType());

            // A path containing /IPosGo/Signatures/ matches the directory setPinPadRespData saves
            // decoded signatures into and is loaded directly. Any other path is joined to the
            // portal base URL, with "v1/" inserted unless present, so "sig/a.png" becomes base +
            // "v1/sig/a.png", and downloaded in a background task that fills Constants.bitmap
            // after this method has returned.
            String filePath = transaction.getSignaturePath();
            if (Utils.checkStringValue(filePath)) {
                if (filePath.contains("/IPosGo/Signatures/")) {
                    Constants.bitmap = InternalStorageManager.getInstance().loadBitMapFromImage(filePath);
                } else {
                    new NetworkCall();
                    NetworkCall.getInstance(mContext).getPortalBaseUrl(mContext, dao, new CallBackBaseUrl() {
                        @Override
                        public void getStatus(Object object) {
                            String path;
                            if (filePath.contains("v1/")) {
                                path = object + filePath;
                            } else {
                                path = object + "v1/" + filePath;
                            }
                            (new BackgroundDBTask((Activity) mContext) {
                                @Override
                                public Object doInBackground() {

                                    try {
                                        // The signature line flag is set before the download
                                        // starts, so it stays "1" even when the fetch fails.
                                        BaseActivity.setSignatureLine("1");

                                        URL url = new URL(path);

                                        Utils.logPrint('I', "path " + url);

                                        // FirebasePerfUrlConnection.instrument wraps the
                                        // connection for Firebase Performance Monitoring;
                                        // try-with-resources closes the stream even when decoding
                                        // fails.
                                        try (InputStream inputStream = ((URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection())).getInputStream()) {
                                            Constants.bitmap = BitmapFactory.decodeStream(inputStream);
                                        }

                                    } catch (Exception e) {
                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                    }
                                    return null;
                                }

                                @Override
                                public void onPostExecute(Object object) {

                                }
                            }).execute();
                        }
                    });
                }
            } else {
                // No signature path clears both the allow flag and any image left from an earlier
                // transaction.
                Constants.isAllowSignature = false;
                Constants.bitmap = null;
            }

            Utils.logPrint('I', "transaction.getEmvTags():::" + transaction.getEmvTags());

            // Rows with an EMV JSON blob take their tags from it and use the external RRN as SPIN
            // reference for additional entry modes 1 and 2 or any non-"0" external RRN; rows
            // without one read the separate columns and treat integration modes 1 and 2, or a
            // non-"0" stored reference, the same way.
            if (transaction.getEmvTags() != null) {
                try {
                    JSONObject emvObject = new JSONObject(transaction.getEmvTags());

                    BaseActivity.setAid(emvObject.has("aid") ? emvObject.getString("aid") : "");

                    BaseActivity.setTsi(emvObject.has("tsi") ? emvObject.getString("tsi") : "");

                    BaseActivity.setTvr(emvObject.has("tvr") ? emvObject.getString("tvr") : "");

                    BaseActivity.setApplication_Name(emvObject.has("appName") ? emvObject.getString("appName") : "");

                    BaseActivity.setTc(emvObject.has("tc") ? emvObject.getString("tc") : "");

                    BaseActivity.setPinMode(emvObject.has("pinStatus") ? emvObject.getString("pinStatus") : "");

                    int additionalEntryMode = emvObject.has("additionalEntryMode") ? emvObject.getInt("additionalEntryMode") : 0;

                    if (additionalEntryMode == 1 || additionalEntryMode == 2 || (Utils.checkStringValue(transaction.getExternalRrn()) && !transaction.getExternalRrn()
                            .equalsIgnoreCase("0"))) {
                        BaseActivity.setSpinRefId(Utils.checkStringValue(transaction.getExternalRrn()) ? transaction.getExternalRrn() : "");
                    } else {
                        BaseActivity.setSpinRefId("");
                    }

                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            } else {
                // aid
                BaseActivity.setAid(transaction.getAid() != null ? transaction.getAid() : "");

                // tsi
                BaseActivity.setTsi(transaction.getTsi() != null ? transaction.getTsi() : "");

                // tvr
                BaseActivity.setTvr(transaction.getTvr() != null ? transaction.getTvr() : "");

                // application name
                BaseActivity.setApplication_Name(transaction.getApplication_name() != null ? transaction.getApplication_name() : "");

                // tc
                BaseActivity.setTc(transaction.getTc() != null ? transaction.getTc() : "");

                //pinMode
                BaseActivity.setPinMode(String.valueOf(transaction.getPinMode()));

                if(transaction.getTxnIntegMode() == 2 || transaction.getTxnIntegMode() == 1
                        || (Utils.checkStringValue(transaction.getSpinRefId())
                        && !transaction.getSpinRefId().equalsIgnoreCase("0"))) {
                    BaseActivity.setSpinRefId(Utils.checkStringValue(transaction.getSpinRefId()) ? transaction.getSpinRefId() : "");
                } else {
                    BaseActivity.setSpinRefId("");
                }
            }

            Utils.logPrint('E', "getSpinRefId(): " + BaseActivity.getSpinRefId());
            // Transactions with a SPIN reference print the custom tags and blank the standalone
            // ones; all others blank the custom tags and unpack the standalone tags from the row.
            if(Utils.checkStringValue(BaseActivity.getSpinRefId())) {
                BaseActivity.setTagLabel1("");
                BaseActivity.setTagValue1("");
                BaseActivity.setTagLabel2("");
                BaseActivity.setTagValue2("");
                BaseActivity.setTagLabel3("");
                BaseActivity.setTagValue3("");
            } else {
                BaseActivity.setCust1("");
                BaseActivity.setCust1Value("");
                BaseActivity.setCust2("");
                BaseActivity.setCust2Value("");
                BaseActivity.setCust3("");
                BaseActivity.setCust3Value("");
                setStandaloneTags(transaction);
            }
        }

        // The final code and message replace those set above: a voided partial approval prints
        // "05" with "Declined - P", any other void "05" with "Declined - V", and a live row its
        // stored code and message.
        if ((transaction.isVoided() || (Utils.checkStringValue(transaction.getVoidFlag()) && transaction.getVoidFlag().equalsIgnoreCase("Y")))
                && (Utils.checkStringValue(transaction.getRspMsg()) && transaction.getRspMsg().equalsIgnoreCase("PARTIAL APPROVAL"))) {

            BaseActivity.setRSPCode("05");
            BaseActivity.setDisplayMsg("Declined - P");
            BaseActivity.setVoidStatus(true);
        } else if (transaction.isVoided() || (Utils.checkStringValue(transaction.getVoidFlag()) && transaction.getVoidFlag().equalsIgnoreCase("Y"))) {

            BaseActivity.setRSPCode("05");
            BaseActivity.setDisplayMsg("Declined - V");
            BaseActivity.setVoidStatus(true);
        } else {
            BaseActivity.setRSPCode(transaction.getResponseCode());
            BaseActivity.setDisplayMsg(Utils.checkStringValue(transaction.getRspMsg()) ? transaction.getRspMsg() : "");
        }

        // The custom cash message is restored only for fee modes "1" and "6", the same fee types
        // for which insertTxnInDB stores it.
        if (Utils.checkStringValue(transaction.getFeeMode()) && (transaction.getFeeMode().equalsIgnoreCase("1") || transaction.getFeeMode().equalsIgnoreCase("6"))) {
            BaseActivity.setCustomCashMessage(Utils.checkStringValue(transaction.getCash_msg()) ? transaction.getCash_msg() : "");
        }
    }

    /**
     * Standalone tags may be stored as comma-joined lists in the first label and value columns:
     * labels "A,B" with values "1,2" set tag 1 to A and 1, tag 2 to B and 2, and blank tag 3. The
     * count of values decides how many tags are set. Without a comma, each column pair is copied
     * only when both its label and value are non-empty.
     */
    private void setStandaloneTags(Transaction selectedTransaction) {
        Utils.logPrint('E', "selectedTransaction.getTagLabel1():" + selectedTransaction.getTagLabel1());
        if (Utils.checkStringValue(selectedTransaction.getTagLabel1()) && selectedTransaction.getTagLabel1().contains(",")) {
            String[] tagArray = selectedTransaction.getTagValue1().split(",");
            String[] tagLabel = selectedTransaction.getTagLabel1().split(",");

            if (tagArray.length == 3) {
                BaseActivity.setTagLabel1(Utils.checkStringValue(tagLabel[0]) ? tagLabel[0] : "");
                BaseActivity.setTagValue1(Utils.checkStringValue(tagArray[0]) ? tagArray[0] : "");
                BaseActivity.setTagLabel2(Utils.checkStringValue(tagLabel[1]) ? tagLabel[1] : "");
                BaseActivity.setTagValue2(Utils.checkStringValue(tagArray[1]) ? tagArray[1] : "");
                BaseActivity.setTagLabel3(Utils.checkStringValue(tagLabel[2]) ? tagLabel[2] : "");
                BaseActivity.setTagValue3(Utils.checkStringValue(tagArray[2]) ? tagArray[2] : "");
            } else if (tagArray.length == 2) {
                BaseActivity.setTagLabel1(Utils.checkStringValue(tagLabel[0]) ? tagLabel[0] : "");
                BaseActivity.setTagValue1(Utils.checkStringValue(tagArray[0]) ? tagArray[0] : "");
                BaseActivity.setTagLabel2(Utils.checkStringValue(tagLabel[1]) ? tagLabel[1] : "");
                BaseActivity.setTagValue2(Utils.checkStringValue(tagArray[1]) ? tagArray[1] : "");
                BaseActivity.setTagLabel3("");
                BaseActivity.setTagValue3("");
            } else if (tagArray.length == 1) {
                BaseActivity.setTagLabel1(Utils.checkStringValue(tagLabel[0]) ? tagLabel[0] : "");
                BaseActivity.setTagValue1(Utils.checkStringValue(tagArray[0]) ? tagArray[0] : "");
                BaseActivity.setTagLabel2("");
                BaseActivity.setTagValue2("");
                BaseActivity.setTagLabel3("");
                BaseActivity.setTagValue3("");
            }
        } else {
            if (Utils.checkStringValue(selectedTransaction.getTagLabel1()) && Utils.checkStringValue(selectedTransaction.getTagValue1())) {
                BaseActivity.setTagLabel1(selectedTransaction.getTagLabel1());
                BaseActivity.setTagValue1(selectedTransaction.getTagValue1());
            } else {
                BaseActivity.setTagLabel1("");
                BaseActivity.setTagValue1("");
            }
            if (Utils.checkStringValue(selectedTransaction.getTagLabel2()) && Utils.checkStringValue(selectedTransaction.getTagValue2())) {
                BaseActivity.setTagLabel2(selectedTransaction.getTagLabel2());
                BaseActivity.setTagValue2(selectedTransaction.getTagValue2());
            } else {
                BaseActivity.setTagLabel2("");
                BaseActivity.setTagValue2("");
            }
            if (Utils.checkStringValue(selectedTransaction.getTagLabel3()) && Utils.checkStringValue(selectedTransaction.getTagValue3())) {
                BaseActivity.setTagLabel3(selectedTransaction.getTagLabel3());
                BaseActivity.setTagValue3(selectedTransaction.getTagValue3());
            } else {
                BaseActivity.setTagLabel3("");
                BaseActivity.setTagValue3("");
            }
        }
    }

    /**
     * Runs the print on a new thread because it reads the database; the listener is called on that
     * thread, so its callbacks have to switch to the UI thread before touching views, as
     * showAlertForPrintingError does. Any exception here reports UNABLE_TO_PRINT through
     * onFailure.
     */
    public void printLastTxnData(DAO dao, Context mContext, PrintListener printListener) {
        printingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Receipt receipt = dao.getReceipt();
                    DeviceDetails deviceDetails = dao.getDeviceDetails();
                    Tip tip = dao.getTip();
                    // The device model read from the database decides below whether printer
                    // hardware exists.
                    BaseActivity.setDeviceModelInfo(deviceDetails.getDeviceModelName());
                    String devicemode = BaseActivity.getDeviceModelInfo();
                    printMerchantCopy(receipt, tip, devicemode, mContext, printListener);
                } catch (Exception e) {
                    Utils.logPrint('E', "exp--" + e.getMessage());
                    printListener.onFailure(mContext.getResources().getString(R.string.UNABLE_TO_PRINT));
                }
            }
        });
        printingThread.start();
    }

    /**
     * Devices without printer hardware, and pinpad slaves, report success at once so the flow
     * still logs, clears data and finishes.
     */
    private void printMerchantCopy(Receipt receipt, Tip tip, String deviceModel, Context mContext, PrintListener printListener) {
        try {
            if (Utils.isPrinterHardwareEnabled(deviceModel) && !Utils.isPinPadSlave(mContext)) {
                setUpAndStartPrint(receipt, deviceModel, tip, mContext, printListener);
            } else {
                printListener.onSuccess();
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            printListener.onFailure(mContext.getString(R.string.UNABLE_TO_PRINT));
        }
    }

    private void setUpAndStartPrint(Receipt receipt, String deviceModel, Tip tip, Context mContext, PrintListener printListener) {
        Utils.logPrint('I', "getRSPCode() status:::" + BaseActivity.getRSPCode());
        // An empty buffered response code fails with the emptyrespcode message before any receipt
        // is framed.
        if (Utils.checkStringValue(BaseActivity.getRSPCode())) {
            Utils.logPrint('I', "print json" + BLFrameJsonTxnPrint.BLFrameJson(receipt, deviceModel, tip, false));
            String printFormatResult = null;
            Utils.logPrint('I', "printFormatResult::::" + printFormatResult);
            printListener.onFailure(mContext.getString(R.string.UNABLE_TO_PRINT));
        } else {
            printListener.onFailure(mContext.getString(R.string.emptyrespcode));
        }
    }

    /**
     * Serializes the receipt extras held in BaseActivity into the JSON that insertTxnDetails reads
     * back; only non-empty fields are written, so a blank field is restored as its default.
     * offlinePin, txnCode and fallBack are written whenever no earlier step threw. An exception
     * stops adding keys, but what was built so far is still returned.
     */
    public String getPrintDataString() {
        JSONObject object = new JSONObject();
        try {
            if (Utils.checkStringValue(BaseActivity.getAid())) {
                object.put("aid", BaseActivity.getAid());
            }
            
            if (Utils.checkStringValue(BaseActivity.getApplication_Name())) {
                object.put("AppName", BaseActivity.getApplication_Name());
            }
            
            if (Utils.checkStringValue(BaseActivity.getTvr())) {
                object.put("tvr", BaseActivity.getTvr());
            }
            
            // TSI and TC are kept only for transaction mode "2", the mode setPinPadRespData
            // assigns to chip entry.
            if (BaseActivity.getTransactionMode().equalsIgnoreCase("2")) {
                if (Utils.checkStringValue(BaseActivity.getTsi())) {
                    object.put("tsi", BaseActivity.getTsi());
                }
                
                if (Utils.checkStringValue(BaseActivity.getTc())) {
                    object.put("tc", BaseActivity.getTc());
                }
            }
            if (Utils.checkStringValue(BaseActivity.gethName())) {
                object.put("hName", BaseActivity.gethName());
            }
            
            if (Utils.checkStringValue(BaseActivity.getFeeLabel())) {
                object.put("feeLabel", BaseActivity.getFeeLabel());
            }
            
            if (Utils.checkStringValue(BaseActivity.getDiscLabel())) {
                object.put("discLabel", BaseActivity.getDiscLabel());
            }
            
            if (Utils.checkStringValue(BaseActivity.getLocalTaxLabel())) {
                object.put("localTaxLabel", BaseActivity.getLocalTaxLabel());
            }
            
            if (Utils.checkStringValue(BaseActivity.getStateTaxLabel())) {
                object.put("stateTaxLabel", BaseActivity.getStateTaxLabel());
            }
            
            if (Utils.checkStringValue(BaseActivity.getActualAmount())) {
                object.put("actualAmount", BaseActivity.getActualAmount());
            }
            
            if (Utils.checkStringValue(BaseActivity.getSummedAmount())) {
                object.put("sumAmount", BaseActivity.getSummedAmount());
            }
            
            if (Utils.checkStringValue(BaseActivity.getFeeAmount())) {
                object.put("feeAmount", BaseActivity.getFeeAmount());
            }
            
            if (Utils.checkStringValue(BaseActivity.getDiscValue())) {
                object.put("discAmount", BaseActivity.getDiscValue());
            }
            
            if (Utils.checkStringValue(BaseActivity.getLocalTax())) {
                object.put("localTaxAmount", BaseActivity.getLocalTax());
            }
            
            if (Utils.checkStringValue(BaseActivity.getStateTax())) {
                object.put("stateTaxAmount", BaseActivity.getStateTax());
            }
            
            if (Utils.checkStringValue(BaseActivity.getTipAmount())) {
                object.put("tipAmount", BaseActivity.getTipAmount());
            }
            
            if (Utils.checkStringValue(BaseActivity.getTipFee())) {
                object.put("tipFee", BaseActivity.getTipFee());
            }
            
            if (Utils.checkStringValue(BaseActivity.getLocalTaxFee())) {
                object.put("localTaxFee", BaseActivity.getLocalTaxFee());
            }
            
            if (Utils.checkStringValue(BaseActivity.getStateTaxFee())) {
                object.put("stateTaxFee", BaseActivity.getStateTaxFee());
            }
            
            if (Utils.checkStringValue(BaseActivity.getBaseFee())) {
                object.put("baseFee", BaseActivity.getBaseFee());
            }

            // Both branches write cardLast4Digits; when getCardLast4digits holds a value it
            // replaces the one derived from the masked pan.
            if(Utils.checkStringValue(BaseActivity.getCardMaskPan()) && !BaseActivity.getCardMaskPan().isEmpty()){
                object.put("cardLast4Digits", Utils.getCardLast4Digits(BaseActivity.getCardMaskPan()));
            }

            if(Utils.checkStringValue(BaseActivity.getCardLast4digits()) && !BaseActivity.getCardLast4digits().isEmpty()) {
                object.put("cardLast4Digits", BaseActivity.getCardLast4digits());
            }

            if (Utils.checkStringValue(BaseActivity.getTagLabel1())) {
                object.put("tagLabel1", BaseActivity.getTagLabel1());
            }
            if (Utils.checkStringValue(BaseActivity.getTagValue1())) {
                object.put("tagValue1", BaseActivity.getTagValue1());
            }
            if (Utils.checkStringValue(BaseActivity.getTagLabel2())) {
                object.put("tagLabel2", BaseActivity.getTagLabel2());
            }
            if (Utils.checkStringValue(BaseActivity.getTagValue2())) {
                object.put("tagValue2", BaseActivity.getTagValue2());
            }
            if (Utils.checkStringValue(BaseActivity.getTagLabel3())) {
                object.put("tagLabel3", BaseActivity.getTagLabel3());
            }
            if (Utils.checkStringValue(BaseActivity.getTagValue3())) {
                object.put("tagValue3", BaseActivity.getTagValue3());
            }
            if (Utils.checkStringValue(BaseActivity.getCust1())) {
                object.put("tagCust1", BaseActivity.getCust1());
            }
            if (Utils.checkStringValue(BaseActivity.getCust1Value())) {
                object.put("tagCustValue1", BaseActivity.getCust1Value());
            }
            if (Utils.checkStringValue(BaseActivity.getCust2())) {
                object.put("tagCust2", BaseActivity.getCust2());
            }
            if (Utils.checkStringValue(BaseActivity.getCust2Value())) {
                object.put("tagCustValue2", BaseActivity.getCust2Value());
            }
            if (Utils.checkStringValue(BaseActivity.getCust3())) {
                object.put("tagCust3", BaseActivity.getCust3());
            }
            if (Utils.checkStringValue(BaseActivity.getCust3Value())) {
                object.put("tagCustValue3", BaseActivity.getCust3Value());
            }
            if(Utils.checkStringValue(BaseActivity.getPinMode())){
                object.put("pinMode", BaseActivity.getPinMode());
            }
            if(Utils.checkStringValue(BaseActivity.getPin())){
                object.put("pin", BaseActivity.getPin());
            }
            if(Utils.checkStringValue(BaseActivity.getTipLine())){
                object.put("tipLine", BaseActivity.getTipLine());
            }
            if(Utils.checkStringValue(BaseActivity.getTransactionMode())){
                object.put("txnMode", BaseActivity.getTransactionMode());
            }
            if(Utils.checkStringValue(BaseActivity.getSpinRefId())) {
                object.put("spinRefId", BaseActivity.getSpinRefId());
            }
            object.put("offlinePin",TxnConstant.PIN_OFFLINE);
            object.put("txnCode", BaseActivity.getTxnCode());
            object.put("fallBack", BaseActivity.getFallback());
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        Utils.logPrint('I', "printData set::::" + object.toString());
        return object.toString();
    }

    /**
     * Shows the checking-status progress dialog on the UI thread, then fetches the integration
     * config for its auth token. Only a non-empty token leads to performStatusCheck; a config
     * error or missing token closes the dialog and shows the failure alert with a toast giving the
     * reason.
     */
    public void initStatusCheckAndPrint(Context mContext, DeviceProfile deviceProfile, DAO dao, CommonAppPreference
            commonAppPreference, boolean isRecheckReversal) {
        Activity activity = (Activity) mContext;

        if (mContext != null) {
            progressDialog = new ProgressDialog(mContext);
            activity.runOnUiThread(() -> {
                // The dialog is skipped for an activity that is finishing or destroyed; the field
                // still holds the new object, so the later close calls remain harmless.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    progressDialog.initDialog(activity, mContext);
                    progressDialog.setDialogMessageUICard(activity.getResources().getString(R.string.checkingStatusMsg), mContext);
                }
            });
        }

        new NetworkCall().getIntegrationConfig(mContext, new IntegrationConfigCallback() {
            @Override
            public void onConfigReady(Integration integration) {
                String authToken = integration.getAUTH_TOKEN();
                if (!Utils.checkStringValue(authToken)) {
                    closeProgressDialog(progressDialog);
                    showStatusCheckErrorAlert(mContext, isRecheckReversal);
                    Toast.makeText(mContext, "Configuration error: Auth Token not found.", Toast.LENGTH_SHORT).show();
                    return;
                }

                performStatusCheck(mContext, dao, commonAppPreference, isRecheckReversal, integration, authToken);
            }

            @Override
            public void onConfigError(String errorMessage) {
                closeProgressDialog(progressDialog);
                showStatusCheckErrorAlert(mContext, isRecheckReversal);
                Toast.makeText(mContext, "Configuration error: " + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs the saved lastTxnRefId, which is paired with the device TPN from BaseActivity and a
     * default TransactionRequest. A missing reference closes the dialog and shows the failure
     * alert without any network call.
     */
    private void performStatusCheck(Context mContext, DAO dao, CommonAppPreference commonAppPreference, boolean isRecheckReversal, Integration integration, String authToken) {
        String merchantId = BaseActivity.getDeviceTPNNumber();
        String refId = commonAppPreference.getString("lastTxnRefId", "");
        if (!Utils.checkStringValue(refId)) {
            closeProgressDialog(progressDialog);
            showStatusCheckErrorAlert(mContext, isRecheckReversal);
            Toast.makeText(mContext, "No last transaction reference found to check.", Toast.LENGTH_SHORT).show();
            return;
        }

        StatusCheckRequest.MerchantAuthentication authentication = new StatusCheckRequest.MerchantAuthentication(merchantId, refId);
        StatusCheckRequest.TransactionRequest transactionRequest = new StatusCheckRequest.TransactionRequest();

        StatusCheckRequest request = new StatusCheckRequest(authentication, transactionRequest);

        // Serialized only for the log; NetworkCall receives the request object itself.
        String requestJson = new Gson().toJson(request);
        Utils.logPrint('I', "Status Check Request JSON: " + requestJson);

        // Successful bodies go to handleStatusCheckResponse. Failures log the network error with
        // lastTxnDateTime and show the failure alert, leaving the pending data in place until that
        // alert's OK clears it.
        new NetworkCall().statusCheckTxn(mContext, authToken, request, new RetrofitUpdateCallBack() {
            @Override
            public void onSuccess(int code, Object result) {
                closeProgressDialog(progressDialog);

                if (result instanceof ResponseBody) {
                    try {
                        ResponseBody responseBody = (ResponseBody) result;
                        // ResponseBody.string() can be read only once and may throw on I/O, which
                        // shows the failure alert.
                        String receivedString = responseBody.string();
                        Utils.logPrint('I', "Status Check Response: " + receivedString);

                        handleStatusCheckResponse(receivedString, dao, mContext, commonAppPreference, isRecheckReversal);

                    } catch (Exception e) {
                        Utils.logPrint('E', "Failed to read status check response body." + e.getMessage() + Arrays.toString(e.getStackTrace()));
                        showStatusCheckErrorAlert(mContext, isRecheckReversal);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, Object error) {
                closeProgressDialog(progressDialog);
                Utils.logPrint('E', "Status Check Failure. Code: " + errorCode + ", Error: " + error.toString());

                String message = Utils.checkStringValue(commonAppPreference.getString("lastTxnDateTime", "")) ? "Status check failed due to network/server error. (Txn initiated time - " + commonAppPreference.getString("lastTxnDateTime", "") + " )" : "Status check failed due to network/server error. ";

                sendSosForStatusCheck(mContext, dao, null, message);
                showStatusCheckErrorAlert(mContext, isRecheckReversal);
            }

            @Override
            public void getCall(Call<ResponseBody> call) {
            }
        });
    }

    /**
     * srcrspcode "00" means the query itself succeeded, and the transaction result is then read
     * from rspcode in handleTxnResp. "36" deletes the pending reversal and shows the
     * original-transaction-not-found alert. Any other or missing code is logged with the whole
     * response and ends in the failure alert.
     */
    private void handleStatusCheckResponse(String response, DAO dao, Context
            mContext, CommonAppPreference commonAppPreference, boolean isRecheckReversal) {
        try {
            JSONObject respObj = new JSONObject(response);

            if (respObj.has("srcrspcode") && "00".equalsIgnoreCase(respObj.getString("srcrspcode"))) {

                // In split-payment mode split_screen_status is set to "1" before the result is
                // processed; handleTxnResp sets it again for approvals.
                String splitMode = commonAppPreference.getString("split_mode_enable_app", "0");
                if (splitMode.equals("1")) {
                    commonAppPreference.putString("split_screen_status", "1");
                }

                try {
                    // A failure while storing or showing the result falls back to the failure
                    // alert, whose OK clears the pending data.
                    handleTxnResp(mContext, dao, respObj, commonAppPreference, isRecheckReversal);
                } catch (Exception e) {
                    Utils.logPrint('E', "Error processing transaction response after status check: " + e.getMessage());
                    showStatusCheckErrorAlert(mContext, isRecheckReversal);
                }

            } else if (respObj.has("srcrspcode") && "36".equalsIgnoreCase(respObj.getString("srcrspcode"))) {

                // Deleting the pending reversal is the only database change for code "36"; no
                // transaction row is written.
                dao.deleteReversalTxn();
                showStatusCheckResponseAlert(respObj.getString("srcrspcode"), "", mContext, dao);
            } else {
                String failureMsg = "Status check failed with response code " + respObj.optString("srcrspcode", "Unknown") + ".";
                String message = Utils.checkStringValue(commonAppPreference.getString("lastTxnDateTime", "")) ? failureMsg + "(Txn initiated time - " + commonAppPreference.getString("lastTxnDateTime", "") + " )" : failureMsg;
                sendSosForStatusCheck(mContext, dao, respObj, message);
                showStatusCheckErrorAlert(mContext, isRecheckReversal);
            }
        } catch (JSONException e) {
            Utils.logPrint('E', "Error parsing status check JSON response." + e.getMessage());
            showStatusCheckErrorAlert(mContext, isRecheckReversal);
        }
    }

    /**
     * insertTxnDetails runs first so the buffer and the queued row reflect the response before any
     * alert appears. Each result deletes the pending reversal, except a partial approval with
     * partial approval disabled, where insertTxnDetails has already started voidTxn, whose update
     * step deletes it, and the alert shows code "05".
     */
    private void handleTxnResp(Context mContext, DAO dao, JSONObject respObj, CommonAppPreference
            commonAppPreference, boolean isRecheckReversal) throws Exception {
        if (respObj.has("rspcode") && Utils.checkStringValue(respObj.getString("rspcode"))) {

            insertTxnDetails(respObj, mContext, dao);

            if (respObj.getString("rspcode").equalsIgnoreCase("00")) {

                String splitMode = commonAppPreference.getString("split_mode_enable_app", "");
                if (splitMode.isEmpty() || splitMode == null)
                    splitMode = "0";

                if (commonAppPreference != null && splitMode.equals("1")) {
                    commonAppPreference.putString("split_screen_status", "1");
                }

                if (respObj.has("Rsp_Msg") && Utils.checkStringValue(respObj.getString("Rsp_Msg"))
                        && respObj.getString("Rsp_Msg").equalsIgnoreCase("PARTIAL APPROVAL")) {

                    if (new TransactionManager(mContext).isPartialApprovalEnabled(dao.getTransactionInfo())) {
                        Utils.logPrint('I', "due amount====" + BaseActivity.getDueAmnt());
                        // For an enabled partial approval, the buffered due amount and the
                        // preferences go to BLSplitPay.getCalPartialAmt before the approval alert.
                        BLSplitPay.getCalPartialAmt(BaseActivity.getDueAmnt(), commonAppPreference);

                        dao.deleteReversalTxn();
                        showStatusCheckResponseAlert(respObj.getString("rspcode"), respObj.getString("Rsp_Msg"), mContext, dao);
                    } else {
                        showStatusCheckResponseAlert("05", "PARTIAL APPROVAL DECLINE", mContext, dao);
                    }
                } else {

                    dao.deleteReversalTxn();

                    if (respObj.has("Rsp_Msg")) {
                        showStatusCheckResponseAlert(respObj.getString("rspcode"), respObj.getString("Rsp_Msg"), mContext, dao);
                    } else {
                        showStatusCheckResponseAlert(respObj.getString("rspcode"), mContext.getString(R.string.approved), mContext, dao);
                    }
                }
            } else {

                dao.deleteReversalTxn();

                if (respObj.has("Rsp_Msg")) {
                    showStatusCheckResponseAlert(respObj.getString("rspcode"), respObj.getString("Rsp_Msg"), mContext, dao);
                } else {
                    showStatusCheckResponseAlert(respObj.getString("rspcode"), mContext.getString(R.string.invalidresponse), mContext, dao);
                }
            }
        } else {
            // A successful query without rspcode is logged with the whole response and ends in the
            // failure alert; nothing is stored.
            String failureMsg = "Status check failed due to invalid transaction response code in response and data is cleared in storage. ";
            String message = Utils.checkStringValue(commonAppPreference.getString("lastTxnDateTime", "")) ? failureMsg + "(Txn initiated time - " + commonAppPreference.getString("lastTxnDateTime", "") + " )" : failureMsg;
            sendSosForStatusCheck(mContext, dao, respObj, message);
            showStatusCheckErrorAlert(mContext, isRecheckReversal);
        }
    }

    /**
     * Records the result before showing it: "00" sets lastTxnStatus 0 and other codes 1, both with
     * lastTxnPrintStatus 2, so if the app stops before the user answers, checkPendingTxnAndPrint
     * later routes to insertTxnData and offers the print from the stored row. Code "36" clears the
     * preferences at once and offers only OK.
     */
    private void showStatusCheckResponseAlert(String rspCode, String rspMsg, Context context, DAO dao) {
        Activity activity = (Activity) context;
        CommonAppPreference appPreference = new CommonAppPreference(context);
        activity.runOnUiThread(() -> {
            if (popUpDialog != null && popUpDialog.isShowing()) {
                popUpDialog.dissmissDialog();
            }
            popUpDialog = new PopUpDialog(activity);
            popUpDialog.setTitle(activity.getString(R.string.info),
                    activity.getResources().getColor(R.color.white),
                    activity.getResources().getColor(R.color.primary));
            popUpDialog.setPosButtonTxt(activity.getString(R.string.ok),
                    activity.getResources().getColor(R.color.white),
                    activity.getResources().getColor(R.color.primary));
            popUpDialog.setAlertBackgroundColor(activity.getResources().getColor(R.color.primary));
            popUpDialog.setButtonPosition(1001);
            popUpDialog.setHighLightPositiveBtn(true);
            popUpDialog.setCancellable(false);
            // Code "36" gets no Cancel button, since its preferences are cleared below before the
            // dialog shows.
            if (!rspCode.equalsIgnoreCase("36")) {
                popUpDialog.setNegButtonTxt(activity.getString(R.string.cancel),
                        activity.getResources().getColor(R.color.white),
                        activity.getResources().getColor(R.color.red));
                popUpDialog.setHighLightNegativeBtn(true);
            } else {
                popUpDialog.setHighLightNegativeBtn(false);
            }

            if (rspCode.equalsIgnoreCase("00")) {
                appPreference.putInt("lastTxnStatus", 0);
                appPreference.putInt("lastTxnPrintStatus", 2);
                // Printer devices ask whether to print; in split mode the text starts with the
                // split number and amount from preferences, such as "Split #2       $15.00".
                if (Utils.isPrinterHardwareEnabled(Utils.getModel()) && !Utils.isPinPadSlave(context)) {
                    if (appPreference.getString("split_mode_enable_app", "").equals("1")) {
                        String str = new StringBuilder().append("Split #").append(appPreference.getString("current_split_no", "")).append("       $").append(appPreference.getString("current_split_amount", "")).append("\n").toString();
                        popUpDialog.setContent(str + " " + activity.getString(R.string.previoustxnapproved),
                                activity.getResources().getColor(R.color.black),
                                activity.getResources().getColor(R.color.white));
                    } else {
                        popUpDialog.setContent(activity.getString(R.string.previoustxnapprovedprintmsg),
                                activity.getResources().getColor(R.color.black),
                                activity.getResources().getColor(R.color.white));
                    }
                } else {
                    if (appPreference.getString("split_mode_enable_app", "").equals("1")) {
                        String str = "Split #" + appPreference.getString("current_split_no", "") + "    $" + appPreference.getString("current_split_amount", "");
                        popUpDialog.setContent(str + "\n" + activity.getString(R.string.previoustxnapproved),
                                activity.getResources().getColor(R.color.black),
                                activity.getResources().getColor(R.color.white));
                    } else {
                        popUpDialog.setContent(activity.getString(R.string.previoustxnapproved),
                                activity.getResources().getColor(R.color.black),
                                activity.getResources().getColor(R.color.white));
                    }
                }
            } else if (rspCode.equalsIgnoreCase("36")) {
                appPreference.clearTxnPreferenceData();
                popUpDialog.setContent(activity.getString(R.string.originaltxnnotfound),
                        activity.getResources().getColor(R.color.black),
                        activity.getResources().getColor(R.color.white));
            } else {
                appPreference.putInt("lastTxnStatus", 1);
                // Declines also set print status 2, so the merchant copy of a declined transaction
                // can still be reprinted.
                appPreference.putInt("lastTxnPrintStatus", 2);
                if (Utils.checkStringValue(rspMsg)) {
                    if (Utils.isPrinterHardwareEnabled(Utils.getModel()) && !Utils.isPinPadSlave(context)) {
                        popUpDialog.setContent(context.getResources().getString(R.string.previous_txn_is_declined_with_error) + " " + rspMsg + ". " + context.getResources().getString(R.string.do_you_want_to_print_merchant_copy),
                                activity.getResources().getColor(R.color.black),
                                activity.getResources().getColor(R.color.white));
                    } else {
                        popUpDialog.setContent(context.getResources().getString(R.string.previous_txn_is_declined_with_error) + " " + rspMsg,
                                activity.getResources().getColor(R.color.black),
                                activity.getResources().getColor(R.color.white));
                    }
                } else {
                    if (Utils.isPrinterHardwareEnabled(Utils.getModel()) && !Utils.isPinPadSlave(context)) {
                        popUpDialog.setContent(context.getResources().getString(R.string.previous_txn_is_declined) + " " + context.getResources().getString(R.string.do_you_want_to_print_merchant_copy),
                                activity.getResources().getColor(R.color.black),
                                activity.getResources().getColor(R.color.white));

                    } else {
                        popUpDialog.setContent(context.getResources().getString(R.string.previous_txn_is_declined),
                                activity.getResources().getColor(R.color.black),
                                activity.getResources().getColor(R.color.white));
                    }
                }
            }
            popUpDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {

                    // OK on a printer device updates the split balance for a split approval, then
                    // prints with the same success and failure handling as showAlertForPrinting
                    // but its own log texts. Without a printer the result is logged, tags handled
                    // and the preferences cleared.
                    if (!rspCode.equalsIgnoreCase("36")) {

                        if (Utils.isPrinterHardwareEnabled(Utils.getModel()) && !Utils.isPinPadSlave(context)) {

                            if (rspCode.equalsIgnoreCase("00")
                                    && appPreference.getString("split_mode_enable_app", "").equals("1")) {
                                BLSplitPay.setBalanceSplit(appPreference);
                            }

                            printLastTxnData(dao, context, new PrintListener() {
                                @Override
                                public void onSuccess() {
                                    String message = Utils.checkStringValue(appPreference.getString("lastTxnDateTime", "")) ? "Print success and data is removed from storage.(Txn initiated time - " + appPreference.getString("lastTxnDateTime", "") + " )" : "Print success and data is removed from storage.";

                                    if (!appPreference.getBoolean("saveTagForEachTxn", true)) {
                                        clearTagBuffer();
                                    }
                                    sendSosForStatusCheck(context, dao, null, message);
                                    appPreference.clearTxnPreferenceData();
                                    onFinalStatusListener.onClearData();
                                }

                                @Override
                                public void onFailure(String message) {
                                    String failureMsg = "Print failure due to " + message + " and data is removed from storage.";
                                    failureMsg = Utils.checkStringValue(appPreference.getString("lastTxnDateTime", "")) ? failureMsg + "(Txn initiated time - " + appPreference.getString("lastTxnDateTime", "") + " )" : failureMsg;

                                    if (!appPreference.getBoolean("saveTagForEachTxn", true)) {
                                        clearTagBuffer();
                                    }

                                    sendSosForStatusCheck(context, dao, null, failureMsg);
                                    showAlertForPrintingError(message, context, dao);
                                    onFinalStatusListener.onClearData();
                                }
                            });

                        } else {

                            if (rspCode.equalsIgnoreCase("00")
                                    && appPreference.getString("split_mode_enable_app", "").equals("1")) {
                                BLSplitPay.setBalanceSplit(appPreference);
                            }

                            String message = "Status check is initiated and received response with code - " + rspCode + " and data is removed from storage.";
                            message = Utils.checkStringValue(appPreference.getString("lastTxnDateTime", "")) ? message + "(Txn initiated time - " + appPreference.getString("lastTxnDateTime", "") + " )" : message;

                            if (!appPreference.getBoolean("saveTagForEachTxn", true)) {
                                clearTagBuffer();
                            }
                            sendSosForStatusCheck(context, dao, null, message);
                            appPreference.clearTxnPreferenceData();
                            onFinalStatusListener.onClearData();
                        }
                    } else {
                        String message = Utils.checkStringValue(appPreference.getString("lastTxnDateTime", "")) ? "Status check is initiated but no original transaction is found and data is removed from storage. (Txn initiated time - " + appPreference.getString("lastTxnDateTime", "") + " )" : "Status check is initiated but no original transaction is found and data is removed from storage. ";
                        if (!appPreference.getBoolean("saveTagForEachTxn", true)) {
                            clearTagBuffer();
                        }
                        sendSosForStatusCheck(context, dao, null, message);
                        appPreference.clearTxnPreferenceData();
                        onFinalStatusListener.onClearData();
                    }
                }

                @Override
                public void onNegativeButtonClicked() {

                    if (rspCode.equalsIgnoreCase("00")
                            && appPreference.getString("split_mode_enable_app", "").equals("1")) {
                        BLSplitPay.setBalanceSplit(appPreference);
                    }
                    String message = Utils.checkStringValue(appPreference.getString("lastTxnDateTime", "")) ? "Status check is initiated but print is cancelled and data is removed from storage. (Txn initiated time - " + appPreference.getString("lastTxnDateTime", "") + " )" : "";

                    if (!appPreference.getBoolean("saveTagForEachTxn", true)) {
                        clearTagBuffer();
                    }
                    Utils.logPrint('I', "context-----" + context);
                    appPreference.clearTxnPreferenceData();
                    onFinalStatusListener.onClearData();
                }

                @Override
                public void onNeutralButtonClicked() {
                }
            });
            popUpDialog.showPopUpDialog();
        });
    }

    /**
     * Blanks only the three standalone tag values; labels and the SPIN custom tags keep theirs.
     */
    private void clearTagBuffer() {
        BaseActivity.setTagValue1("");
        BaseActivity.setTagValue2("");
        BaseActivity.setTagValue3("");
        Utils.logPrint('I', "onr clearTagBuffer called." + BaseActivity.getTagValue1());

    }

    /**
     * Shows the print failure text with a single OK; only OK ends the flow, logging the failure
     * with lastTxnDateTime, clearing the preferences and calling onClearData.
     */
    private void showAlertForPrintingError(String message, Context context, DAO dao) {
        Activity activity = (Activity) context;
        CommonAppPreference appPreference = new CommonAppPreference(context);
        activity.runOnUiThread(() -> {
            if (popUpDialog != null && popUpDialog.isShowing()) {
                popUpDialog.dissmissDialog();
            }
            popUpDialog = new PopUpDialog(activity);
            popUpDialog.setTitle(activity.getString(R.string.info),
                    activity.getResources().getColor(R.color.white),
                    activity.getResources().getColor(R.color.primary));
            popUpDialog.setPosButtonTxt(activity.getString(R.string.ok),
                    activity.getResources().getColor(R.color.white),
                    activity.getResources().getColor(R.color.primary));
            popUpDialog.setAlertBackgroundColor(activity.getResources().getColor(R.color.primary));
            popUpDialog.setButtonPosition(1001);
            popUpDialog.setHighLightPositiveBtn(true);
            popUpDialog.setCancellable(false);
            popUpDialog.setContent(message,
                    activity.getResources().getColor(R.color.black),
                    activity.getResources().getColor(R.color.white));
            popUpDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {

                    String msg = "Printing failed due to " + message + " and data is cleared in storage. ";
                    msg = Utils.checkStringValue(appPreference.getString("lastTxnDateTime", "")) ? msg + "(Txn initiated time - " + appPreference.getString("lastTxnDateTime", "") + " )" : msg;

                    sendSosForStatusCheck(context, dao, null, msg);
                    appPreference.clearTxnPreferenceData();
                    onFinalStatusListener.onClearData();
                }

                @Override
                public void onNegativeButtonClicked() {
                }

                @Override
                public void onNeutralButtonClicked() {
                }
            });
            popUpDialog.showPopUpDialog();
        });
    }

    /**
     * OK clears the pending transaction data, then calls onClearData and onReversalCheck with the
     * original isRecheckReversal flag; the alert cannot be cancelled any other way.
     */
    private void showStatusCheckErrorAlert(Context mContext, boolean isRecheckReversal) {
        Activity activity = (Activity) mContext;
        CommonAppPreference appPreference = new CommonAppPreference(mContext);
        activity.runOnUiThread(() -> {
            if (popUpDialog != null && popUpDialog.isShowing()) {
                popUpDialog.dissmissDialog();
            }
            popUpDialog = new PopUpDialog(activity);
            popUpDialog.setTitle(activity.getString(R.string.info),
                    activity.getResources().getColor(R.color.white),
                    activity.getResources().getColor(R.color.primary));
            popUpDialog.setContent(activity.getString(R.string.checkingStatusFailMsg),
                    activity.getResources().getColor(R.color.black),
                    activity.getResources().getColor(R.color.white));
            popUpDialog.setPosButtonTxt(activity.getString(R.string.ok),
                    activity.getResources().getColor(R.color.white),
                    activity.getResources().getColor(R.color.primary));
            popUpDialog.setAlertBackgroundColor(activity.getResources().getColor(R.color.primary));
            popUpDialog.setButtonPosition(1001);
            popUpDialog.setHighLightPositiveBtn(true);
            popUpDialog.setHighLightNegativeBtn(false);
            popUpDialog.setCancellable(false);
            popUpDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {

                    appPreference.clearTxnPreferenceData();
                    onFinalStatusListener.onClearData();
                    onFinalStatusListener.onReversalCheck(isRecheckReversal);
                }

                @Override
                public void onNegativeButtonClicked() {
                }

                @Override
                public void onNeutralButtonClicked() {
                }
            });
            popUpDialog.showPopUpDialog();
        });
    }


    /**
     * Null-safe, since several failure paths can run before any dialog was created.
     */
    private void closeProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.closeProgressDialog();
        }
    }

    /**
     * Null-safe close for a ProgressLoader, matching closeProgressDialog.
     */
    private void closeProgressLoader(ProgressLoader progressLoader) {
        if (progressLoader != null) {
            progressLoader.closeProgressDialog();
        }
    }

    /**
     * lastTxnStatus 0 and 1 are the approved and declined values written by
     * showStatusCheckResponseAlert, so only a pending print is checked; 2 means the result is
     * still unknown and must be asked; any other value ends at once. Any exception, including a
     * bad stored time in getLastTxnTimeDiff, also ends with onClearData then onReversalCheck.
     */
    public void checkPendingTxnAndPrint(boolean isRecheckReversal, Context mContext, AppDatabase appDatabase, DAO dao) {

        Utils.logPrint('I', "isRecheckReversal:::" + isRecheckReversal);

        try {

            CommonAppPreference appPreference = new CommonAppPreference(mContext);

            // Resets spinAcceptFlag in SPIN mode before any branch runs, including those that end
            // with an error.
            if (BaseActivity.getSpinMode()) {
                appPreference.putBoolean("spinAcceptFlag", false);
            }

            int txnStatus = appPreference.getInt("lastTxnStatus", 0);
            Utils.logPrint('I', "lastTxnStatus::::" + txnStatus);
            switch (txnStatus) {
                case 0:
                case 1:
                    checkPrintStatusAndPrint(isRecheckReversal, mContext, appDatabase, dao);

                    break;
                case 2:

                    // A pinpad master with a saved reference asks the pinpad over its socket;
                    // otherwise the server is asked, at once when getLastTxnTimeDiff is at most
                    // 300, or after the user confirms when it is larger.
                    if (BaseActivity.getPinPadMode() && Utils.isPinPadMaster(Utils.getModel(), mContext)
                            && Utils.checkStringValue(appPreference.getString("lastTxnRefId", ""))) {
                        InquirePinpadTxnStatus(mContext, dao, "", appPreference);

                    } else {
                        if (getLastTxnTimeDiff(appPreference) > 300) {
                            showAlertForStatusCheck(isRecheckReversal, mContext, dao);
                        } else {
                            checkStatus(mContext, dao, isRecheckReversal);
                        }
                    }
                    break;

                default:
                    Utils.logPrint('I', "isRecheckReversal::default:" + isRecheckReversal);
                    onFinalStatusListener.onClearData();
                    onFinalStatusListener.onReversalCheck(isRecheckReversal);
                    break;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            onFinalStatusListener.onClearData();
            onFinalStatusListener.onReversalCheck(isRecheckReversal);
        }
    }

    /**
     * message builds a log trail across retries. A "Retry Status" result waits 2000 ms and calls
     * this method again, which still passes startPinpadStatusCheckTimer's lastTxnStatus check
     * because the retry path keeps the preferences. Any other result clears the preferences and
     * decodes the reply; failures open UIPinPadStatusScreen with request code 2.
     */
    private void InquirePinpadTxnStatus(Context context, DAO dao, String message, CommonAppPreference appPreference) {

        startPinpadStatusCheckTimer(context, appPreference, dao, message, new StatusCheckManager.onPinpadStatusListener() {
            @Override
            public void onStatus(String response, String message) {
                Utils.logPrint('I', "pinpad status response::::" + response);
                if (Utils.checkStringValue(response) && response.equalsIgnoreCase("Retry Status")) {
                    ((Activity) context).runOnUiThread(() -> {
                        // new Handler() binds to the looper of the thread that creates it, which
                        // is why it is created inside runOnUiThread.
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                String retryMessage = message + "Retry status started, ";

                                InquirePinpadTxnStatus(context, dao, retryMessage, appPreference);

                            }
                        };
                        handler.postDelayed(r, 2000);
                    });
                } else {
                    appPreference.clearTxnPreferenceData();
                    processPinpadSuccessResponse(response, message, appPreference, context, dao);
                }
            }

            @Override
            public void onFailure(String message) {
                Utils.logPrint('I', "pinpad status onFailure::::" + message);
                BaseActivity.setDisplayMsg(message);
                appPreference.clearTxnPreferenceData();

                Intent intent = new Intent(context, UIPinPadStatusScreen.class);
                ((Activity) context).startActivityForResult(intent, 2);
            }

            @Override
            public void onCancel() {
                appPreference.clearTxnPreferenceData();
                if (onFinalStatusListener != null) {
                    onFinalStatusListener.onClearData();
                }
            }
        });
    }

    /**
     * Strips Unicode replacement characters (U+FFFD), decrypts with the stored server key and
     * pairing type, and Base64-decodes unless the pairing is PLAIN. Each outcome opens
     * UIPinPadStatusScreen: with the parsed fields through setPinPadRespData, or after logging a
     * parse error or an empty reply.
     */
    private void processPinpadSuccessResponse(String response, String message, CommonAppPreference appPreference, Context context, DAO dao) {
        Utils.logPrint('I', "status success resp:::" + response);
        response = response.replace("\uFFFD", "").trim();
        if (Utils.checkStringValue(response)) {
            try {
                String paringType = appPreference.getString("pairingType", "");
                Utils.logPrint('I', "paringType-----" + paringType);
                String encryptedResp = CryptClass.decryptByPlainMasterKey((Activity) context, response, appPreference.getString("serverPubKey", ""), paringType);

                // ENCRYPT and any unrecognized pairing type share the same Base64 decode.
                String finalResp = encryptedResp;
                if (paringType.equalsIgnoreCase("PLAIN")) {
                    finalResp = encryptedResp;
                } else if (paringType.equalsIgnoreCase("ENCRYPT")) {
                    finalResp = new String(Base64.decode(encryptedResp, 0));
                } else {
                    finalResp = new String(Base64.decode(encryptedResp, 0));
                }
                Utils.logPrint('I', "response:::" + encryptedResp);
                Utils.logPrint('I', "finalResp:::" + finalResp);

                JSONObject obj = new JSONObject(finalResp);

                setPinPadRespData(obj, message, true, context, dao);

            } catch (Exception e) {

                Utils.logPrint('I', " exception pinpad" + e.getLocalizedMessage());

                sendSosForStatusCheck(context, dao, null, message + " Exception while parsing data - " + Utils.stackTraceToString(e));

                Intent intent = new Intent(context, UIPinPadStatusScreen.class);
                ((Activity) context).startActivityForResult(intent, 2);
            }
        } else {
            Utils.logPrint('I', "response frpm pinpad :::");

            sendSosForStatusCheck(context, dao, null, message + "Received empty response");

            Intent intent = new Intent(context, UIPinPadStatusScreen.class);
            ((Activity) context).startActivityForResult(intent, 2);
        }
    }

    /**
     * Only lastTxnPrintStatus 2 leads to the reprint offer in insertTxnData; any other value, or a
     * null Context, ends with onClearData then onReversalCheck.
     */
    private void checkPrintStatusAndPrint(boolean isRecheckReversal, Context mContext, AppDatabase
            appDatabase, DAO dao) {
        CommonAppPreference appPreference = mContext != null ? new CommonAppPreference(mContext) : null;
        if (appPreference != null) {
            int printStatus = appPreference.getInt("lastTxnPrintStatus", 0);
            Utils.logPrint('I', "lastTxnPrintStatus::" + printStatus);
            switch (printStatus) {
                case 2:

                    insertTxnData(dao, mContext, isRecheckReversal);
                    break;

                default:

                    onFinalStatusListener.onClearData();
                    onFinalStatusListener.onReversalCheck(isRecheckReversal);
                    break;
            }
        } else {
            onFinalStatusListener.onClearData();
            onFinalStatusListener.onReversalCheck(isRecheckReversal);
        }
    }

    /**
     * Used when getLastTxnTimeDiff exceeds 300: OK starts checkStatus, while Cancel logs that the
     * status stayed unknown, clears the preferences and hands back through onClearData and
     * onReversalCheck.
     */
    private void showAlertForStatusCheck(boolean isRecheckReversal, Context mContext, DAO dao) {
        CommonAppPreference appPreference = new CommonAppPreference(mContext);
        ((Activity) mContext).runOnUiThread(() -> {
            if (popUpDialog != null && popUpDialog.isShowing()) {
                popUpDialog.dissmissDialog();
            }
            popUpDialog = new PopUpDialog((Activity) mContext);
            popUpDialog.setTitle(mContext.getString(R.string.info),
                    mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getColor(R.color.primary));
            popUpDialog.setContent(mContext.getString(R.string.statusCheckAlert),
                    mContext.getResources().getColor(R.color.black),
                    mContext.getResources().getColor(R.color.white));
            popUpDialog.setPosButtonTxt(mContext.getString(R.string.ok),
                    mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getColor(R.color.primary));
            popUpDialog.setNegButtonTxt(mContext.getString(R.string.cancel),
                    mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getColor(R.color.red));
            popUpDialog.setAlertBackgroundColor(mContext.getResources().getColor(R.color.primary));
            popUpDialog.setButtonPosition(1001);
            popUpDialog.setHighLightPositiveBtn(true);
            popUpDialog.setHighLightNegativeBtn(true);
            popUpDialog.setCancellable(false);
            popUpDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    checkStatus(mContext, dao, isRecheckReversal);
                }

                @Override
                public void onNegativeButtonClicked() {

                    String msg = Utils.checkStringValue(appPreference.getString("lastTxnDateTime", "")) ? "Unknown status detected for previous transaction. (Txn initiated time - " + appPreference.getString("lastTxnDateTime", "") + " )" : "Unknown status detected for previous transaction. ";
                    msg += " User cancelled to check status.";
                    sendSosForStatusCheck(mContext, dao, null, msg);
                    appPreference.clearTxnPreferenceData();
                    onFinalStatusListener.onClearData();
                    onFinalStatusListener.onReversalCheck(isRecheckReversal);

                }

                @Override
                public void onNeutralButtonClicked() {
                }
            });
            popUpDialog.showPopUpDialog();
        });
    }

    /**
     * Connectivity is checked on a background thread. Without a network a toast is posted to the
     * UI thread, the attempt is logged and onClearData is called, while the saved pending data
     * stays in place for the next check.
     */
    private void checkStatus(Context mContext, DAO dao, boolean isRecheckReversal) {
        CommonAppPreference appPreference = new CommonAppPreference(mContext);
        AsyncTask.execute(() -> {
            if (Utils.isNetWorkConnected()) {
                DeviceProfile deviceProfile = dao.getDeviceProfile();
                initStatusCheckAndPrint(mContext, deviceProfile, dao, appPreference, isRecheckReversal);
            } else {
                ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show());

                String msg = Utils.checkStringValue(appPreference.getString("lastTxnDateTime", "")) ? "Tried to initiate status check but there is no internet availability. (Txn initiated time - " + appPreference.getString("lastTxnDateTime", "") + " )" : "Tried to initiate status check but there is no internet availability. ";
                sendSosForStatusCheck(mContext, dao, null, msg);
                onFinalStatusListener.onClearData();
            }
        });
    }

    public void sendSosForStatusCheck(Context context, DAO dao, JSONObject requestJson, String message) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String eventName = "STATUS_CHECK_I";

                if (Utils.isLogRequired()) {
                    JSONObject additionalEventData = new JSONObject();
                    try {
                        if (dao != null) {
                            AppTrack appTrackData = dao.findLastInsertedAppTrack();
                            Utils.logPrint('I', "appTrackData:::" + appTrackData);
                            if (appTrackData != null && appTrackData.getLogCat() != null) {
                                additionalEventData.put("additionalDebugLog", appTrackData.getLogCat());
                            }
                        }

                        if (context instanceof UIUpdateAppScreen) {
                            eventName = "STATUS_CHECK_U";
                        } else if (context instanceof UIVoidScreen) {
                            eventName = "STATUS_CHECK_V";
                        } else if (context instanceof UIBatchDataActivity) {
                            eventName = "STATUS_CHECK_B";
                        } else if (context instanceof UICardPresentScreen) {
                            eventName = "STATUS_CHECK_C";
                        } else if (context instanceof UIManualKeyEntry) {
                            eventName = "STATUS_CHECK_M";
                        }

                        JSONObject eventData = new JSONObject();
                        if (requestJson != null) {
                            eventData.put("RequestData", requestJson.toString());
                        }
                        eventData.put("DateAndTime", Utils.getDateTime());
                        eventData.put("Message", message);
                        additionalEventData.put("eventData", eventData.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AsosManager.getInstance().sendDefaultSos(context, dao, eventName, additionalEventData);
                }
            }
        });
    }

    /**
     * Switches the buffer to transaction code 2 with the current date and time, keeping the RRN of
     * the transaction being voided, and runs CallVoidVenusServer on a background thread; a
     * non-empty result marks the stored row through updateVoidTxn. Without a network only a
     * VOID_FAIL event is sent and the buffer is left unchanged.
     */
    private void voidTxn(Context mContext, DAO dao) {

        Utils.logPrint('I', "inside void::");

        if (Utils.isNetWorkConnected()) {

            BaseActivity.setCurrentDate(Utils.getCurrentDate());

            BaseActivity.setCurrentTime(Utils.getCurrentTime());

            BaseActivity.setTxnCode(2);
            BaseActivity.setTransactionType(BaseActivity.getTransactionType());

            BaseActivity.setRRNCode(BaseActivity.getRRNCode());

            //Asynctask for void
            AsyncTask.execute(new CallVoidVenusServer(dao, mContext) {
                @Override
                public void callBack(int requestId, Object result) {
                    if (Utils.checkStringValue(String.valueOf(result))) {

                        updateVoidTxn(mContext);

                    } else {
                        sendVoidFailSos(mContext, dao, "", String.valueOf(result));
                    }
                }
            });

        } else {
            JSONObject logObj = new JSONObject();
            try {
                logObj.put("DateAndTime", Utils.getDateTime());
                logObj.put("Message", "Network Fail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AsosManager.getInstance().sendDefaultSos(mContext, dao, "VOID_FAIL", logObj.toString());

        }
    }

    /**
     * Finds the row by the buffered RRN, marks it voided and titled "VOID SALE", then after a 100
     * ms pause deletes the pending reversal. It gets its DAO from AppDatabase.getDatabase rather
     * than from a parameter; any exception is logged and leaves the rest undone.
     */
    final void updateVoidTxn(Context mContext) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DAO dao = AppDatabase.getDatabase(mContext).dao();
                    Utils.logPrint('I', "void getRRNCode()::::" + BaseActivity.getRRNCode());
                    Transaction transaction = dao.findTransactionByRRN(BaseActivity.getRRNCode());

                    Utils.logPrint('I', "transaction::::" + (transaction != null ? transaction.getInvoice() : null));

                    if (transaction != null) {
                        transaction.setVoided(true);
                        transaction.setTransactionTitle("VOID SALE");
                        dao.updateTransaction(transaction);
                    }

                    try {
                        // An interrupt during the pause is ignored and the reversal delete still
                        // runs.
                        Thread.sleep(100);
                    } catch (Exception e) {

                    }
                    Utils.logPrint('I', "delete trance no" + BaseActivity.getTraceNum());
                    dao.deleteReversalTxn();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        });
    }

    /**
     * Unlike sendSosForStatusCheck, this runs on the calling thread, skips the isLogRequired check
     * and sends the JSON as a string.
     */
    final void sendVoidFailSos(Context mContext, DAO dao, String request, String response) {
        JSONObject logObj = new JSONObject();
        try {
            logObj.put("RequestData", request);
            logObj.put("ResponseData", response);
            logObj.put("DateAndTime", Utils.getDateTime());
            logObj.put("Message", "txn void process not success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsosManager.getInstance().sendDefaultSos(mContext, dao, "VOID_FAIL", logObj.toString());

    }

    /**
     * onStatus receives the raw pinpad reply, or the marker "Retry Status", first and the
     * accumulated log message second; onFailure carries an error text and onCancel means no
     * pending status exists.
     */
    public interface onPinpadStatusListener {
        void onStatus(String message, String sosMessage);
        void onFailure(String message);
        void onCancel();
    }

    /**
     * Shows a progress dialog and, only while lastTxnStatus is 2, frames and sends the status
     * request. An empty request, or no pending status, closes the dialog, calls onClearData and
     * reports failure or cancel. The no-pending log is sent only when message is non-empty, which
     * happens on retries, since the first call passes "".
     */
    public void startPinpadStatusCheckTimer(Context context, CommonAppPreference appPreference, DAO dao,
                                                   String message, final onPinpadStatusListener txnStatusListener) {
        // A new local dialog, separate from the progressDialog field used by the server check.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.initDialog((Activity) context, context);
        progressDialog.setDialogMessage(context.getString(R.string.checkingStatusMsg));
        if (appPreference != null && appPreference.getInt("lastTxnStatus", 0) == 2) {
            Utils.logPrint('I', "lastTxnStatus::::pending");
            String paringType = appPreference.getString("pairingType", "");
            String reqObj = getPinpadStatusRequest(appPreference, paringType);
            if (Utils.checkStringValue(reqObj)) {
                message += "Request framed. Request - " + reqObj;
                processPinpadStatusReq(context, dao, reqObj, message, progressDialog,
                        appPreference, paringType, txnStatusListener);
            } else {
                Utils.logPrint('I', "pinpad status::::req_formate_error");
                closeProgressDialog(progressDialog);
                if (onFinalStatusListener != null) {
                    onFinalStatusListener.onClearData();
                }
                message += " Unable to frame request, ";
                sendSosForStatusCheck(context, dao, null, message + " Request - " + reqObj);
                txnStatusListener.onFailure(context.getString(R.string.req_formate_error));
            }
        } else {// no pending status for the last transaction
            Utils.logPrint('I', "pinpad status::::onCancel");
            if (Utils.checkStringValue(message)) {
                sendSosForStatusCheck(context, dao, null, "Pinpad status is not done as no pending status is available for this transaction.");
            }
            closeProgressDialog(progressDialog);
            if (onFinalStatusListener != null) {
                onFinalStatusListener.onClearData();
            }
            txnStatusListener.onCancel();
        }
    }

    /**
     * Sends the pinpad status request.
     */
    private void processPinpadStatusReq(final Context mContext, DAO dao, String reqObj, final String message,
                                        ProgressDialog progressDialog,
                                        CommonAppPreference appPreference,
                                        String paringType,
                                        final onPinpadStatusListener txnStatusListener) {
        //client request to pinpad
        String request = CryptClass.encryptByPlainMasterKey(reqObj, appPreference.getString("serverPubKey", ""), paringType);
        // Both callbacks close the socket and the dialog; success goes on to the busy check, while
        // failure logs, clears the preferences and reports the error.
        ClientPinPadSocketClass.onPinpadStatusCheckListener clientPinpadTxnListener = new ClientPinPadSocketClass.onPinpadStatusCheckListener() {
            @Override
            public void onSuccess(String response) {
                Utils.logPrint('I', "Status onSuccess::" + response);
                String msg = message + " Received response, ";
                closeProgressDialog(progressDialog);
                ClientPinPadSocketClass.closeSocket();
                checkResponseMsgAndRetry(mContext, dao, response, msg, appPreference, txnStatusListener);
            }

            @Override
            public void onFailure(String error) {
                Utils.logPrint('I', "Status onFailure::" + error);
                String msg = message + " Received failure response - " + error;
                ClientPinPadSocketClass.closeSocket();
                closeProgressDialog(progressDialog);
                sendSosForStatusCheck(mContext, dao, null, msg);
                appPreference.clearTxnPreferenceData();
                txnStatusListener.onFailure(error);
            }
        };
        // The pinpad address comes from pinPadIpAddress in the preferences.
        new ClientPinPadSocketClass().processPinpadStatusTxn(appPreference.getString("pinPadIpAddress", ""),
                request, mContext, clientPinpadTxnListener);
    }

    /**
     * Checks for a service busy response and retries the status check.
     */
    private void checkResponseMsgAndRetry(Context mContext, DAO mDao, String successResp, String message,
                                          CommonAppPreference appPreference,
                                          onPinpadStatusListener txnStatusListener) {
        // A reply whose xmp Message equals the servicebusy string is retried through
        // onStatus("Retry Status") while statusRetryCount is below 2, keeping the preferences so
        // the retry still sees lastTxnStatus 2. On the limit and on any other, unparsable or empty
        // reply, the preferences are cleared and onStatus passes the raw reply on.
        if (Utils.checkStringValue(successResp)) {
            Utils.logPrint('I', "successResp::::" + successResp);
            try {
                // The reply is decoded here only to read the message; onStatus still passes the
                // raw text, which processPinpadSuccessResponse decodes again.
                JSONObject respObj = new JSONObject(decodePinpadResponse(mContext, successResp, appPreference));
                String errorMsg = "";
                if (respObj.has("xmp") && respObj.getJSONObject("xmp").has("Message")) {
                    errorMsg = respObj.getJSONObject("xmp").getString("Message");
                }
                //retry status call
                if (Utils.checkStringValue(errorMsg) && errorMsg.equalsIgnoreCase(mContext.getString(R.string.servicebusy))) {
                    Utils.logPrint('I', "statusRetryCount::::" + statusRetryCount);
                    if (statusRetryCount < 2) {
                        statusRetryCount++;
                        message += " Received service busy response. Retrying status check.";
                        txnStatusListener.onStatus("Retry Status", message);
                    } else {
                        statusRetryCount = 0;
                        message += " Received service busy response.";
                        sendSosForStatusCheck(mContext, mDao, null, message);
                        appPreference.clearTxnPreferenceData();
                        txnStatusListener.onStatus(successResp, "");
                    }
                } else {
                    if (Utils.checkStringValue(errorMsg)) {
                        message += " Received response - " + errorMsg + ", ";
                    }
                    appPreference.clearTxnPreferenceData();
                    txnStatusListener.onStatus(successResp, message);
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                sendSosForStatusCheck(mContext, mDao, null, message + "exception while parsing data " + Utils.stackTraceToString(e));
                appPreference.clearTxnPreferenceData();
                txnStatusListener.onStatus(successResp, "");
            }
        } else {
            sendSosForStatusCheck(mContext, mDao, null, message + "received empty response.");
            appPreference.clearTxnPreferenceData();
            txnStatusListener.onStatus(successResp, "");
        }
    }

    /**
     * Turns a raw socket reply into JSON text, the same way processPinpadSuccessResponse does.
     */
    private String decodePinpadResponse(Context context, String response, CommonAppPreference appPreference) throws Exception {
        String paringType = appPreference.getString("pairingType", "");
        String decrypted = CryptClass.decryptByPlainMasterKey((Activity) context, response.replace("\uFFFD", "").trim(), appPreference.getString("serverPubKey", ""), paringType);
        // Flag 0 passed to Base64.decode is Base64.DEFAULT.
        return paringType.equalsIgnoreCase("PLAIN") ? decrypted : new String(Base64.decode(decrypted, 0));
    }

    /**
     * Builds the pinpad status request.
     */
    private String getPinpadStatusRequest(CommonAppPreference appPreference, String paringType) {
        // Produces a JSON object under "request" with a fixed auth key, the saved reference and
        // payment type, trans type "Status" and the pairing type. Any error returns an empty
        // string, which startPinpadStatusCheckTimer treats as a framing failure.
        try {
            JSONObject requestObj = new JSONObject();
            JSONObject reqObj = new JSONObject();
            reqObj.put(SpinConstants.authKey, "PINPADAUTH");
            reqObj.put(SpinConstants.refId, appPreference.getString("lastTxnRefId", ""));
            reqObj.put(SpinConstants.paymentType, appPreference.getString("lastTxnType", ""));
            reqObj.put(SpinConstants.transType, "Status");
            reqObj.put("pairingType", paringType);
            requestObj.put("request", reqObj);
            Utils.logPrint('I', "pinpad status reqObj:::" + requestObj);
            return requestObj.toString();
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return "";
    }

    /**
     * Sets the pinpad response data into the buffer and, if requested, navigates to the pinpad status screen.
     */
    private void setPinPadRespData(JSONObject respObj, String message, boolean moveToPinPadStatusScreen,
                                   Context mContext, DAO dao) {
        // A reply without an xmp object throws here; the error is logged and the navigation at the
        // end still runs.
        try {

            JSONObject xmpObj = respObj.getJSONObject("xmp");

            if (xmpObj.has("ExtData")) {

                String extData = xmpObj.getString("ExtData");
                // ExtData is a comma list of key=value pairs, so "TotalAmt=12.50,Tip=1.00" maps
                // TotalAmt to 12.50 and Tip to 1.00. An entry without "=", or with more than one,
                // maps its first part to an empty value, and a later duplicate key replaces an
                // earlier one.
                String[] arrayData = extData.split("\\,");
                Utils.logPrint('I', "arrayData:::" + arrayData.length);
                HashMap<String, String> hashMap = new HashMap<>();
                for (int i = 0; i < arrayData.length; i++) {
                    String data = arrayData[i];
                    String[] subData = data.split("\\=");
                    if (subData.length == 2) {
                        hashMap.put(subData[0], subData[1]);
                    } else {
                        hashMap.put(subData[0], "");
                    }
                }

                if (hashMap.size() > 0) {

                    // A missing TotalAmt makes the sum the actual amount as it was before
                    // BaseAmount is applied below; amounts shown with a dollar sign get
                    // Constants.DOLLAR_SIGN prefixed.
                    if (hashMap.containsKey("TotalAmt") && Utils.checkStringValue(hashMap.get("TotalAmt"))) {
                        BaseActivity.setSummedAmount(Constants.DOLLAR_SIGN + hashMap.get("TotalAmt"));
                    } else {
                        BaseActivity.setSummedAmount(BaseActivity.getActualAmount());
                    }

                    if (hashMap.containsKey("BaseAmount") && Utils.checkStringValue(hashMap.get("BaseAmount"))) {
                        BaseActivity.setActualAmount(Constants.DOLLAR_SIGN + hashMap.get("BaseAmount"));
                    }

                    if (hashMap.containsKey("approvedAmnt") && Utils.checkStringValue(hashMap.get("approvedAmnt"))) {
                        BaseActivity.setApprovedAmnt(hashMap.get("approvedAmnt"));
                    }

                    if (hashMap.containsKey("dueAmnt") && Utils.checkStringValue(hashMap.get("dueAmnt"))) {
                        BaseActivity.setDueAmnt(hashMap.get("dueAmnt"));
                    }

                    if (hashMap.containsKey("Tip") && Utils.checkStringValue(hashMap.get("Tip"))) {
                        BaseActivity.setTipAmount(Constants.DOLLAR_SIGN + hashMap.get("Tip"));
                    }

                    // Cash back is shown as cash advance only with a non-empty txnLabel other than
                    // EBT FOOD.
                    if (hashMap.containsKey("CashBack") && Utils.checkStringValue(hashMap.get("CashBack"))) {
                        if (hashMap.containsKey("txnLabel") && Utils.checkStringValue(hashMap.get("txnLabel")) &&
                                !(hashMap.get("txnLabel").equalsIgnoreCase("EBT FOOD"))) {
                            BaseActivity.setCashAdvance(Constants.DOLLAR_SIGN + hashMap.get("CashBack"));
                        }

                    }

                    if (hashMap.containsKey("Fee") && Utils.checkStringValue(hashMap.get("Fee"))) {
                        BaseActivity.setFeeAmount(hashMap.get("Fee"));
                    }

                    if (hashMap.containsKey("Disc") && Utils.checkStringValue(hashMap.get("Disc"))) {
                        BaseActivity.setDiscValue(hashMap.get("Disc"));
                    }

                    if (hashMap.containsKey("DiscLabel") && Utils.checkStringValue(hashMap.get("DiscLabel"))) {
                        BaseActivity.setDiscLabel(hashMap.get("DiscLabel"));
                    }

                    if (hashMap.containsKey("FeeLabel") && Utils.checkStringValue(hashMap.get("FeeLabel"))) {
                        BaseActivity.setCustomFeeLabel(hashMap.get("FeeLabel"));
                    }

                    if (hashMap.containsKey("BatchNum") && Utils.checkStringValue(hashMap.get("BatchNum"))) {
                        BaseActivity.setBatchNumber(hashMap.get("BatchNum"));
                    }

                    if (hashMap.containsKey("CardType") && Utils.checkStringValue(hashMap.get("CardType"))) {
                        BaseActivity.setCardType(hashMap.get("CardType"));
                    }

                    if (hashMap.containsKey("InvNum") && Utils.checkStringValue(hashMap.get("InvNum"))) {
                        BaseActivity.setInvoiceNumber(hashMap.get("InvNum"));
                    }

                    // The masked pan is the BIN followed directly by the last four digits, with no
                    // masking characters between them.
                    if (hashMap.containsKey("AcntLast4") && Utils.checkStringValue(hashMap.get("AcntLast4"))) {
                        BaseActivity.setCardLast4digits(hashMap.get("AcntLast4"));
                        if (hashMap.containsKey("BIN") && Utils.checkStringValue(hashMap.get("BIN"))) {
                            BaseActivity.setCardMaskPan(hashMap.get("BIN") + hashMap.get("AcntLast4"));
                        }
                    }

                    if (hashMap.containsKey("Name") && Utils.checkStringValue(hashMap.get("Name"))) {
                        BaseActivity.sethName(Utils.percentDecoding(hashMap.get("Name")));
                    }

                    if (hashMap.containsKey("DateTime") && Utils.checkStringValue(hashMap.get("DateTime"))) {
                        // DateTime is split by position: the first 10 characters become the date
                        // and the rest the time; a shorter value throws, and the remaining keys
                        // are skipped.
                        BaseActivity.setCurrentDate(hashMap.get("DateTime").substring(0, 10));
                        BaseActivity.setCurrentTime(hashMap.get("DateTime").substring(10));
                    }
                    if (xmpObj.has("TransType") && Utils.checkStringValue(xmpObj.getString("TransType"))) {
                        // TransType "Sale" sets code 1, but a TxnCode entry in ExtData is applied
                        // after it and wins.
                        if ("Sale".equals(xmpObj.getString("TransType"))) {
                            BaseActivity.setTxnCode(1);
                        }
                    }
                    if (hashMap.containsKey("TxnCode") && Utils.checkStringValue(hashMap.get("TxnCode"))) {
                        BaseActivity.setTxnCode(Integer.parseInt(hashMap.get("TxnCode")));
                    }

                    if (hashMap.containsKey("TaxCity") && Utils.checkStringValue(hashMap.get("TaxCity"))) {
                        BaseActivity.setLocalTax(hashMap.get("TaxCity"));
                    }
                    if (hashMap.containsKey("Tax1Label") && Utils.checkStringValue(hashMap.get("Tax1Label"))) {
                        BaseActivity.setLocalTaxLabel(hashMap.get("Tax1Label"));
                    }
                    if (hashMap.containsKey("customCashMessage") && Utils.checkStringValue(hashMap.get("customCashMessage"))) {
                        BaseActivity.setCustomCashMessage(hashMap.get("customCashMessage"));
                    }
                    if (hashMap.containsKey("customCreditMessage") && Utils.checkStringValue(hashMap.get("customCreditMessage"))) {
                        BaseActivity.setCustomCreditMessage(hashMap.get("customCreditMessage"));
                    }
                    if (hashMap.containsKey("TaxState") && Utils.checkStringValue(hashMap.get("TaxState"))) {
                        BaseActivity.setStateTax(hashMap.get("TaxState"));
                    }
                    if (hashMap.containsKey("Tax2Label") && Utils.checkStringValue(hashMap.get("Tax2Label"))) {
                        BaseActivity.setStateTaxLabel(hashMap.get("Tax2Label"));
                    }
                    if (hashMap.containsKey("RespCode") && Utils.checkStringValue(hashMap.get("RespCode"))) {
                        BaseActivity.setRSPCode(hashMap.get("RespCode"));
                    }
                    if (hashMap.containsKey("RRN") && Utils.checkStringValue(hashMap.get("RRN"))) {
                        BaseActivity.setRRNCode(hashMap.get("RRN"));
                    }
                    if (hashMap.containsKey("TipLine") && Utils.checkStringValue(hashMap.get("TipLine"))) {
                        BaseActivity.setTipLine(hashMap.get("TipLine"));
                    }

                    if (hashMap.containsKey("HostTxnId") && Utils.checkStringValue(hashMap.get("HostTxnId"))) {
                        BaseActivity.setHostTxnId(hashMap.get("HostTxnId"));
                    }

                    if (hashMap.containsKey("HCN") && Utils.checkStringValue(hashMap.get("HCN"))) {
                        BaseActivity.setHCN(hashMap.get("HCN"));
                    }

                    if (hashMap.containsKey("Pin") && Utils.checkStringValue(hashMap.get("Pin"))) {
                        BaseActivity.setPin(hashMap.get("Pin"));
                    }

                    if (hashMap.containsKey("PinMode") && Utils.checkStringValue(hashMap.get("PinMode"))) {
                        BaseActivity.setPinMode(hashMap.get("PinMode"));
                    }

                    if (hashMap.containsKey("TxnType") && Utils.checkStringValue(hashMap.get("TxnType"))) {
                        BaseActivity.setTransactionType(Integer.parseInt(hashMap.get("TxnType")));
                    }

                    if (hashMap.containsKey("EntryType") && Utils.checkStringValue(hashMap.get("EntryType"))) {

                        // Chip maps to mode "2", the mode getPrintDataString needs to keep TSI and
                        // TC; swipe, manual and other entries get "1", "4" and "3".
                        switch (hashMap.get("EntryType")) {

                            case "Chip":
                                BaseActivity.setTransactionMode("2");
                                break;
                            case "Swipe":
                                BaseActivity.setTransactionMode("1");
                                break;
                            case "Manual Entry":
                                BaseActivity.setTransactionMode("4");
                                break;
                            default:
                                BaseActivity.setTransactionMode("3");
                                break;
                        }

                    }

                    if (hashMap.containsKey("SignLine") && Utils.checkStringValue(hashMap.get("SignLine"))) {
                        BaseActivity.setSignatureLine(hashMap.get("SignLine"));
                    }

                    if (hashMap.containsKey("SignPath")) {
                        // SignPath arrives URL-encoded and is decoded as UTF-8; an empty value
                        // clears the buffered path.
                        String signPath = Utils.checkStringValue(hashMap.get("SignPath")) ? URLDecoder.decode(hashMap.get("SignPath"), "UTF-8") : "";
                        BaseActivity.setSignaturePath(signPath);
                    }

                    if (hashMap.containsKey("txnLabel")) {
                        BaseActivity.setTransactionTitle(hashMap.get("txnLabel"));
                    }

                    if (hashMap.containsKey("networkMode")) {
                        BaseActivity.setNetWorkMode(hashMap.get("networkMode"));
                    }

                    if (hashMap.containsKey("surveyQuestion")) {
                        BaseActivity.setSurveyQuestion(hashMap.get("surveyQuestion"));
                    }

                    if (hashMap.containsKey("surveyAnswer")) {
                        BaseActivity.setSurveyAnswer(hashMap.get("surveyAnswer"));
                    }

                    if (hashMap.containsKey("profileId")) {
                        BaseActivity.setProfileId(hashMap.get("profileId"));
                    }

                    if (hashMap.containsKey("profileName")) {
                        BaseActivity.setProfileName(hashMap.get("profileName"));
                    }

                    // txnStartTime and txnEndTime must be numeric; Long.valueOf throws on anything
                    // else, including an empty value, and the remaining keys are then skipped.
                    if (hashMap.containsKey("txnStartTime")) {
                        BaseActivity.setTxnStartTime(Long.valueOf(hashMap.get("txnStartTime")));
                    }

                    if (hashMap.containsKey("txnEndTime")) {
                        BaseActivity.setTxnEndTime(Long.valueOf(hashMap.get("txnEndTime")));
                    }

                    if (hashMap.containsKey("fallBackMode") && Utils.checkStringValue(hashMap.get("fallBackMode"))) {
                        BaseActivity.setFallback(Integer.parseInt(hashMap.get("fallBackMode")));
                    }

                    if (hashMap.containsKey("offlinePin") && Utils.checkStringValue(hashMap.get("offlinePin"))) {
                        // offlinePin and isGiftMode count as true only for the exact lowercase
                        // text "true".
                        TxnConstant.PIN_OFFLINE = "true".equals(hashMap.get("offlinePin")) ? true : false;
                    }
                    if (hashMap.containsKey("isGiftMode") && Utils.checkStringValue(hashMap.get("isGiftMode"))) {
                        BaseActivity.setGiftMode("true".equals(hashMap.get("isGiftMode")) ? true : false);
                    }

                    if (hashMap.containsKey("GiftBalAmount") && Utils.checkStringValue(hashMap.get("GiftBalAmount"))) {
                        BaseActivity.setBalanceAmnt(hashMap.get("GiftBalAmount"));
                    }

                    if (hashMap.containsKey("ebtCashBalAmount") && Utils.checkStringValue(hashMap.get("ebtCashBalAmount"))) {
                        BaseActivity.setEbtCashBalance(hashMap.get("ebtCashBalAmount"));
                    }

                    if (hashMap.containsKey("PrintSaveMsg") && Utils.checkStringValue(hashMap.get("PrintSaveMsg"))) {
                        BaseActivity.setPrintSaveMsg(hashMap.get("PrintSaveMsg"));
                    }

                    if (hashMap.containsKey("trueCashDiscountFee") && Utils.checkStringValue(hashMap.get("trueCashDiscountFee"))) {
                        BaseActivity.setTrueCashDisFeeAmount(hashMap.get("trueCashDiscountFee"));
                    }

                    if (hashMap.containsKey("isWalletMode") && Utils.checkStringValue(hashMap.get("isWalletMode"))) {
                        if ("true".equals(hashMap.get("isWalletMode"))) {
                            BaseActivity.setWalletMode(true);
                            if (hashMap.containsKey("walletPayMethod")) {
                                BaseActivity.setWalletPaymentMethod(hashMap.get("walletPayMethod"));
                            }
                            if (hashMap.containsKey("walletTxnPaymentNum")) {
                                BaseActivity.setWalletPaymentTxnNumber(hashMap.get("walletTxnPaymentNum"));
                            }
                            if (hashMap.containsKey("walletTxnData")) {
                                String txnData = hashMap.get("walletTxnData");
                                if (Utils.checkStringValue(txnData)) {
                                    // walletTxnData carries "|" where commas belong, because
                                    // commas already separate ExtData entries; they are turned
                                    // back into commas here.
                                    txnData = txnData.replaceAll("\\|", ",");
                                    BaseActivity.setWalletTxnData(txnData);
                                }
                            }
                            if (hashMap.containsKey("deviceId")) {
                                BaseActivity.setSensePassDeviceId(hashMap.get("deviceId"));
                            }
                            if (hashMap.containsKey("walletConfirmationId")) {
                                BaseActivity.setWalletTxnConfirmationID(hashMap.get("walletConfirmationId"));
                            }
                            if (hashMap.containsKey("pagoWalletFlashMessage")) {
                                BaseActivity.setPagoWalletFlashMessage(hashMap.get("pagoWalletFlashMessage"));
                            }
                            if (hashMap.containsKey("pagoConfirmationCode")) {
                                BaseActivity.setPagoConfirmationCode(hashMap.get("pagoConfirmationCode"));
                            }
                            if (hashMap.containsKey("pagoMerchantTransactionId")) {
                                BaseActivity.setPagoMerchantTransactionId(hashMap.get("pagoMerchantTransactionId"));
                            }
                            if (hashMap.containsKey("pagoCommittedTransactionId")) {
                                BaseActivity.setPagoCommittedTransactionId(hashMap.get("pagoCommittedTransactionId"));
                            }
                        } else {
                            BaseActivity.setWalletMode(false);
                        }
                    }


                    // The signature arrives as URL-encoded Base64: Utils.deleteSignDirectory runs
                    // first, then the image is decoded and saved under /IPosGo/Signatures/ with a
                    // file name built from the transaction code and RRN, so the TxnCode and RRN
                    // entries above must be parsed before this step.
                    if (hashMap.containsKey("encodedSign") && Utils.checkStringValue(hashMap.get("encodedSign"))) {

                        Utils.deleteSignDirectory(null);

                        String encodedSignatureRes = URLDecoder.decode(hashMap.get("encodedSign"), "UTF-8");
                        byte[] decodedString = Base64.decode(encodedSignatureRes, Base64.DEFAULT);
                        Bitmap img = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                        InternalStorageManager.getInstance().createSignatureDirectory(mContext,
                                "/IPosGo/Signatures/", Utils.signatureFileName(BaseActivity.getTxnCode(), BaseActivity.getRRNCode()), img);
                    }
                }
            }


            // These top-level xmp fields are read even when ExtData is missing.
            if (xmpObj.has("AuthCode") && Utils.checkStringValue(xmpObj.getString("AuthCode"))) {
                BaseActivity.setAppCode(xmpObj.getString("AuthCode"));
            }

            if (xmpObj.has("RespMsg") && Utils.checkStringValue(xmpObj.getString("RespMsg"))) {
                BaseActivity.setDisplayMsg(xmpObj.getString("RespMsg"));
            }

            if (xmpObj.has("RefId") && Utils.checkStringValue(xmpObj.getString("RefId"))) {
                BaseActivity.setSpinRefId(xmpObj.getString("RefId"));
            }

            if (xmpObj.has("PrintCustCopy") && Utils.checkStringValue(xmpObj.getString("PrintCustCopy"))) {
                BaseActivity.setPrintOption(xmpObj.getString("PrintCustCopy"));
            }

            if (xmpObj.has("Email") && Utils.checkStringValue(xmpObj.getString("Email"))) {
                BaseActivity.setEmail(xmpObj.getString("Email"));
            }

            if (xmpObj.has("PhNo") && Utils.checkStringValue(xmpObj.getString("PhNo"))) {
                BaseActivity.setMobile(xmpObj.getString("PhNo"));
            }
            if (xmpObj.has("txnId") && Utils.checkStringValue(xmpObj.getString("txnId"))) {
                BaseActivity.setTxnId(xmpObj.getString("txnId"));
            }
            if (xmpObj.has("EMVData") && Utils.checkStringValue(xmpObj.getString("EMVData"))) {
                String emvData = xmpObj.getString("EMVData");
                // EMVData uses the same comma-separated key=value format as ExtData and fills only
                // the AID, application name, TVR and TSI.
                String[] arrayData = emvData.split("\\,");
                Utils.logPrint('I', "Emvdata:::" + arrayData.length);
                HashMap<String, String> hashMap = new HashMap<>();
                for (int i = 0; i < arrayData.length; i++) {
                    String data = arrayData[i];
                    String[] subData = data.split("\\=");
                    if (subData.length == 2) {
                        hashMap.put(subData[0], subData[1]);
                    } else {
                        hashMap.put(subData[0], "");
                    }
                }

                if (hashMap.size() > 0) {

                    if (hashMap.containsKey("AID") && Utils.checkStringValue(hashMap.get("AID"))) {
                        BaseActivity.setAid(hashMap.get("AID"));
                    }
                    if (hashMap.containsKey("AppName") && Utils.checkStringValue(hashMap.get("AppName"))) {
                        BaseActivity.setApplication_Name(hashMap.get("AppName"));
                    }
                    if (hashMap.containsKey("TVR") && Utils.checkStringValue(hashMap.get("TVR"))) {
                        BaseActivity.setTvr(hashMap.get("TVR"));
                    }
                    if (hashMap.containsKey("TSI") && Utils.checkStringValue(hashMap.get("TSI"))) {
                        BaseActivity.setTsi(hashMap.get("TSI"));
                    }
                }
            }

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        Utils.logPrint('I', "moveToPinPadStatusScreen---" + moveToPinPadStatusScreen);
        // processPinpadSuccessResponse, the only caller here, passes true, so the status screen
        // follows; the log is sent only when a message trail was built.
        if (moveToPinPadStatusScreen) {
            Utils.logPrint('I', "moveToPinPadStatusScreen if ---" + moveToPinPadStatusScreen);
            if (Utils.checkStringValue(message)) {
                sendSosForStatusCheck(mContext, dao, null, message + "Response message " + BaseActivity.getDisplayMsg() + ",  Response code " + BaseActivity.getRSPCode());
            }
            Intent intent = new Intent(mContext, UIPinPadStatusScreen.class);
            ((Activity) mContext).startActivityForResult(intent, 2);
        } else {
            if (onFinalStatusListener != null) {
                onFinalStatusListener.onClearData();
            }
        }
    }
}
