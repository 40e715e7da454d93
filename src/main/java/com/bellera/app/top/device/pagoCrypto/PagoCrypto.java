/*
 * Runs a QR-code wallet payment inside an AlertDialog. openDialog shows the amount and any taxes
 * or fees that will be dropped, then either waits for a confirm tap or starts at once. initTxnApi
 * reads the integration credentials from the local database, fetches a bearer token and
 * initializes a transaction whose QR code is drawn in the dialog; getTransactionStatus then polls
 * until a terminal status. Results reach the caller only as integer codes through the PagoCallback
 * stored by openDialog, and closeDialog dismisses the dialog and cancels the idle timer. The flags
 * cancelClicked, timeCompleted and pollInFlight are shared by UI taps, the idle timer and network
 * replies, and decide which of them reports the outcome.
 */
package com.bellera.app.top.device.pagoCrypto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.webservice.ApiInterface;
import com.bellera.app.top.business.webservice.AppClient;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.sense_pass.QRCodeHelper;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardentry.CardEntryListener;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import static com.bellera.app.top.uilayer.BaseActivity.setCurrentDate;
import static com.bellera.app.top.uilayer.BaseActivity.setCurrentTime;
import static com.bellera.app.top.uilayer.BaseActivity.setNetWorkMode;
import static com.bellera.app.top.uilayer.BaseActivity.setPagoCommittedTransactionId;
import static com.bellera.app.top.uilayer.BaseActivity.setPagoConfirmationCode;
import static com.bellera.app.top.uilayer.BaseActivity.setPagoMerchantTransactionId;
import static com.bellera.app.top.uilayer.BaseActivity.setPagoWalletFlashMessage;
import static com.bellera.app.top.uilayer.BaseActivity.setWalletPaymentMethod;
import static com.bellera.app.top.uilayer.BaseActivity.setWalletPaymentTxnNumber;
import static com.bellera.app.top.utility.Utils.getDoubleValue;
import static com.bellera.app.top.utility.Utils.logPrint;
import static com.bellera.app.top.utility.Utils.stackTraceToString;

/**
 * Per-payment state lives in instance fields. openDialog resets cancelClicked and timeCompleted,
 * while the credential fields, token and receiptHeader keep whatever the last database read or
 * token reply stored.
 */
public class PagoCrypto {

    private Context context;
    private String transactionID;
    /**
     * cancelClicked is set by the close icon and by the idle timer when that timer reports the
     * outcome itself. timeCompleted is set only when the 180 second idle timer finishes.
     */
    private boolean cancelClicked = false, timeCompleted = false;
    /**
     * True only while a status request is outstanding. The idle timer reads it to leave reporting
     * to that request's reply.
     */
    private boolean pollInFlight = false;
    private PagoCrypto pagoCrypto;
    /**
     * Receives every result code. It must be set before any handler runs, because initFailHandler,
     * txnCancelled, the idle timer and the status handlers all call it without a null check;
     * openDialog sets it.
     */
    private PagoCallback callback;
    private AlertDialog alertDialog;
    /**
     * Holds only the idle timer from startIdealTimer. The 60 second confirmation countdown stays a
     * local in openDialog, so closeDialog never cancels that one.
     */
    private CountDownTimer timer;
    private LinearLayoutCompat linearLayoutQRCSection;
    private AppCompatImageView imageViewClose;
    /**
     * Filled by setPagoParameters from the Integration row. pagoApiKey starts null and becomes the
     * authorization argument of the token request.
     */
    private String pagoMerchID = "", pagoStoreID = "", pagoPosID = "", pagoApiKey;
    private int pagoAssetID = 0;
    /**
     * Set asynchronously by getReceiptObject. If the init request is built before that read
     * returns, the receipt text starts with an empty header.
     */
    private String receiptHeader = "";
    /**
     * Authorization value for the init and status calls. It is token_type plus access_token from
     * the token reply, or the literal "Bearer " plus access_token when token_type is absent.
     */
    private String token = "";
    private AppCompatTextView pagoTxnIdTextView;
    private AppCompatTextView textViewInfo;

    /**
     * context must be an Activity. It is cast for the layout inflater, the background database
     * tasks, runOnUiThread and the isFinishing check.
     */
    public PagoCrypto(Context context) {
        this.context = context;
    }

    /**
     * A host setting, when present, wins. Otherwise the URL is chosen by build mode, and all four
     * branches currently return the same gateway address. hostSetting reads the system property
     * once for the test and again for the return value.
     */
    private String getPagoCryptoUrl() {
        if (hostSetting() != null) return hostSetting();
        switch (BuildMode.getBuildMode()) {
            case "DEV":
                return "https://ipos-gateway.test.pago.dev";
            case "UAT":
                return "https://ipos-gateway.test.pago.dev";
            case "DEBUG":
                return "https://ipos-gateway.test.pago.dev";
            default:
                return "https://ipos-gateway.test.pago.dev";
        }
    }

    /**
     * Same selection as getPagoCryptoUrl, but for the token service that getBearerToken calls.
     */
    private String getAuthGeneratorUrl() {
        if (hostSetting() != null) return hostSetting();
        switch (BuildMode.getBuildMode()) {
            case "DEV":
                return "https://auth-service.test.pago.dev";
            case "UAT":
                return "https://auth-service.test.pago.dev";
            case "DEBUG":
                return "https://auth-service.test.pago.dev";
            default:
                return "https://auth-service.test.pago.dev";
        }
    }

    /** The setting "bellera.hostDomain" (host:port) points Pago's gateway and auth service at the host stand-in, as it does ApiPath's domains. */
    private static String hostSetting() {
        String host = System.getProperty("bellera.hostDomain");
        return host != null && !host.isEmpty() ? "https://" + host : null;
    }

