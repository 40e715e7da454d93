/*
 * Uploads the receipt details and signature image of approved, not yet uploaded transactions from
 * the local database to the server, and schedules that upload as WorkManager work.
 * sendWorkRequest, checkPendingTxn and retryInvoiceBasedTxn filter transactions through
 * wantToUploadTxn and queue a work request carrying each transaction id. uploadTransactionData is
 * then given an invoice: it builds the JSON request with getTransactionRequest on a background
 * thread, posts it through NetworkCall and hands the outcome to updateLocalDB. updateLocalDB
 * records a success, a unique-error rejection or a retry count on the transaction row. After
 * RETRY_LIMIT failed attempts it raises a "SIGNATURE_UPLOAD_FAIL" SOS and marks the row so it is
 * not picked up again. The static SULogCatList and SUFlowLogList buffers collect progress text
 * from every call when Utils.isLogRequired() is true.
 */
package com.bellera.app.top.business.workmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.work.WorkManager;

import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.TxnSendSos;
import com.bellera.app.top.business.webservice.NetWorkConstants;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.Asos.AsosParamManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.Fragments.ItemListManager;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Upload progress travels through parameters and callbacks (invoice, work tag, StatusCallBack) and
 * through the database rows rather than through instance fields, so one shared instance serves
 * every upload.
 */
public class SignManager {
    /**
     * Created lazily by getInstance on its first call and reused for every later call.
     */
    private static SignManager signManager;
    /**
     * Key under which the transaction id is stored in each work request's input data.
     */
    public static final String REQUEST = "request";

    public static SignManager getInstance() {
        if (signManager == null) {
            signManager = new SignManager();
        }
        return signManager;
    }

    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final String FAILURE_UNIQUE = "failure_unique";
    public static final String FAILURE_SIG_MESSAGE = "YES";
    public static final String RETRY = "retry";
    /**
     * Number of failed attempts after which updateLocalDB stops asking for a retry. With a
     * non-batch work tag the stored count goes 0, 1, 2, 3, and the attempt that reaches 3 raises
     * the SOS instead of returning RETRY.
     */
    public static final int RETRY_LIMIT = 3;
    /**
     * Shared by every upload on every thread, and only appended to when Utils.isLogRequired() is
     * true. TrackingManager.clearLogs receives both buffers after a success or a unique error.
     */
    public static StringBuilder SULogCatList = new StringBuilder();
    public static StringBuilder SUFlowLogList = new StringBuilder();


    /**
     * Work tag used by the public sendWorkRequest. Any tag other than UPLOAD_TRANSACTION_VIA_BATCH
     * makes updateLocalDB add one to the retry count.
     */
    public static final String UPLOAD_TRANSACTION = "uploadTransaction";
    /**
     * When updateLocalDB receives this tag (compared ignoring case), it re-stores the existing
     * retry count instead of adding one, so the RETRY_LIMIT check uses the count as it stands.
     */
    public static final String UPLOAD_TRANSACTION_VIA_BATCH = "batch";

    private boolean isGiftTxn=false;

    /**
     * Variant used by checkPendingTxn that lets the caller choose the work tag. Unlike the public
     * overload it does not check transaction for null; its only caller passes rows taken from a
     * database list. Both the one-time and the repeated request carry only the transaction id
     * under REQUEST.
     */
    private void sendWorkRequest(String requestIdentifier, Transaction transaction, boolean isBatchedTxn, boolean isOneTime) {
        if (Utils.checkStringValue(transaction.getTxnId())) {
            if (wantToUploadTxn(transaction, isBatchedTxn)) {
                if (isOneTime) {
                    Utils.logPrint('I', "one time work");
                    WorksRequest.getInstance().setOneTimeWorkRequest(requestIdentifier,
                            WorksRequest.getInstance().getInputData(REQUEST, transaction.getTxnId()));
                } else {
                    Utils.logPrint('I', "repeat work");
                    WorksRequest.getInstance().setRepeatedWorkRequest(requestIdentifier,
                            WorksRequest.getInstance().getInputData(REQUEST, transaction.getTxnId()));
                }
            }
        }
    }

    /**
     * Queues upload work under the fixed UPLOAD_TRANSACTION tag. A null transaction, an empty
     * transaction id, or a transaction rejected by wantToUploadTxn queues nothing.
     * retryInvoiceBasedTxn passes its database lookup result straight in and relies on this null
     * check.
     */
    public void sendWorkRequest(Transaction transaction, boolean isBatchedTxn, boolean isOneTime) {
        if (transaction != null) {
            if (Utils.checkStringValue(transaction.getTxnId())) {
                if (wantToUploadTxn(transaction, isBatchedTxn)) {
                    if (isOneTime) {
                        Utils.logPrint('I', "one time work");
                        WorksRequest.getInstance().setOneTimeWorkRequest(UPLOAD_TRANSACTION,
                                WorksRequest.getInstance().getInputData(REQUEST, transaction.getTxnId()));
                    } else {
                        Utils.logPrint('I', "repeat work");
                        WorksRequest.getInstance().setRepeatedWorkRequest(UPLOAD_TRANSACTION,
                                WorksRequest.getInstance().getInputData(REQUEST, transaction.getTxnId()));
                    }
                }
            }
        }
    }

