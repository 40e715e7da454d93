/*
 * Runs a pre-sale QR payment flow in two stages, each reporting through a StatusCallBack. First,
 * getQrCodeWebserviceCall reads the auth token and QR timer from the DAO on a background task,
 * builds the JSON request with getPreSaleRequest, posts it, and returns a QRData carrying the
 * returned link; every failure path reports "". Second, openQrCodeDialog draws a given string as a
 * QR bitmap in a dialog, then starts both a 5-second status poll and a countdown. The first of
 * three outcomes ends both and reports once: a final StatusData from polling, the close button
 * ("CANCEL"), or timer expiry (Constants.TIMEOUT). The poll, timer and in-flight call live in
 * instance fields, so a second dialog opened on the same instance replaces the first dialog's
 * runnable and timer references.
 */
package com.bellera.app.top.uilayer.pre_sale_ticket;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.qr_code.QRData;
import com.bellera.app.top.business.models.qr_code.StatusCheck;
import com.bellera.app.top.business.models.qr_code.StatusData;
import com.bellera.app.top.business.webservice.ApiPath;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.sense_pass.QRCodeHelper;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.gson.Gson;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

public class QrCodeManager {
    /**
     * Holds the most recent status request, captured through getCall, so that cancelTimer can
     * abort it when the user closes the dialog.
     */
    private Call<ResponseBody> statusCheckCall = null;

    /**
     * Returns true only when the activity is non-null, not finishing and not destroyed. Every show
     * and dismiss goes through this check, because window operations on a dead activity throw.
     */
    private static boolean canShowOrDismissDialog(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }

    /**
     * Does nothing for a null dialog, or when the activity check fails; callers pass a null
     * activity when the context is not an Activity. It dismisses only a showing dialog and logs,
     * rather than rethrows, the window exceptions raised when the dialog is already detached.
     */
    private static void safeDismissDialog(@Nullable AlertDialog alertDialog,
                                          @Nullable Activity activity) {
        if (alertDialog == null) return;
        if (!canShowOrDismissDialog(activity)) return;
        try {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            Utils.logPrint('E', "safeDismissDialog: " + e.getMessage());
        }
    }

