/*
 * Queues, builds and uploads locally stored wallet transactions to a backend, then records each
 * upload's outcome in the local database. Work requests are scheduled through WorksRequest with
 * the transaction number as input data. The upload path reads the transaction on a background
 * thread, turns it into a JSON request, sends it with NetworkCall and hands the result to
 * updateLocalDB. updateLocalDB keeps a per-transaction retry count and uploaded flag, and
 * wantToUploadTxn reads both to decide whether a transaction is queued again. Status strings flow
 * back to callers through StatusCallBack, and several steps start new threads, so those callbacks
 * can arrive off the main thread.
 */
package com.bellera.app.top.business.workmanager;

import android.app.Activity;
import android.content.Context;

import androidx.work.WorkManager;

import com.bellera.app.top.business.models.TxnSendSos;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.business.webservice.NetWorkConstants;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.uilayer.Asos.AsosParamManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.Fragments.ItemListManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Apart from the signManager field the class keeps no state; data moves between its methods
 * through callbacks and the database rather than through fields.
 */
public class OtherTxnManager {
    /**
     * Fixed WorkManager tag used by the public sendWorkRequest and so by retryInvoiceBasedTxn;
     * checkPendingTxn passes the caller's tag instead.
     */
    public static final String UPLOAD_ALTERNATIVE_TRANSACTION = "uploadAlternativeTransaction";
    public static final String UPLOAD_TRANSACTION_VIA_BATCH = "batch";
    /**
     * Status strings passed between the network callback, updateLocalDB and StatusCallBack
     * receivers; updateLocalDB acts only on SUCCESS, FAILURE_UNIQUE, RETRY and FAILURE and ignores
     * any other value.
     */
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final String FAILURE_UNIQUE = "failure_unique";
    public static final String RETRY = "retry";
    /**
     * Key under which the wallet transaction number is placed in the worker input data.
     */
    public static final String REQUEST = "request";
    /**
     * Number of counted failures at which updateLocalDB stops retrying; with a count starting
     * empty or at 0, the third failure reaches it.
     */
    public static final int RETRY_LIMIT = 3;
    private OtherTxnManager signManager;


    /**
     * Lazily creates the OtherTxnManager kept in signManager and returns that same object on this
     * and later calls.
     */
    public OtherTxnManager getInstance(Context context) {
        if (signManager == null) {
            signManager = new OtherTxnManager();
        }
        return signManager;
    }

    /**
     * Same decision as the public overload but with a caller-chosen tag. isSingleWorkRequest true
     * gives a one-time request and false a repeated one, both carrying the transaction number
     * under REQUEST. Nothing is queued when wantToUploadTxn refuses the transaction.
     */
    private void sendWorkRequest(String workerTag, WalletTransaction txn, boolean isAutoWorker, boolean isSingleWorkRequest) {
        if (wantToUploadTxn(txn, isAutoWorker)) {
            if (isSingleWorkRequest) {
                WorksRequest.getInstance().setOneTimeWorkRequest(workerTag,
                        WorksRequest.getInstance().getInputData(REQUEST, txn.getWalletTransactionNumber()));
            } else {
                WorksRequest.getInstance().setRepeatedWorkRequest(workerTag,
                        WorksRequest.getInstance().getInputData(REQUEST, txn.getWalletTransactionNumber()));
            }
        }
    }

    /**
     * this method used to send workRequest for auto upload wallet transaction
     * with auto or manual schedular
     *
     * @param txn              WalletTransaction
     * @param isAutoWorker     check for start auto worker
     * @param isScheduleWorker (schedule or instance)
     */
    public void sendWorkRequest(WalletTransaction txn, boolean isAutoWorker, boolean isScheduleWorker) {
        // Logs the upload decision and the requested mode before any request is queued.
        Utils.logPrint('E', "wantToUploadTxn=" + wantToUploadTxn(txn, isAutoWorker) + " requestType=" + isScheduleWorker);

        if (wantToUploadTxn(txn, isAutoWorker)) {
            // isScheduleWorker true queues a one-time request and false a repeated one, both under
            // the UPLOAD_ALTERNATIVE_TRANSACTION tag. For example, retryInvoiceBasedTxn(no, false,
            // true) on a transaction not yet uploaded queues a single one-time request.
            if (isScheduleWorker) {
                WorksRequest.getInstance().setOneTimeWorkRequest(UPLOAD_ALTERNATIVE_TRANSACTION,
                        WorksRequest.getInstance().getInputData(REQUEST, txn.getWalletTransactionNumber()));
            } else {
                WorksRequest.getInstance().setRepeatedWorkRequest(UPLOAD_ALTERNATIVE_TRANSACTION,
                        WorksRequest.getInstance().getInputData(REQUEST, txn.getWalletTransactionNumber()));
            }
        }
    }