    /**
     * Runs one upload attempt for invoice and reports the outcome through statusCallBack. The
     * request is built asynchronously by getTransactionRequest. When that yields no String (no
     * pending transaction matched), nothing is sent and statusCallBack is never called. workTag is
     * only forwarded to updateLocalDB, where it decides how the retry count advances.
     */
    public void uploadTransactionData(String workTag, String invoice, StatusCallBack statusCallBack) {
        // This lambda runs on the thread started by getTransactionRequest, so the network call
        // below is started from that worker thread.
        getTransactionRequest(invoice, (requestObject, isGiftTxn) -> {
            if (requestObject instanceof String) {
                if (Utils.isLogRequired()) {
                    SULogCatList.append("API call started").append(", ");
                }

                // getContext can return null when neither an activity nor the application is
                // available; the attempt is then abandoned with only a log line.
                if (getContext() != null) {
                    // The gift flag from the built request is passed along to NetworkCall.
                    // responseObject is turned into a string, so a null response becomes "null"
                    // and is treated like any other non-success text below.
                    new NetworkCall().getInstance(getContext()).uploadTransactionData(getContext(), String.valueOf(requestObject), (Boolean) isGiftTxn, (responseObject, error) -> {
                        String response = String.valueOf(responseObject);
                        Utils.logPrint('I', "onResponse First uploadTransactionData" + response);
                        // Only the exact string SUCCESS counts as an accepted upload. The logs are
                        // handed to TrackingManager first, and a failure there is logged without
                        // blocking the database update.
                        if (response.equals(SUCCESS)) {
                                if (Utils.isLogRequired()) {
                                    SULogCatList.append("response success");
                                    SUFlowLogList.append("response success");

                                    try {
                                        new TrackingManager().getInstance(getContext()).clearLogs(SUFlowLogList, SULogCatList);
                                    } catch (Exception throwable) {
                                        Utils.logPrint('E', Utils.stackTraceToString(throwable));
                                    }
                                }

                                updateLocalDB(getContext(), workTag, String.valueOf(requestObject), SUCCESS, "", statusCallBack);
                            } else if (error instanceof Response) {
                            Utils.logPrint('I', "onResponse First uploadTransactionData failure part 1" + response);
                                if (Utils.isLogRequired()) {
                                    SULogCatList.append("response failure").append(", ");
                                    SUFlowLogList.append("response failure").append(", ");
                                }

                                Response<?> response1 = (Response<?>) error;
                            Utils.logPrint('I', "onResponse First uploadTransactionData failure part 1 errorbody" + response1.errorBody());

                            if (response1.errorBody() != null) {
                                    Utils.logPrint('I', "onResponse callback 1 error" + response1.message());

                                    try {
                                        // ResponseBody.string() consumes the body, so it is read
                                        // once here and the text is reused for parsing and
                                        // logging.
                                        String errorMessage = response1.errorBody().string();
                                        JSONObject errorJsonObject = new JSONObject(errorMessage);

                                        // Only a body with isUniqueError set to true ends the
                                        // upload as FAILURE_UNIQUE. A false flag, a missing flag,
                                        // non-JSON text or any exception while reading all lead to
                                        // RETRY, with the raw Response passed as the error.
                                        if (errorJsonObject.has("isUniqueError")) {

                                            Utils.logPrint('I', "isUniqueError");

                                            boolean isUniqueError = errorJsonObject.getBoolean("isUniqueError");

                                            if (isUniqueError) {
                                                Utils.logPrint('I', "isUniqueError");
                                                if (Utils.isLogRequired()) {
                                                    try {
                                                        new TrackingManager().getInstance(getContext()).clearLogs(SUFlowLogList, SULogCatList);
                                                    } catch (Exception throwable) {
                                                        Utils.logPrint('E', Utils.stackTraceToString(throwable));
                                                    }
                                                }

                                                // FAILURE_UNIQUE makes updateLocalDB mark the row
                                                // uploaded, so it is not queued again even though
                                                // the server did not accept this request.
                                                updateLocalDB(getContext(), workTag, String.valueOf(requestObject), FAILURE_UNIQUE, "", statusCallBack);
                                            } else {
                                                if (Utils.isLogRequired()) {
                                                    SULogCatList.append("Error:").append(errorMessage).append(", ");
                                                }

                                                updateLocalDB(getContext(), workTag, String.valueOf(requestObject), RETRY, error, statusCallBack);
                                            }
                                        } else {
                                            if (Utils.isLogRequired()) {
                                                SULogCatList.append("Error:").append(errorMessage).append(", ");
                                            }

                                            updateLocalDB(getContext(), workTag, String.valueOf(requestObject), RETRY, error, statusCallBack);
                                        }
                                    } catch (Exception e) {
                                        Utils.logPrint('E', Utils.stackTraceToString(e));

                                        if (Utils.isLogRequired()) {
                                            SULogCatList.append("Error:").append(e).append(", ");
                                        }

                                        updateLocalDB(getContext(), workTag, String.valueOf(requestObject), RETRY, error, statusCallBack);
                                    }
                            } else {
                                // A Response without an error body still counts as a retryable
                                // failure.
                                Utils.logPrint('I', "onResponse callback error");

                                updateLocalDB(getContext(), workTag, String.valueOf(requestObject), RETRY, error, statusCallBack);

                                if (Utils.isLogRequired()) {
                                    SULogCatList.append("Unknown Error").append(", ");
                                }
                            }
                        } else if (response.equals(FAILURE)) {
                            Utils.logPrint('I', "onResponse First uploadTransactionData" + response);
                            statusCallBack.getStatus(FAILURE);
                        }
                    });
                } else {
                    Utils.logPrint('I', "weak reference context null from BaseActivity");
                }
            }
        });
    }