    /**
     * The context must be an Activity, since it is cast for the inflater and the show check.
     * timerFromParam is in seconds, and 0 selects the 120-second default in getDialogTimer. The
     * outcome arrives on statusCallBack as a StatusData, "CANCEL" or Constants.TIMEOUT.
     */
    public void openQrCodeDialog(Context context , String encrytData, int timerFromParam, DAO dao, StatusCallBack statusCallBack) {
        Utils.logPrint('I', "Opening alert..");
        String qrCode = encrytData;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflaterAndroid = ((Activity) context).getLayoutInflater();
        View dialogView = layoutInflaterAndroid.inflate(R.layout.layout_qr_code, null);
        GifImageView loaderGifImg =  dialogView.findViewById(R.id.loaderGifImg);
        AppCompatTextView textViewInfo = dialogView.findViewById(R.id.textViewInfo);
        AppCompatTextView titleTxt = dialogView.findViewById(R.id.titleTxt);

        LinearLayoutCompat linearLayoutLoaderSection = dialogView.findViewById(R.id.linearLayoutLoaderSection);
        LinearLayoutCompat linearLayoutQRCSection = dialogView.findViewById(R.id.linearLayoutQRCSection);
        AppCompatImageView qrCodeImageView = dialogView.findViewById(R.id.qrCodeImageView);
        RelativeLayout rLayoutTitleSection =  dialogView.findViewById(R.id.rLayoutTitleSection);
        AppCompatImageView imageViewClose =  dialogView.findViewById(R.id.imageViewClose);

        ProgressBar progressBar = dialogView.findViewById(R.id.asp_cancelProgress);

        LinearLayout layoutTimer = dialogView.findViewById(R.id.layoutTimer);
        AppCompatTextView textViewTime = dialogView.findViewById(R.id.textViewTime);

        titleTxt.setText(context.getResources().getString(R.string.processing));
        setQRCode(context, qrCode, qrCodeImageView);

        // Polling and the countdown start here, before the dialog is shown. The timer therefore
        // runs, and can still report TIMEOUT, even if show is skipped or fails below. The first
        // status request goes out 5 seconds later.
        final AlertDialog alertDialog = alertDialogBuilder.create();

        checkStatus(context, alertDialog, dao, statusCallBack);
        alertLifeTime(context, timerFromParam, alertDialog,textViewTime, statusCallBack);

        alertDialog.setView(dialogView);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialogBuilder.setCancelable(false);

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On back key-up the dialog is made non-cancelable. Returning false leaves the event
        // unconsumed, so the dialog's own key handling still runs afterwards.
        alertDialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    alertDialog.setCancelable(false);
                }
            }
            return false;
        });

        alertDialog.setOnCancelListener(dialog1 -> {
        });

        alertDialog.setOnDismissListener(dialog1 -> {
        });

        // The user close path passes "CANCEL" to the callback and sets isCancelCall to true, so a
        // status request still in flight is also aborted.
        imageViewClose.setOnClickListener(v -> {
            cancelTimer(context, alertDialog, statusCallBack, "CANCEL", true);
        });

        // The dialog is shown only while the activity is alive and the dialog is not already
        // showing. A show failure is logged, while the timer and poll keep running.
        if (canShowOrDismissDialog((Activity) context) && !alertDialog.isShowing()) {
            try {
                alertDialog.show();
            } catch (Exception ex) {
                Utils.logPrint('E', "openQrCodeDialog show: " + Utils.stackTraceToString(ex));
            }
        }
    }

    /**
     * Turns one status response into a single callback value. A StatusData comes back only when
     * the status string is non-empty, is not "Pending", and carries data; "Success" and any other
     * non-pending status are treated alike. Everything else reports false: no network, null body,
     * parse error, pending, missing data or call failure. checkStatus reads false as "poll again"
     * and StatusData as final.
     */
    private void checkQRStatusApi(Context context, DAO dao, StatusCallBack statusCallBack) {
        if (Utils.isNetWorkConnected()) {
            NetworkCall checkStatus = new NetworkCall();
            checkStatus.getPreSaleTxnStatus(context, BaseActivity.getDeviceTPNNumber(), BaseActivity.getInvoiceNumber(), dao ,new RetrofitUpdateCallBack() {
                @Override
                public void onSuccess(int ERROR_CODE_SUCCESS, Object SUCCESS_OBJECT) {
                    Response<ResponseBody> response = (Response<ResponseBody>) SUCCESS_OBJECT;
                    try {
                        if (response.body() != null) {
                            Gson gson = new Gson();
                            // string() consumes the body stream, so the body can be read only once
                            // here.
                            StatusCheck responseRes = gson.fromJson(response.body().string(), StatusCheck.class);
                            if (responseRes != null) {
                                String status = responseRes.getStatus();
                                if (Utils.checkStringValue(status)) {
                                    if (status.equalsIgnoreCase("Success")) {
                                        StatusData data = responseRes.getData();
                                        if (data != null) {
                                            statusCallBack.getStatus(data);
                                        } else {
                                            statusCallBack.getStatus(false);
                                        }
                                    } else if (status.equalsIgnoreCase("Pending")) {
                                        statusCallBack.getStatus(false);
                                    } else {
                                        StatusData data = responseRes.getData();
                                        if (data != null) {
                                            statusCallBack.getStatus(data);
                                        } else {
                                            statusCallBack.getStatus(false);
                                        }
                                    }
                                } else statusCallBack.getStatus(false);
                            } else statusCallBack.getStatus(false);
                        } else statusCallBack.getStatus(false);
                    } catch (Exception e) {
                        Utils.logPrint('E', "exp:" + e.getMessage());
                        statusCallBack.getStatus(false);
                    }
                }

                @Override
                public void onFailure(int ERROR_CODE, Object ERROR_OBJECT) {
                    statusCallBack.getStatus(false);
                }

                @Override
                public void getCall(Call<ResponseBody> call) {
                    // Stores the Retrofit call when it is created, which lets cancelTimer cancel a
                    // request still in flight.
                    statusCheckCall = call;
                }
            });
        } else {
            statusCallBack.getStatus(false);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager. The
     * runnable is rebuilt by each checkStatus call.
     */
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * The delay is counted from the arrival of one response to the next request. Requests
     * therefore never overlap, and slow responses stretch the interval.
     */
    int delay = 5000; // 5 seconds
    private CountDownTimer countDownTimer;
    /**
     * Set true by checkStatus and false by cancelTimer and by the timer's onFinish. A response
     * that lands after the flow has ended is dropped, so it neither reschedules nor reports a
     * second outcome.
     */
    private boolean isPolling = false;

    /**
     * Each false result schedules the next request 5 seconds later. A StatusData ends the flow
     * through cancelTimer with isCancelCall false, and the StatusData is forwarded to the outer
     * callback. For example, pending, pending, then success gives requests at about 5 s, 10 s and
     * 15 s plus response times, after which the dialog closes.
     */
    private void checkStatus(Context context, AlertDialog alertDialog, DAO dao, StatusCallBack statusCallBack) {
        runnable = new Runnable() {
            public void run() {
                checkQRStatusApi(context, dao, new StatusCallBack() {
                    @Override
                    public void getStatus(Object statusObject) {
                        if (!isPolling) return;
                        if (statusObject instanceof Boolean) {
                            handler.postDelayed(runnable, delay);
                        } else if (statusObject instanceof StatusData) {
                            cancelTimer(context, alertDialog, statusCallBack, statusObject, false);
                        }
                    }
                });
            }
        };
        isPolling = true;
        handler.postDelayed(runnable, delay);
    }

    /**
     * The order matters. Clearing isPolling first makes any response still in flight be ignored.
     * Cancelling the timer stops onFinish from also reporting TIMEOUT. The dialog is dismissed
     * before the outer callback receives statusObject. The network call is cancelled only on user
     * close, because on a StatusData that call has already completed.
     */
    private void cancelTimer(Context context, AlertDialog alertDialog, StatusCallBack statusCallBack, Object statusObject, boolean isCancelCall) {
        isPolling = false;
        if (countDownTimer != null)
            countDownTimer.cancel();

        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        safeDismissDialog(alertDialog, (Activity) context);
        if (statusCallBack != null) {
            statusCallBack.getStatus(statusObject);
        }
        if (statusCheckCall != null && isCancelCall) {
            statusCheckCall.cancel();
        }
    }


    /**
     * Counts down from getDialogTimer in 1-second ticks and writes the formatted remaining time
     * into textViewTime. onFinish repeats cancelTimer's teardown but reports Constants.TIMEOUT and
     * leaves any in-flight status call running; isPolling false makes its later result be dropped.
     */
    private void alertLifeTime(Context context,int timerFromParam, AlertDialog alertDialog, AppCompatTextView textViewTime, StatusCallBack statusCallBack) {
        Activity activity = (Activity) context;
        int dialogTimer = getDialogTimer(timerFromParam);
        // For example, timerFromParam 90 gives a 90000 ms timer and about 90 onTick updates before
        // onFinish.
        countDownTimer = new CountDownTimer(dialogTimer, 1000) {
            public void onTick(long millisUntilFinished) {
                final String formattedTimerValue = Utils.getFormattedTimerValue(millisUntilFinished);
                textViewTime.setText(formattedTimerValue);
            }

            public void onFinish() {
                // called when finished
                isPolling = false;
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                safeDismissDialog(alertDialog, activity);

                if (statusCallBack != null) {
                    statusCallBack.getStatus(Constants.TIMEOUT);
                }
            }

        };
        countDownTimer.start();

    }

    /**
     * Renders the content with QR error-correction level Q, which per the QR standard recovers
     * roughly 25% damaged codewords, and a margin of 2. If the helper returns null, the image view
     * stays empty and the dialog still opens.
     */
    private void setQRCode(Context context, String encrytData, AppCompatImageView qrCodeImageView) {
        Bitmap bitmap = QRCodeHelper.newInstance(context)
                .setContent(encrytData)
                .setErrorCorrectionLevel(ErrorCorrectionLevel.Q)
                .setMargin(2)
                .getQRCOde();
        if (bitmap != null) {
            qrCodeImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The context must be an Activity, since it is cast for the loader. Network is checked again
     * inside the callback because the database read is asynchronous. Each exit reports exactly
     * once: a QRData on success through requestQRCode, or "" after dismissing the loader and
     * showing a toast or network alert.
     */
    public void getQrCodeWebserviceCall(final Context context, FeeManager feeManager, DAO dao, StatusCallBack statusCallBack) {
        if (Utils.isNetWorkConnected()) {
            new PreSaleManager();
            AlertDialog loader = Utils.showLoader((Activity) context, "", context.getResources().getString(R.string.please_wait_msg));
            getAuthTokenAndTimerValue(context, dao, new StatusCallBack() {
                @Override
                public void getStatus(Object dataObject) {
                    Activity activity = context instanceof Activity ? (Activity) context : null;
                    if (dataObject instanceof QRData) {
                        QRData qrData = (QRData) dataObject;
                        String authToken = qrData.getAuthToken();
                        if (Utils.isNetWorkConnected()) {
                            // A null or empty token stops the flow before any request is sent.
                            boolean isAuthTokenNotAvailable = !Utils.checkStringValue(authToken);
                            if (isAuthTokenNotAvailable) {
                                Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                                safeDismissDialog(loader, activity);
                                statusCallBack.getStatus("");
                            } else {
                                requestQRCode(context, feeManager, authToken, loader , dao, statusCallBack, qrData);
                            }

                        } else {
                            safeDismissDialog(loader, activity);
                            // The network alert is shown only while the activity can still host a
                            // dialog.
                            if (canShowOrDismissDialog(activity)) {
                                Utils.showNetWorkNotAvailableAlert(context);
                            }
                            statusCallBack.getStatus("");
                        }

                    } else {
                        safeDismissDialog(loader, activity);
                        Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                        statusCallBack.getStatus("");
                    }
                }
            });
        } else {
            Utils.showNetWorkNotAvailableAlert(context);
            statusCallBack.getStatus("");
        }
    }

    /**
     * Assigns a fresh 9-digit random invoice number to BaseActivity before the request is built.
     * That number becomes transactionReferenceId in the request and is also the key that
     * checkQRStatusApi polls with, so it must stay unchanged until the dialog ends. The portal
     * base URL is fetched first so it can form the notification postAPI.
     */
    private void requestQRCode(Context context, FeeManager feeManager, String authToken, AlertDialog loader, DAO dao, StatusCallBack statusCallBack, QRData qrData) {
        if (Utils.isNetWorkConnected()) {
            BaseActivity.setInvoiceNumber(Utils.get9DigitRandomNumber());
            final NetworkCall call = new NetworkCall();

            // The base URL arrives asynchronously, and the request is built only inside this
            // callback.
            new NetworkCall().getPortalBaseUrl(context, dao, baseUrlOfPortal -> {
                JSONObject jsonObject = getPreSaleRequest(context, feeManager, (String) baseUrlOfPortal, "");

                String postData = jsonObject.toString();
                Utils.logPrint('E',"getPreSaleRequest:"+postData);

                call.getPreSaleURL(context, authToken, postData, new RetrofitCallBack() {
                    @Override
                    public void onSuccess(int ERROR_CODE_SUCCESS, Object SUCCESS_OBJECT) {
                        Activity activity = context instanceof Activity ? (Activity) context : null;
                        // The loader is dismissed before the response is examined, so it closes on
                        // every success outcome; onFailure dismisses it too.
                        safeDismissDialog(loader, activity);
                        if (SUCCESS_OBJECT != null) {
                            Response<ResponseBody> response = (Response<ResponseBody>) SUCCESS_OBJECT;
                            try {
                                if (response.body() != null) {
                                    String responseStr = response.body().string();
                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    Utils.logPrint('I', "Init txn response " + jsonObject);
                                    // optString yields "" for a missing key. On success a QRData
                                    // is passed on even when the link is empty, so callers must
                                    // check qrTxnLink themselves.
                                    String qrUrl = jsonObject.optString("information");
                                    Utils.logPrint('I', "Received QR link" + qrUrl);
                                    if (!Utils.checkStringValue(qrUrl)) {
                                        qrUrl = "";
                                    }
                                    qrData.setQrTxnLink(qrUrl);
                                    statusCallBack.getStatus(qrData);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                                    statusCallBack.getStatus("");
                                }

                            } catch (Exception ex) {
                                Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                                Utils.logPrint('E', Utils.stackTraceToString(ex));
                                statusCallBack.getStatus("");
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                            statusCallBack.getStatus("");
                        }
                    }

                    @Override
                    public void onFailure(int ERROR_CODE, Object ERROR_OBJECT) {
                        Activity activity = context instanceof Activity ? (Activity) context : null;
                        safeDismissDialog(loader, activity);
                        // Both branches report "" with the same toast, whether or not an error
                        // object is present.
                        if (ERROR_OBJECT != null) {
                            try {
                                Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                                statusCallBack.getStatus("");
                            } catch (Exception ex) {
                                Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                                Utils.logPrint('E', Utils.stackTraceToString(ex));
                                statusCallBack.getStatus("");
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                            statusCallBack.getStatus("");
                        }
                    }
                });
            });

        } else {
            Utils.showNetWorkNotAvailableAlert(context);
            statusCallBack.getStatus("");
        }


    }

    /**
     * Assembles the request from five nested objects, reading amounts from BaseActivity's static
     * state. The top-level puts come last, so an exception part-way through returns an empty
     * object.
     */
    public JSONObject getPreSaleRequest(Context context, FeeManager feeManager, String baseUrlOfPortal, String trcId) {
        JSONObject postData = new JSONObject();
        JSONObject merchantAuthentication = new JSONObject();
        JSONObject transactionRequest = new JSONObject();
        JSONObject notificationOption = new JSONObject();
        JSONObject preferences = new JSONObject();
        JSONObject personalization = new JSONObject();
        JSONObject paymentDetails = new JSONObject();

        // Amounts are sent in cents
        String AMOUNT = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getActualAmount()) * 100.0));
        String CASHDISCOUNT_AMOUNT = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getCardTotalAmount()) * 100.0));
        String CASHDISCOUNT_DISCOUNT = String.valueOf(Math.round(Utils.getDoubleValue(String.valueOf(BreakUpManager.getInstance().getTotalFee())) * 100.0));
        String TIPAMOUNT = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getTipAmount()) * 100.0));
        String L_AMOUNT = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getLocalTax()) * 100.0));
        String G_AMOUNT = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getStateTax()) * 100.0));

        String BASEFEEAMOUNT = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getBaseFee()) * 100.0));
        String TIPFEEAMOUNT = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getTipFee()) * 100.0));
        String L_TAXFEEAMOUNT = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getLocalTaxFee()) * 100.0));
        String G_TAXFEEAMOUNT = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getStateTaxFee()) * 100.0));
        CommonAppPreference appPref = new CommonAppPreference(context);
        appPref.getString("itemsList", "");
        appPref.getString("itemsListTotalData", "");
        appPref.getString("cashDiscountValue", "");
        try {
            merchantAuthentication.put("merchantId", BaseActivity.getDeviceTPNNumber());
            merchantAuthentication.put("transactionReferenceId", BaseActivity.getInvoiceNumber());
            transactionRequest.put("transactionType", 1);
            transactionRequest.put("tipsInputPrompt", true);
            // The card total is sent only when true cash discount is enabled and the merchant has
            // not removed the fee. Otherwise the actual amount is sent, with the savings message
            // added when cash discount is on, the fee is removed, and the message is non-empty.
            if (feeManager.isTrueCashDiscountEnabled()) {
                if (BaseActivity.isFeeRemovedByMerchant()) {
                    transactionRequest.put("amount", AMOUNT);
                    if (Utils.checkStringValue(BaseActivity.getPrintSaveMsg())) {
                        transactionRequest.put("savingsMsg", BaseActivity.getPrintSaveMsg());
                    }
                } else {
                    transactionRequest.put("amount", CASHDISCOUNT_AMOUNT);
                }
            } else {
                transactionRequest.put("amount", AMOUNT);
            }
            transactionRequest.put("feeAmount", "");
            // calculateFee and feeRemoved are always opposite values taken from the same merchant
            // flag.
            transactionRequest.put("calculateFee", !BaseActivity.isFeeRemovedByMerchant());
            transactionRequest.put("feeLabel", "");
            transactionRequest.put("feeRemoved", BaseActivity.isFeeRemovedByMerchant());

            // There are three tax cases. Fee type "4" with the fee kept lets the server calculate
            // tax from blank fields. If the merchant removed tax, the explicit local and state
            // amounts are sent in cents with calculateTax false, each included only when
            // Utils.isValidAmount accepts it, along with its tax fee. Any other case also leaves
            // the tax calculation to the server.
            if (feeManager != null && feeManager.feeIsAvailable() && feeManager.getFeeType().equalsIgnoreCase("4")
                    && !BaseActivity.isFeeRemovedByMerchant()) {
                transactionRequest.put("calculateTax", true);
                transactionRequest.put("lTaxAmount", "");
                transactionRequest.put("lTaxLabel", "");
                transactionRequest.put("gTaxAmount", "");
                transactionRequest.put("gTaxLabel", "");
            } else if (BaseActivity.isTaxRemovedByMerchant()) {
                transactionRequest.put("calculateTax", false);
                if (Utils.isValidAmount(L_AMOUNT)) {
                    transactionRequest.put("lTaxAmount", L_AMOUNT);
                    transactionRequest.put("lTaxLabel", BaseActivity.getLocalTaxLabel());
                    if (Utils.isValidAmount(L_TAXFEEAMOUNT)) {
                        transactionRequest.put("lTaxFee", L_TAXFEEAMOUNT);
                    }
                } else {
                    transactionRequest.put("lTaxAmount", "");
                    transactionRequest.put("lTaxLabel", "");
                }
                if (Utils.isValidAmount(G_AMOUNT)) {
                    transactionRequest.put("gTaxAmount", G_AMOUNT);
                    transactionRequest.put("gTaxLabel", BaseActivity.getStateTaxLabel());
                    if (Utils.isValidAmount(G_TAXFEEAMOUNT)) {
                        transactionRequest.put("gTaxFee", G_TAXFEEAMOUNT);
                    }
                } else {
                    transactionRequest.put("gTaxAmount", "");
                    transactionRequest.put("gTaxLabel", "");
                }
            } else {
                transactionRequest.put("calculateTax", true);
                transactionRequest.put("lTaxAmount", "");
                transactionRequest.put("lTaxLabel", "");
                transactionRequest.put("gTaxAmount", "");
                transactionRequest.put("gTaxLabel", "");
            }
            if (feeManager.isTrueCashDiscountEnabled()) {
                String totalFee = String.valueOf(Math.round((
                        Utils.getDoubleValue(BASEFEEAMOUNT) + Utils.getDoubleValue(TIPFEEAMOUNT) +
                                Utils.getDoubleValue(L_TAXFEEAMOUNT) +
                                Utils.getDoubleValue(G_TAXFEEAMOUNT)) * 100.0));
                // discountValue is the BreakUpManager total fee converted to cents.
                transactionRequest.put("discountValue", CASHDISCOUNT_DISCOUNT);
            }
            // A reference tag is added only when both its label and its value are non-empty, and
            // each of the three tags is checked on its own.
            if (Utils.checkStringValue(BaseActivity.getTagLabel1()) && Utils.checkStringValue(BaseActivity.getTagValue1())) {
                JSONObject txReferenceTag1 = new JSONObject();
                txReferenceTag1.put("tagLabel", BaseActivity.getTagLabel1());
                txReferenceTag1.put("tagValue", BaseActivity.getTagValue1());
                transactionRequest.put("txReferenceTag1", txReferenceTag1);
            }
            if (Utils.checkStringValue(BaseActivity.getTagLabel2()) && Utils.checkStringValue(BaseActivity.getTagValue2())) {
                JSONObject txReferenceTag2 = new JSONObject();
                txReferenceTag2.put("tagLabel", BaseActivity.getTagLabel2());
                txReferenceTag2.put("tagValue", BaseActivity.getTagValue2());
                transactionRequest.put("txReferenceTag2", txReferenceTag2);
            }
            if (Utils.checkStringValue(BaseActivity.getTagLabel3()) && Utils.checkStringValue(BaseActivity.getTagValue3())) {
                JSONObject txReferenceTag3 = new JSONObject();
                txReferenceTag3.put("tagLabel", BaseActivity.getTagLabel3());
                txReferenceTag3.put("tagValue", BaseActivity.getTagValue3());
                transactionRequest.put("txReferenceTag3", txReferenceTag3);
            }

            // Asks the server to POST the result to the portal base URL plus the update path,
            // using the portal auth header. SMS and redirect notification are off, so the redirect
            // URLs stay blank.
            notificationOption.put("notificationBySMS", false);
            notificationOption.put("mobileNumber", "");
            notificationOption.put("notifyByPOST", true);
            notificationOption.put("authHeader", ApiPath.getV2PortalAuthHeader());
            notificationOption.put("postAPI", baseUrlOfPortal + ApiPath.getUpdatePreSale());
            notificationOption.put("notifyByRedirect", false);
            notificationOption.put("returnUrl", "");
            notificationOption.put("failureUrl", "");
            notificationOption.put("cancelUrl", "");

            preferences.put("integrationType", 5);
            preferences.put("avsVerification", "");
            // An e-receipt is requested along with a prompt. The customer contact fields are left
            // blank for the payer to fill in.
            preferences.put("eReceipt", true);
            preferences.put("eReceiptInputPrompt", true);
            preferences.put("customerName", "");
            preferences.put("customerEmail", "");
            preferences.put("customerMobile", "");

            personalization.put("logoUrl", "");
            personalization.put("themeColor", "");
            personalization.put("description", "");
            personalization.put("payNowButtonText", "");
            personalization.put("buttonColour", "");
            personalization.put("cancelButtonText", "");

            postData.put("merchantAuthentication", merchantAuthentication);
            postData.put("transactionRequest", transactionRequest);
            postData.put("notificationOption", notificationOption);
            postData.put("preferences", preferences);
            postData.put("personalization", personalization);

        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }

        return postData;

    }

    /**
     * Reads the Integration and ScreenTimer rows off the main thread through BackgroundDBTask and
     * reports on onPostExecute. A QRData is returned only when the DAO and both rows exist and
     * QR_CODE equals "1", ignoring case. Every other case reports "", which
     * getQrCodeWebserviceCall treats as a failure.
     */
    public void getAuthTokenAndTimerValue(Context context, DAO dao, StatusCallBack statusCallBack) {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                if (dao != null) {
                    Integration integration = dao.getIntegData();
                    ScreenTimer screenTimer = dao.getScreenTimer();
                    if (integration != null && screenTimer != null) {
                        String auth_token = integration.getAUTH_TOKEN();
                        // QR_TME_OT is in seconds; getDialogTimer later turns it into milliseconds
                        // for the dialog countdown.
                        int qr_time = screenTimer.getQR_TME_OT();
                        if (integration.getQR_CODE().equalsIgnoreCase("1")) {
                            return new QRData(auth_token, qr_time);
                        } else {
                            return null;
                        }
                    } else return null;
                } else return null;
            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof QRData) {
                    statusCallBack.getStatus(((QRData) object));
                } else statusCallBack.getStatus("");
            }
        }.execute();
    }

    /**
     * Converts seconds to milliseconds, with 0 meaning the 120000 ms default, which is 2 minutes.
     * For example, 45 gives 45000. A negative value gives a non-positive duration, and
     * CountDownTimer then calls onFinish straight away.
     */
    private int getDialogTimer(int dialogTimerFromParam) {
        int timerFromParam = dialogTimerFromParam;
        if (timerFromParam != 0) {
            return timerFromParam * 1000;
        } else {
            return 120000;
        }
    }
}