    /**
     * this method used in api calling and status return call
     * used to upload alternative transactions data
     *
     * @param mContext           activity reference
     * @param dao                database interface
     * @param workerTag          workerTag in string
     * @param invoiceNumber      string
     * @param backgroundCallBack receives the upload status
     */
    public void uploadTransactionData(final Context mContext, final DAO dao, final String workerTag, String invoiceNumber, final StatusCallBack backgroundCallBack) {
        // The request is built on a background thread, so this lambda and the network call below
        // start from that thread. A null request is not a String, so in that case nothing is sent
        // and backgroundCallBack is never called.
        getTransactionRequest(invoiceNumber, dao, transactionRequest -> {
            if (transactionRequest instanceof String) {
                // getContext prefers the current activity and falls back to the application; when
                // it yields null the upload is skipped and only a log line is written.
                if (getContext() != null) {
                    new NetworkCall();
                    NetworkCall.getInstance(getContext())
                            .uploadAlternativeTxnData(getContext(), dao, String.valueOf(transactionRequest), (status, object) -> {
                                // Any status other than SUCCESS is treated as a failure. Every
                                // outcome recorded here goes through updateLocalDB, which also
                                // reports to backgroundCallBack.
                                if (String.valueOf(status).equals(SUCCESS)) {
                                    updateLocalDB(getContext(), dao, workerTag, String.valueOf(transactionRequest),
                                            SUCCESS, "", backgroundCallBack);

                                } else {
                                    // Failure details are examined only when the callback object
                                    // is a retrofit Response; for any other object there is no
                                    // database update and no callback.
                                    if (object instanceof Response) {
                                        Response response = (Response) object;
                                        if (response.errorBody() != null) {
                                            try {
                                                // An OkHttp response body can be read only once, so
                                                // its text is taken into resBody before it is
                                                // parsed.
                                                String resBody = response.errorBody().string();
                                                JSONObject jsonObject = new JSONObject(resBody);
                                                // A body containing the isUniqueError key takes the
                                                // FAILURE_UNIQUE path. updateLocalDB treats that as
                                                // already uploaded, so the transaction is not
                                                // retried.
                                                if (jsonObject.has("isUniqueError")) {
                                                    Utils.logPrint('I', "unique error");
                                                    jsonObject.getBoolean("isUniqueError");
                                                    updateLocalDB(getContext(), dao, workerTag, String.valueOf(transactionRequest),
                                                            FAILURE_UNIQUE, "", backgroundCallBack);
                                                } else {
                                                    // Other error bodies count as FAILURE, and the
                                                    // Response is passed on so it can be attached as
                                                    // serverResponse once the retry limit is reached.
                                                    Utils.logPrint('I', "failure error");
                                                    updateLocalDB(getContext(), dao, workerTag, String.valueOf(transactionRequest),
                                                            FAILURE, object, backgroundCallBack);
                                                }
                                            } catch (Exception e) {
                                                // An error body that is not valid JSON also ends up
                                                // as FAILURE, the same as a readable body without
                                                // the key.
                                                Utils.logPrint('E', Utils.stackTraceToString(e));
                                                updateLocalDB(getContext(), dao, workerTag, String.valueOf(transactionRequest),
                                                        FAILURE, object, backgroundCallBack);
                                            }
                                        } else {
                                            // A Response without an error body is also recorded as
                                            // FAILURE.
                                            updateLocalDB(getContext(), dao, workerTag, String.valueOf(transactionRequest),
                                                    FAILURE, object, backgroundCallBack);
                                        }
                                    }
                                }
                            });
                } else {
                    Utils.logPrint('I', "weak reference other txn manager context null from BaseActivity");
                }
            }
        });
    }