    /**
     * Prefers the activity context held by BaseActivity and falls back to the application
     * instance. The activity value is whatever get() returns, so it can still be null;
     * uploadTransactionData and sendSosAndDeleteTxn check for that.
     */
    private Context getContext() {
        Context context = null;
        if (BaseActivity.getmContext() != null) {
            Utils.logPrint('E', "BaseActivity context sign: " + BaseActivity.getmContext().get());
            Utils.logPrint('E', "activity context ");

            context = BaseActivity.getmContext().get();
        } else if (MyApplication.getInstance() != null) {
            Utils.logPrint('E', "application context ");
            context = MyApplication.getInstance();
        }
        return context;
    }

    private void uploadAppTrackLogs() {
        try {
            new TrackingManager();
        } catch (Exception throwable) {
            Utils.logPrint('E', Utils.stackTraceToString(throwable));
        }
    }


    /**
     * Builds the upload JSON for the pending transaction matching invoice and passes it, with the
     * transaction's gift flag, to requestCallBack from a new thread, so this method returns before
     * the request exists. requestCallBack gets null when no pending transaction matches, and the
     * JSON built so far when an exception interrupts framing. responseData and customFieldObject
     * are created here but filled only by that thread.
     */
    public void getTransactionRequest(String invoice, RequestCallBack requestCallBack) {
        JSONObject responseData = new JSONObject();
        JSONObject customFieldObject = new JSONObject();
         // These outer handlers only see failures in creating or starting the thread; errors
         // inside the thread are handled by its own catch.
         try {
            new Thread(() -> {
                Transaction transaction;
                boolean isGiftTxn = false;

                Utils.logPrint('I', "getTransactionRequest invoice " + invoice);

                transaction = getDBInstance().findTransactionByPendingTxnId(invoice, false);

                try {
                    if (transaction != null) {
                        Utils.logPrint('I', "getTransactionRequest invoice inside " + transaction.isTransactionUploaded());

                        // The signature is embedded as a PNG data URL only when a path is stored
                        // and the file exists; otherwise base64Image is sent as an empty string.
                        // The encoded part comes from convertPathToBase64New, so it is URL-encoded
                        // Base64 of a 350 by 100 image.
                        String signatureBase64 = Utils.checkStringValue(transaction.getSignaturePath())
                                && new File(transaction.getSignaturePath()).exists() ? "data:image/png;base64," +
                                convertPathToBase64New(transaction.getSignaturePath()) : "";


                        String invoiceNumber = transaction.getTxnId();
                        // From here each optional text field is normalised to "" when
                        // Utils.checkStringValue rejects it, so later checks and JSON puts see an
                        // empty string in place of a missing value.
                        String phoneNumber = Utils.checkStringValue(transaction.getPhoneNumber()) ? transaction.getPhoneNumber() : "";
                        String email = Utils.checkStringValue(transaction.getEmail()) ? transaction.getEmail() : "";
                        String tagLabel1 = Utils.checkStringValue(transaction.getTagLabel1()) ? transaction.getTagLabel1() : "";
                        String tagValue1 = Utils.checkStringValue(transaction.getTagValue1()) ? transaction.getTagValue1() : "";
                        String tagLabel2 = Utils.checkStringValue(transaction.getTagLabel2()) ? transaction.getTagLabel2() : "";
                        String tagValue2 = Utils.checkStringValue(transaction.getTagValue2()) ? transaction.getTagValue2() : "";
                        String tagLabel3 = Utils.checkStringValue(transaction.getTagLabel3()) ? transaction.getTagLabel3() : "";
                        String tagValue3 = Utils.checkStringValue(transaction.getTagValue3()) ? transaction.getTagValue3() : "";
                        String cardHolderName = Utils.checkStringValue(transaction.getCardHolderName()) ? transaction.getCardHolderName() : "";
                        String networkMode = Utils.checkStringValue(transaction.getNetworkMode()) ? transaction.getNetworkMode() : "";
                        String surveyAns = Utils.checkStringValue(transaction.getSurveyAns()) ? transaction.getSurveyAns() : "";
                        String surveyQuest = Utils.checkStringValue(transaction.getSurveyQuest()) ? transaction.getSurveyQuest() : "";
                        String localTaxLabel = Utils.checkStringValue(transaction.getLocalTaxLabel()) ? transaction.getLocalTaxLabel() : "";
                        String stateTaxLabel = Utils.checkStringValue(transaction.getStateTaxLabel()) ? transaction.getStateTaxLabel() : "";
                        String batchNumber = Utils.checkStringValue(transaction.getBatchNumber()) ? transaction.getBatchNumber() : "";
                        String customFeeLabel = "";
                        String merchantFeeLabel = "";
                        String cashMessageLabel = Utils.checkStringValue(transaction.getCash_msg()) ? transaction.getCash_msg() : "";
                        String signatureLine = Utils.checkStringValue(transaction.getSignatureLine()) ? transaction.getSignatureLine() : "";
                        String performedBy = Utils.checkStringValue(transaction.getPerformedBy()) ? transaction.getPerformedBy() : "";
                        String giftBalanceAmount = Utils.checkStringValue(transaction.getGiftBalanceAmount()) ? transaction.getGiftBalanceAmount() : "";
                        String ebtCashBalance = Utils.checkStringValue(transaction.getEbtCashBalance()) ? transaction.getEbtCashBalance() : "";
                        String feeType = Utils.checkStringValue(transaction.getFeeType()) ? transaction.getFeeType() : "";
                        String msrpLabel = Utils.checkStringValue(transaction.getMsrpLabel()) ? transaction.getMsrpLabel() : "";
                        String msrpAmount = Utils.checkStringValue(transaction.getMsrpAmount()) ? transaction.getMsrpAmount() : "";
                        String printSaveMsg = Utils.checkStringValue(transaction.getPrintSaveMsg()) ? transaction.getPrintSaveMsg() : "";
                        String itemsList = Utils.checkStringValue(transaction.getItemsList()) ? transaction.getItemsList() : "";
                        String itemsListTotalData = Utils.checkStringValue(transaction.getItemsListTotalData()) ? transaction.getItemsListTotalData() : "";
                        String cashDiscountValue = Utils.checkStringValue(transaction.getCashDiscountValue()) ? transaction.getCashDiscountValue() : "";

                        // The fee label goes to merchantFeeLabel only when a surcharge is present
                        // and differs, as text ignoring case, from Constants.DEFAULT_AMOUNT,
                        // "0.00" and "0.0"; otherwise it goes to customFeeLabel, and the other
                        // label stays "". For example, a surcharge of "1.50" puts the label in
                        // merchantFeeLabel, while "0.00" or an empty surcharge puts it in
                        // customFeeLabel.
                        if (Utils.checkStringValue(transaction.getSurCharge()) && !transaction.getSurCharge().equalsIgnoreCase(Constants.DEFAULT_AMOUNT) && !transaction.getSurCharge().equalsIgnoreCase("0.00") && !transaction.getSurCharge().equalsIgnoreCase("0.0")) {
                            merchantFeeLabel = Utils.checkStringValue(transaction.getFeeLabel()) ? transaction.getFeeLabel() : "";
                        } else {
                            customFeeLabel = Utils.checkStringValue(transaction.getFeeLabel()) ? transaction.getFeeLabel() : "";
                        }

                         // This local shadows the isGiftTxn field; only the local value reaches
                         // requestCallBack from the worker thread.
                         isGiftTxn = transaction.isGift();

                        // A tag pair is joined only when both its label and its value are present,
                        // so the two lists keep the same number of entries in the same order. A
                        // comma goes before a pair only when tagValue already has content. For
                        // example, pairs 1 and 3 present with pair 2 missing its value give
                        // tagLabel "L1,L3" and tagValue "V1,V3".
                        StringBuilder tagLabel = new StringBuilder();
                        StringBuilder tagValue = new StringBuilder();

                        if (Utils.checkStringValue(tagLabel1) && Utils.checkStringValue(tagValue1)) {
                            tagLabel.append(tagLabel1);
                            tagValue.append(tagValue1);
                        }

                        if (Utils.checkStringValue(tagLabel2) && Utils.checkStringValue(tagValue2)) {
                            if (Utils.checkStringValue(tagValue.toString())) {
                                tagLabel.append(",");
                                tagValue.append(",");
                            }

                            tagLabel.append(tagLabel2);
                            tagValue.append(tagValue2);
                        }

                        if (Utils.checkStringValue(tagLabel3) && Utils.checkStringValue(tagValue3)) {
                            if (Utils.checkStringValue(tagValue.toString())) {
                                tagLabel.append(",");
                                tagValue.append(",");
                            }

                            tagLabel.append(tagLabel3);
                            tagValue.append(tagValue3);
                        }

                        //setting custom field

                        //setting device model id
                        if (Utils.checkStringValue(Utils.getModel())) {
                            // No deviceModelId entry is added when the model string is empty.
                            customFieldObject.put("deviceModelId", Utils.getDeviceModelShortName(Utils.getModel())); //device_model_id
                        }

                        //add survey answer and question here
                        if (Utils.checkStringValue(surveyAns)) {
                            // The question is sent only together with a non-empty answer, even
                            // when the question itself is empty.
                            customFieldObject.put("surveyAns", surveyAns);
                            customFieldObject.put("surveyQuest", surveyQuest);
                        }

                        if (Utils.checkStringValue(signatureLine)) {
                            customFieldObject.put("signatureLine", signatureLine);
                        }

                        if (Utils.checkStringValue(performedBy)) {
                            customFieldObject.put(SpinConstants.performedBy_sigUpload, performedBy);
                        }

                        if (Utils.checkStringValue(giftBalanceAmount)) {
                            // Balances are sent in hundredths as a rounded whole-number string. If
                            // Utils.getDoubleValue yields 12.34, the product is 1233.9999999999998
                            // in double arithmetic, and Math.round turns it into 1234, sent as
                            // "1234".
                            customFieldObject.put(NetWorkConstants.giftBalanceAmount, String.valueOf(Math.round(Utils.getDoubleValue(giftBalanceAmount) * 100)));
                        }

                        if (Utils.checkStringValue(ebtCashBalance)) {
                            customFieldObject.put(NetWorkConstants.ebtCashBalance, String.valueOf(Math.round(Utils.getDoubleValue(ebtCashBalance) * 100)));
                        }

                        if (Utils.checkStringValue(feeType)) {
                            // Only a fee type equal to "8" is forwarded; any other value leaves
                            // feeType out of customField.
                            if (feeType.equalsIgnoreCase("8")) {
                                customFieldObject.put("feeType", feeType);
                            }
                        }

                        if (Utils.checkStringValue(msrpLabel)) {
                            customFieldObject.put("msrpLabel", msrpLabel);
                        }

                        if (Utils.checkStringValue(msrpAmount)) {
                            customFieldObject.put("msrpAmount", msrpAmount);
                        }

                        if (Utils.checkStringValue(printSaveMsg)) {
                            customFieldObject.put(NetWorkConstants.savingsMsgLabel, printSaveMsg);
                        }

                        // These entries are put unconditionally. JSONObject.put with a null value
                        // removes the key, so a null getter result leaves its entry out, while an
                        // empty batch number is still sent as "".
                        customFieldObject.put("aid", transaction.getAid());
                        customFieldObject.put("appName", transaction.getApplication_name());
                        customFieldObject.put("tvr", transaction.getTvr());
                        customFieldObject.put("tsi", transaction.getTsi());
                        customFieldObject.put("tc", transaction.getTc());
                        customFieldObject.put("additionalEntryMode", transaction.getTxnIntegMode());
                        customFieldObject.put("pinStatus", transaction.getPinMode());
                        customFieldObject.put("batchNum", batchNumber);

                        //add this params only if label is not null
                        if (Utils.checkStringValue(cashMessageLabel)) {
                            customFieldObject.put("cashMessageLabel", cashMessageLabel);
                        }

                        //set whole data into json object
                        responseData.put("base64Image", signatureBase64);
                        responseData.put("txId", invoiceNumber);

                        // txBaseId repeats the transaction id only for gift transactions; other
                        // transactions send txId alone.
                        if (isGiftTxn) {
                            responseData.put("txBaseId", invoiceNumber);
                        }
                        responseData.put("commMedia", networkMode);
                        responseData.put("phoneNumber", phoneNumber);
                        responseData.put("email", email);
                        responseData.put("buildNumber", Utils.getCustomBuildNumber()); //build_number
                        responseData.put("customFeeLabel", customFeeLabel);
                        responseData.put("merchantFeeLabel", merchantFeeLabel);
                        responseData.put("discLabel", "");
                        responseData.put("localTaxLabel", localTaxLabel);
                        responseData.put("stateTaxLabel", stateTaxLabel);
                        // Duration is the end time minus the start time, in whatever unit both are
                        // stored in, sent as a string.
                        responseData.put("txDuration", String.valueOf(transaction.getTxnEndTime() - transaction.getTxnStartTime()));
                        responseData.put("tagLabel", tagLabel.toString());
                        responseData.put("tagValue", tagValue.toString());

                        // The card holder name is omitted when it is empty or equals, ignoring
                        // case, the fixed name tested here.
                        if (Utils.checkStringValue(cardHolderName) && !cardHolderName.equalsIgnoreCase("ExamplePay")) {
                            responseData.put("chName", cardHolderName);
                        }

                        // Item details are attached only when the item list, its totals and the
                        // cash discount value are all present and ItemListManager returns a
                        // non-null object.
                        if (Utils.checkStringValue(itemsList) && Utils.checkStringValue(itemsListTotalData) && Utils.checkStringValue(cashDiscountValue)) {
                            JSONObject itemsListObject = ItemListManager.getInstance().getItemsListObjectForSignUpload(itemsList, itemsListTotalData, cashDiscountValue);

                            if (itemsListObject != null) {
                                responseData.put(NetWorkConstants.itemDetails, itemsListObject);
                            }
                        }

                        // customField is attached after every custom entry above has been put, so
                        // the serialised request carries all of them.
                        responseData.put("customField", customFieldObject);

                        Utils.logPrint('I', "signature request: " + responseData.toString());

                        if (Utils.isLogRequired()) {
                            SULogCatList.append("request framed").append(", ");
                            SUFlowLogList.append("request framed").append(", ");
                        }

                        requestCallBack.getStatus(responseData.toString(), isGiftTxn);
                    } else {
                        // No pending row for invoice yields a null request, which
                        // uploadTransactionData treats as nothing to send.
                        requestCallBack.getStatus(null, isGiftTxn);
                    }
                } catch (Exception exception) {
                    // A failure part-way through framing still invokes the callback with
                    // responseData serialised as far as it was filled, so the caller receives a
                    // String and goes on to send it.
                    if (Utils.isLogRequired()) {
                        SULogCatList.append("request framing failed").append(", ").append(exception).append(", ");
                        SUFlowLogList.append("request framing failed").append(", ");
                    }

                     requestCallBack.getStatus(responseData.toString(), isGiftTxn);
                    Utils.stackTraceToString(exception);
                }
            }).start();
        } catch (Exception exception) {
            // Only thread creation can fail here, so responseData is still empty. The flag passed
            // is the isGiftTxn field, which the shown code never assigns, so it is false.
            if (Utils.isLogRequired()) {
                SULogCatList.append("request framing failed").append(", ").append(exception).append(", ");
                SUFlowLogList.append("request framing failed").append(", ");
            }

             requestCallBack.getStatus(responseData.toString(), isGiftTxn);
            Utils.stackTraceToString(exception);
        } catch (Throwable exception) {
            if (Utils.isLogRequired()) {
                SULogCatList.append("request framing failed").append(", ").append(exception).append(", ");
                SUFlowLogList.append("request framing failed").append(", ");
            }

             requestCallBack.getStatus(responseData.toString(), isGiftTxn);
            Utils.stackTraceToString(exception);
        }

        // This runs on the calling thread without waiting for the worker, so it can print an empty
        // or partly filled object.
        Utils.logPrint('V', responseData.toString());
    }

