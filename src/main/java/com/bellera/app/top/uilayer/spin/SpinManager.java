/*
 * Handles the requests held in LocalSpinConnector.spinBuffer. It records cash sales as wallet
 * transactions, looks up earlier transactions for tip adjust, void and status, builds the XML
 * batch list for GetList, shows a timed user-choice dialog and prints receipt data sent with the
 * request. The steps do not pass data to each other directly. They share it through BaseActivity's
 * static getters and setters, which hold the current transaction; later steps such as
 * setAndInsertLatestTxnData and getStringData read those values back. Database and network work
 * runs on BackgroundDBTask, AsyncTask or plain threads. Results come back through whichever
 * listener interface the constructor or setter installed. For a cash sale, setSumAmountForCash
 * must run before insertInvoice, because it creates the feeManager that setTransactionAndBatchData
 * reads.
 */
package com.bellera.app.top.uilayer.spin;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.LastTxnTable;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.business.workmanager.SignManager;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.printer.PrintDataParserClass;
import com.bellera.app.top.device.printer.PrintReceipt;
import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cash.CashManager;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.gift.GiftManger;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.spin.user_choice.SpinUserChoiceAdapter;
import com.bellera.app.top.uilayer.spin.user_choice.UserChoiceListener;
import com.bellera.app.top.uilayer.spin.user_choice.UserChoiceObject;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import retrofit2.Response;

/**
 * Every instance keeps its own listeners and cached rows, so values loaded by one instance, for
 * example through getInstance(), are not seen by an instance built with a listener constructor.
 */
public class SpinManager {

    /**
     * Shared instance created on the first getInstance call. It starts with no listener, so a
     * status listener must be added through setStatusListener before any method that reports to
     * it.
     */
    private static SpinManager spinManager;
    /**
     * Receives the outcome of a cash sale and of a void request; set only by the onDataListener
     * constructor.
     */
    onDataListener dataListener;
    /**
     * Receives status results from setTxnData and from processResponseData when that method gets
     * no per-call listener.
     */
    onStatusListener statusListener;
    /**
     * Told when printing starts, finishes or fails in printExtData.
     */
    onPrinterListener printerListener;
    /**
     * Receives every tip-adjust outcome from processTipAdjustReq.
     */
    onTipListener tipListener;
    onDataListener getListListener;
    /**
     * Loaded from the DAO on a background thread and passed on to BLTransaction.BLFrameReqTxn.
     */
    DeviceDetails deviceDetails;

    /**
     * Transaction counter read from the DAO in the same background step as deviceDetails, then
     * passed to BLFrameReqTxn.
     */
    int txn_count;
    /**
     * Batch row for the current work. insertInvoice replaces it with the DAO's batch, or with null
     * when the DAO returns something that is not a BatchNumber; setTransactionAndBatchData then
     * turns it into the batch number shown.
     */
    BatchNumber batchNumber;
    /**
     * Loader dialog created on the UI thread by showDialog.
     */
    private AlertDialog dialog;
    AppDatabase appDatabase;
    DeviceProfile deviceProfile;
    /**
     * Transaction found by the last tip-adjust lookup. insertTxn reads it to restore the original
     * tip and adjusted tip.
     */
    Transaction transaction;
    TCPClient mTcpClient;
    private CommonAppPreference preference;

    /**
     * The row the user last tapped in the choice dialog, updated through the adapter's
     * UserChoiceListener and read when OK is pressed.
     */
    private UserChoiceObject selectedChoiceObject = null;


    /**
     * Created by setSumAmountForCash. setTransactionAndBatchData reads its fee type later, so the
     * two must run on the same instance and in that order.
     */
    private FeeManager feeManager;