    /**
     * this method used to create json request according to backend
     * from the database transaction
     *
     * @param invoiceNumber      string of transaction number
     * @param dao                database interface
     * @param backgroundCallBack receives the request string or null
     */
    public void getTransactionRequest(String invoiceNumber, DAO dao, final StatusCallBack backgroundCallBack) {
        // Both objects are filled on the worker thread. jsonObject stays empty when no pending
        // transaction matches, and that empty state is what makes the callback receive null.
        JSONObject jsonObject = new JSONObject();
        JSONObject customObject = new JSONObject();
        try {

            // The database read and JSON build run on a new thread, so this method returns before
            // backgroundCallBack is called from that thread with the request string or null.
            new Thread(() -> {

                Utils.logPrint('E', "getTransactionRequest invoice : " + invoiceNumber);
                // Looks up the transaction with the same false flag that checkPendingTxn and
                // retryInvoiceBasedTxn use; a missing row skips the whole build.
                WalletTransaction transaction = dao.findTxnBasedOnPendingTxnNo(invoiceNumber, false);
                try {
                    //General section
                    if (transaction != null) {
                        Utils.logPrint('E', "Pago getTransactionRequest ");
                        String date = "";
                        String time = "";
                        String transactionTime = transaction.getTxnDateTime();
                        // Expects txnDateTime as a date and a time separated by a space. The date
                        // keeps the whole value and the time takes the part after the first space.
                        // Without a space, the time also takes the whole value.
                        String[] dateTimeSplit = transactionTime.split(" ");
                        date = transaction.getTxnDateTime();
                        if (dateTimeSplit.length > 1) {
                            // split gives one token per space-separated part, and index 1 is only
                            // the second token, so a value "a b c" yields "b".
                            time = dateTimeSplit[1];
                        } else {
                            time = transaction.getTxnDateTime();
                        }

                        // Amounts are converted to hundredths by getFormatValue and default to "0"
                        // when empty. totalAmount falls back to the already converted amount, so
                        // an amount of "12.5" with no sum gives "1250" for both.
                        String amount = Utils.checkStringValue(transaction.getAmount()) ? getFormatValue(transaction.getAmount()) : "0";
                        String totalAmount = Utils.checkStringValue(transaction.getSumAmount()) ? getFormatValue(transaction.getSumAmount()) : amount;
                        String discountFee = Utils.checkStringValue(transaction.getDiscount()) ? getFormatValue(transaction.getDiscount()) : "0";
                        String discountLabel = Utils.checkStringValue(transaction.getDiscountLabel()) ? transaction.getDiscountLabel() : "";
                        String serviceFee = Utils.checkStringValue(transaction.getFeeAmount()) ? getFormatValue(transaction.getFeeAmount()) : "0";
                        String customFeeLabel = Utils.checkStringValue(transaction.getFeeLabel()) ? transaction.getFeeLabel() : "";
                        String creditMsgLabel = Utils.checkStringValue(transaction.getCredit_msg()) ? transaction.getCredit_msg() : "";
                        // A missing response code defaults to "00" and is reused below for the
                        // host, POS and approval codes.
                        String responseCode = Utils.checkStringValue(transaction.getResponseCode()) ? transaction.getResponseCode() : "00";
                        String batchNo = Utils.checkStringValue(transaction.getBatchNumber()) ? transaction.getBatchNumber() : "";
                        String tpn = Utils.checkStringValue(transaction.getTpn()) ? transaction.getTpn() : "";
                        String txType = Utils.checkStringValue(transaction.getTransactionType()) ? transaction.getTransactionType() : "";
                        String txnNo = Utils.checkStringValue(transaction.getWalletTransactionNumber()) ? transaction.getWalletTransactionNumber() : "";
                        String networkType = Utils.checkStringValue(transaction.getNetworkMode()) ? transaction.getNetworkMode() : "";

                        // walletTxnData must be valid JSON when present; a parse failure throws
                        // here, is caught below, and the callback then receives null.
                        JSONObject txnJsonData = Utils.checkStringValue(transaction.getWalletTxnData()) ? new JSONObject(transaction.getWalletTxnData()) : new JSONObject();
                        String surveyAnswer = Utils.checkStringValue(transaction.getSurveyAns()) ? transaction.getSurveyAns() : "";
                        String surveyQuestion = Utils.checkStringValue(transaction.getSurveyQuest()) ? transaction.getSurveyQuest() : "";

                        String localTaxLabel = Utils.checkStringValue(transaction.getLocalTaxLabel()) ? transaction.getLocalTaxLabel() : "";
                        String stateTaxLabel = Utils.checkStringValue(transaction.getStateTaxLabel()) ? transaction.getStateTaxLabel() : "";
                        // Tax amounts are converted to hundredths like amount, while the tax
                        // labels are sent as stored or empty.
                        String localTaxValue = Utils.checkStringValue(transaction.getLocalTax()) ? getFormatValue(transaction.getLocalTax()) : "0";
                        String stateTaxValue = Utils.checkStringValue(transaction.getStateTax()) ? getFormatValue(transaction.getStateTax()) : "0";
                        String phoneNumber = Utils.checkStringValue(transaction.getPhoneNumber()) ? transaction.getPhoneNumber() : "";
                        String emailNumber = Utils.checkStringValue(transaction.getEmail()) ? transaction.getEmail() : "";
                        String customTagLabel1 = Utils.checkStringValue(transaction.getTagLabel1()) ? transaction.getTagLabel1() : "";
                        String customTagValue1 = Utils.checkStringValue(transaction.getTagValue1()) ? transaction.getTagValue1() : "";
                        String customTagLabel2 = Utils.checkStringValue(transaction.getTagLabel2()) ? transaction.getTagLabel2() : "";
                        String customTagValue2 = Utils.checkStringValue(transaction.getTagValue2()) ? transaction.getTagValue2() : "";
                        String customTagLabel3 = Utils.checkStringValue(transaction.getTagLabel3()) ? transaction.getTagLabel3() : "";
                        String customTagValue3 = Utils.checkStringValue(transaction.getTagValue3()) ? transaction.getTagValue3() : "";
                        // commMedia reads the same network mode as networkType, so commonMode and
                        // commMedia carry the same value.
                        String commMedia = Utils.checkStringValue(transaction.getNetworkMode()) ? transaction.getNetworkMode() : "";
                        String pagoFlashMsgPrintData = Utils.checkStringValue(transaction.getPagoWalletFlashMessage()) ? transaction.getPagoWalletFlashMessage() : "";
                        String pagoConfrmCdPrintData = Utils.checkStringValue(transaction.getPagoConfirmationCode()) ? transaction.getPagoConfirmationCode() : "";
                        String pagoMerchtnTxnIdPrintData = Utils.checkStringValue(transaction.getPagoMerchantTransactionId()) ? transaction.getPagoMerchantTransactionId() : "";
                        String pagoCommTxnIdPrintData = Utils.checkStringValue(transaction.getPagoCommittedTransactionId()) ? transaction.getPagoCommittedTransactionId() : "";
                        // The fee label is sent only when Utils.isValidAmount accepts the raw fee
                        // amount and the label is non-empty; otherwise customFeeLabel is empty.
                        String customFeeLabels = Utils.isValidAmount(transaction.getFeeAmount()) ? Utils.checkStringValue(transaction.getFeeLabel()) ? transaction.getFeeLabel() : "" : "";
                String tipAmount = Utils.checkStringValue(transaction.getTipAmount()) ? getFormatValue(transaction.getTipAmount()) : "0";
                String saveMsgLabel = Utils.checkStringValue(transaction.getSaveMsgLabel()) ? transaction.getSaveMsgLabel() : "";
                String feeType =  Utils.checkStringValue(transaction.getFeeType()) ? transaction.getFeeType() : "" ;
                String msrpLabel =  Utils.checkStringValue(transaction.getMsrpLabel()) ? transaction.getMsrpLabel() : "" ;
                // msrpAmount is passed through as stored, unlike the amounts that go through
                // getFormatValue.
                String msrpValue =  Utils.checkStringValue(transaction.getMsrpAmount()) ? transaction.getMsrpAmount() : "" ;
                // The fee breakdown values and the tip above are converted to hundredths and
                // default to "0".
                String TxAmountFee =  Utils.checkStringValue(transaction.getTxAmountFee()) ? getFormatValue(transaction.getTxAmountFee()) : "0" ;
                String TipAmountFee =  Utils.checkStringValue(transaction.getTipAmountFee()) ? getFormatValue(transaction.getTipAmountFee()) : "0" ;
                String LTaxFee =  Utils.checkStringValue(transaction.getLTaxFee()) ? getFormatValue(transaction.getLTaxFee()) : "0" ;
                String GTaxFee =  Utils.checkStringValue(transaction.getGTaxFee()) ? getFormatValue(transaction.getGTaxFee()) : "0" ;
                        String itemListPrintData = Utils.checkStringValue(transaction.getItemsList()) ? transaction.getItemsList() : "";
                        String itemListTotalDataPrintData = Utils.checkStringValue(transaction.getItemsListTotalData()) ? transaction.getItemsListTotalData() : "";
                        String cashDiscountDataPrintData = Utils.checkStringValue(transaction.getCashDiscountValue()) ? transaction.getCashDiscountValue() : "";
                        // Builds parallel comma-separated lists of tag labels and tag values from
                        // the three label/value pairs.
                        StringBuilder tagLabel = new StringBuilder();
                        StringBuilder tagValue = new StringBuilder();


                        // A pair is used only when both its label and its value are non-empty, so
                        // the two lists stay aligned. For example, pairs 1 and 3 set with pair 2
                        // missing give "L1,L3" and "V1,V3".
                        if (Utils.checkStringValue(customTagLabel1) && Utils.checkStringValue(customTagValue1)) {
                            tagLabel.append(customTagLabel1);
                            tagValue.append(customTagValue1);
                        }


                        if (Utils.checkStringValue(customTagLabel2) && Utils.checkStringValue(customTagValue2)) {
                            // A comma is added only when an earlier pair is already in, so neither
                            // list starts with a comma.
                            if (Utils.checkStringValue(tagValue.toString())) {
                                tagLabel.append(",");
                                tagValue.append(",");
                            }
                            tagLabel.append(customTagLabel2);
                            tagValue.append(customTagValue2);
                        }

                        if (Utils.checkStringValue(customTagLabel3) && Utils.checkStringValue(customTagValue3)) {
                            if (Utils.checkStringValue(tagValue.toString())) {
                                tagLabel.append(",");
                                tagValue.append(",");
                            }
                            tagLabel.append(customTagLabel3);
                            tagValue.append(customTagValue3);
                        }


                        // customObject collects optional fields, most of them added only when they
                        // have a value, and it is nested under customField at the end.
                        if (Utils.checkStringValue(Utils.getModel())) {
                            customObject.put("deviceModelId", Utils.getDeviceModelShortName(Utils.getModel()));
                        }
                        if (Utils.checkStringValue(creditMsgLabel)) {
                            customObject.put("creditMessageLabel", creditMsgLabel);
                        }
                        // surveyQuest is sent only together with a non-empty survey answer, even
                        // if the question itself is empty.
                        if (Utils.checkStringValue(surveyAnswer)) {
                            customObject.put("surveyAns", surveyAnswer);
                            customObject.put("surveyQuest", surveyQuestion);
                        }
                        // additionalEntryMode is added unconditionally, using the integration mode
                        // as stored.
                        customObject.put("additionalEntryMode", transaction.getTxnIntegMode());

                        // The four Pago fields are added only for the PAGO payment method,
                        // compared without regard to case. A null payment method throws here, and
                        // the callback then gets null.
                        if (transaction.getWalletPaymentMethod().equalsIgnoreCase("PAGO")) {
                            customObject.put("pagoWalletFlashMessage", pagoFlashMsgPrintData);
                            customObject.put("pagoConfirmationCode", pagoConfrmCdPrintData);
                            customObject.put("pagoMerchantTransactionId", pagoMerchtnTxnIdPrintData);
                            customObject.put("pagoCommittedTransactionId", pagoCommTxnIdPrintData);
                        }
                        if (Utils.checkStringValue(saveMsgLabel)) {
                            customObject.put(NetWorkConstants.savingsMsgLabel, saveMsgLabel);
                        }
                        if (Utils.checkStringValue(msrpLabel)) {
                            customObject.put("msrpLabel", msrpLabel);
                        }
                        if (Utils.checkStringValue(msrpValue)) {
                            customObject.put("msrpAmount", msrpValue);
                        }


                        // Utils.localToUtc converts the whole stored date-time. Its second
                        // space-separated token becomes txTime, or the whole converted value is
                        // used when there is no space.
                        String localDate = Utils.localToUtc(date);
                        String localTime = "";
                        String[] localDateTimeSplit = localDate.split(" ");
                        if (localDateTimeSplit.length > 1) {
                            localTime = localDateTimeSplit[1];
                        } else {
                            localTime = Utils.localToUtc(date);
                        }

                        // txDate carries the full converted value, while posRequestDate,
                        // posRequestTime, hostResponseDate and hostResponseTime below keep the
                        // unconverted local values.
                        jsonObject.put("txDate", Utils.localToUtc(date));
                        jsonObject.put("txTime", localTime);
                        jsonObject.put("txAmount", amount);
                        jsonObject.put("cashDiscount", "0");
                        jsonObject.put("hostResponseCode", responseCode);
                        jsonObject.put("posResponseCode", responseCode);
                        jsonObject.put("posBatchNumber", batchNo);
                        jsonObject.put("tpn", tpn);
                        // The processing code, entry mode, cash discount and currency are fixed
                        // values and are not read from the transaction.
                        jsonObject.put("processingCode", "00");
                        jsonObject.put("posEntryMode", "00");
                        jsonObject.put("transactionType", txType);
                        jsonObject.put("commonMode", networkType);
                        // pinpad and spin are copied straight from the transaction, with no
                        // defaults.
                        jsonObject.put("pinpad", transaction.getPinpad());
                        jsonObject.put("spin", transaction.getSpin());
                        jsonObject.put("transactionId", txnNo);
                        jsonObject.put("approvalCode", responseCode);
                        jsonObject.put("txnCcy", "840");
                        jsonObject.put("sourceType", transaction.getWalletPaymentMethod());
                        jsonObject.put("destType", transaction.getDestType());
                        jsonObject.put("txName", transaction.getTransactionTitle());
                        // The same totalAmount is also sent as approvedAmount.
                        jsonObject.put("totalAmount", totalAmount);
                        jsonObject.put("posRequestDate", date);
                        jsonObject.put("posRequestTime", time);
                        jsonObject.put("approvedAmount", totalAmount);
                        jsonObject.put("hostResponseTime", time);
                        jsonObject.put("hostResponseDate", date);
                        jsonObject.put("serviceFee", serviceFee);
                        jsonObject.put("DiscountFee", discountFee);
                        jsonObject.put("txId", txnNo);
                        jsonObject.put("base64Image", "");
                        jsonObject.put("commMedia", commMedia);
                        // buildNumber comes from Utils.getCustomBuildNumber, the same source
                        // setBaseRequestData uses for SOS events.
                        jsonObject.put("buildNumber", Utils.getCustomBuildNumber());
                        jsonObject.put("customFeeLabel", customFeeLabels);
                        jsonObject.put("merchantFeeLabel", "");
                        jsonObject.put("discLabel", discountLabel);
                        long startTxnTime = transaction.getTxnStartTime();
                        long endTxnTime = transaction.getTxnEndTime();

                        // The duration is the stored end time minus the stored start time, so 1000
                        // and 3500 give "2500".
                        jsonObject.put("txDuration", String.valueOf(endTxnTime - startTxnTime));

                        jsonObject.put("tagLabel", tagLabel.toString());
                        jsonObject.put("tagValue", tagValue.toString());
                        jsonObject.put("localTaxLabel", localTaxLabel);
                        jsonObject.put("stateTaxLabel", stateTaxLabel);
                        jsonObject.put("localTaxAmount", localTaxValue);
                        jsonObject.put("stateTaxAmount", stateTaxValue);
                        jsonObject.put("phoneNumber", phoneNumber);
                        jsonObject.put("email", emailNumber);
                        // The parsed walletTxnData object is nested as is, or as an empty object
                        // when none was stored.
                        jsonObject.put("tsysRespData", txnJsonData);
                        jsonObject.put("tipAmount", tipAmount);
                        jsonObject.put("TxAmountFee", TxAmountFee);
                        jsonObject.put("TipAmountFee", TipAmountFee);
                        jsonObject.put("LTaxFee", LTaxFee);
                        jsonObject.put("GTaxFee", GTaxFee);
                        // Item details are attached only when the item list, its totals and the
                        // cash discount value are all non-empty and ItemListManager returns an
                        // object.
                        if (Utils.checkStringValue(itemListPrintData) &&
                                Utils.checkStringValue(itemListTotalDataPrintData) &&
                                Utils.checkStringValue(cashDiscountDataPrintData)) {

                            JSONObject itemNameObject = ItemListManager.getInstance().getItemsListObjectForSignUpload(itemListPrintData,
                                    itemListTotalDataPrintData, cashDiscountDataPrintData);
                            if (itemNameObject != null) {
                                jsonObject.put(NetWorkConstants.itemDetails, itemNameObject);
                            }
                        }
                        jsonObject.put("customField", customObject);
                    }
                Utils.logPrint('I', "upload txn request: " + jsonObject.toString());
                // jsonObject has entries whenever a transaction was found, so an empty object here
                // means no match and the callback gets null.
                if (jsonObject.length() > 0) {
                    backgroundCallBack.getStatus(jsonObject.toString());
                } else {
                    backgroundCallBack.getStatus(null);
                }

            } catch(Exception ex){
                // Any exception while building, such as a non-numeric amount in getFormatValue or
                // invalid walletTxnData, also yields null, so no partial request is sent.
                backgroundCallBack.getStatus(null);
                Utils.stackTraceToString(ex);
            }

        }

    ).

    start();
}catch(Throwable e){
        // Reached only if the thread cannot be created or started; failures inside the build are
        // handled by the inner catch.
        backgroundCallBack.getStatus(null);
   Utils.stackTraceToString(e);
}

        Utils.logPrint('V',jsonObject.toString());
        }

/**
 * Strips Constants.DOLLAR_SIGN, parses the rest as a double and rounds it times 100 to a whole
 * number, so "12.5" becomes "1250" and "0.1" becomes "10". Non-numeric input throws
 * NumberFormatException to the caller.
 */
private String getFormatValue(String inputStr) {
    double fValue = Double.parseDouble(inputStr.replace(Constants.DOLLAR_SIGN, ""));
    long valueFeeAmount = Math.round((fValue * 100));
    return String.valueOf(valueFeeAmount);
}