    /**
     * Looks up the pending transaction for invoice on a new thread and queues it under
     * UPLOAD_TRANSACTION through the public sendWorkRequest.
     */
    public void retryInvoiceBasedTxn(String invoice, boolean isBatchedTxn, boolean isOneTime) {
        new Thread(() -> sendWorkRequest(getDBInstance().findTransactionByPendingTxnId(invoice, false), isBatchedTxn, isOneTime)).start();
    }

    /**
     * Queues work under workTag for each pending transaction found by
     * findPendingTransaction(false). Transactions failing wantToUploadTxn are skipped inside
     * sendWorkRequest, and an empty list queues nothing.
     */
    public void checkPendingTxn(String workTag, boolean isBatchedTxn, boolean isOneTime) {
        new Thread(() -> {
            Utils.logPrint('I', "requestType" + isOneTime);
            List<Transaction> pendingTransactions = getDBInstance().findPendingTransaction(false);
            Utils.logPrint('I', "pending list" + pendingTransactions.size());

            if (pendingTransactions.size() > 0) {
                for (Transaction transaction : pendingTransactions)
                    sendWorkRequest(workTag, transaction, isBatchedTxn, isOneTime);
            }
        }).start();
    }

    /**
     * Returns true only for a transaction not yet marked uploaded whose non-empty response code
     * equals "00". In batched mode it also needs a stored retry count other than "0": a row with
     * retry count "1" qualifies, while a row with "0" or no count does not.
     */
    public boolean wantToUploadTxn(Transaction transaction, boolean isBatchedTxn) {
        boolean wantToUpload = false;

        if (!transaction.isTransactionUploaded && Utils.checkStringValue(transaction.getResponseCode())) {

            if (isBatchedTxn) {
                if ((transaction.getResponseCode().equals("00") || transaction.getResponseCode().equals(200)) && getValidateTryCount(transaction))
                    wantToUpload = true;
            } else {
                if (transaction.getResponseCode().equals("00") || transaction.getResponseCode().equals(200)) {
                    wantToUpload = true;
                }
            }
        }

        return wantToUpload;
    }