    /**
     * Each constructor fills exactly one listener and leaves the others null, so the constructor
     * should match the listener the called method reports to.
     */
    public SpinManager(onDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public SpinManager(onStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public SpinManager(onPrinterListener printerListener) {
        this.printerListener = printerListener;
    }

    public SpinManager(onTipListener tipListener) {
        this.tipListener = tipListener;
    }

    public SpinManager() {
    }

    /**
     * Lazily creates the shared instance with no listeners; the null check and assignment are not
     * synchronized.
     */
    public static SpinManager getInstance() {
        if (spinManager == null) {
            spinManager = new SpinManager();
        }
        return spinManager;
    }

    /**
     * Lets a caller that uses getInstance() attach the listener that setTxnData and
     * processResponseData report to.
     */
    public void setStatusListener(onStatusListener status) {
        statusListener = status;
    }

    /**
     * Starts a cash sale. The background step stores a fresh random invoice number and publishes
     * it through BaseActivity, then reads the batch row. The main-thread step keeps that row, asks
     * CashManager to refresh the batch count, and only from that callback builds and stores the
     * transaction. Later steps therefore see both the new invoice number and the refreshed count.
     */
    public void insertInvoice(Context context, DAO dao) {
        BackgroundDBTask insertTask = new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {

                Alltransactioninvoice objInvoice = new Alltransactioninvoice();
                if (dao != null) {
                    // The invoice number is only generated and stored when a DAO is given, so a
                    // null DAO keeps the previous BaseActivity invoice number.
                    String invoiceNumber = Utils.getRandomNumber();
                    objInvoice.setInvoice(invoiceNumber);
                    dao.insertInvoice(objInvoice);
                    BaseActivity.setInvoiceNumber(invoiceNumber);
                }
                return dao.getBatchNumber();

            }

            @Override
            public void onPostExecute(Object object) {
                // The DAO may return null or another type. In that case batchNumber becomes null,
                // which Utils.getBatchNumber then has to handle.
                if (object instanceof BatchNumber) {
                    batchNumber = (BatchNumber) object;
                } else {
                    batchNumber = null;
                }
                // setTransactionAndBatchData is called only from inside this callback, so it runs
                // after CashManager has reported back on the batch count.
                CashManager.getInstance().getBatchCount((Activity) context, dao, new TipPageCallBack() {
                    @Override
                    public void getData(@Nullable Object data) {
                        setTransactionAndBatchData(context, dao);
                    }
                });
            }
        };
        insertTask.execute();
    }

    /**
     * Fills the BaseActivity state for a SALE with transaction type 4, response code 00 and wallet
     * mode on, then copies that state into a WalletTransaction labelled CASH. It adds the
     * request's refId, snapshots the last transaction and hands the record to CashManager to
     * insert. dataListener receives onSuccess only when the insert callback returns non-null data.
     * It receives duplicaterefid when that data is null or when a constraint exception is thrown
     * on this thread, and unknown_error_occurred for any other exception.
     */
    private void setTransactionAndBatchData(Context context, DAO dao) {
        try {
            Activity activity = (Activity) context;
            preference = new CommonAppPreference(activity);
            String creditMessage = "";
            // The custom credit message is copied here but attached to the record only for fee
            // types 1 and 6, further down.
            if (Utils.checkStringValue(BaseActivity.getCustomCreditMessage())) {
                creditMessage = BaseActivity.getCustomCreditMessage();
            }

            BaseActivity.setTransactionTitle("SALE");
            // batchNumber was filled by insertInvoice's background step just before this method
            // was called.
            BaseActivity.setBatchNumber(Utils.getBatchNumber(batchNumber));
            // The transaction ID and the wallet payment number are both the invoice number that
            // insertInvoice just stored.
            BaseActivity.setTransactionID(BaseActivity.getInvoiceNumber());
            BaseActivity.setCurrentDate(Utils.getCurrentDate());
            BaseActivity.setCurrentTime(Utils.getCurrentTime());
            BaseActivity.setRSPCode("00");
            BaseActivity.setTransactionType(4);
            BaseActivity.setTipLine("0");
            BaseActivity.setWalletMode(true);
            BaseActivity.setWalletPaymentTxnNumber(BaseActivity.getInvoiceNumber());

            WalletTransaction walletTransaction = new WalletTransaction();
            walletTransaction.setAmount(BaseActivity.getActualAmount());
            walletTransaction.setSumAmount(BaseActivity.getSummedAmount());
            walletTransaction.setInvoice(BaseActivity.getInvoiceNumber());
            walletTransaction.setWalletTransactionNumber(BaseActivity.getWalletPaymentTxnNumber());
            walletTransaction.setFeeLabel(BaseActivity.getFeeLabel());
            walletTransaction.setFeeAmount(BaseActivity.getFeeAmount());
            walletTransaction.setDiscountLabel(BaseActivity.getDiscLabel());
            walletTransaction.setDiscount(BaseActivity.getDiscValue());
            // Date and time are read again here, so they can differ by a moment from the values
            // stored in BaseActivity a few lines above.
            walletTransaction.setTxnDateTime(Utils.getCurrentDate() + " " + Utils.getCurrentTime());
            walletTransaction.setTpn(preference.getString("tpn", ""));
            walletTransaction.setPinpad(Utils.isPinPadSlave(context));
            walletTransaction.setSpin(BaseActivity.getSpinMode());
            walletTransaction.setTransactionType("CASH");
            walletTransaction.setDestType("CASH");
            walletTransaction.setWalletPaymentMethod("CASH");
            walletTransaction.setTxnData("");

            // A null spinBuffer means there is no request to answer. An error response goes back
            // through LocalSpinConnector, failure goes to dataListener, and nothing is stored.
            if(LocalSpinConnector.spinBuffer!=null){
                // The refId is optional. If it is missing or empty the record keeps no spin refId;
                // only a JSONException while reading it stops the sale with invaildRefId.
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.refId)) {
                    try {
                        String sPOSRefId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
                        if (Utils.checkStringValue(sPOSRefId)) {
                            walletTransaction.setSpinRefId(sPOSRefId);
                        }
                    } catch (JSONException e) {
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                        dataListener.onFailure(context.getString(R.string.invaildRefId), Utils.getEnStringResource(context, R.string.invaildRefId));
                        return;
                    }
                }
            }
            else{
                new LocalSpinConnector().sendErrorResponse(activity, context.getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed));
                dataListener.onFailure(context.getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed));
                return;
            }

            walletTransaction.setWalletMode(true);
            walletTransaction.setTransactionTitle("CASH");
            walletTransaction.setResponseCode("");
            walletTransaction.setVoided(false);
            walletTransaction.setTagLabel1(BaseActivity.getTagLabel1());
            walletTransaction.setTagValue1(BaseActivity.getTagValue1());
            walletTransaction.setTagLabel2(BaseActivity.getTagLabel2());
            walletTransaction.setTagValue2(BaseActivity.getTagValue2());
            walletTransaction.setTagLabel3(BaseActivity.getTagLabel3());
            walletTransaction.setTagValue3(BaseActivity.getTagValue3());

            // The record stores the connectivity state at the moment the sale is recorded.
            walletTransaction.setNetworkMode(new ConnectivityListener().getConnectivityInstance(context));
            walletTransaction.setLocalTax("");
            walletTransaction.setStateTax("");
            walletTransaction.setSaveMsgLabel(BaseActivity.getPrintSaveMsg());
            // feeManager comes from setSumAmountForCash. If that method has not run on this
            // instance, this line throws and the general catch below reports
            // unknown_error_occurred.
            if ((feeManager.getFeeType().equals("1")) || (feeManager.getFeeType().equals("6"))) {
                if (Utils.checkStringValue(creditMessage)) {
                    walletTransaction.setCredit_msg(creditMessage);
                }
            }
            // insertLatestTxn reads BaseActivity later, on its own background task, so it records
            // whatever shared state exists when that task runs.
            insertLatestTxn(activity, dao);
            // CashManager performs the insert and reports through the callback. A null result is
            // reported to the user as a duplicate refId.
            CashManager.getInstance().insertDataIntoDB(activity, dao, walletTransaction, new TipPageCallBack() {
                @Override
                public void getData(@Nullable Object data) {
                    if (data != null) {
                        dataListener.onSuccess();
                    } else {
                        dataListener.onFailure(context.getString(R.string.duplicaterefid), Utils.getEnStringResource(context, R.string.duplicaterefid));
                    }
                }
            });
        } catch (SQLiteConstraintException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            dataListener.onFailure(context.getString(R.string.duplicaterefid), Utils.getEnStringResource(context, R.string.duplicaterefid));
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            dataListener.onFailure(context.getString(R.string.unknown_error_occurred), Utils.getEnStringResource(context, R.string.unknown_error_occurred));
        }
    }

    /**
     * Works out the total for a cash sale and, if the total is valid, starts insertInvoice. For
     * fee type 3: summed = actual + fee − discount. For example, amount 10.00 with fee 0.35 and
     * discount 0.50 gives 9.85, stored with the DOLLAR_SIGN prefix. Any other fee type clears the
     * fee and discount fields and uses the amount unchanged. An invalid total reports
     * negative_amount_display through dataListener.
     */
    public void setSumAmountForCash(Context context, String amount, DAO dao) {
        // Only the discount calculation uses the amount with leading zeros stripped. The fee and
        // the actual amount use the raw string.
        String amountWithoutPrefixZero = Utils.removePrefixZeroFromAmount(amount);
        BaseActivity.setActualAmount(amount);
        Activity activity = (Activity) context;
        // A new FeeManager is created on every call and initialised from the DAO before its fee
        // type or labels are read.
        feeManager = new FeeManager();
        feeManager.getInstance(activity, dao);
        if (feeManager.getFeeType().equalsIgnoreCase("3")) {
            BaseActivity.setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
            BaseActivity.setDiscValue(Utils.getFormattedDoubleNumber(feeManager.getCalculatedDTIDisc(Double.parseDouble(amountWithoutPrefixZero))));
            BaseActivity.setCustomFeeLabel(feeManager.getDTIDisplayLabelForFee());
            // The fee is computed with a tip of 0, so it depends only on the base amount.
            BaseActivity.setFeeAmount(Utils.getFormattedDoubleNumber(BreakUpManager.getInstance().getFeeOnTipPreparation(feeManager, Double.parseDouble(amount), 0)));

            // getDoubleValue reads the strings just stored in BaseActivity, so the total uses the
            // same rounded fee and discount values that will be displayed.
            double summedAmount = Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(BaseActivity.getFeeAmount()) - Utils.getDoubleValue(BaseActivity.getDiscValue());
            BaseActivity.setSummedAmount(Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(summedAmount));
        } else {
            BaseActivity.setDiscLabel("");
            BaseActivity.setDiscValue("");
            BaseActivity.setCustomFeeLabel("");
            BaseActivity.setFeeAmount("");
            BaseActivity.setSummedAmount(Constants.DOLLAR_SIGN + amount);
        }
        // A discount larger than amount plus fee gives a total that isValidAmount rejects, and
        // then no invoice is created.
        if (Utils.isValidAmount(BaseActivity.getSummedAmount())) {
            insertInvoice(context, dao);

        } else {
            dataListener.onFailure(context.getString(R.string.negative_amount_display), Utils.getEnStringResource(context, R.string.negative_amount_display));
        }
    }

    /**
     * Prepares a tip adjust. The background step loads transaction count, device details, batch,
     * device profile and TPN, then picks the invoice: InvNum from spinBuffer if it is present and
     * non-empty, otherwise the DAO's invoice for BaseActivity's spin refId. Any exception yields
     * null. The main-thread step looks the transaction up by invoice, or by spin refId when the
     * invoice is null. It checks that the amounts match and that the transaction may be
     * tip-adjusted, then stages the data. Every outcome that reaches tipListener goes through
     * onFailure with a display message set first.
     */
    public void processTipAdjustReq(@NonNull Activity activity, DAO dao, String tipAmount) {
        BackgroundDBTask task = new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                txn_count = dao.getTxnCount();
                deviceDetails = dao.getDeviceDetails();
                batchNumber = dao.getBatchNumber();
                deviceProfile = dao.getDeviceProfile();
                AmountManager.getInstance().setTpn(activity, deviceProfile);
                String invoice = null;
                try {
                    Utils.logPrint('I', "no" + dao.fetchInvoiceNumber());
                    Utils.logPrint('I', "id" + dao.spinRefId());
                    // The DAO is queried only when the request carries no usable InvNum.
                    if (LocalSpinConnector.spinBuffer != null && LocalSpinConnector.spinBuffer.has("InvNum")
                            && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("InvNum"))) {
                        invoice = LocalSpinConnector.spinBuffer.getString("InvNum");
                    } else {
                        invoice = dao.fetchInvoiceNumber(BaseActivity.getSpinRefId());
                    }
                } catch (Exception e) {
                    Utils.logPrint('E',Utils.stackTraceToString(e));
                    invoice = null;
                }
                Utils.logPrint('E', "invoice no " + (invoice + " spin refid " + BaseActivity.getSpinRefId()));
                return invoice;
            }

            @Override
            public void onPostExecute(Object object) {
                // A non-null result that is an empty string, or not a string at all, is reported
                // as txndatanotfound. It does not fall back to the refId lookup.
                if (object != null) {
                    if (object instanceof String) {
                        String invoiceNo = (String) object;
                        if (Utils.checkStringValue(invoiceNo)) {
                            // With no network only a toast is shown, and tipListener is not called
                            // on this path.
                            if (Utils.isNetWorkConnected()) {
                                getTxnFromServer(activity, dao, invoiceNo, new UserChoiceListener() {
                                    @Override
                                    public void getStatus(Object object) {
                                        // processResponseData passes a String message on failure,
                                        // so any result that is not a Transaction means the lookup
                                        // found nothing.
                                        if (object instanceof Transaction) {
                                            transaction = (Transaction) object;
                                            double txnAmt = 0;
                                            if (Utils.checkStringValue(transaction.getAmount())) {
                                                txnAmt = Double.parseDouble(transaction.getAmount());
                                            }
                                            double requestedAmount = 0;
                                            try {
                                                // The requested amount comes from the request. If
                                                // the key is missing or empty it stays 0, so then
                                                // only a transaction whose amount is also 0 or empty
                                                // matches.
                                                if (LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
                                                    if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString((SpinConstants.amount)))) {
                                                        requestedAmount = Double.parseDouble(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Utils.logPrint('E',Utils.stackTraceToString(e));
                                                BaseActivity.setDisplayMsg(activity.getString(R.string.txndatanotfound));
                                                tipListener.onFailure();
                                                return;
                                            }
                                            // Exact double comparison after parsing. For example,
                                            // server amount "10.00" and request "10" both become
                                            // 10.0 and match, while "10.00" against "10.01" goes
                                            // to the mismatch branch.
                                            if (txnAmt == requestedAmount) {
                                                // Transactions with txn code 3 or 4, or already
                                                // voided, are refused with tipadjustnotallowed.
                                                if ((transaction.getTxnCode() != 3) && (transaction.getTxnCode() != 4) && (!transaction.isVoided)) {
                                                    // Stages the adjust in BaseActivity under txn code
                                                    // 6, copying card, RRN, mode and amounts from the
                                                    // stored transaction. The tip comes from the caller.
                                                    BaseActivity.setTxnCode(6);
                                                    BaseActivity.setInvoiceNumber(transaction.getInvoice());
                                                    BaseActivity.setTipAmount(tipAmount);
                                                    BaseActivity.setRRNCode(transaction.getRrnCode());
                                                    BaseActivity.setTransactionMode(transaction.getTransactionMode());
                                                    BaseActivity.setSummedAmount(Constants.DOLLAR_SIGN + transaction.getSumAmount());
                                                    BaseActivity.setActualAmount(Constants.DOLLAR_SIGN + transaction.getAmount());
                                                    BaseActivity.setCardType(transaction.getCardType());
                                                    BaseActivity.setCardMaskPan(transaction.getCardMaskPan());
                                                    BaseActivity.setCardLast4digits(transaction.getCardno());
                                                    BaseActivity.setCurrentDate(Utils.getCurrentDate());
                                                    BaseActivity.setCurrentTime(Utils.getCurrentTime());
                                                    // The framed request returned by BLFrameReqTxn is
                                                    // only written to the log here; it is not sent.
                                                    Utils.logPrint('I', "result::::" + BLTransaction.BLFrameReqTxn(deviceDetails, batchNumber, txn_count, activity, deviceProfile));
                                                    BaseActivity.setDisplayMsg(activity.getString(R.string.req_formate_error));
                                                    tipListener.onFailure();
                                                } else {
                                                    BaseActivity.setDisplayMsg(activity.getString(R.string.tipadjustnotallowed));
                                                    tipListener.onFailure();
                                                }
                                            } else {
                                                Utils.logPrint('I', "Req and resp mismatch amount");
                                                BaseActivity.setDisplayMsg(activity.getString(R.string.txndatanotfound));
                                                tipListener.onFailure();
                                            }
                                        } else {
                                            BaseActivity.setDisplayMsg(activity.getString(R.string.txndatanotfound));
                                            tipListener.onFailure();
                                        }
                                    }
                                });
                            } else {
                                Utils.showToastMsgInThread(activity, activity.getResources().getString(R.string.please_check_network_and_try_again));
                            }
                        } else {
                            BaseActivity.setDisplayMsg(activity.getString(R.string.txndatanotfound));
                            tipListener.onFailure();
                        }
                    } else {
                        BaseActivity.setDisplayMsg(activity.getString(R.string.txndatanotfound));
                        tipListener.onFailure();
                    }
                }
                else {
                    // When no invoice could be resolved, the spin refId is used instead, and
                    // getTxnFromServerByRefId tries the local DAO before the server.
                    if (Utils.checkStringValue(BaseActivity.getSpinRefId())) {
                        if (Utils.isNetWorkConnected()) {
                            getTxnFromServerByRefId(activity, dao, BaseActivity.getSpinRefId(), new UserChoiceListener() {
                                @Override
                                public void getStatus(Object object) {
                                    if (object instanceof Transaction) {
                                        transaction = (Transaction) object;
                                        double txnAmt = 0;
                                        if (Utils.checkStringValue(transaction.getAmount())) {
                                            txnAmt = Double.parseDouble(transaction.getAmount());
                                        }

                                        double requestedAmount = 0;
                                        try {
                                            // Unlike the invoice branch, a null spinBuffer is
                                            // handled here by falling back to BaseActivity's
                                            // actual amount.
                                            if (LocalSpinConnector.spinBuffer != null) {
                                                if (LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
                                                    if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString((SpinConstants.amount)))) {
                                                        requestedAmount = Double.parseDouble(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount));
                                                    }
                                                }
                                            } else {
                                                if (Utils.isValidAmount(BaseActivity.getActualAmount())) {
                                                    requestedAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
                                                }
                                            }
                                            Utils.logPrint('E', "requestedAmt---" + requestedAmount);
                                            Utils.logPrint('E', "txnAmtFromServer---" + txnAmt);
                                        } catch (Exception e) {
                                            BaseActivity.setDisplayMsg(activity.getString(R.string.txndatanotfound));
                                            tipListener.onFailure();
                                            Utils.logPrint('E',Utils.stackTraceToString(e));
                                            return;
                                        }

                                        if (txnAmt == requestedAmount) {
                                            if ((transaction.getTxnCode() != 3) && (transaction.getTxnCode() != 4) && (!transaction.isVoided)) {
                                                BaseActivity.setTxnCode(6);
                                                BaseActivity.setInvoiceNumber(transaction.getInvoice());
                                                BaseActivity.setTipAmount(tipAmount);
                                                BaseActivity.setRRNCode(transaction.getRrnCode());
                                                BaseActivity.setTransactionMode(transaction.getTransactionMode());
                                                // This branch copies the summed amount but leaves
                                                // BaseActivity's actual amount unchanged.
                                                BaseActivity.setSummedAmount(Constants.DOLLAR_SIGN + transaction.getSumAmount());
                                                BaseActivity.setCardType(transaction.getCardType());
                                                BaseActivity.setCardMaskPan(transaction.getCardMaskPan());
                                                BaseActivity.setCardLast4digits(transaction.getCardno());
                                                BaseActivity.setCurrentDate(Utils.getCurrentDate());
                                                BaseActivity.setCurrentTime(Utils.getCurrentTime());

                                                Utils.logPrint('I', "result::::" + BLTransaction.BLFrameReqTxn(deviceDetails, batchNumber, txn_count, activity, deviceProfile));
                                                BaseActivity.setDisplayMsg(activity.getString(R.string.req_formate_error));
                                                tipListener.onFailure();
                                            } else {
                                                BaseActivity.setDisplayMsg(activity.getString(R.string.tipadjustnotallowed));
                                                tipListener.onFailure();
                                            }
                                        } else {
                                            BaseActivity.setDisplayMsg(activity.getString(R.string.txndatanotfound));
                                            tipListener.onFailure();
                                        }

                                    } else {
                                        BaseActivity.setDisplayMsg(activity.getString(R.string.txndatanotfound));
                                        tipListener.onFailure();
                                    }
                                }
                            });
                        } else {
                            Utils.showToastMsgInThread(activity, activity.getResources().getString(R.string.please_check_network_and_try_again));
                        }
                    } else {
                        BaseActivity.setDisplayMsg(activity.getString(R.string.txndatanotfound));
                        tipListener.onFailure();
                    }
                }

            }
        };
        task.execute();
    }

    private void sendTipAdjustReq(byte[] isoDataPacked, @NonNull Activity activity, DAO dao) {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                mTcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                    @Override
                    public void messageReceived(byte[] message) {
                        handleResponse(message, activity, dao);
                    }

                    @Override
                    public void responseTimeout() {
                        tipListener.onTimeout();
                    }

                    @Override
                    public void connectionFailure() {
                        tipListener.onTimeout();
                    }

                    @Override
                    public void connectionRefuse() {
                        tipListener.onTimeout();
                    }

                    @Override
                    public void connectionRetry() {
                        tipListener.onTimeout();
                    }
                });

                mTcpClient.run(isoDataPacked, dao, null /*dialog*/, null /*txnListener*/, activity.getApplicationContext());
                return null;
            }

            @Override
            public void onPostExecute(Object object) {

            }
        }.execute();
    }

    private void handleResponse(byte[] message, Activity activity, DAO dao) {

        try {
            if (message != null) {
                Utils.logPrint('I', "message:::" + message);
                Utils.logPrint('I', "unPackedData:::" + "null");
                BaseActivity.setDisplayMsg(activity.getString(R.string.respformaterror));
                tipListener.onFailure();
            } else {
                BaseActivity.setDisplayMsg(activity.getString(R.string.txndeclined));
                tipListener.onFailure();
            }
            getInstance().insertLatestTxn(activity, dao);
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            BaseActivity.setDisplayMsg(activity.getString(R.string.txndeclined));
            tipListener.onFailure();
        }

    }

    /**
     * Takes the tip out of a plain numeric total, for example "25.00" minus "5.00" gives 20.0,
     * which is then padded by tipPadding and formatted. Both inputs must be bare numbers: a
     * currency sign or an empty string makes parseDouble throw NumberFormatException.
     */
    public String getTotalAmountWithOutTipAdjusted(String summedAmount, String adjustedTipAmount) {
        double summedAmountValue = Double.parseDouble(summedAmount.trim());
        double adjustedTipValue = Double.parseDouble(adjustedTipAmount.trim());
        summedAmountValue = summedAmountValue - adjustedTipValue;
        summedAmount = TipManager.getInstance().tipPadding(String.valueOf(summedAmountValue));
        return Utils.getFormattedStringNumber(summedAmount);
    }

    /**
     * Rebuilds the summed amount for a tip adjust and writes the adjust flags, amount and RRN to
     * the DAO. When a looked-up transaction exists, the tip just entered moves into the
     * adjusted-tip slot and the transaction's original tip is restored. The total is then the
     * summed amount minus the transaction's previous adjusted tip, plus the value read from
     * getTipAdjustedAmount. For example, $27.00 with a previous adjusted tip of 2.00 and a new
     * value of 3.00 gives 25.00 + 3.00 = $28.00.
     */
    public void insertTxn(DAO dao) {
        String adjustedTip;
        if (transaction != null) {
            BaseActivity.setAdjustedTipAmount(BaseActivity.getTipAmount());
            BaseActivity.setTipAmount(transaction.getTipAmount());
            // An empty adjusted tip on the transaction counts as 0.00, so nothing is subtracted.
            adjustedTip = Utils.checkStringValue(transaction.getAdjustedTip()) ? transaction.getAdjustedTip() : "0.00";
        } else {
            adjustedTip = "0.00";
        }
        double totalAmount_without_adjustedTip = Double.parseDouble(getTotalAmountWithOutTipAdjusted(Utils.getAmountWithoutDollarSign(BaseActivity.getSummedAmount()), adjustedTip));
        double tipAmount_double = Utils.checkStringValue(BaseActivity.getTipAmount()) ? Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getTipAmount())) : 0;
        double adjustedTip_double = Utils.checkStringValue(BaseActivity.getTipAdjustedAmount()) ? Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getTipAdjustedAmount())) : 0;
        double totalAmount = totalAmount_without_adjustedTip + adjustedTip_double;
        String total_amount = TipManager.getInstance().tipPadding(String.valueOf(totalAmount));
        total_amount = Utils.getFormattedStringNumber(total_amount);
        // The assignment inside the call also adds the DOLLAR_SIGN prefix to total_amount before
        // it is stored.
        BaseActivity.setSummedAmount(total_amount = Constants.DOLLAR_SIGN + total_amount);
        BaseActivity.setTransactionType(1);
        BaseActivity.setTransactionTitle("TIP ADJUST");
        Utils.logPrint('I', "rrnCode:::" + BaseActivity.getRRNCode());
        if (dao != null) {
            dao.updateTxnData(transaction.isISOTipAdjusted(), transaction.isTipAdjustTxnStatus(), Utils.getAmountWithoutDollarSign(BaseActivity.getTipAdjustedAmount()), BaseActivity.getRRNCode());
        }
    }

    /**
     * Replaces the single last-transaction row with a snapshot of the current BaseActivity state.
     * synchronized only covers creating and starting the task; the delete and insert run later on
     * AsyncTask's background executor. A null DAO is swapped for the app database's DAO. Failures
     * are only logged, and no caller is told.
     */
    public synchronized void insertLatestTxn(Activity activity, DAO dao) {
        if (dao == null)
            dao = AppDatabase.getDatabase(activity).dao();
        DAO finalDao = dao;
        AsyncTask<Void, Void, Void> insertTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Any existing row is deleted first, so the table keeps at most the one row
                    // inserted below.
                    if (finalDao.fetchLatestTxn() != null) {
                        finalDao.deleteLatestTxn();
                    }
                    try {
                        // Waits 100 ms between the delete and the insert. An interruption ends the
                        // pause early and is ignored.
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }

                    Utils.logPrint('I', "insert-------lasttxn");
                    setAndInsertLatestTxnData(finalDao);
                    Utils.logPrint('I', "insert-------deleteReversalTxn setAndInsertLatestTxnData end");

                } catch (NullPointerException e) {
                    Utils.logPrint('E',Utils.stackTraceToString(e));
                } catch (SQLiteException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        };
        insertTask.execute();
    }

    /**
     * Copies the shared transaction fields into a LastTxnTable row and inserts it when a DAO is
     * present.
     */
    private synchronized void setAndInsertLatestTxnData(DAO finalDao) {
        LastTxnTable last_Txn = new LastTxnTable();
        last_Txn.setAmount(BaseActivity.getActualAmount());
        last_Txn.setSumAmount(BaseActivity.getSummedAmount());
        last_Txn.setTipAmount(BaseActivity.getTipAmount());
        last_Txn.setFeeAmount(BaseActivity.getFeeAmount());
        last_Txn.setFeeMode(BaseActivity.getFeeMode());
        last_Txn.setResponseCode(BaseActivity.getRSPCode());
        last_Txn.setRrnCode(BaseActivity.getRRNCode());
        last_Txn.setCardMaskPan(BaseActivity.getCardMaskPan());
        last_Txn.setCardHolderName(BaseActivity.gethName());
        last_Txn.setCardType(BaseActivity.getCardType());
        last_Txn.setDisplayMsg(BaseActivity.getDisplayMsg());
        last_Txn.setInvoice(BaseActivity.getInvoiceNumber());
        last_Txn.setTxnCode(BaseActivity.getTxnCode());
        last_Txn.setTransactionMode(BaseActivity.getTransactionMode());
        last_Txn.setTransactionTitle(BaseActivity.getTransactionTitle());
        last_Txn.setSpinRefId(BaseActivity.getSpinRefId());
        last_Txn.setAppCode(BaseActivity.getAppCode());
        // The row is marked completed only when the current txn code is 5.
        last_Txn.setTransactionCompleted(BaseActivity.getTxnCode()==5);
        String txnDateTime = (BaseActivity.getCurrentDate() + " " + BaseActivity.getCurrentTime());
        last_Txn.setTxnDateTime(txnDateTime);
        last_Txn.setApprovedAmnt(BaseActivity.getApprovedAmnt());
        // An empty pin mode is stored as 0. A non-numeric value throws NumberFormatException,
        // which insertLatestTxn's catch logs, and no row is inserted.
        last_Txn.setPinMode(Utils.checkStringValue(BaseActivity.getPinMode()) ? Integer.parseInt(BaseActivity.getPinMode()) : 0);
        // A null DAO skips the insert without any error.
        if (finalDao != null)
            finalDao.insertLatestTxn(last_Txn);
        Utils.logPrint('I', "deleteReversalTxn setAndInsertLatestTxnData inside");
    }

    /**
     * Answers a GetList request. BatchManager supplies the batch profile. If the batch holds any
     * transactions, processGetListResp runs on a new thread. An empty batch reports no_trans. A
     * missing or unexpected result, or any exception, reports batch_not_get.
     */
    public void processGetListReq(Context context, DAO dao, onGetListListener getListListener) {
        BatchManager.getBatchData(context, dao, new BatchCallBack() {
            @Override
            public void getData(@Nullable Object object) {
                try{
                    if (object != null) {
                        if (object instanceof BatchProfiles) {
                            BatchProfiles batchProfiles = (BatchProfiles) object;
                            if (batchProfiles != null) {
                                if(batchProfiles.getTotal_transactions()>0){
                                    new Thread(new Runnable() {
                                        public void run() {
                                            Activity activity = ((Activity) context);
                                            processGetListResp(activity, batchProfiles, getListListener, context, dao);
                                        }
                                    }).start();
                                }
                                else{
                                    getListListener.onFailure(context.getString(R.string.no_trans), Utils.getEnStringResource(context, R.string.no_trans));
                                }
                            } else {
                                getListListener.onFailure(context.getString(R.string.batch_not_get), Utils.getEnStringResource(context, R.string.batch_not_get));
                            }
                        } else {
                            getListListener.onFailure(context.getString(R.string.batch_not_get), Utils.getEnStringResource(context, R.string.batch_not_get));
                        }
                    } else {
                        getListListener.onFailure(context.getString(R.string.batch_not_get), Utils.getEnStringResource(context, R.string.batch_not_get));
                    }
                }catch (Exception e){
                    Utils.logPrint('I', Utils.stackTraceToString(e));
                    getListListener.onFailure(context.getString(R.string.batch_not_get), Utils.getEnStringResource(context, R.string.batch_not_get));
                }
            }
        });
    }

    /**
     * XML document of the latest GetList answer, cleared and rebuilt on every processGetListResp
     * call.
     */
    Document doc = null;

    /**
     * Turns the request's 1-based FromTransNo and ToTransNo into a slice of all batch records and
     * sends it as XML. Both values are capped at the batch count, and from becomes 0-based. For
     * example, a batch of 10 with From 3 and To 15 gives subList(2, 10), which is records 3 to 10.
     * RecordsNum always shows the full batch count, not the number of records sent.
     */
    private void processGetListResp(Activity activity, BatchProfiles batchProfiles, onGetListListener getListListener, Context context, DAO dao) {
        try {
            int batchCount = batchProfiles.getTotal_transactions();
            // A missing key or a non-numeric value throws here, and the catch reports
            // batch_not_get.
            int toCount = Integer.parseInt(LocalSpinConnector.spinBuffer.getString("ToTransNo"));
            int fromCount = Integer.parseInt(LocalSpinConnector.spinBuffer.getString("FromTransNo"));
            Utils.logPrint('I', "batchCount- " + batchCount + " -SfromCount- " + fromCount + " -StoCount- " + toCount);
            // A start beyond the batch count is rejected with the fixed text "Invalid range" for
            // both message arguments.
            if (fromCount > batchCount) {
                getListListener.onFailure("Invalid range", "Invalid range");
            } else {
                // Get the minimum value of batchCount and toCount
                fromCount = Math.min(batchCount, fromCount);
                toCount = Math.min(batchCount, toCount);

                // Print the minimum values
                Utils.logPrint('I', "Min from- " + fromCount + " -Min to- " + toCount);
                // Adjust range if within valid limits
                int from = (fromCount > 0) ? fromCount - 1 : 0;
                int to = toCount;

                Utils.logPrint('I', "from- " + from + " -to- " + to);

                List<BatchData> batchData = batchProfiles.getBatch_profiles();
                List<BatchDetailsData> totalBatchList = new ArrayList<>();
                List<BatchDetailsData> newBatchList = new ArrayList<>();
                // Records from all batch profiles are joined in list order before slicing, so the
                // numbers count across profiles.
                for (int l = 0; l < batchData.size(); l++) {
                    BatchData batchData1 = batchData.get(l);
                    totalBatchList.addAll(batchData1.getBatch_details());
                }
                // When To is smaller than From after capping, subList throws
                // IllegalArgumentException and the request ends with batch_not_get.
                newBatchList = new ArrayList<>(totalBatchList.subList(from, to));
                Utils.logPrint('I', "totalBatchList size- " + totalBatchList.size());
                Utils.logPrint('I', "newBatchList size- " + newBatchList.size());
                doc = null;
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                docFactory.setNamespaceAware(false);
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                doc = docBuilder.newDocument();

                // root element
                Element xmpElement = doc.createElement("xmp");
                doc.appendChild(xmpElement);

                Element responseElement = doc.createElement("response");
                xmpElement.appendChild(responseElement);

                Element recordsNumElement = doc.createElement("RecordsNum");
                recordsNumElement.appendChild(doc.createTextNode(String.valueOf(batchCount)));
                responseElement.appendChild(recordsNumElement);

                for (int i = 0; i < newBatchList.size(); i++) {
                    Utils.logPrint('I', "newBatchList i- " + i);
                    BatchDetailsData batchDetail = newBatchList.get(i);

                    Element recordElement = doc.createElement("Record");
                    responseElement.appendChild(recordElement);

                    // RefId is chosen in order: the external ref id unless it is empty or "0",
                    // then the RRN, then the spin refId the DAO stores for this invoice. If none
                    // of these exists, the record has no RefId element.
                    String externalRefId = batchDetail.getExternalRefId();
                    if (Utils.checkStringValue(externalRefId) && !externalRefId.equalsIgnoreCase("0")) {
                        Element refIdElement = doc.createElement("RefId");
                        refIdElement.appendChild(doc.createTextNode(externalRefId));
                        recordElement.appendChild(refIdElement);
                    } else if (Utils.checkStringValue(batchDetail.getRrn())) {
                        Element refIdElement = doc.createElement("RefId");
                        refIdElement.appendChild(doc.createTextNode(batchDetail.getRrn()));
                        recordElement.appendChild(refIdElement);
                    } else {
                        String invoiceNo = batchDetail.getInvoiceNumber();
                        Utils.logPrint('I', "invoiceNo " + invoiceNo);
                        if (Utils.checkStringValue(invoiceNo)) {
                            // Integer.parseInt drops leading zeros, for example "000123" becomes
                            // "123", before the DAO lookup. A non-numeric invoice throws and fails
                            // the whole list.
                            String spinRefId = dao.fetchSpinRefId(String.valueOf(Integer.parseInt(invoiceNo)));
                            Utils.logPrint('I', "spin ref id " + spinRefId);
                            if (Utils.checkStringValue(spinRefId)) {
                                Element refIdElement = doc.createElement("RefId");
                                refIdElement.appendChild(doc.createTextNode(spinRefId));
                                recordElement.appendChild(refIdElement);
                            }
                        }
                    }

                    // Voided, ResultCode, Message and PaymentType are fixed values, the same for
                    // every record.
                    Element votedElement = doc.createElement("Voided");
                    votedElement.appendChild(doc.createTextNode("false"));
                    recordElement.appendChild(votedElement);

                    Element authCodeElement = doc.createElement("AuthCode");
                    authCodeElement.appendChild(doc.createTextNode(batchDetail.getAppCode()));
                    recordElement.appendChild(authCodeElement);

                    Element pnRefElement = doc.createElement("PNRef");
                    pnRefElement.appendChild(doc.createTextNode(batchDetail.getRrn()));
                    recordElement.appendChild(pnRefElement);

                    Element transNumElement = doc.createElement("TransNum");
                    transNumElement.appendChild(doc.createTextNode(batchDetail.getInvoiceNumber()));
                    recordElement.appendChild(transNumElement);

                    Element resultCodeElement = doc.createElement("ResultCode");
                    resultCodeElement.appendChild(doc.createTextNode("0"));
                    recordElement.appendChild(resultCodeElement);

                    // RespMSG holds the current BaseActivity display message, percent-encoded, and
                    // is identical for every record. It is left out when that message is empty.
                    if (Utils.checkStringValue(BaseActivity.getDisplayMsg())) {
                        Element respMSGElement = doc.createElement("RespMSG");
                        respMSGElement.appendChild(doc.createTextNode(Utils.percentEncoding(BaseActivity.getDisplayMsg())));
                        recordElement.appendChild(respMSGElement);
                    }

                    Element messageElement = doc.createElement("Message");
                    messageElement.appendChild(doc.createTextNode("Approved"));
                    recordElement.appendChild(messageElement);

                    Element paymentTypeElement = doc.createElement("PaymentType");
                    paymentTypeElement.appendChild(doc.createTextNode("Credit"));
                    recordElement.appendChild(paymentTypeElement);

                    Element transTypeElement = doc.createElement("TransType");
                    transTypeElement.appendChild(doc.createTextNode(batchDetail.getType()));
                    recordElement.appendChild(transTypeElement);

                    // SN is this device's serial number, repeated in each record.
                    Element snElement = doc.createElement("SN");
                    snElement.appendChild(doc.createTextNode(Utils.getSerialNumber()));
                    recordElement.appendChild(snElement);

                    // ExtData holds the comma-separated key=value text built by getStringData for
                    // this record.
                    Element extDataElement = doc.createElement("ExtData");
                    extDataElement.appendChild(doc.createTextNode((getStringData(batchDetail, batchProfiles.getBatch_number()).toString())));
                    recordElement.appendChild(extDataElement);

                }
                Utils.logPrint('I', "newBatchList Over ");
                // The response is sent before onSuccess, so the listener is told only after the
                // document has been handed to LocalSpinConnector.
                new LocalSpinConnector().sendGetListResponse(activity, doc);
                getListListener.onSuccess();
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            getListListener.onFailure(context.getString(R.string.batch_not_get), Utils.getEnStringResource(context, R.string.batch_not_get));
        }
    }

    /**
     * Builds one record's ExtData as comma-separated key=value pairs. Amount, BaseAmount, InvNum,
     * CardType, Tip, card digits, BIN and TotalAmt come from the batch record. Most other values
     * come from the current BaseActivity state, so they are the same for every record in one
     * GetList. Fee and CashBack are always 0.00, and Name is always Merchant.
     */
    private static StringBuilder getStringData(BatchDetailsData batchDetail, String bathNumber) throws UnsupportedEncodingException {
        // Amount and BaseAmount both come from getBaseAmount, so they always match.
        String amount = String.valueOf(Utils.checkStringValue(String.valueOf(batchDetail.getBaseAmount())) ? (batchDetail.getBaseAmount()) : ("0.00"));
        String baseAmount = String.valueOf(Utils.checkStringValue(String.valueOf(batchDetail.getBaseAmount())) ? (batchDetail.getBaseAmount()) : ("0.00"));
        String invoice = batchDetail.getInvoiceNumber();

        String type = batchDetail.getType();
        // The batch record's tip is used as a number, and String.valueOf then writes it in Java's
        // double form, for example 2.5.
        double tipAmount = Utils.checkStringValue(String.valueOf(batchDetail.getTipAmount())) ? (batchDetail.getTipAmount()) : (0);
        tipAmount = 0 + tipAmount;
        String tip = String.valueOf(Utils.checkStringValue(String.valueOf(tipAmount)) ? (tipAmount) : ("0.00"));
        String feeLabel = String.valueOf(BaseActivity.getFeeLabel());
        String batchNum = bathNumber;
        String cashBack = "0.00";
        String cardLast4Digit = Utils.getCardLast4Digits(batchDetail.getAccount());
        String bin = Utils.getBinNumber(batchDetail.getAccount());
        String name = "Merchant";
        // The default DateTime joins the current date with its dashes removed and the current time
        // with its colons removed.
        String dateTime = Utils.getCurrentDate();
        dateTime = dateTime.replaceAll("-", "");
        String currentTime = Utils.getCurrentTime();
        currentTime = currentTime.replaceAll(":", "");
        dateTime += currentTime;

        String tempdate = Utils.getCurrentDate();
        tempdate = tempdate.replaceAll("-", "/");
        String tempTime = Utils.getCurrentTime();
        // When BaseActivity holds both a date and a time, they replace the default and are joined
        // without a separator, with their original characters kept.
        if (Utils.checkStringValue(BaseActivity.getCurrentDate())) {
            if (Utils.checkStringValue(BaseActivity.getCurrentTime())) {
                dateTime = BaseActivity.getCurrentDate();
                dateTime += BaseActivity.getCurrentTime();
                tempdate = BaseActivity.getCurrentDate();
                tempdate = tempdate.replace("-", "/");
                tempTime = BaseActivity.getCurrentTime();
            }
        }
        String txnCode = String.valueOf(BaseActivity.getTxnCode());
        String tax1 = Utils.checkStringValue(BaseActivity.getLocalTax()) ? (BaseActivity.getLocalTax()) : ("0.00");
        String tax1Label = BaseActivity.getLocalTaxLabel();
        String tax2 = Utils.checkStringValue(BaseActivity.getStateTax()) ? (BaseActivity.getStateTax()) : ("0.00");
        String tax2Label = BaseActivity.getStateTaxLabel();
        String responseCode = String.valueOf(BaseActivity.getRSPCode());
        String rrn = String.valueOf(BaseActivity.getRRNCode());
        String tipLine = String.valueOf(BaseActivity.getTipLine());
        String traceNum = String.valueOf(BaseActivity.getInvoiceNumber());
        String hostTxnId = String.valueOf(BaseActivity.getHostTxnId());
        String pin = String.valueOf(BaseActivity.getPin());
        String txnType = String.valueOf(BaseActivity.getTransactionType());
        String signLine = String.valueOf(BaseActivity.getSignatureLine());
        String entryMode = String.valueOf(BaseActivity.getTransactionMode());
        String totalAmt = String.valueOf(Utils.checkStringValue(String.valueOf(batchDetail.getAmount())) ? (batchDetail.getAmount()) : ("0.00"));
        // The signature path is URL-encoded as UTF-8. URLEncoder.encode throws on a null path, and
        // that exception propagates to processGetListResp's catch.
        String signPath = String.valueOf(URLEncoder.encode(BaseActivity.getSignaturePath(), "UTF-8"));
        boolean isGiftMode = GiftManger.isGiftMode(BaseActivity.getTransactionTitle());
        String isWalletMode = String.valueOf(BaseActivity.isWalletMode());
        String txnLabel = String.valueOf(BaseActivity.getTransactionTitle());
        // the encodedSign entry is left out entirely when there is no signature
        String encodedSign = Utils.checkStringValue(BaseActivity.getSignaturePath()) ? ("encodedSign=" + SignManager.getInstance().convertPathToBase64New(BaseActivity.getSignaturePath())) : ("");

        // The comma before the encodedSign entry is appended either way, so when there is no
        // signature ExtData contains two commas in a row at that position.
        StringBuilder extData = new StringBuilder();
        extData.append("Amount=").append(amount)
                .append(",").append("InvNum=").append(invoice)
                .append(",").append("CardType=").append(type)
                .append(",").append("Tip=").append(tip)
                .append(",").append("Fee=").append("0.00")
                .append(",").append("BatchNum=").append(batchNum)
                .append(",").append("CashBack=").append(cashBack)
                .append(",").append("AcntLast4=").append(cardLast4Digit)
                .append(",").append("BIN=").append(bin)
                .append(",").append("Name=").append(name)
                .append(",").append("FeeLabel=").append(feeLabel)
                .append(",").append("BaseAmount=").append(baseAmount)
                .append(",").append("TxnCode=").append(txnCode)
                .append(",").append("Tax1=").append(tax1)
                .append(",").append("Tax1Label=").append(tax1Label)
                .append(",").append("Tax2=").append(tax2)
                .append(",").append("Tax2Label=").append(tax2Label)
                .append(",").append("TipLine=").append(tipLine)
                .append(",").append("RespCode=").append(responseCode)
                .append(",").append("RRN=").append(rrn)
                .append(",").append("TraceNum=").append(traceNum)
                .append(",").append("HostTxnId=").append(hostTxnId)
                .append(",").append("Pin=").append(pin)
                .append(",").append("TxnType=").append(txnType)
                .append(",").append("SignLine=").append(signLine)
                .append(",").append("SignPath=").append(signPath)
                .append(",").append(encodedSign)
                .append(",").append("EntryMode=").append(entryMode)
                .append(",").append("TotalAmt=").append(totalAmt)
                .append(",").append("isGiftMode=").append(isGiftMode)
                .append(",").append("isWalletMode=").append(isWalletMode)
                .append(",").append("txnLabel=").append(txnLabel)
                .append(",").append("DateTime=").append(dateTime);
        return extData;
    }

    /**
     * Opens the choice dialog on the UI thread, so it can be called from any thread.
     */
    public void showUserChoice(Context context) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUserChoiceList(context);
            }
        });
    }

    /**
     * Four colours in a fixed order, reused cyclically for the choice rows.
     */
    private ArrayList<Integer> getColorCode(Context context) {
        ArrayList<Integer> colorCode = new ArrayList<>();
        colorCode.add(context.getResources().getColor(R.color.green_dark));
        colorCode.add(context.getResources().getColor(R.color.blue_dark1));
        colorCode.add(context.getResources().getColor(R.color.red));
        colorCode.add(context.getResources().getColor(R.color.orange_dark1));
        return colorCode;
    }

    /**
     * Starts a 15-second countdown at once and shows whole seconds left on each tick; for example
     * 14,999 ms left shows " 14 S". On expiry it reports true to the listener.
     */
    private CountDownTimer alertLifeTime(AppCompatTextView alertTimeText, CommunicationListener communicationListener) {
        return new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long l) {
                alertTimeText.setText(" " + l / 1000 + " S");
            }

            @Override
            public void onFinish() {
                communicationListener.communicationStatus(true);
            }
        }.start();
    }

    /**
     * Shows the choices from spinBuffer's userChoiceArray, under the title from userChoiceTitle,
     * with a 15-second timer. OK sends the selected name with status Success. Expiry with network
     * sends an empty choice with status Cancel. Expiry without network clears spinBuffer and
     * isProcessStarted and shows a toast instead. Each of the three paths sets spinAcceptFlag to
     * true. A missing key or malformed array throws and is only logged, so no dialog appears.
     */
    private void showUserChoiceList(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.spin_choice_list, null);
        RecyclerView recyclerView = customLayout.findViewById(R.id.recyclerView);
        AppCompatTextView textViewHeading = customLayout.findViewById(R.id.textViewChoiceName);
        LinearLayout layoutTimer = customLayout.findViewById(R.id.layoutTimer);
        AppCompatButton buttonOk = customLayout.findViewById(R.id.buttonOk);
        AppCompatTextView textViewTime = customLayout.findViewById(R.id.textViewTime);
        layoutTimer.setVisibility(View.VISIBLE);
        CommonAppPreference preference = new CommonAppPreference(context);
        try {
            textViewHeading.setText(LocalSpinConnector.spinBuffer.getString("userChoiceTitle"));
            JSONArray userChoiceArray = new JSONArray(LocalSpinConnector.spinBuffer.getString("userChoiceArray"));
            ArrayList<UserChoiceObject> recyclerDataArray = new ArrayList<>();
            ArrayList<UserChoiceObject> recyclerDataArray1 = new ArrayList<>();
            ArrayList<Integer> color = getColorCode(context);
            for (int i = 0; i < userChoiceArray.length(); i++) {
                // Colours repeat every four rows; for example, row index 5 uses position 1, the
                // second colour.
                int position = i >= color.size() ? i % color.size() : i;
                UserChoiceObject userChoiceObject = new UserChoiceObject(userChoiceArray.get(i).toString(), color.get(position), false);
                recyclerDataArray.add(userChoiceObject);
            }
            AlertDialog dialog = builder.create();
            Activity activity = (Activity) context;
            // The timer starts while the dialog is being built, so the 15 seconds count from here
            // and not from when the dialog appears.
            CountDownTimer alertTimer = alertLifeTime(textViewTime, new CommunicationListener() {
                @Override
                public void communicationStatus(Boolean status) {
                    if (status) {
                        if (Utils.isNetWorkConnected()) {
                            try {
                                LocalSpinConnector.spinBuffer.put("userSelectedChoice", "");
                                LocalSpinConnector.spinBuffer.put("userSelectedChoiceStatus", "Cancel");
                                new LocalSpinConnector().sendResponse(activity);
                                preference.putBoolean("spinAcceptFlag", true);
                            } catch (JSONException e) {
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }
                        } else {
                            LocalSpinConnector.spinBuffer = null;
                            LocalSpinConnector.isProcessStarted = false;
                            preference.putBoolean("spinAcceptFlag", true);
                            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
                        }
                        if (!activity.isFinishing()) {
                            if (dialog.isShowing()) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Utils.logPrint('E',Utils.stackTraceToString(e));


                                }
                            }
                        }
                    }
                }
            });
            // The adapter reports each tap here. Anything that is not a UserChoiceObject clears
            // the selection.
            UserChoiceListener listener = new UserChoiceListener() {
                @Override
                public void getStatus(Object object) {
                    if (object instanceof UserChoiceObject) {
                        selectedChoiceObject = (UserChoiceObject) object;
                    } else {
                        selectedChoiceObject = null;
                    }
                }
            };
            buttonOk.setOnClickListener(v -> {
                // A choice counts only if it is still marked selected. Otherwise the toast repeats
                // the title as a prompt.
                if (selectedChoiceObject != null && selectedChoiceObject.isSelected()) {
                    if (Utils.isNetWorkConnected()) {
                        try {
                            LocalSpinConnector.spinBuffer.put("userSelectedChoice", selectedChoiceObject.getName());
                            LocalSpinConnector.spinBuffer.put("userSelectedChoiceStatus", "Success");
                        } catch (JSONException e) {
                            Utils.logPrint('E',Utils.stackTraceToString(e));
                        }
                        // The timer is cancelled before the response is sent, so its expiry cannot
                        // send a second, Cancel, response for the same request.
                        if (alertTimer != null) {
                            alertTimer.cancel();
                        }
                        new LocalSpinConnector().sendResponse(activity);
                        preference.putBoolean("spinAcceptFlag", true);
                        if (!activity.isFinishing()) {
                            if (dialog.isShowing()) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Utils.logPrint('E',Utils.stackTraceToString(e));
                                }
                            }
                        }
                    } else {
                        // Without network the dialog stays open and the timer keeps running, so
                        // the user can retry until it expires.
                        Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        Toast.makeText(context, LocalSpinConnector.spinBuffer.get("userChoiceTitle") + "", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                    }
                }
            });
            // The adapter gets the listener above, which is how taps update selectedChoiceObject.
            SpinUserChoiceAdapter spinUserChoiceAdapter = new SpinUserChoiceAdapter(context, recyclerDataArray, listener);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(spinUserChoiceAdapter);
            dialog.setView(customLayout);
            dialog.setCanceledOnTouchOutside(false);
            builder.setCancelable(false);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // On Back release the dialog is set non-cancelable again. Returning false leaves the
            // key to default handling, which then does not dismiss a non-cancelable dialog.
            dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        dialog.setCancelable(false);
                    }
                }
                return false;
            });
            // The dialog is shown only while the activity is alive and not already showing it.
            if (!((Activity) context).isFinishing())
                if (!dialog.isShowing())
                    dialog.show();
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }

    /**
     * Builds a reprint query by invoice and passes it to the listener on the caller's thread. A
     * 6-character invoice is sent as it is. Any other non-empty invoice is first passed through
     * Utils.appendzero, and an empty or null one is passed unchanged. The listener is also called
     * after an exception, with whatever fields were set.
     */
    private void getReprintRequest(String invoiceNumber, UserChoiceListener userChoiceListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("tpnBatchNumber", "");
            object.put("txnType", "reprint");
            if (Utils.checkStringValue(invoiceNumber)) {
                if (invoiceNumber.length() == 6) {
                    object.put("invoiceNumber", invoiceNumber);
                } else {
                    String invo = Utils.appendzero(invoiceNumber);
                    object.put("invoiceNumber", invo);
                }
            } else {
                object.put("invoiceNumber", invoiceNumber);
            }
            object.put("maskedPan", "");
            Utils.logPrint('I', "Reprint req " + object.toString());
            userChoiceListener.getStatus(object);
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            userChoiceListener.getStatus(object);
        }
    }

    /**
     * Same reprint query, but keyed by referenceId with an empty invoice number.
     */
    private void getReprintRequestByExtRrn(String extRrn, UserChoiceListener userChoiceListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("tpnBatchNumber", "");
            object.put("txnType", "reprint");
            object.put("invoiceNumber", "");
            object.put("maskedPan", "");
            object.put("referenceId", extRrn);
            Utils.logPrint('I', "Reprint req1 " + object.toString());
            userChoiceListener.getStatus(object);
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            userChoiceListener.getStatus(object);
        }
    }

    /**
     * Same query shape as the reprint by reference, with txnType void.
     */
    private void getVoidRequestByExtRrn(String extRrn, UserChoiceListener userChoiceListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("tpnBatchNumber", "");
            object.put("txnType", "void");
            object.put("invoiceNumber", "");
            object.put("maskedPan", "");
            object.put("referenceId", extRrn);
            Utils.logPrint('I', "req1 " + object.toString());
            userChoiceListener.getStatus(object);
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            userChoiceListener.getStatus(object);
        }
    }

    /**
     * Looks a transaction up by invoice on the server. The result reaches listener through
     * processResponseData.
     */
    public void getTxnFromServer(Context context, DAO dao, String invoiceNo, UserChoiceListener listener) {
        getReprintRequest(invoiceNo, new UserChoiceListener() {
            @Override
            public void getStatus(Object object) {
                processResponseData(object, dao, context, listener);
            }
        });
    }

    /**
     * Posts the query to getTxnDetailsApi with the stored TPN. The body is parsed as a
     * TransactionFetchModel and only the first transaction is reported. With a listener, success
     * gives a Transaction and every failure gives the txndatanotfound string, so callers test
     * instanceof Transaction. Without a listener the full list goes to setTxnData, or the failure
     * goes to statusListener.
     */
    private void processResponseData(Object object, DAO dao, Context context, UserChoiceListener listener) {
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            CommonAppPreference preference = new CommonAppPreference(context);
            new NetworkCall();
            NetworkCall.getInstance(context).getTxnDetailsApi(context, dao, preference.getString("tpn", ""), jsonObject.toString(), new RetrofitCallBack() {
                @Override
                public void onSuccess(int responseCode, Object object) {
                    if (object instanceof Response<?>) {
                        Response<?> response = (Response<?>) object;
                        if (response != null && response.body() != null) {
                            try {
                                // ResponseBody.string() consumes the body, so it is read exactly
                                // once into Gson here.
                                TransactionFetchModel transactionFetchModel = new Gson().fromJson(((ResponseBody) response.body()).string(), TransactionFetchModel.class);
                                ArrayList<Transaction> transactionList = new ArrayList(transactionFetchModel.getData());
                                Utils.logPrint('I', "transactionList.size " + transactionList.size());
                                if (!transactionList.isEmpty()) {
                                    if (listener != null) {
                                        listener.getStatus(transactionList.get(0));
                                    } else {
                                        setTxnData(transactionList);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.getStatus(context.getResources().getString(R.string.txndatanotfound));
                                    } else {
                                        statusListener.onFailure(context.getResources().getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));
                                    }
                                }
                            } catch (Exception e) {
                                if (listener != null) {
                                    listener.getStatus(context.getResources().getString(R.string.txndatanotfound));
                                } else {
                                    statusListener.onFailure(context.getResources().getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));
                                }
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }
                        } else {
                            if (listener != null) {
                                listener.getStatus(context.getResources().getString(R.string.txndatanotfound));
                            } else {
                                statusListener.onFailure(context.getResources().getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.getStatus(context.getResources().getString(R.string.txndatanotfound));
                        } else {
                            statusListener.onFailure(context.getResources().getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));
                        }
                    }
                }

                @Override
                public void onFailure(int responseCode, Object ErrorObject) {
                    if (listener != null) {
                        listener.getStatus(context.getResources().getString(R.string.txndatanotfound));
                    } else {
                        statusListener.onFailure(context.getResources().getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.getStatus(context.getResources().getString(R.string.txndatanotfound));
            } else {
                statusListener.onFailure(context.getResources().getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));
            }
        }
    }

    /**
     * Same server query for a void, reported through TxnListener. No transactions or an HTTP
     * failure gives txndatanotfound. A parse error, empty body or unexpected response object gives
     * unknown_error_occurred. With a null listener every outcome is dropped.
     */
    private void processVoidResponseData(Object object, DAO dao, Context context, TxnListener listener) {
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            CommonAppPreference preference = new CommonAppPreference(context);
            new NetworkCall();
            NetworkCall.getInstance(context).getTxnDetailsApi(context, dao, preference.getString("tpn", ""), jsonObject.toString(), new RetrofitCallBack() {
                @Override
                public void onSuccess(int responseCode, Object object) {
                    if (object instanceof Response<?>) {
                        Response<?> response = (Response<?>) object;
                        if (response != null && response.body() != null) {
                            try {
                                TransactionFetchModel transactionFetchModel = new Gson().fromJson(((ResponseBody) response.body()).string(), TransactionFetchModel.class);
                                ArrayList<Transaction> transactionList = new ArrayList(transactionFetchModel.getData());
                                Utils.logPrint('I', "transactionList.size " + transactionList.size());
                                if (!transactionList.isEmpty()) {
                                    if (listener != null) {
                                        listener.onSuccess(transactionList.get(0));
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailure(context.getResources().getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));
                                    }
                                }
                            } catch (Exception e) {
                                if (listener != null) {
                                    listener.onFailure(context.getResources().getString(R.string.unknown_error_occurred), Utils.getEnStringResource(context, R.string.unknown_error_occurred));
                                }
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(context.getResources().getString(R.string.unknown_error_occurred), Utils.getEnStringResource(context, R.string.unknown_error_occurred));
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(context.getResources().getString(R.string.unknown_error_occurred), Utils.getEnStringResource(context, R.string.unknown_error_occurred));
                        }
                    }
                }

                @Override
                public void onFailure(int responseCode, Object ErrorObject) {
                    if (listener != null) {
                        listener.onFailure(context.getResources().getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailure(context.getResources().getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));
            }
        }
    }

    /**
     * Runs on a new thread and tries the local database first. A local hit goes to setTxnData and
     * is reported through statusListener, or goes to the given listener when there is no
     * statusListener. Only when there is no
     * local match is the server asked, and then listener receives the result. An empty refId does
     * nothing and calls no listener.
     */
    public void getTxnFromServerByRefId(Context context, DAO dao, String refId, UserChoiceListener listener) {
        // The whole lookup runs on a new thread, so local hits reach listener or statusListener on
        // that thread and not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utils.checkStringValue(refId)) {
                    ArrayList<Transaction> transactionList = new ArrayList<>();
                    // The local DAO is checked first by refId. The server is asked only when no
                    // local row exists.
                    Transaction transaction = dao.getSpinTxnforTipAdjust(refId);
                    if (transaction != null) {
                        Utils.logPrint('I', "transaction:::rrn::" + transaction.getRrnCode());
                        transactionList.add(transaction);
                        if (statusListener == null && listener != null) {
                            listener.getStatus(transaction);
                        } else {
                            setTxnData(transactionList);
                        }
                    } else {
                        getReprintRequestByExtRrn(refId, new UserChoiceListener() {
                            @Override
                            public void getStatus(Object object) {
                                processResponseData(object, dao, context, listener);
                            }
                        });
                    }
                }
            }
        }).start();

    }

    /**
     * Voids are looked up on the server only, with no local DAO check.
     */
    public void getVoidTxnFromServerByRefId(Context context, DAO dao, String refId, TxnListener listener) {

        getVoidRequestByExtRrn(refId, new UserChoiceListener() {
            @Override
            public void getStatus(Object object) {
                processVoidResponseData(object, dao, context, listener);
            }
        });
    }

    /**
     * Stages a void of the given transaction in BaseActivity. The title becomes "VOID " plus the
     * original title, the txn code becomes 2, and type, RRN, mode and amounts are copied. The
     * invoice is normalised with parseInt and appendzero, so a non-numeric invoice throws here.
     * For response code 10 the approved amount is the full sum. Otherwise, with a valid due amount
     * it is sum − due: for example, 50.00 with 20.00 due gives 30.00, which also becomes the
     * summed amount. When neither case applies, the approved amount is left unchanged.
     */
    public void sendVoidReq(Activity activity, Transaction transaction, onDataListener
            dataListener) {
        Utils.logPrint('E', "getTxnType-" + transaction.getTxnType());
        BaseActivity.setTransactionTitle("VOID " + transaction.getTransactionTitle());
        BaseActivity.setTxnCode(2);
        BaseActivity.setTransactionType(transaction.getTxnType());
        BaseActivity.setRRNCode(transaction.getRrnCode());
        BaseActivity.setTransactionMode(transaction.getTransactionMode());
        BaseActivity.setSummedAmount(transaction.getSumAmount());
        BaseActivity.setActualAmount(transaction.getSumAmount());
        if (Utils.checkStringValue(transaction.getInvoice())) {
            BaseActivity.setInvoiceNumber(Utils.appendzero(Integer.parseInt(transaction.getInvoice())));
        }
        if (Utils.checkStringValue(transaction.getResponseCode()) && transaction.getResponseCode().equalsIgnoreCase("10")) {
            BaseActivity.setApprovedAmnt(transaction.getSumAmount());
        } else {
            if (Utils.isValidAmount(transaction.getDueAmount())) {
                double approvedAmount = Utils.getDoubleValue(transaction.getSumAmount()) - Utils.getDoubleValue(transaction.getDueAmount());
                String approvedAmountStr = Utils.getFormattedDoubleNumber(approvedAmount);
                BaseActivity.setApprovedAmnt(approvedAmountStr);
                BaseActivity.setSummedAmount(approvedAmountStr);
                BaseActivity.setDueAmnt(transaction.getDueAmount());
            }
        }
        BaseActivity.setBatchNumber(transaction.getBatchNumber());
        BaseActivity.setCurrentDate(Utils.getCurrentDate());
        BaseActivity.setCurrentTime(Utils.getCurrentTime());
        processVoidRequest(activity, transaction, dataListener);
    }

    /**
     * Loads device details, transaction count, profile, TPN and batch into the fields on a
     * background thread. It then sets invalidreq as the display message and reports it through
     * dataListener from that background thread.
     */
    private void processVoidRequest(Activity activity, Transaction transaction, onDataListener
            dataListener) {
        new BackgroundDBTask(activity) {

            @Override
            public Object doInBackground() {
                DAO dao = AppDatabase.getDatabase(activity).dao();
                deviceDetails = dao.getDeviceDetails();
                txn_count = dao.getTxnCount();
                deviceProfile = dao.getDeviceProfile();
                AmountManager.getInstance().setTpn(activity, deviceProfile);
                batchNumber = dao.getBatchNumber();

                String result = "";
                Utils.logPrint('I', "result::::" + result);
                BaseActivity.setDisplayMsg(activity.getString(R.string.invalidreq));
                dataListener.onFailure(activity.getResources().getString(R.string.invalidreq), Utils.getEnStringResource(activity, R.string.invalidreq));
                return true;
            }

            @Override
            public void onPostExecute(Object object) {

            }
        }.execute();

    }

    final void handleVoidResponse(byte[] message, Transaction transaction, Activity activity, onDataListener txnListener) {
        if (message != null) {
            Utils.logPrint('E', "unPackedData---null");
            txnListener.onFailure(activity.getString(R.string.invalidresponse), Utils.getEnStringResource(activity, R.string.invalidresponse));
        } else {
            txnListener.onFailure(activity.getString(R.string.invalidresponse), Utils.getEnStringResource(activity, R.string.invalidresponse));
        }
    }

    private void makeTxnVoid(final Transaction transaction, final DAO dao) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                transaction.setVoided(true);
                transaction.setTipLine("0");
                dao.updateTransaction(transaction);
            }
        });
    }

    /**
     * Copies one looked-up transaction into BaseActivity for a status answer, adds the payment and
     * transaction type names to spinBuffer, and reports to statusListener. A list of any size
     * other than one fails with "Received more than one transaction."
     */
    private void setTxnData(ArrayList<Transaction> transactionList) {
        if (transactionList.size() == 1) {
            Transaction transaction = transactionList.get(0);
            BaseActivity.setAppCode(transaction.getAppCode());

            // A transaction that is not voided and has no void flag of Y keeps its own response
            // code and message. A voided or Y-flagged transaction becomes 05 "Declined - P" only
            // when its message is exactly PARTIAL APPROVAL; otherwise it becomes 05 "Declined -
            // V". For example, voided with message APPROVED gives "Declined - V".
            if (!transaction.isVoided() && (!Utils.checkStringValue(transaction.getVoidFlag()) || !transaction.getVoidFlag().equalsIgnoreCase("Y"))
                    || !Utils.checkStringValue(transaction.getRspMsg())
                    || !transaction.getRspMsg().equalsIgnoreCase("PARTIAL APPROVAL")) {
                if (!transaction.isVoided() && (!Utils.checkStringValue(transaction.getVoidFlag()) || !transaction.getVoidFlag().equalsIgnoreCase("Y"))) {
                    BaseActivity.setRSPCode(transaction.getResponseCode());
                    BaseActivity.setDisplayMsg(Utils.checkStringValue(transaction.getRspMsg()) ? transaction.getRspMsg() : "");
                    BaseActivity.setRspMsg(Utils.checkStringValue(transaction.getRspMsg()) ? transaction.getRspMsg() : "");
                } else {
                    BaseActivity.setRSPCode("05");
                    BaseActivity.setDisplayMsg("Declined - V");
                    BaseActivity.setRspMsg("Declined - V");
                    BaseActivity.setVoidStatus(true);
                }
            } else {
                BaseActivity.setRSPCode("05");
                BaseActivity.setDisplayMsg("Declined - P");
                BaseActivity.setRspMsg("Declined - P");
                BaseActivity.setVoidStatus(true);
            }

            double sumAmount = Utils.getDoubleValue(transaction.getSumAmount());
            // The sum is formatted by BreakUpManager and then stored without its dollar sign.
            String text = BreakUpManager.getInstance().prepareDisplayAmount(sumAmount);
            String amt = Utils.getAmountWithoutDollarSign(text);
            BaseActivity.setSummedAmount(amt);
            BaseActivity.setInvoiceNumber(transaction.getInvoice());
            BaseActivity.setCardType(transaction.getCardType());

            // Without a stored title, the name is taken from the transaction's txn code.
            if (Utils.checkStringValue(transaction.getTransactionTitle())) {
                BaseActivity.setTransactionTitle(transaction.getTransactionTitle());
            } else {
                BaseActivity.setTransactionTitle(Utils.getTxnTypeNameFromTxnTypeCode(transaction.getTxnCode()));
            }
            // The shown tip is the original tip plus the adjusted tip, for example "$2.00" and
            // "1.50" give 3.5, stored in String.valueOf form.
            double tipAmount = (Utils.checkStringValue(transaction.getTipAmount()) ? Double.parseDouble(Utils.getAmountWithoutDollarSign(transaction.getTipAmount())) : 0.00) + (Utils.checkStringValue(String.valueOf(transaction.getAdjustedTip())) ? Double.parseDouble(Utils.getAmountWithoutDollarSign(transaction.getAdjustedTip())) : 0.00);
            BaseActivity.setTipAmount((Utils.checkStringValue(String.valueOf(tipAmount)) ? (String.valueOf(tipAmount)) : "0.00"));
            BaseActivity.setFeeAmount(transaction.getFeeAmount());
            BaseActivity.setCustomFeeLabel(transaction.getFeeLabel());
            BaseActivity.setActualAmount(transaction.getAmount());

            BaseActivity.setCashAdvance(transaction.getCashAdvanceAmnt());
            BaseActivity.setCardMaskPan(transaction.getCardMaskPan());
            BaseActivity.setRRNCode(transaction.getRrnCode());
            String str = transaction.getCardHolderName() != null ? transaction.getCardHolderName() : "";
            BaseActivity.sethName(str);

            Utils.logPrint('I', "txnDateTime:::" + transaction.getTxnDateTime());
            if (Utils.checkStringValue(transaction.getTxnDateTime())) {
                // txnDateTime is expected as a date and a time separated by a space; the first
                // part becomes the date and the second the time.
                String[] dateTime = transaction.getTxnDateTime().split(" ");
                if (dateTime.length > 0) {
                    BaseActivity.setCurrentDate(dateTime[0]);
                    BaseActivity.setCurrentTime(dateTime[1]);
                }
            }

            BaseActivity.setBatchNumber(transaction.getBatchNumber());
            String cardNo = transaction.getCardMaskPan();
            String cardno = Utils.getCardLast4Digits(cardNo);
            BaseActivity.setCardLast4digits(cardno);
            BaseActivity.setStateTax(transaction.getStateTax());
            BaseActivity.setStateTaxLabel(transaction.getStateTaxLabel());
            BaseActivity.setLocalTax(transaction.getLocalTax());
            BaseActivity.setLocalTaxLabel(transaction.getLocalTaxLabel());
            BaseActivity.setTransactionMode(transaction.getTransactionMode());
            BaseActivity.setTxnCode(transaction.getTxnCode());
            BaseActivity.setTipLine(transaction.getTipLine());
            // A null spinBuffer or failed put ends here with "Unable to parse data" and no
            // success. Malformed EMV tag JSON is only logged, and the remaining fields stay as
            // they were.
            try {
                LocalSpinConnector.spinBuffer.put(SpinConstants.paymentType, Utils.getTxnNameFromTxnTypeCode(transaction.getTxnType()));
                LocalSpinConnector.spinBuffer.put(SpinConstants.transType, Utils.getTxnTypeNameFromTxnTypeCode(transaction.getTxnCode()));
                if (Utils.checkStringValue(transaction.getEmvTags())) {
                    try {
                        JSONObject jsonObject = new JSONObject(transaction.getEmvTags());
                        BaseActivity.setAid(jsonObject.has("aid") ? jsonObject.getString("aid") : "");
                        BaseActivity.setTsi(jsonObject.has("tsi") ? jsonObject.getString("tsi") : "");
                        BaseActivity.setTvr(jsonObject.has("tvr") ? jsonObject.getString("tvr") : "");
                        BaseActivity.setApplication_Name(jsonObject.has("appName") ? jsonObject.getString("appName") : "");
                        BaseActivity.setTc(jsonObject.has("tc") ? jsonObject.getString("tc") : "");
                    } catch (Exception e) {
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                    }
                }
            } catch (Exception e) {
                Utils.logPrint('E',Utils.stackTraceToString(e));
                statusListener.onFailure("Unable to parse data", "Unable to parse data");
                return;
            }
            // Success is reported only after every field and the spinBuffer entries are set.
            statusListener.onSuccess();

        } else {
            statusListener.onFailure("Received more than one transaction.", "Received more than one transaction.");
        }
    }

    private void showDialog(Context context, String title, String message) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = Utils.showLoader((Activity) context, title, message);
            }
        });
    }

    /**
     * Prints the request's printerData, but only on models whose printer hardware is enabled.
     * Empty data, or a model without a printer, sends a printer error response on a background
     * thread and sets spinAcceptFlag to true. A missing printerData key throws JSONException,
     * which is only logged, so no response is sent.
     */
    public void startPrinterProcess(Context context) {
        try {
            Activity activity = (Activity) context;
            if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.printerData))) {
                    String data = LocalSpinConnector.spinBuffer.getString(SpinConstants.printerData);
                    PrintDataParserClass parse = new PrintDataParserClass();
                    // The raw request data is converted by PrintDataParserClass before
                    // PrintReceipt receives it.
                    String msg = parse.parsePrinterData(data).toString();
                    printExtData(msg, context);
                } else {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            new LocalSpinConnector().sendPrinterErrorResponse(activity, Utils.getEnStringResource(context, R.string.invalidprinterdata));
                            preference = new CommonAppPreference(context);
                            preference.putBoolean("spinAcceptFlag", true);
                        }
                    });
                }
            } else {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        new LocalSpinConnector().sendPrinterErrorResponse(activity, Utils.getEnStringResource(context, R.string.notpinterdevice));
                        preference = new CommonAppPreference(context);
                        preference.putBoolean("spinAcceptFlag", true);
                    }
                });
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }

    /**
     * Prints the parsed text and reports through printerListener. On completion a printer response
     * is sent on a new thread. On failure, error code -4 is sent as "No paper roll" and any other
     * code as "Printing failed". Both outcomes then set spinAcceptFlag to true.
     */
    private void printExtData(String result, Context context) {
        Activity activity = (Activity) context;
        PrintReceipt printReceipt = new PrintReceipt(context, result, Utils.getModel());
        printReceipt.setPrinterInterface(new PrinterInterface() {
            @Override
            public void onPrintingStarted() {
                printerListener.onPrintStarted();
            }

            @Override
            public void onPrintDone() {
                // The local listener is told before the response goes out, because sending runs on
                // its own thread afterwards.
                printerListener.onSuccess();
                new Thread(new Runnable() {
                    public void run() {
                        new LocalSpinConnector().sendPrinterResponse(activity);
                        preference = new CommonAppPreference(context);
                        preference.putBoolean("spinAcceptFlag", true);
                    }
                }).start();
            }

            @Override
            public void onPrintProcessing() {
            }

            @Override
            public void onPrintFailed(int errorCode) {
                printerListener.onFailure(errorCode);
                String errMsg = "Printing failed";
                if (errorCode == -4) {
                    errMsg = "No paper roll";
                }
                String finalErrMsg = errMsg;
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        new LocalSpinConnector().sendPrinterErrorResponse(activity, finalErrMsg);
                        preference = new CommonAppPreference(context);
                        preference.putBoolean("spinAcceptFlag", true);
                    }
                });
            }
        });
        printReceipt.triggerPrinter(context);
    }

    /**
     * Checks that the request's paymentType maps to a code listed in the AID's CARD_TYPE JSON
     * array. The match uses equals on the array element, so only string entries such as "1" match,
     * not the number 1. A null AID, unknown type, missing key or malformed array returns false.
     */
    public boolean isValidPaymentType(TransactionInfo aidObject) {
        try {
            String payment_type = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);
            if (aidObject != null) {
                Utils.logPrint('E', "payment type " + payment_type);
                String cashCode = getPaymentTypeToCode(payment_type);
                if (cashCode != null) {
                    String cardTypes = aidObject.getCARD_TYPE();
                    JSONArray cardTypeArray = new JSONArray(cardTypes);
                    for (int i = 0; i < cardTypeArray.length(); i++) {
                        if (cardTypeArray.get(i).equals(cashCode)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            return false;
        }
    }

    /**
     * Maps payment type names case-insensitively. Credit, Debit and Cash each have their own code,
     * while EBT_Cash and EBT_Food share code 3. An empty or unknown name returns null.
     */
    public String getPaymentTypeToCode(String payment_type) {
        if (Utils.checkStringValue(payment_type)) {
            if (payment_type.equalsIgnoreCase("Credit")) {
                return "1";
            }
            if (payment_type.equalsIgnoreCase("Debit")) {
                return "2";
            }
            if (payment_type.equalsIgnoreCase("EBT_Cash") || payment_type.equalsIgnoreCase("EBT_Food")) {
                return "3";
            }
            if (payment_type.equalsIgnoreCase("Cash")) {
                return "4";
            }
        }
        return null;
    }

    /**
     * Failure carries the message in the device language and the English text of the same
     * resource.
     */
    public interface onDataListener {
        void onSuccess();

        void onFailure(String msgResponse, String englishMsgResponse);
    }

    /**
     * Outcome of a GetList request, with localized and English failure messages.
     */
    public interface onGetListListener {
        void onSuccess();

        void onFailure(String msgResponse, String englishMsgResponse);
    }

    /**
     * Adds onTimeout to the data-listener shape. In this class it is reached only through
     * setTxnData and processResponseData, which call onSuccess and onFailure.
     */
    public interface onStatusListener {
        void onSuccess();

        void onTimeout();

        void onFailure(String msgResponse, String englishMsgResponse);
    }

    /**
     * onFailure receives the printer's raw error code, which printExtData also maps to the message
     * sent back.
     */
    public interface onPrinterListener {
        void onSuccess();

        void onPrintStarted();

        void onFailure(int errorCode);
    }

    /**
     * Tip-adjust outcomes carry no message. Callers read the reason from BaseActivity's display
     * message, which is set before each onFailure call.
     */
    public interface onTipListener {
        void onSuccess();

        void onFailure();

        void onTimeout();
    }
}