    /**
     * this method used to invoke invoice number and request type
     *
     * @param invoiceNo        unique identify of transactions
     * @param isAutoWorker     check for auto or manual
     * @param isScheduleWorker set worker type schedular or single worker
     */

    public void retryInvoiceBasedTxn(String invoiceNo, boolean isAutoWorker, boolean isScheduleWorker) {

        // The lookup runs on a new thread. An unknown invoice number queues nothing; otherwise the
        // public sendWorkRequest decides, using the UPLOAD_ALTERNATIVE_TRANSACTION tag.
        new Thread(() -> {
            WalletTransaction txn = getDBInstance().findTxnBasedOnPendingTxnNo(invoiceNo, false);
            if (txn != null) {
                sendWorkRequest(txn, isAutoWorker, isScheduleWorker);
            }

        }).start();
    }


    /**
     * this method is used to send work requests for all
     * pending wallet transactions
     *
     * @param workerTag        String of worker tag
     * @param isAutoWorker     check for auto or manual
     * @param isScheduleWorker set worker type schedular or single worker
     */
    public void checkPendingTxn(String workerTag, boolean isAutoWorker, boolean isScheduleWorker) {
        // Reads all pending transactions on a new thread and returns to the caller at once.
        new Thread(() -> {
            List<WalletTransaction> transactions = getDBInstance().getAllWalletPendingTransactions(false);
            if (transactions.size() > 0) {
                // Each pending transaction gets its own request under workerTag, where
                // isScheduleWorker true again means a one-time request; transactions that
                // wantToUploadTxn refuses are skipped.
                for (WalletTransaction txn : transactions) {
                    sendWorkRequest(workerTag, txn, isAutoWorker, isScheduleWorker);
                }
            }

        }).start();
    }