    /**
     * Parses txId from requestData on the caller's thread, then loads and updates the transaction
     * with that id on a new thread and calls statusCallBack from there. Invalid JSON or a missing
     * txId is caught and swallowed here, so statusCallBack is never called. A missing transaction
     * row likewise produces no callback.
     */
    public void updateLocalDB(Context context, String workTag, String requestData, String uploadStatus, Object response, StatusCallBack statusCallBack) {
        try {
            JSONObject jsonObject = new JSONObject(requestData);
            String invoice = jsonObject.getString("txId");

            new Thread(() -> {
                Transaction transaction;

                transaction = getDBInstance().findTransactionByTxnId(invoice);

                if (transaction != null) {
                    // SUCCESS stores retry count "0" and marks the row uploaded, so
                    // wantToUploadTxn rejects it afterwards. The SOS bookkeeping in
                    // updateSigSendSos runs only when logging is on.
                    if (uploadStatus.equals(SUCCESS)) {
                        if (Utils.isLogRequired()) {
                            updateSigSendSos(transaction, getContext());
                        }

                        updateTransaction(transaction, "0", true);
                        statusCallBack.getStatus(SUCCESS);
                    } else if (uploadStatus.equals(FAILURE_UNIQUE)) {

                        Utils.logPrint('I', "unique error database update");

                        updateTransaction(transaction, "0", true);
                        // Reports the literal "failure", which equals FAILURE.
                        statusCallBack.getStatus("failure");
                    } else if (uploadStatus.equals(RETRY)) {
                        int retryCount;

                        // Batch work re-stores the current count, while other tags add one to it,
                        // treating an empty count as 0. The batch path parses the stored value
                        // directly, so it expects a numeric count.
                        if (workTag.equalsIgnoreCase(UPLOAD_TRANSACTION_VIA_BATCH))
                            retryCount = Integer.parseInt(transaction.getRetryCount());
                        else
                            retryCount = getTryCount(transaction) + 1;

                        // The new count is saved with the uploaded flag false, so the row stays
                        // eligible for wantToUploadTxn while below the limit.
                        updateTransaction(transaction, String.valueOf(retryCount), false);

                        // Example with a non-batch tag: stored counts 0 and 1 become 1 and 2 and
                        // return RETRY, while stored 2 becomes 3, reaches RETRY_LIMIT and takes
                        // the SOS path.
                        if (retryCount < RETRY_LIMIT) {
                            statusCallBack.getStatus(RETRY);
                        } else {
                            try {

                                // The error object from the network call, such as the Retrofit
                                // Response, is attached under serverResponse before the SOS is
                                // sent.
                                jsonObject.put("serverResponse", response);

                                sendSosAndDeleteTxn(context, jsonObject);

                                // Marking the row uploaded after the SOS makes wantToUploadTxn
                                // reject it from now on, even though the server never accepted it.
                                transaction.setTransactionUploaded(true);
                                getDBInstance().updateTransaction(transaction);
                            statusCallBack.getStatus("failure");
                            } catch (JSONException jsonException) {

                                // If attaching the response fails, the same SOS, flag update and
                                // failure callback happen without it.
                                sendSosAndDeleteTxn(context, jsonObject);

                                transaction.setTransactionUploaded(true);
                                getDBInstance().updateTransaction(transaction);
                                statusCallBack.getStatus("failure");

                                Utils.logPrint('E', Utils.stackTraceToString(jsonException));
                            }
                        }
                    }
                }
            }).start();
        } catch (Throwable throwable) {
            Utils.stackTraceToString(throwable);
        }
    }