    /**
     * Reads HostConfig on a background thread, but both branches answer with getPagoCryptoUrl().
     * The read therefore only defers the callback until onPostExecute, which runs on the UI
     * thread.
     */
    private void getPagoCryptoBaseUrl(DAO dao, PagoCallback callback){
        new BackgroundDBTask((Activity) context){
            @Override
            public Object doInBackground() {
                return dao.getHostConfig();
            }
            @Override
            public void onPostExecute(Object result) {
                if (result instanceof HostConfig) {
                    HostConfig hostConfig = (HostConfig) result;
                    callback.status(getPagoCryptoUrl());

                } else {
                    callback.status(getPagoCryptoUrl());
                }
            }
        }.execute();
    }

    private AppCompatTextView getInfoTextView() {
        return textViewInfo;
    }

    private void setInfoTextView(AppCompatTextView textViewInfo) {
        this.textViewInfo = textViewInfo;
    }

    public PagoCallback getCallback() {
        return callback;
    }

    public void setCallback(PagoCallback callback) {
        this.callback = callback;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public void setAlertDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public CountDownTimer getTimer() {
        return timer;
    }

    public void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public LinearLayoutCompat getLinearLayoutQRCSection() {
        return linearLayoutQRCSection;
    }

    public void setLinearLayoutQRCSection(LinearLayoutCompat linearLayoutQRCSection) {
        this.linearLayoutQRCSection = linearLayoutQRCSection;
    }

    public AppCompatImageView getImageViewClose() {
        return imageViewClose;
    }

    public void setImageViewClose(AppCompatImageView imageViewClose) {
        this.imageViewClose = imageViewClose;
    }

    public AppCompatTextView getPagoTxnIdTextView() {
        return pagoTxnIdTextView;
    }

    public void setPagoTxnIdTextView(AppCompatTextView pagoTxnIdTextView) {
        this.pagoTxnIdTextView = pagoTxnIdTextView;
    }

    /**
     * Builds and shows the payment dialog, and stores the callback, info view, QR section and
     * transaction-id view in fields that the later asynchronous handlers use. It starts a 60
     * second countdown whose expiry reports 14 and closes the dialog. getReceiptObject and
     * setPagoParameters only start their reads here; initTxnApi reads the credentials again and
     * waits for them.
     */
    public void openDialog(DAO dao, FeeManager feeManager, PagoCallback callback) {
        Utils.logPrint('I', "Opening alert..");
        // Reset so that a dialog reopened on the same instance does not inherit a cancel or
        // timeout from the previous payment.
        cancelClicked = false;
        timeCompleted = false;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog_pago, null);
        final AppCompatTextView nonApplicableText = view.findViewById(R.id.textViewNAMessage);
        AppCompatTextView textAmount = view.findViewById(R.id.textViewAmount);
        AppCompatTextView textViewCancel = view.findViewById(R.id.textViewCancel);
        AppCompatTextView textViewConfirm = view.findViewById(R.id.textViewConfirm);
        LinearLayout linearLayochantoutConfirmationSection = view.findViewById(R.id.confirmationSection);
        AppCompatTextView textViewInfo = view.findViewById(R.id.textViewInfo);
        AppCompatTextView titleTxt = view.findViewById(R.id.titleTxt);
        AppCompatTextView textViewPagoTxnId = view.findViewById(R.id.pago_txn_id);
        LinearLayoutCompat linearLayoutLoaderSection = view.findViewById(R.id.linearLayoutLoaderSection);
        LinearLayoutCompat linearLayoutQRCSection = view.findViewById(R.id.linearLayoutQRCSection);
        AppCompatImageView imageViewQRCode = view.findViewById(R.id.qrCodeImageView);
        RelativeLayout rLayoutTitleSection = view.findViewById(R.id.rLayoutTitleSection);
        AppCompatImageView imageViewClose = view.findViewById(R.id.imageViewClose);

        // Amounts are held as strings in BaseActivity. Example: a sale of "10.0" and a tip of
        // "1.5" give 11.5, which prepareDisplayAmount then formats for display.
        double sale = getDoubleValue(BaseActivity.getActualAmount());
        double tip = getDoubleValue(BaseActivity.getTipAmount());
        // The message is built from the current fees and taxes before clearNonApplicableData
        // blanks them on the start path.
        setNonApplicableData(feeManager, nonApplicableText);
        textAmount.setText(BreakUpManager.getInstance().prepareDisplayAmount(sale + tip));
        titleTxt.setText(context.getResources().getString(R.string.confirmation));

        // The listener reacts only to the cancel string that onFinish sends, then reports 14 and
        // closes. The countdown starts even when no confirmation is needed; that branch cancels it
        // right away.
        CountDownTimer timer = setLifeTime((Activity) context, textViewCancel, data -> {
            if (data instanceof String) {
                String message = (String) data;
                if (message.equalsIgnoreCase(context.getResources().getString(R.string.cancel))) {
                    callback.status(14);
                    closeDialog();
                }
            }
        });

        textAmount.setText(BreakUpManager.getInstance().prepareDisplayAmount(sale + tip));
        titleTxt.setText(context.getResources().getString(R.string.confirmation));
        setInfoTextView(textViewInfo);
        setCallback(callback);
        setLinearLayoutQRCSection(linearLayoutQRCSection);
        setPagoTxnIdTextView(textViewPagoTxnId);
        // Both reads finish later on the UI thread, and neither result is awaited here.
        getReceiptObject(dao);
        // The empty follow-up means this read only prefills the credential fields ahead of
        // initTxnApi.
        setPagoParameters(dao, () -> { });
        // Confirmation is asked when a local tax, state tax or fee would be dropped, or when the
        // network is down. Otherwise the transaction starts as soon as the dialog is built.
        if (nonApplicableDataIsAvailableForPago() || !Utils.isNetWorkConnected()) {

            /*If contain any of Non Applicable data,
             * Will be go for confirmation.
             * */
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Opening confirmation window").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Opening confirmation window").append(", ");
            }
            // The network is checked again at tap time. When offline, a toast is shown and the
            // dialog stays in the confirmation state with the countdown still running.
            textViewConfirm.setOnClickListener(v -> {

                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Action ").append("Confirm").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("Confirm").append(", ");
                }
                if (Utils.isNetWorkConnected()) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    linearLayochantoutConfirmationSection.setVisibility(View.GONE);
                    linearLayoutLoaderSection.setVisibility(View.VISIBLE);
                    titleTxt.setText(context.getResources().getString(R.string.processing));
                    // Clearing first makes the summed amount equal sale plus tip.
                    // getInitTxnRequest sends that summed amount, so the dropped taxes and fees
                    // are not charged.
                    clearNonApplicableData();
                    initTxnApi(dao, imageViewQRCode);

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
                }
            });

            /*It will cancel and close the confirmation alert*/
            textViewCancel.setOnClickListener(v -> {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Action ").append("Cancel").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("Cancel").append(", ");
                }
                if (timer != null) {
                    timer.cancel();
                }
                // Reports 54, the same code txnCancelled and the post-init close icon send.
                getCallback().status(54);
                closeDialog();
            });
        } else {
            // The outer test already needed a connection to reach this branch. The offline toast
            // here only shows if connectivity changes between the two checks, and in that case the
            // countdown keeps running until it reports 14.
            if (Utils.isNetWorkConnected()) {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Confirmation not required").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Confirmation not required").append(", ");
                }
                // The countdown only guards the confirmation step, so it is stopped before init
                // begins.
                if (timer != null) {
                    timer.cancel();
                }
                linearLayochantoutConfirmationSection.setVisibility(View.GONE);
                linearLayoutLoaderSection.setVisibility(View.VISIBLE);
                titleTxt.setText(context.getResources().getString(R.string.processing));
                clearNonApplicableData();
                initTxnApi(dao, imageViewQRCode);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        // Until init succeeds, the close icon goes through txnCancelled. initTxnApi replaces this
        // listener once the QR code is shown.
        setImageViewClose(imageViewClose);
        imageViewClose.setOnClickListener(v -> txnCancelled());
        final AlertDialog alertDialog = alertBuilder.create();
        // Stored so that closeDialog and the idle timer can dismiss it later from asynchronous
        // callbacks.
        setAlertDialog(alertDialog);
        alertDialog.setView(view);
        alertDialog.setCanceledOnTouchOutside(false);
        alertBuilder.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog's own back handling runs after this listener returns false. Marking the
        // dialog not cancelable on key-up, before that handling, keeps the back key from
        // cancelling it.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    alertDialog.setCancelable(false);
                }
            }
            return false;
        });
        alertDialog.setOnCancelListener(dialog -> logPrint('I', "SP dialog cancel listener called"));

        alertDialog.setOnDismissListener(dialog -> logPrint('I', "SP dialog dismiss listener called"));
        // Skipped while the Activity is finishing. Any init already started above still runs, and
        // its handlers act on a dialog that was never shown.
        if (!((Activity) context).isFinishing()) {
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Runs after the database read returns. It fills the credentials only when CRYPTO_PAGO equals
     * "1", ignoring case; otherwise pagoApiKey stays null and the ids keep their defaults. The key
     * is sent with a "Basic " prefix. then runs once they are read.
     */
    private void setPagoParameters(DAO dao, Runnable then) {
        getIntegrationObject(dao, data -> {
            if (data instanceof Integration) {
                Integration integration = (Integration) data;
                // getCRYPTO_PAGO() must not be null here, because equalsIgnoreCase is called on it
                // directly.
                if (integration.getCRYPTO_PAGO().equalsIgnoreCase("1")) {
                    pagoPosID = integration.getPAGO_POS_ID();
                    pagoMerchID = integration.getPAGO_MRCHNT_ID();
                    pagoStoreID = integration.getPAGO_STORE_ID();
                    pagoAssetID = integration.getPAGO_ASSET();
                    pagoApiKey = "Basic " + integration.getPAGO_API_KEY();
                }
            }
            then.run();
        });
    }

    /**
     * Uses one of two layouts. With true cash discount enabled, the message leads with the
     * discount and then lists the taxes. Otherwise it lists the fee, local tax and state tax.
     * Either way it ends with a lead-in string, and the amount itself is set on the separate
     * textAmount view.
     */
    private void setNonApplicableData(FeeManager feeManager, AppCompatTextView nonApplicableText) {
        StringBuilder nonApplicableMessage = new StringBuilder();
        if (feeManager.isTrueCashDiscountEnabled()) {
            // getTotalFee is formatted to a string first. The discount line is added only when
            // that string passes isValidAmount.
            String discountAmount = Utils.getFormattedStringNumber(String.valueOf(BreakUpManager.getInstance().getTotalFee()));
            if (Utils.isValidAmount(discountAmount)) {
                nonApplicableMessage.append(context.getResources().getString(R.string.discount_appied_txn, discountAmount)).append("\n");
            }
            if (Utils.isValidAmount(BaseActivity.getLocalTax()) || Utils.isValidAmount(BaseActivity.getStateTax())) {
                if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
                    nonApplicableMessage.append(BaseActivity.getLocalTaxLabel()).append(" ").append(BreakUpManager.getInstance().prepareDisplayAmount(getDoubleValue(BaseActivity.getLocalTax()))).append(" ");
                }
                if (Utils.isValidAmount(BaseActivity.getStateTax())) {
                    nonApplicableMessage.append(BaseActivity.getStateTaxLabel()).append(" ").append(BreakUpManager.getInstance().prepareDisplayAmount(getDoubleValue(BaseActivity.getStateTax()))).append(" ");
                }
                // Only the taxes get the not-applicable suffix in this branch, because the
                // discount line has its own wording.
                nonApplicableMessage.append(" " + context.getResources().getString(R.string.is_not_applicable_for_this_txn));
            }
            // Added in this branch even when there is no discount and no tax, so the text can be
            // just the new-amount lead-in.
            nonApplicableMessage.append("\n" + context.getResources().getString(R.string.new_txn_amt_is) + " ");
        } else {

            //display the fee
            if (Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee())) {
                String actualFee = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee());
                // Falls back to the literal "Fee" when checkStringValue rejects the configured fee
                // label.
                nonApplicableMessage.append(Utils.checkStringValue(BaseActivity.getFeeLabel()) ? BaseActivity.getFeeLabel() : "Fee").append(" ").append(actualFee).append(" ");
            }

            /*adding local tax for display*/
            if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
                nonApplicableMessage.append(BaseActivity.getLocalTaxLabel()).append(" ").append(BreakUpManager.getInstance().prepareDisplayAmount(getDoubleValue(BaseActivity.getLocalTax()))).append(" ");
            }

            /*adding state tax for display*/
            if (Utils.isValidAmount(BaseActivity.getStateTax())) {
                nonApplicableMessage.append(BaseActivity.getStateTaxLabel()).append(" ").append(BreakUpManager.getInstance().prepareDisplayAmount(getDoubleValue(BaseActivity.getStateTax()))).append(" ");
            }

            /*Checking if stringbuilder is not empty appending last line*/
            if (nonApplicableMessage.length() > 0) {
                nonApplicableMessage.append(" " + context.getResources().getString(R.string.is_not_applicable_for_this_txn));
                nonApplicableMessage.append("\n" + context.getResources().getString(R.string.new_txn_amt_is) + " ");
            } else {
                nonApplicableMessage.append(context.getResources().getString(R.string.yourtransactionamountis) + " ");
            }
        }
        nonApplicableText.setText(nonApplicableMessage.toString());
    }

    /**
     * Used by the close icon before init succeeds. It sets cancelClicked, which keeps
     * getTransactionStatus from polling and drops a later init reply, reports 54 and closes the
     * dialog.
     */
    private void txnCancelled() {
        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Action ").append("Close").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Action ").append("Close").append(", ");
            UICardPresentScreen.logCatList.append("Transaction canceled by user").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Transaction canceled by user").append(", ");
        }
        cancelClicked = true;
        callback.status(54);
        closeDialog();
    }

    /**
     * True when local tax, state tax or total fee is a valid amount. This, with the network
     * state, decides whether openDialog asks for confirmation.
     */
    private boolean nonApplicableDataIsAvailableForPago() {
        return Utils.isValidAmount(BaseActivity.getLocalTax()) ||
                Utils.isValidAmount(BaseActivity.getStateTax()) ||
                Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee());
    }

    /**
     * Counts down 60 seconds in one-second ticks, writing the remaining seconds into the cancel
     * button's label. onFinish hands the cancel string to the listener, and that string is how
     * openDialog recognizes the timeout.
     */
    private CountDownTimer setLifeTime(final Activity fragmentActivity, final AppCompatTextView button, final CardEntryListener listener) {

        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, then one digit is padded. Example: 9400 ms
                // left gives "9", which becomes "09"; 59000 ms gives "59".
                String t = String.valueOf(millisUntilFinished / 1000);
                if (t.length() == 1) {
                    t = "0" + t;
                }
                if (button != null) {
                    button.setText(String.format("%s(%s)", fragmentActivity.getResources().getString(R.string.cancel_transaction), t));
                }
            }

            public void onFinish() {
                Utils.logPrint('I', "time done");
                listener.getData(context.getResources().getString(R.string.cancel));
            }

        };
        timer.start();
        return timer;
    }

    /**
     * Chains three asynchronous steps: read the credentials, request the token, then init the
     * transaction. A missing body, a missing access_token, a reply without status or without both
     * transactionId and qrCode, a non-Response result or an exception each end in initFailHandler,
     * which reports 70 and closes.
     */
    private void initTxnApi(DAO dao, AppCompatImageView imageViewQRCode) {
        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Transaction initialization started").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Transaction initialization started").append(", ");
        }
        // Records the current connectivity state in BaseActivity before any request goes out.
        setNetWorkMode(new ConnectivityListener().getConnectivityInstance(context));
        // the token is asked for once the credentials are read
        setPagoParameters(dao, () -> getBearerToken(response -> {
            if (response instanceof Response) {
                Response<ResponseBody> tokenResponse = (Response<ResponseBody>) response;
                if(tokenResponse.body()!=null) {
                    try {
                        // A response body can be read only once, so the parsed object is kept and
                        // used from here on.
                        JSONObject object = new JSONObject(tokenResponse.body().string());
                        Utils.logPrint('I', "Pago Token response received");
                        if (object.has("access_token")) {
                            // Example: token_type "Bearer" with access_token "abc" gives "Bearer
                            // abc". Without token_type, the literal prefix yields the same "Bearer
                            // abc".
                            token = object.has("token_type") ? object.getString("token_type") + " " + object.getString("access_token") : "Bearer " + object.getString("access_token");
                            initPagoTxn(dao, data -> {
                                // A close tap during init sets cancelClicked. The reply is then
                                // dropped without a code, because txnCancelled has already
                                // reported 54 and closed the dialog.
                                if (cancelClicked) {
                                    return;
                                }
                                if (data instanceof Response) {
                                    Response<ResponseBody> initPagoResponse = (Response<ResponseBody>) data;
                                    try {
                                        if(initPagoResponse.body()!=null) {
                                            if (Utils.isLogRequired()) {
                                                UICardPresentScreen.logCatList.append("Transaction initialized").append(", ");
                                                UICardPresentScreen.txnFlowLogList.append("Transaction initialized").append(", ");
                                            }
                                            JSONObject pagoObject = new JSONObject(initPagoResponse.body().string());
                                            Utils.logPrint('I', "Pago Init txn response "+pagoObject.toString());
                                            // A body without "status" counts as a failure even on
                                            // a successful call. When status is present, both
                                            // transactionId and qrCode are still required.
                                            if (pagoObject.has("status")) {
                                                if (pagoObject.has("transactionId") && pagoObject.has("qrCode")) {
                                                    String txnId = pagoObject.getString("transactionId");
                                                    String qrCode = pagoObject.getString("qrCode");
                                                    // Saved into BaseActivity's shared state before the
                                                    // QR code is drawn.
                                                    setWalletPaymentTxnNumber(txnId);
                                                    getImageViewClose().setVisibility(View.VISIBLE);
                                                    // From here the close icon ends the transaction and
                                                    // closes the dialog. The earlier listener set in
                                                    // openDialog goes through txnCancelled instead.
                                                    getImageViewClose().setOnClickListener(view -> {
                                                        cancelClicked = true;
                                                        getCallback().status(54);
                                                        closeDialog();
                                                    });
                                                    getPagoTxnIdTextView().setText(txnId);
                                                    // When checkStringValue rejects qrCode, the
                                                    // transaction id itself is encoded into the image.
                                                    if (Utils.checkStringValue(qrCode)) {
                                                        setQRCode(context, qrCode, imageViewQRCode);
                                                    } else {
                                                        setQRCode(context, txnId, imageViewQRCode);
                                                    }
                                                    // The idle timer starts before the first status
                                                    // request, so its 180 seconds cover the whole
                                                    // polling loop.
                                                    startIdealTimer();
                                                    if (Utils.isLogRequired()) {
                                                        UICardPresentScreen.logCatList.append("QR Code generated").append(", ");
                                                        UICardPresentScreen.txnFlowLogList.append("QR Code generated").append(", ");
                                                    }
                                                    // Polling uses the id from this reply and the token
                                                    // stored in the field above.
                                                    getTransactionStatus(dao, txnId);
                                                } else {
                                                    initFailHandler();
                                                }
                                            }
                                            else {
                                                if (Utils.isLogRequired()) {
                                                    UICardPresentScreen.logCatList.append("Transaction initialization failed").append(", ");
                                                    UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed").append(", ");
                                                }
                                                // The error body is only logged and does not change
                                                // the outcome. A parse error there jumps to the
                                                // catch, which also ends in initFailHandler.
                                                if(initPagoResponse.errorBody()!=null){
                                                    JSONObject pagoNoStatusObject = new JSONObject(initPagoResponse.errorBody().string());
                                                    Utils.logPrint('I', "Pago no status txn response "+pagoNoStatusObject.toString());
                                                }
                                                initFailHandler();
                                            }
                                        }
                                        else {
                                            if (Utils.isLogRequired()) {
                                                UICardPresentScreen.logCatList.append("Transaction initialization failed").append(", ");
                                                UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed").append(", ");
                                            }
                                            if(initPagoResponse.errorBody()!=null){
                                                JSONObject pagoNullObject = new JSONObject(initPagoResponse.errorBody().string());
                                                Utils.logPrint('I', "Pago response null txn response "+pagoNullObject.toString());
                                            }
                                            initFailHandler();
                                        }
                                    }
                                    catch (Exception e) {
                                        if (Utils.isLogRequired()) {
                                            UICardPresentScreen.logCatList.append("Transaction initialization failed").append(", ");
                                            UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed, Exception : ").append(Utils.stackTraceToString(e)).append(", ");
                                        }
                                        Utils.logPrint('E', "Pago " + Utils.stackTraceToString(e));
                                        initFailHandler();
                                    }
                                } else {
                                    // Covers results that are not a Retrofit Response, including
                                    // the FAILURE constant sent when the success handler itself
                                    // throws.
                                    Utils.logPrint('E', "Pago object not in Response : " + data.toString());
                                    if (Utils.isLogRequired()) {
                                        UICardPresentScreen.logCatList.append("Transaction initialization failed").append(", ");
                                        UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed, Response null").append(", ");
                                    }
                                    initFailHandler();
                                }
                            });
                        } else {
                            Utils.logPrint('E', "Pago Bearer Token not in Response : " + response.toString());
                            if (Utils.isLogRequired()) {
                                UICardPresentScreen.logCatList.append("Transaction initialization failed").append(", ");
                                UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed, ").append(" Bearer Token not received:").append(", ");
                            }
                            initFailHandler();
                        }
                    } catch (Exception e) {
                        if (Utils.isLogRequired()) {
                            UICardPresentScreen.logCatList.append("Transaction initialization failed").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed, Exception : ").append(Utils.stackTraceToString(e)).append(", ");
                        }
                        Utils.logPrint('E', "Pago " + Utils.stackTraceToString(e));
                        initFailHandler();
                    }
                }
                else{
                    Utils.logPrint('E', "Pago Bearer Token not in Response : " + response.toString());
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append("Transaction initialization failed").append(", ");
                        UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed, ").append(" Bearer Token not received:").append(", ");
                    }
                    initFailHandler();
                }

            } else {
                Utils.logPrint('E', "Pago Bearer Token not in Response : " + response.toString());
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Transaction initialization failed").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed, ").append("Bearer Token not received").append(", ");
                }
                initFailHandler();
            }
        }));
    }

    /**
     * Shared end for every init failure: it reports 70, dismisses the dialog and cancels the idle
     * timer if one has been stored.
     */
    private void initFailHandler(){
        getCallback().status(70);
        closeDialog();
    }

    /**
     * Creates the timer on the UI thread so that its tick and finish callbacks run there. The
     * timer is stored in the field so that closeDialog can cancel it on every other ending.
     */
    private void startIdealTimer() {
        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Started ideal timer").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Started ideal timer").append(", ");
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Runs 180 seconds in one-second ticks. Each tick only logs the remaining seconds
                // and the network state.
                CountDownTimer timer = new CountDownTimer(180000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Utils.logPrint('I', "Pago  time: " + millisUntilFinished / 1000 + " n/w " + Utils.isNetWorkConnected());
                    }

                    public void onFinish() {
                        timeCompleted = true;
                        if (Utils.isLogRequired()) {
                            UICardPresentScreen.logCatList.append("Finished ideal timer").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Finished ideal timer").append(", ");
                        }
                        Utils.logPrint('I', "Pago time done. n/w " + Utils.isNetWorkConnected());
                        // With the network up and a status request pending, its reply reports
                        // the outcome instead.
                        if (pollInFlight && Utils.isNetWorkConnected()) {
                            return;
                        }
                        // The timer reports the outcome itself, so a status reply still pending
                        // is dropped.
                        cancelClicked = true;
                        // Reports 14 when online and 58 when offline. The dialog is dismissed
                        // directly rather than through closeDialog, because this timer has already
                        // finished and there is nothing left to cancel.
                        if (Utils.isNetWorkConnected()) {
                            getCallback().status(14);
                        } else {
                            getCallback().status(58);
                        }
                        try {
                            if (getAlertDialog() != null) {
                                getAlertDialog().dismiss();
                            }
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                }.start();
                setTimer(timer);
            }
        });
    }

    /**
     * Polls the payment status. Each IN_FLIGHT, CLAIMED or ACCEPTED reply sends the next request
     * at once, with no wait between calls. The loop runs until a terminal status, an error, the
     * idle timeout or a cancel. cancelClicked is checked on entry, so a request already in flight
     * still delivers its reply, unless the idle timer has reported the outcome itself.
     */
    private void getTransactionStatus(DAO dao, String txnId) {
        if (!cancelClicked) {
            // Set just before the request and cleared first thing in the reply, so the idle timer
            // sees it as true only while a request is outstanding.
            pollInFlight = true;
            getTxnStatus(dao, txnId, data -> {
                pollInFlight = false;
                if (timeCompleted && cancelClicked) {
                    return;
                }
                if (data instanceof Response) {
                    Response<ResponseBody> txnInfoResponse = (Response<ResponseBody>) data;
                    try {
                        if (txnInfoResponse.body() != null) {
                            JSONObject jsonObject = new JSONObject(txnInfoResponse.body().string());
                            Utils.logPrint('I', "Pago getTransactionStatus response "+jsonObject.toString());
                            Utils.logPrint('I',"Pago getTransactionStatus timeCompleted "+timeCompleted);
                            // Once the 180 second idle timer has fired, only a SUCCESS reply is
                            // handled as usual. Any other reply reports 14, records the wallet
                            // method as PAGO and closes.
                            if(timeCompleted && !"SUCCESS".equals(jsonObject.optString("status"))) {

                                getCallback().status(14);
                                setWalletPaymentMethod("PAGO");
                                closeDialog();
                            }
                            else {
                                if(jsonObject.has("status")) {
                                    String statusCode = jsonObject.getString("status");
                                    String flashMessage = jsonObject.has("flashMessage")? jsonObject.getString("flashMessage") : "";
                                    String committedTransactionId = jsonObject.has("committedTransactionId") ? jsonObject.getString("committedTransactionId") : "";
                                    String merchantTransactionId = jsonObject.has("merchantTransactionId") ? jsonObject.getString("merchantTransactionId") : "";
                                    String confirmationCode = jsonObject.has("confirmationCode") ? jsonObject.getString("confirmationCode") : "";
                                    // Saved for every status, including in-progress ones, so the
                                    // last merchant id seen is kept whatever the outcome.
                                    setPagoMerchantTransactionId(merchantTransactionId);
                                    switch (statusCode) {
                                        case "IN_FLIGHT":
                                        case "CLAIMED":
                                        case "ACCEPTED":
                                            // While the payment is in progress, the transaction-id
                                            // view shows the gateway's flashMessage, or blank when
                                            // it is absent.
                                            getPagoTxnIdTextView().setText(flashMessage);
                                            // The next request is made from inside the network
                                            // callback, not in a loop. A long run of in-progress
                                            // replies therefore does not deepen the call stack,
                                            // and each round re-checks cancelClicked.
                                            getTransactionStatus(dao, txnId);
                                            break;
                                        case "SUCCESS":
                                            if (Utils.isLogRequired()) {
                                                UICardPresentScreen.logCatList.append("Transaction Success").append(", ");
                                                UICardPresentScreen.txnFlowLogList.append("QR Code generated").append(", ");
                                            }
                                            // On success, response code "00", the date, the time,
                                            // the committed id, the flash message and the
                                            // confirmation code are written into BaseActivity
                                            // before 0 is reported.
                                            BaseActivity.setRSPCode("00");
                                            BaseActivity.setCurrentDate(Utils.getCurrentDate());
                                            BaseActivity.setCurrentTime(Utils.getCurrentTime());
                                            setPagoCommittedTransactionId(committedTransactionId);
                                            setPagoWalletFlashMessage(flashMessage);
                                            setPagoConfirmationCode(confirmationCode);
                                            setWalletPaymentMethod("PAGO");
                                            getCallback().status(0);
                                            closeDialog();
                                            break;
                                        // Any status string other than the four handled above
                                        // reports 50 and closes.
                                        default:
                                            getCallback().status(50);
                                            closeDialog();
                                    }
                                }
                                else{
                                    getCallback().status(50);
                                    closeDialog();
                                }

                            }
                        } else {
                            // With no body, the error body is logged if there is one. A toast
                            // appears only when both bodies are missing, and either way 50 is
                            // reported.
                            if(txnInfoResponse.errorBody()!=null) {
                                JSONObject errorJson = new JSONObject(txnInfoResponse.errorBody().string());
                                Utils.logPrint('I', "Pago get Pago txn response " + errorJson.toString());
                            }else{
                                Toast.makeText(context, context.getResources().getString(R.string.unable_to_get_txn_status), Toast.LENGTH_SHORT).show();
                            }
                            getCallback().status(50);
                            closeDialog();
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', "Pago getTransactionStatus Exception" + Utils.stackTraceToString(e));
                        getCallback().status(50);
                        closeDialog();
                    }
                } else {
                    // Any result that is not a Retrofit Response reports 68, and still records the
                    // date, the time and PAGO as the wallet method.
                    Utils.logPrint('I', "Pago getTransactionStatus object1 : " + data);
                    getCallback().status(68);
                    setCurrentDate(Utils.getCurrentDate());
                    setCurrentTime(Utils.getCurrentTime());
                    setWalletPaymentMethod("PAGO");
                    closeDialog();
                }
            });
        }
    }

    /**
     * Called just before init. It makes the summed amount equal to sale plus tip, blanks the tax
     * labels and amounts, clears the fees held by BreakUpManager and sets the tip line to "0".
     * Example: a sale of 20.0 and a tip of 3.0 store the display form of 23.0, which
     * getInitTxnRequest later sends.
     */
    public void clearNonApplicableData() {

        double sale = getDoubleValue(BaseActivity.getActualAmount());
        double tip = getDoubleValue(BaseActivity.getTipAmount());
        BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(sale + tip));
        BaseActivity.setStateTaxLabel("");
        BaseActivity.setLocalTaxLabel("");
        BaseActivity.setStateTax("");
        BaseActivity.setLocalTax("");
        BreakUpManager.getInstance().clearNAFees();

        BaseActivity.setTipLine("0");
    }

    private void setQRCode(Context context, String qrCode, AppCompatImageView imageViewQRCode) {
        // Uses error correction level Q and a margin of 2 modules.
        Bitmap bitmap = QRCodeHelper.newInstance(context).setContent(qrCode).setErrorCorrectionLevel(ErrorCorrectionLevel.Q).setMargin(2).getQRCOde();
        // The QR section becomes visible only when a bitmap comes back, so a failed encode leaves
        // it hidden while the loader remains.
        if (bitmap != null) {
            getLinearLayoutQRCSection().setVisibility(View.VISIBLE);
            imageViewQRCode.setImageBitmap(bitmap);
        }
    }

    /**
     * Every ending path calls this. It tolerates a dialog or timer that was never set, and it does
     * not touch the 60 second confirmation countdown.
     */
    private void closeDialog() {
        if (getAlertDialog() != null) {
            getAlertDialog().dismiss();
        }
        if (getTimer() != null) {
            getTimer().cancel();
        }
    }

    /**
     * Posts a JSON body holding a "permissions" form string to the auth service, with pagoApiKey
     * as the authorization argument. Both success and failure pass the raw result to pagoCallback,
     * and initTxnApi tells them apart by checking for a Response.
     */
    private void getBearerToken(PagoCallback pagoCallback) {
        String PAGO_URL = getAuthGeneratorUrl();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("permissions", "grant_type=client_credentials&scope=pos-gateway/processor");
        } catch (JSONException e) {
            logPrint('E', stackTraceToString(e));
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<ResponseBody> bearerTokenCall = AppClient.getApiClient(context, PAGO_URL, 30).create(ApiInterface.class).getPagoBearerToken(pagoApiKey, body);
        new NetworkCall();
        NetworkCall.getInstance(context).sensePassWebService(context, bearerTokenCall, new RetrofitCallBack() {
            @Override
            public void onSuccess(int requestCode, Object object) {
                try {
                    pagoCallback.status(object);
                } catch (Exception e) {
                    logPrint('E', "Pago" + Utils.stackTraceToString(e));
                    pagoCallback.status(PagoCryptoConstants.FAILURE);
                }
            }

            @Override
            public void onFailure(int reCode, Object object) {
                pagoCallback.status(object);
            }
        });
    }

    /**
     * Resolves the gateway URL first and then builds the body. getInitTxnRequest therefore reads
     * the summed amount and receipt header at send time, after clearNonApplicableData has run.
     */
    private void initPagoTxn(DAO dao, PagoCallback pagoCallback) {
        getPagoCryptoBaseUrl(dao, result -> {
            String BASE_URL = (String) result;
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), getInitTxnRequest().toString());
            Call<ResponseBody> initPagoTxnCall = AppClient.getApiClient(context, BASE_URL, 30).create(ApiInterface.class).initPagoTxnApi(token, body);
            new NetworkCall();
            NetworkCall.getInstance(context).sensePassWebService(context, initPagoTxnCall, new RetrofitCallBack() {
                @Override
                public void onSuccess(int requestCode, Object object) {
                    try {
                        pagoCallback.status(object);
                    } catch (Exception e) {
                        logPrint('E', "Pago" + Utils.stackTraceToString(e));
                        pagoCallback.status(PagoCryptoConstants.FAILURE);
                    }
                }

                @Override
                public void onFailure(int reCode, Object object) {
                    pagoCallback.status(object);
                }
            });
        });
    }

    /**
     * Answers true or false from CRYPTO_PAGO. When no Integration is returned, the callback is
     * never called, so callers must not wait on it.
     */
    public void isPagoEnabled(DAO dao, PagoCallback callback) {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                return dao.getIntegData();
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof Integration) {
                    Integration integration = (Integration) result;
                    callback.status(integration.getCRYPTO_PAGO().equalsIgnoreCase("1"));
                }
            }
        }.execute();
    }

    /**
     * Fills receiptHeader from HEADER1 when a Receipt is found. Otherwise the field keeps its
     * previous value, which is empty on a new instance.
     */
    public void getReceiptObject(DAO dao) {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                return dao.getReceipt();
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof Receipt) {
                    Receipt receipt = (Receipt) result;
                    receiptHeader = receipt.getHEADER1();
                }
            }
        }.execute();
    }

    /**
     * Follows the same pattern as initPagoTxn, but the status call takes the token and the
     * transaction id. Failures are logged with their code before the raw object is passed on.
     */
    private void getTxnStatus(DAO dao, String txnId, PagoCallback pagoCallback) {
        getPagoCryptoBaseUrl(dao, result -> {
            String baseUrl = (String) result;
            Call<ResponseBody> txnInfoCall = AppClient.getApiClient(context, baseUrl, 60).create(ApiInterface.class).getPagoTxnStatus(token, txnId);
            new NetworkCall();
            NetworkCall.getInstance(context).sensePassWebService(context, txnInfoCall, new RetrofitCallBack() {
                @Override
                public void onSuccess(int requestCode, Object object) {
                    try {
                        pagoCallback.status(object);
                    } catch (Exception e) {
                        logPrint('E', "Pago getTxnStatus Exception : " + Utils.stackTraceToString(e));
                        pagoCallback.status(PagoCryptoConstants.FAILURE);
                    }
                }

                @Override
                public void onFailure(int reCode, Object object) {
                    logPrint('E', "Pago getTxnStatus onFailure responseCode : " + reCode+",  ErrorObject : "+object);
                    pagoCallback.status(object);
                }
            });
        });
    }

    /**
     * Passes the raw result through unchanged, including null or any non-Integration value.
     * setPagoParameters does the type check.
     */
    public void getIntegrationObject(DAO dao, PagoCallback callback) {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                return dao.getIntegData();
            }

            @Override
            public void onPostExecute(Object result) {
                callback.status(result);
            }
        }.execute();
    }

    /**
     * merchantTransactionId is the device TPN followed by the current epoch milliseconds. Example:
     * TPN "T100" at 1234567890123 ms gives "T1001234567890123". A failed put is only logged, so
     * the caller may receive a partly filled object.
     */
    private JSONObject getInitTxnRequest() {
        CommonAppPreference commonAppPreference = new CommonAppPreference(context);
        JSONObject requestBody = new JSONObject();
        double amount = getDoubleValue(BaseActivity.getSummedAmount());
        try {
            requestBody.put("posId",BaseActivity.getDeviceTPNNumber());
            requestBody.put("amount",getDoubleValue(BaseActivity.getSummedAmount()));
            requestBody.put("receipt",getReceiptForPago());
            requestBody.put("merchantTransactionId",BaseActivity.getDeviceTPNNumber()+getPresentTimeStamp());
            requestBody.put("callbackUrl","https://payments-callback.example/transaction-status/123456789");
            Utils.logPrint('I',"Pago requestBody : "+requestBody.toString());
        }
        catch (Exception e){
            Utils.logPrint('E',"Pago "+Utils.stackTraceToString(e));
        }
        return requestBody;
    }

    /**
     * The tip and total lines appear only when the tip is a valid amount; otherwise the receipt
     * ends with the sale line. Each line after the first starts with a newline and a space.
     */
    private String getReceiptForPago() {
        StringBuilder receiptBuilder = new StringBuilder();
        receiptBuilder.append("Receipt\n ").append(receiptHeader);
        receiptBuilder.append("\n Date : ").append(Utils.getDateTime());
        receiptBuilder.append("\n Sale : ").append(BaseActivity.getActualAmount());
        if(Utils.isValidAmount(BaseActivity.getTipAmount())){
            receiptBuilder.append("\n Tip : ").append(BaseActivity.getTipAmount());
            receiptBuilder.append("\n Total : ").append(BaseActivity.getSummedAmount());
        }
        return receiptBuilder.toString();
    }

    /**
     * Milliseconds since the epoch from the default Calendar, written as a decimal string.
     */
    private String getPresentTimeStamp(){
        return String.valueOf(Calendar.getInstance().getTimeInMillis());
    }

}