    /**
     * this method check txn allowing from current
     * if transaction is already done then ignore it
     * if transaction is never performed then perform it
     *
     * @param txn          WalletTransaction class model
     * @param isAutoWorker check for auto or manual
     */
    public boolean wantToUploadTxn(WalletTransaction txn, boolean isAutoWorker) {

        // Uploaded transactions are not queued again. A manual request queues any pending
        // transaction, but an auto worker takes only those that updateLocalDB has already counted
        // as failed: a retry count of "1" or "2" passes, while empty or "0" does not.
        if (!txn.isTransactionUploaded()) {
            if (isAutoWorker) {
                return getValidateTryCount(txn);
            }
            return true;
        }
        return false;
    }


    /**
     * this method used to update the database after upload transaction
     *
     * @param mContext           activity reference
     * @param dao                database interface
     * @param workerTag          worker tag in string
     * @param request            request of transaction
     * @param response           upload status
     * @param object             response of object
     * @param backgroundCallBack receives the resulting status
     */
    public void updateLocalDB(final Context mContext, final DAO dao,
                              final String workerTag, String request,
                              final String response, final Object object, final StatusCallBack backgroundCallBack) {
        try {
            // The request must be valid JSON with a transactionId; otherwise the Throwable catch
            // below swallows the error and backgroundCallBack is never called.
            JSONObject txnObject = new JSONObject(request);


            // transactionId holds the wallet transaction number placed there by
            // getTransactionRequest.
            String invoiceNumber = txnObject.getString("transactionId");

            // The lookup and update run on a new thread, and backgroundCallBack is called from it.
            // If no transaction matches, nothing is updated or reported.
            new Thread(() -> {

                WalletTransaction currentTxn = dao.findTxnBasedOnTxnNo(invoiceNumber);
                if (currentTxn != null) {
                    // A plain FAILURE is handled like RETRY, so it counts toward RETRY_LIMIT.
                    if (response.equals(SUCCESS)) {
                        // When Utils.isLogRequired is true, updateSigSendSos may also store an SOS
                        // record for this transaction before it is marked uploaded.
                        if (Utils.isLogRequired()) {
                            updateSigSendSos(currentTxn, getContext());
                        }
                        // Success marks the transaction uploaded and resets its count to "0", so
                        // neither auto nor manual requests pick it up again.
                        updateTransaction(currentTxn, dao, "0", true);
                        backgroundCallBack.getStatus(SUCCESS);
                    } else if (response.equals(FAILURE_UNIQUE)) {
                        Utils.logPrint('I', "unique error other database update");
                        // A unique error is stored like a success so it is not retried, but the
                        // caller is told FAILURE.
                        updateTransaction(currentTxn, dao, "0", true);
                        backgroundCallBack.getStatus(FAILURE);
                    } else if (response.equals(RETRY) || response.equals(FAILURE)) {
                        // Adds this failure to the stored count, with an empty count read as 0,
                        // and saves it with the uploaded flag still false so an auto worker can
                        // retry.
                        int retryCount = getTryCount(currentTxn) + 1;
                        updateTransaction(currentTxn, dao, String.valueOf(retryCount), false);

                        // With RETRY_LIMIT 3, a stored "0" or empty count becomes 1 and "1"
                        // becomes 2, and both report RETRY; a stored "2" becomes 3, which ends the
                        // retries.
                        if (retryCount < RETRY_LIMIT) {
                            backgroundCallBack.getStatus(RETRY);
                        } else {
                            try {
                                // The server response object is attached to the request under
                                // serverResponse before the request is passed to
                                // sendSosAndChangeTxnStatus.
                                txnObject.put("serverResponse", object);
                                sendSosAndChangeTxnStatus(getContext(), txnObject);
                                // Once the limit is reached, the transaction is marked uploaded
                                // with count "0" and reported as SUCCESS, so scheduling stops for
                                // it.
                                updateTransaction(currentTxn, dao, "0", true);
                                backgroundCallBack.getStatus(SUCCESS);
                            } catch (JSONException e) {
                                // If attaching the response fails, the same steps run without it.
                                sendSosAndChangeTxnStatus(getContext(), txnObject);
                                updateTransaction(currentTxn, dao, "0", true);
                                backgroundCallBack.getStatus(SUCCESS);
                                Utils.logPrint('E', Utils.stackTraceToString(e));

                            }
                        }

                    }
                }
            }).start();


        }catch(
                Throwable t)

        {
            Utils.stackTraceToString(t);
        }
    }