    /**
     * Falls back to the application instance when no context was passed; with neither available,
     * the SOS is skipped without notice. The request JSON, including serverResponse when it was
     * attached, becomes the SOS payload.
     */
    private void sendSosAndDeleteTxn(Context context, JSONObject jsonObject) {
        if (context == null) {

            context = MyApplication.getInstance();

        }
        if (context != null)
            AsosManager.getInstance().
                    sendSos(context, getDBInstance(), "SIGNATURE_UPLOAD_FAIL", jsonObject);
    }


    /**
     * Decodes the image at filePath and stretches it to exactly 350 by 100 pixels without
     * filtering, regardless of its original aspect ratio, then returns it encoded by
     * ConvertBitmapToString. A missing file yields ""; other exceptions propagate to the caller.
     */
    public String convertPathToBase64New(String filePath) {
        String encodedImage = "";

        try {
            FileInputStream inputStream = new FileInputStream(new File(filePath));
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            Bitmap fixedBitmap = Bitmap.createScaledBitmap(bitmap, 350, 100, false);

            encodedImage = ConvertBitmapToString(fixedBitmap);
        } catch (FileNotFoundException fileNotFoundException) {
            Utils.logPrint('E', Utils.stackTraceToString(fileNotFoundException));
        }

        return encodedImage;
    }