    private void sendSosAndChangeTxnStatus(Context mContext, JSONObject txnObject) {

        if (mContext == null && MyApplication.getInstance() != null) {
            mContext = MyApplication.getInstance();
        }
    }


    /**
     * this method reused to update the transaction
     * if pending/success or fail or disable to auto upload
     * then update the database
     *
     * @param currentTxn WalletTransaction class model
     * @param dao        database interface
     * @param retryCount set retry count in string
     * @param isUploaded boolean check flag transaction is uploaded
     */
    private void updateTransaction(WalletTransaction currentTxn, DAO dao, String retryCount, boolean isUploaded) {
        // Changes the passed object in place and saves it through dao; its only caller runs it on
        // updateLocalDB's worker thread.
        currentTxn.setTransactionUploaded(isUploaded);
        currentTxn.setRetryCount(retryCount);
        dao.updateWalletTransaction(currentTxn);
    }


    /**
     * this method get the transaction retry count
     *
     * @param currentTxn WalletTransaction class model
     * @return retry count, 0 if not set
     */
    private int getTryCount(WalletTransaction currentTxn) {
        // An empty or missing count reads as 0; a non-numeric stored value throws
        // NumberFormatException.
        return Utils.checkStringValue(currentTxn.getRetryCount()) ? Integer.parseInt(currentTxn.getRetryCount()) : 0;
    }

    /**
     * this method checks that the transaction has a non-zero retry count
     * apply validation only when auto upload
     *
     * @param txn (transaction info)
     * @return boolean
     */
    private boolean getValidateTryCount(WalletTransaction txn) {
        // True only for a non-empty count other than "0", which after updateLocalDB means at least
        // one failure is waiting for a retry.
        return Utils.checkStringValue(txn.getRetryCount()) && !txn.getRetryCount().equalsIgnoreCase("0");
    }


    /**
     * this method used to get the database reference
     *
     * @return dao interface reference
     */
    public DAO getDBInstance() {

        // Uses the application instance, not the current activity, as the database context; every
        // database access in this class that is not handed a DAO goes through here.
        return AppDatabase.getDatabase(MyApplication.getInstance()).dao();
    }


    /**
     * this method stop the ongoing worker from current session
     *
     * @param workerTag String
     */
    public void stopWorkerByTag(String workerTag) {

        // Cancels every WorkManager request carrying the given tag, whether it is still queued or
        // already running.
        WorkManager.getInstance().cancelAllWorkByTag(workerTag);
    }

    private void updateSigSendSos(final WalletTransaction currentTxn, final Context mContext) {

        try {
            // Asks AsosParamManager whether SOS is enabled for SIGNATURE_UPLOAD_FAIL; only a
            // Boolean true answer stores a record, while false is just logged.
            AsosParamManager.getInstance().sosEnabledEvent(mContext, "SIGNATURE_UPLOAD_FAIL", getDBInstance(), sosEnabled -> {
                if (sosEnabled instanceof Boolean) {
                    if ((boolean) sosEnabled) {

                        // Without an Activity, BackgroundDBTask posts its result on the main looper.
                        BackgroundDBTask task = new BackgroundDBTask(mContext instanceof Activity ? (Activity) mContext : null) {
                            @Override
                            public Object doInBackground() {
                                MyApplication.getInstance();
                                OtherTxnManager manager = OtherTxnManager.this;
                                // The event is the JSON text built by getSFRequestFailure, with a
                                // message holding the summed amount and the transaction number.
                                String failureEvent = manager.getSFRequestFailure(manager.getContext(), "SIGNATURE_UPLOAD_FAIL",
                                                "2nd Sig Api : Success : AMT $:" + currentTxn.getSumAmount()
                                                        + " TxnId: " + currentTxn.getWalletTransactionNumber()).toString();

                                // The stored record pairs the summed amount and transaction number
                                // with that event text.
                                TxnSendSos txnSendSos = new TxnSendSos();
                                txnSendSos.setAmount(currentTxn.getSumAmount());
                                txnSendSos.setTxnId(currentTxn.getWalletTransactionNumber());
                                txnSendSos.setEvent(failureEvent);

                                // The record is inserted inside doInBackground, which leaves
                                // onPostExecute with nothing to do.
                                OtherTxnManager.this.getDBInstance().insertTxnSendSosAdd(txnSendSos);
                                Utils.logPrint('I', "insertTxnSendSosAdd");
                                return null;
                            }

                            @Override
                            public void onPostExecute(Object object) {

                            }
                        };
                        task.execute();
                    } else {
                        Utils.logPrint('E', "SOS not enabled for this event SIGNATURE_UPLOAD_FAIL");
                    }

                }
            });
        } catch (Exception e) {
            // Exceptions raised while starting the check are logged here and do not reach
            // updateLocalDB.
            Utils.logPrint('I', "insertTxnSendSosAdd" + e.getLocalizedMessage());
        }
    }