    /**
     * Compresses to PNG, which is lossless, so the quality value 100 has no effect. The bytes are
     * Base64-encoded with Base64.DEFAULT, which wraps lines with "\n", and then URL-encoded as
     * UTF-8. As a result '+', '/', '=' and the line breaks become %2B, %2F, %3D and %0A in the
     * returned string.
     */
    public String ConvertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] bt = byteArrayOutputStream.toByteArray();
        String temp = null;
        try {
            temp = URLEncoder.encode(Base64.encodeToString(bt, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            // Every Java platform supports UTF-8, so this fallback to "" is not expected to run.
            Utils.logPrint('E', Utils.stackTraceToString(unsupportedEncodingException));
            temp = "";
        }

        return temp;
    }


    /**
     * Writes the uploaded flag and the retry count to the row in one DAO update; with
     * transactionStatus true, the flag is set to true before saving.
     */
    private void updateTransaction(Transaction transaction, String retryCount, boolean transactionStatus) {
        transaction.setTransactionUploaded(transactionStatus);
        transaction.setRetryCount(retryCount);

        if (transactionStatus) {
            transaction.setTransactionUploaded(true);
        }

        getDBInstance().updateTransaction(transaction);
    }

    /**
     * An empty stored count counts as 0; a non-numeric one makes Integer.parseInt throw.
     */
    private int getTryCount(Transaction transaction) {
        return Utils.checkStringValue(transaction.getRetryCount()) ? Integer.parseInt(transaction.getRetryCount()) : 0;
    }

    /**
     * True for any non-empty stored count except the exact text "0"; batched uploads use it so
     * that only rows that already have a non-zero count are queued.
     */
    private boolean getValidateTryCount(Transaction transaction) {
        return Utils.checkStringValue(transaction.getRetryCount()) && !transaction.getRetryCount().equalsIgnoreCase("0");
    }

    /**
     * Blocks the calling thread for 60,000 ms, which is one minute; an interruption ends the wait
     * early and is swallowed.
     */
    public void sleep() {
        try {
            Thread.sleep(60_000);
        } catch (Exception e) {
            Utils.stackTraceToString(e);
        }
    }

    /**
     * Resolves the DAO through the application instance on every call, so it does not depend on an
     * activity context.
     */
    public DAO getDBInstance() {
        return AppDatabase.getDatabase(MyApplication.getInstance()).dao();
    }


    private void deleteSignatureFile(String filePath) {
        if (Utils.checkStringValue(filePath))
            Utils.deleteFile(filePath);
    }


    /**
     * Cancels every WorkManager job carrying tag, for example UPLOAD_TRANSACTION, including
     * repeated work queued by sendWorkRequest.
     */
    public void stopWorkerByTag(String tag) {
        WorkManager.getInstance().cancelAllWorkByTag(tag);
    }

    /**
     * Asks AsosParamManager whether SOS is enabled for "SIGNATURE_UPLOAD_FAIL". Only on a Boolean
     * true result does it store, on a BackgroundDBTask, a TxnSendSos row built from the
     * transaction's amount and id. Any other result type is ignored, and exceptions thrown while
     * making the request are logged.
     */
    private void updateSigSendSos(Transaction transaction, Context context) {
        try {
            AsosParamManager.getInstance().sosEnabledEvent(context, "SIGNATURE_UPLOAD_FAIL", getDBInstance(), result -> {

                if (result instanceof Boolean) {

                    if ((boolean) result) {

                        // BackgroundDBTask is given context cast to Activity, so this path expects
                        // the activity context that getContext prefers.
                        final BackgroundDBTask backgroundDBTask = new BackgroundDBTask((Activity) context) {

                            @Override
                            public Object doInBackground() {
                                // The event string is the JSON from getSFRequestFailure, with the
                                // transaction's sum amount and id placed in failData.
                                String event = SignManager.this.getSFRequestFailure(MyApplication.getInstance(), "SIGNATURE_UPLOAD_FAIL", "2nd Sig Api : Success : AMT $:" + transaction.getSumAmount() + " TxnId: " + transaction.getTxnId()).toString();

                                TxnSendSos txnSendSos = new TxnSendSos();
                                txnSendSos.setAmount(transaction.getSumAmount());
                                txnSendSos.setTxnId(transaction.getTxnId());
                                txnSendSos.setEvent(event);
                                SignManager.this.getDBInstance().insertTxnSendSosAdd(txnSendSos);
                                Utils.logPrint('I', "insertTxnSendSosAdd");

                                return null;
                            }

                            @Override
                            public void onPostExecute(Object response) {

                            }
                        };

                        backgroundDBTask.execute();
                    } else {
                        Utils.logPrint('E', "SOS not enabled for this event " + "SIGNATURE_UPLOAD_FAIL");
                    }
                }
            });
        } catch (Exception e) {
            Utils.logPrint('I', "insertTxnSendSosAdd" + Utils.stackTraceToString(e));
        }
    }

    /**
     * Builds an event object with the base device fields from setBaseRequestData, major type "SF",
     * the given minor type and eventData holding failData. Errors are logged, and the partly built
     * object is still returned.
     */
    public JSONObject getSFRequestFailure(Context mContext, String minorEventType, String failData) {
        JSONObject jsonObject = new JSONObject();
        JSONObject sfEventObject = new JSONObject();
        try {
            setBaseRequestData(mContext, "SF", minorEventType, jsonObject);
            sfEventObject.put("failData", failData);
            jsonObject.put("eventData", sfEventObject);
            if (Utils.isPinPadSlave(mContext)) {
                jsonObject.put("pinPad", true);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));

        }

        return jsonObject;
    }


    /**
     * Fills jsonObject with the terminal id, build number, serial number, both event types and the
     * request time; pinPad is added only on a pin pad slave device. The serial is read once and
     * reused both as serialNumber and as the tpn fallback.
     */
    private void setBaseRequestData(Context mContext, String majorEventType,
                                    String minorEventType, JSONObject jsonObject) {
        try {
            CommonAppPreference appPreference = new CommonAppPreference(mContext);
            String buildNumber = Utils.getCustomBuildNumber();
            String serial = Utils.getDeviceSerialNumber(Utils.getModel());
            String tpn = appPreference.getString("tpn", "");

            // When no "tpn" preference is stored, the device serial number is sent as tpn.
            if (!Utils.checkStringValue(tpn)) {
                tpn = serial;
            }
            Utils.logPrint('E', "AOS-TPN--" + tpn);
            jsonObject.put("tpn", tpn); //tpn
            jsonObject.put("buildNumber", buildNumber); //build_number
            jsonObject.put("serialNumber", serial); //serial_number
            jsonObject.put("majorEventType", majorEventType); //major_event
            jsonObject.put("minorEventType", minorEventType);
            jsonObject.put("reqDate", Utils.getRequestCurrentDateTime()); //request_time

            if (Utils.isPinPadSlave(mContext))
                jsonObject.put("pinPad", true);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


}