    /**
     * Builds an SF event from the base fields of setBaseRequestData, the failure text under
     * eventData.failData, and pinPad true on a pin-pad slave device. The base fields use
     * getContext() rather than the mContext argument, and an error leaves a partly filled object
     * that is still returned.
     */
    public JSONObject getSFRequestFailure(Context mContext, String event, String failReason) {

        JSONObject jsonObjectReq = new JSONObject();
        JSONObject jsonObjectRefund = new JSONObject();
        try {
            setBaseRequestData(getContext(), "SF", event, jsonObjectReq);
            jsonObjectRefund.put("failData", failReason);
            jsonObjectReq.put("eventData", jsonObjectRefund);
            if(Utils.isPinPadSlave(getContext())){
                jsonObjectReq.put("pinPad", true);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return jsonObjectReq;
    }

    private void setBaseRequestData(Context mActivity, String majorEventType, String minorEventType, JSONObject jsonObject) {
        // Any exception is only logged, so the caller may get an object holding just the fields
        // put before the failure.
        try {
            CommonAppPreference preference = new CommonAppPreference(mActivity);
            String buildNumber = Utils.getCustomBuildNumber();
            String serialNumber = Utils.getDeviceSerialNumber(Utils.getModel());
            String tpn = preference.getString("tpn", "");

            // An empty stored tpn falls back to the device serial number, so tpn ends up empty
            // only when the serial is empty too.
            if(!Utils.checkStringValue(tpn)){
                tpn = serialNumber;
            }
            Utils.logPrint('E', "AOS-TPN-"+"-"+tpn);
            jsonObject.put("tpn", tpn);
            jsonObject.put("buildNumber", buildNumber);
            jsonObject.put("serialNumber", serialNumber);
            jsonObject.put("majorEventType", majorEventType);
            jsonObject.put("minorEventType", minorEventType);
            jsonObject.put("reqDate", Utils.getRequestCurrentDateTime());

            if (Utils.isPinPadSlave(mActivity)) {
                jsonObject.put("pinPad", true);
            }

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    private Context getContext() {
        Context mContext = null;

        // Prefers the object held by BaseActivity's weak reference. When that reference exists but
        // has been cleared, the result is null and the application is not tried.
        if (BaseActivity.getmContext() != null) {
            Utils.logPrint('E', "BaseActivity context other: " + BaseActivity.getmContext().get());
            mContext = BaseActivity.getmContext().get();
        } else {

            // The application instance is used only when BaseActivity holds no reference at all.
            if (MyApplication.getInstance() != null) {
                mContext = MyApplication.getInstance();
            }

        }
        return mContext;
    }

}
