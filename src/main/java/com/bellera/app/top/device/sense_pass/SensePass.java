/*
 * Runs a QR-code wallet payment against the SensePass service, and also handles device pairing,
 * refund and batch status calls. Endpoint URLs and the request timeout are read from the local
 * database through BackgroundDBTask, with build-mode defaults when nothing is stored. Each REST
 * call is built with AppClient and sent through NetworkCall, and results come back through
 * SensePassCallback. openDialog shows an optional confirmation, initTxnApi posts the init request,
 * opens a socket.io connection keyed by the paired device alias and draws the returned link as a
 * QR code. Socket messages become status updates, and updateTxnStatus closes the dialog, timer and
 * socket before reporting the final code. Pairing through getSensePassAuthToken stores the access
 * token and device alias in CommonAppPreference, and the payment requests read them from there.
 */
package com.bellera.app.top.device.sense_pass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.business.webservice.ApiInterface;
import com.bellera.app.top.business.webservice.AppClient;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardentry.CardEntryListener;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.sense_pass.SensePassCallback;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

/**The class {@code SensePass} is  implemented for SensePass Integration
 * It is handled the Getting QR code from SensePass and showing the QR code to customers
 * Here we doing init transaction api to server and if we get success response
 * we are opening the websocket connection
 * Here we parse the response we are getting from server
 * If response is success then we do commit request to server
 * if response is failure then we showing the message to customers
 *
 */
public class SensePass {

    /**
     * Cached result of getInstance, created on the first call and returned unchanged on later
     * calls.
     */
    private SensePass sensePass;
    /**
     * Listener stored by openDialog. updateTxnStatus reports the final status code to it, and
     * while it is null no status ever closes the flow.
     */
    private SensePassCallback callback;
    /**
     * Dialog built in openDialog. updateTxnStatus dismisses it on a closing status, which also
     * fires the dismiss listener that disconnects the socket.
     */
    private AlertDialog alertDialog;
    /**
     * Status line inside the dialog. updateTxnStatus writes every status message here and makes
     * the line visible if it was hidden.
     */
    private AppCompatTextView textViewInfo;
    /**
     * Socket created by initSocket for the current transaction. The idle timer reads its
     * connection state and disConnectSocket closes it. It stays null until the first successful
     * init.
     */
    private Socket mSocket;
    private Context context;
    /**
     * Idle timer started by startIdealTimer. A closing updateTxnStatus cancels it so it cannot
     * report a network error after the transaction has ended.
     */
    private CountDownTimer timer;
    /**
     * TransactionNumber taken from the init response. The close button asks for a cancel only once
     * this holds a value, and cancelTxnApi sends it to identify the transaction.
     */
    private String transactionID;
    /**
     * QR area of the dialog, kept so setQRCode can reveal it once a bitmap has been produced.
     */
    private LinearLayoutCompat linearLayoutQRCSection;
    /**
     * Close button. It stays hidden until init succeeds, and setCloseViewState toggles it from
     * both socket and UI code.
     */
    private AppCompatImageView imageViewClose;
    /**
     * Spinner shown while a cancel request is in flight. showCancelProgress does nothing while
     * this is null.
     */
    private ProgressBar cancelProgress = null;

    /**
     * Returns SensePass base url
     *
     * @return {@link String} url
     */
    private static String getSensePassLocalBaseUrl() {

        // Chooses the REST base URL from the build mode. PROD gets the production host, and UAT,
        // DEV, DEBUG and any unknown mode fall through to the beta host. getSensePassBaseUrl uses
        // this as a fallback when the stored HostConfig has no SensePass URL.
        switch (BuildMode.getBuildMode()) {

            case "PROD": //Prod
                return "https://pay.sensepass-api.com/api/";
            case "UAT":
            case "DEV":
            case "DEBUG":
            default:
                return "https://paybeta.sensepass-api.com/api/";
        }
    }

    /**
     * Returns SensePass socket url
     *
     * @return {@link String} url
     */
    private static String getSensePassSocketLocalUrl() {

        // Same build-mode switch as the REST URL, but it returns the socket.io endpoint on its own
        // port. getSensePassSocketUrl uses it when the database has no socket URL.
        switch (BuildMode.getBuildMode()) {

            case "PROD": //Prod
                return "https://pay.sensepass-api.com:8081/";
            case "UAT":
            case "DEV":
            case "DEBUG":
            default:
                return "https://paybeta.sensepass-api.com:8081/";
        }
    }

    /**
     * Returns instance for {@link SensePass}
     *
     * @return {@link SensePass}
     */
    public SensePass getInstance(Context mContext) {

        // Creates the instance on the first call and returns the same object on later calls.
        if (sensePass == null)
            sensePass = new SensePass();

        return sensePass;
    }


    /**
     *Getting SensePass base url and timeout sec from db
     *
     * @param context {@link Context}
     * @param dao {@link DAO}
     * @param callback {@link   SensePassCallback}
     *
     */

    public void getSensePassBaseUrl(Context context, DAO dao, final SensePassCallback callback) {

        // Reads the database off the main thread and hands the result to onPostExecute. The cast
        // means the context must be an Activity, or a ClassCastException is thrown here.
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                // Side effect: when Utils.isValidAmount accepts the stored timeout, this
                // overwrites the shared SensePassConstants.timeOutSec. Callers that build requests
                // inside this callback, such as initTxnDataApi, therefore use the stored timeout
                // rather than the default.
                if (dao != null) {
                    Integration integData = dao.getIntegData();
                    if (integData != null && Utils.isValidAmount(integData.getSENSE_PASS_TIMEOUT())) {
                       SensePassConstants.timeOutSec = Integer.parseInt(integData.getSENSE_PASS_TIMEOUT());
                    }
                    return dao.getHostConfig();
                }
                // With a null dao nothing is read and null goes to onPostExecute, which then falls
                // back to the build-mode URL.
                return null;
            }

            @Override
            public void onPostExecute(Object object) {

                // A stored SENSEPASS_URL that Utils.checkStringValue accepts is used. A missing
                // HostConfig or a rejected value falls back to getSensePassLocalBaseUrl, so the
                // callback receives a URL string in both branches.
                if (object instanceof HostConfig) {

                    HostConfig hostConfig = (HostConfig) object;
                    callback.status(Utils.checkStringValue(hostConfig.getSENSEPASS_URL())
                            ? hostConfig.getSENSEPASS_URL() : SensePass.getSensePassLocalBaseUrl());
                } else
                    callback.status(SensePass.getSensePassLocalBaseUrl());
            }
        }.execute();
    }

    /**
     * Getting SensePss Socket Url  from db
     *
     * @param context {@link Context}
     * @param dao {@link DAO}
     * @param callback {@link   SensePassCallback}
     *
     */

    public void getSensePassSocketUrl(DAO dao, Context context, final SensePassCallback callback) {

        // Same lookup-then-fallback pattern as getSensePassBaseUrl, except that it reads
        // SOCKET_SENSEPASS_URL and leaves the timeout untouched.
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                return dao.getHostConfig();
            }

            @Override
            public void onPostExecute(Object object) {

                if (object instanceof HostConfig) {

                    HostConfig hostConfig = (HostConfig) object;
                    callback.status(Utils.checkStringValue(hostConfig.getSOCKET_SENSEPASS_URL())
                            ? hostConfig.getSOCKET_SENSEPASS_URL() : SensePass.getSensePassSocketLocalUrl());
                } else
                    callback.status(SensePass.getSensePassSocketLocalUrl());
            }
        }.execute();
    }

    /**
     * Getting Is sensepassIs Avail or not from db
     *
     * @param context {@link Context}
     * @param dao {@link DAO}
     * @param callback {@link   SensePassCallback}
     *
     */
    public void isSensePassEnabled(Context context, DAO dao, final SensePassCallback callback) {

        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                return dao.getIntegData();
            }

            @Override
            public void onPostExecute(Object object) {

                // The callback receives true when SEN_PASS equals "1", ignoring case. If no
                // Integration row comes back the callback is never invoked, so callers must not
                // wait on it.
                if (object instanceof Integration) {
                    Integration integration = (Integration) object;
                    callback.status(integration.getSEN_PASS().equalsIgnoreCase("1"));
                }
            }
        }.execute();
    }

    /**
     * Returns {@link Integration} object
     *
     * @param dao      {@link DAO}
     * @param callback {@link SensePassCallback}
     */
    public void getIntegrationObject(Context context, DAO dao, final SensePassCallback callback) {

        // Hands the Integration row to the callback unchanged, or null when dao is null or nothing
        // is stored. The pairing helpers below build on this lookup.
        new BackgroundDBTask((Activity) context) {

            @Override
            public Object doInBackground() {
                return (dao != null) ? dao.getIntegData() : null;
            }

            @Override
            public void onPostExecute(Object object) {
                callback.status(object);
            }
        }.execute();
    }

    /**
     * Getting method for device id and apikey to ge device id from sensepass
     *
     * @param context  {@link Context}
     * @param dao      {@link DAO}
     * @param callbackForRequest {@link SensePassCallback}
     *
     */
    public void checkAndGetParingRequest(Context context, DAO dao, final SensePassCallback callbackForRequest) {

        // Builds the pairing body of pin code and API key from the Integration row. A null or
        // non-Integration result gets no callback.
        getIntegrationObject(context, dao, result -> {

            if (result instanceof Integration) {

                CommonAppPreference preference = new CommonAppPreference(context);
                Integration integration = (Integration) result;

                if (integration.getSEN_PASS().equalsIgnoreCase("1")) {

                    JSONObject data = new JSONObject();
                    // The API key is saved to preferences because the init, cancel, refund and
                    // status requests all read sensePassApiKey from there.
                    preference.putString("sensePassApiKey",
                            integration.getSENS_APIKY());

                    try {
                        data.put("pinCode", integration.getSENS_PIN());
                        data.put("apiKey", integration.getSENS_APIKY());
                    }catch (Exception e){

                        callbackForRequest.status(data);
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }

                    callbackForRequest.status(data);

                } else {
                    // When the integration is off, the device alias is wiped and the callback gets
                    // a String instead of a JSONObject, so callers can tell the two cases apart
                    // with instanceof.
                    preference.putString("sensePassDeviceAliasKey",
                            "");
                    callbackForRequest.status("");
                }
            }
        });
    }

    /**
     * Getting {@link JSONObject} from db with keys
     *
     * @param context {@link Context}
     * @param dao     {@link DAO}
     * @param callbackForRequest {@link SensePassCallback}
     *                           Here we are building the access token api request
     *                           (Note:We are building it only when any key value is changed
     *                           otherwise the callback is not called)
     */
    public void checkAndGetAuthTokenRequest(Context context, DAO dao, final SensePassCallback callbackForRequest) {

        // Decides whether the access-token call is needed and builds its body. The callback fires
        // only when SEN_PASS and SEN_PASS_TYP are both "1" and isChangeFromKeys returns false, so
        // a device that is already paired and unchanged gets no callback at all.
        getIntegrationObject(context, dao, result -> {

            CommonAppPreference preference = new CommonAppPreference(context);
            // A missing Integration row or a disabled SEN_PASS flag clears the stored token,
            // merchant and branch through clearSensePassPreferenceData, with no callback.
            if (result instanceof Integration) {

                Integration integration = (Integration) result;

                if (integration.getSEN_PASS().equalsIgnoreCase("1")) {

                    JSONObject authRequest = new JSONObject();
                    if (integration.getSEN_PASS_TYP().equalsIgnoreCase("1")) {

                        // isChangeFromKeys is true when the stored merchant and branch match the
                        // row and an alias exists, so its negation means pairing is needed.
                        // Example: stored merchant "M1" and row merchant "M2" gives false, so a
                        // new request is built.
                        if (!isChangeFromKeys(integration, preference)) {

                            Utils.logPrint('E', "SP change in value");
                            try {

                                // The alias is cleared before pairing. If the token or device-ID
                                // call then fails, the next check finds no alias and pairing runs
                                // again.
                                preference.putString("sensePassDeviceAliasKey",
                                        "");

                                authRequest.put("clientId", integration.getCLNT_ID());
                                authRequest.put("clientSecret", integration.getCLNT_SERT_ID());

                                // Merchant and branch are stored now because
                                // getDeviceIDFromSensePass later reads them from preferences for
                                // the device-ID call.
                                preference.putString("sensePassMerchantIDKey",
                                        integration.getMRCHNT_ID());
                                preference.putString("sensePassBranchIDKey",
                                        integration.getBRNCH_ID());
                                callbackForRequest.status(authRequest);
                            }catch (Exception e){

                                callbackForRequest.status(authRequest);

                                if (Utils.isLogRequired())
                                    AsosManager.getInstance().sendSos(context, dao,
                                    "SensePassParingFail",
                                    "accessTokenAPI:Pairing failed.");

                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                        } else {

                            Utils.logPrint('E', "SP No change in value");
                        }
                    }

                } else
                    clearSensePassPreferenceData(preference);

            } else
                clearSensePassPreferenceData(preference);
        });
    }

    /*
     * Find out the AccessToken api needed or not
     */

    private boolean isChangeFromKeys(Integration integration, CommonAppPreference preference) {

        // Every condition must hold: both objects present, both IDs non-null, the stored merchant
        // and branch equal to the row's values, and a stored alias accepted by
        // Utils.checkStringValue. Any null input yields false, which the caller treats as "pairing
        // needed".
        return (integration != null) && (preference != null) &&
                (integration.getMRCHNT_ID() != null) && (integration.getBRNCH_ID() != null) &&
                (preference.getString("sensePassMerchantIDKey", "").equals(integration.getMRCHNT_ID())) &&
                (preference.getString("sensePassBranchIDKey", "").equals(integration.getBRNCH_ID())) &&
                Utils.checkStringValue(preference.getString(
                        "sensePassDeviceAliasKey", ""));
    }

    /**
     * Wipes the token, merchant and branch keys. The API key and the device alias are left as they
     * are.
     */
    private void clearSensePassPreferenceData(CommonAppPreference preference) {

        if (preference != null) {

            preference.putString("sensePassAccessTokenKey",
                    "");
            preference.putString("sensePassMerchantIDKey",
                    "");
            preference.putString("sensePassBranchIDKey",
                    "");
        }
    }


    /**
     * Doing Init transaction api
     *
     * @param context {@link Context}
     * @param phNo    {@link String}
     * @param emailId {@link String}
     * @param dao     {@link DAO}
     * @param sensePassCallback {@link SensePassCallback}
     */
    public void initTxnDataApi(Context context, String phNo, String emailId, DAO dao, SensePassCallback sensePassCallback) {

        // The base URL lookup also refreshes timeOutSec. Both the client timeout and the request's
        // timeOut field are read after it, inside this callback.
        getSensePassBaseUrl(context, dao, result -> {

            String baseUrl = (String) result;
            // getInitTxnRequest reads the summed amount, the stored alias and the API key at this
            // moment, so all of them must be set before the call.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                    getInitTxnRequest(context, phNo, emailId).toString());
            Call<ResponseBody> call = AppClient.getApiClient(context,
                    baseUrl,
                    SensePassConstants.timeOutSec).create(ApiInterface.class).initTxnApi(body);

            // Both outcomes go to the same callback: success passes the response object and
            // failure passes the error object. The caller has to check for a Retrofit Response
            // itself.
            new NetworkCall().getInstance(context).sensePassWebService(context, call, new RetrofitCallBack() {
                @Override
                public void onSuccess(int responseCode, Object responseObject) {

                    try {
                        // If the caller's callback throws, it is called a second time with the
                        // string "Failure".
                        sensePassCallback.status(responseObject);
                    } catch (Exception e) {

                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        sensePassCallback.status("Failure");
                    }
                }

                @Override
                public void onFailure(int responseCode, Object ErrorObject) {

                    sensePassCallback.status(ErrorObject);
                }
            });
        });
    }

    /**
     * create a JSON object
     * <p>
     * Key: timeOut is INT Key
     * Key: amount is a whole number of cents
     * Key: currency is string key(E.g USD)
     * Key: method  is string key(E.g Credit)
     * Key: maxInstallments is int key
     * Key: deviceId is string key
     * Key: apiKey is string (stored in preferences)
     * Key: clientPhoneNumber is string key(optional)
     * Key: clientEmail is string key(optional)
     * Key: items and products are arrays with a single entry
     *
     * @param phNo    {@link String} mobile number
     * @param emailId {@link String} email id
     * @return {@link JSONObject} for init transaction api
     */
    public JSONObject getInitTxnRequest(Context context, String phNo, String emailId) {

        // Builds the init body. The amount is sent in cents with isCent true, and the same value
        // fills the price and unitPrice of the single item and the amount of the single product.
        JSONObject initTxnReq = new JSONObject();

        JSONObject product = new JSONObject();
        JSONObject paymentMethodData = new JSONObject();
        JSONObject paymentInfo = new JSONObject();
        JSONObject receiptInfo = new JSONObject();
        JSONObject items = new JSONObject();

        JSONArray itemJsonArray = new JSONArray();
        JSONArray productJsonArray = new JSONArray();

        // Converts the summed display amount to cents by rounding rather than truncating. If
        // getDoubleValue yields 12.34, multiplying by 100 gives 1233.9999999999998 in double
        // arithmetic; Math.round turns that into 1234, where a cast would give 1233.
        long amount = Math.round(Utils.getDoubleValue(BaseActivity.getSummedAmount()) * 100);

        try {
            paymentMethodData.put("type", "");
            paymentMethodData.put("url", "");

            paymentInfo.put("mode", "");
            paymentInfo.put("accountingProvider", "");
            paymentInfo.put("receiptInfo", receiptInfo);

            receiptInfo.put("customer_id", "");
            receiptInfo.put("firstName", "");
            receiptInfo.put("lastName", "");
            receiptInfo.put("address", "");
            receiptInfo.put("city", "");
            receiptInfo.put("zipCode", "");
            receiptInfo.put("socialID", "");
            receiptInfo.put("phoneNumber", "");
            receiptInfo.put("language", "");
            receiptInfo.put("currencyCode", "");
            receiptInfo.put("email", "");
            receiptInfo.put("discount", "");
            receiptInfo.put("vat", "");

            items.put("price", amount);
            items.put("currency", "USD");
            items.put("quantity", "1");
            items.put("unitPrice", amount);
            items.put("dueDate", "");
            items.put("description", "DenovoPay");

            itemJsonArray.put(items);

            product.put("name", "DenovoPay");
            product.put("quantity", "1");
            product.put("amount", amount);
            product.put("discount", "");
            product.put("posIdentifier", "");

            productJsonArray.put(product);

            // timeOut is the shared seconds value, which getSensePassBaseUrl may just have
            // refreshed from the database.
            initTxnReq.put("timeOut", SensePassConstants.timeOutSec);
            initTxnReq.put("amount", amount);
            initTxnReq.put("maxInstallments", 0);
            initTxnReq.put("isCent", true);
            initTxnReq.put("currency", "USD");
            initTxnReq.put("method", "Credit");
            // deviceId is the alias stored by pairing. An unpaired device gets the getString
            // default instead.
            initTxnReq.put("deviceId", new CommonAppPreference(context).getString("sensePassDeviceAliasKey", ""));
            initTxnReq.put("apiKey", new CommonAppPreference(context).getString("sensePassApiKey", ""));
            initTxnReq.put("branchId", "");
            initTxnReq.put("returnURL", "");
            initTxnReq.put("cancelURL", "");
            initTxnReq.put("callbackURL", "");
            // Phone and email are passed through unchanged; initTxnApi supplies empty strings for
            // both.
            initTxnReq.put("clientPhoneNumber", phNo);
            initTxnReq.put("clientEmail", emailId);
            initTxnReq.put("reason", "");
            initTxnReq.put("items", itemJsonArray);
            initTxnReq.put("products", productJsonArray);


        } catch (Exception e) {

            // A JSONException part way through is only logged, so the returned object may be only
            // partly filled.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return initTxnReq;
    }


    /**
     * create a JSON object
     * <p>
     * Key: transactionID  is string key(we will get from initTxnAPI response,Transaction Number as key)
     * Key: apiKey is string (stored in preferences)
     *
     * @return {@link JSONObject} for transaction status request
     */
    private JSONObject getTxnStatusRequest(Context context, String txnId) {

        // Status-check body: the given transaction ID plus the stored API key.
        JSONObject txnStatusRequest = new JSONObject();
        try {
            txnStatusRequest.put("transactionID", txnId);
            txnStatusRequest.put("apiKey", new CommonAppPreference(context).getString("sensePassApiKey", ""));

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return txnStatusRequest;
    }

    /*
     * Returning string after removed first and last char
     *
     */

    public String removeFirstAndLastChar(String str) {

        // Drops one character from each end, so "[abc]" becomes "abc". Input rejected by
        // Utils.checkStringValue yields an empty string.
        return Utils.checkStringValue(str) ? str.substring(1, str.length() - 1) : "";
    }


    /*
     * Committing the payment Api
     *
     *
     */

    public void commitPayment(Context context, int secondsToCommit, String commitLink, String message,
                              boolean needToUpdateStatus) {

        try {

            // Commits an approved payment by using commitLink as its own base URL, with
            // secondsToCommit as the client timeout. A slash is appended because Retrofit requires
            // base URLs to end with one.
            Call<ResponseBody> call = AppClient.getApiClient(context,
                    commitLink + "/",
                    secondsToCommit).create(ApiInterface.class).commitPayment();

            new NetworkCall().getInstance(context).sensePassWebService(context, call, new RetrofitCallBack() {
                @Override
                public void onSuccess(int responseCode, Object responseObject) {

                    // With needToUpdateStatus true, APPROVED is reported on success, on failure
                    // and when building the call throws, so the dialog closes whatever the commit
                    // outcome. updateLocalDB passes false and only commits.
                    if (needToUpdateStatus) {
                        updateTxnStatus(context, message, SensePassStatusCode.APPROVED.code);
                    }

                    // The success body is parsed only for logging; nothing in it changes any
                    // state.
                    if (responseObject instanceof Response) {

                        Response response = (Response) responseObject;
                        if (response.body() != null) {

                            try {

                                JSONObject responseObj = new JSONObject(((ResponseBody) response.body()).string());
                                Utils.logPrint('I', "status response " + responseObj);

                            } catch (Exception e) {

                                Utils.logPrint('E', Utils.stackTraceToString(e));

                            }
                        }
                    }
                }

                @Override
                public void onFailure(int responseCode, Object ErrorObject) {

                    if (needToUpdateStatus) {
                        updateTxnStatus(context, message, SensePassStatusCode.APPROVED.code);
                    }
                }
            });

        } catch (Exception e) {

            if (needToUpdateStatus) {
                updateTxnStatus(context, message, SensePassStatusCode.APPROVED.code);
            }
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    /**
     * Sending Cancel Request to Server To Cancel the transaction
     *
     * @param context {@link Context}
     * @param dao     {@link DAO}
     */
    private void cancelTxnApi(Context context, DAO dao) {

        // The spinner stays visible until onFailure hides it or a closing updateTxnStatus does.
        // Success only logs, so any later status change comes from socket messages or the idle
        // timer.
        showCancelProgress(true);

        getSensePassBaseUrl(context, dao, result -> {

            String baseUrl = (String) result;
            RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                    getTxnCancelRequest(context).toString());
            // The transaction ID is passed alongside the body of alias and API key. It is the
            // TransactionNumber saved from the init response.
            Call<ResponseBody> call = AppClient.getApiClient(context,
                    baseUrl,
                    SensePassConstants.timeOutSec).create(ApiInterface.class).cancelTxnApi(
                    getTransactionID(), body);

            new NetworkCall().getInstance(context).sensePassWebService(context, call, new RetrofitCallBack() {
                @Override
                public void onSuccess(int responseCode, Object responseObject) {

                    if (responseObject instanceof Response) {

                        Response response = (Response) responseObject;
                        if (response.body() != null) {

                            try {

                                JSONObject responseObj = new JSONObject(((ResponseBody) response.body()).string());

                                Utils.logPrint('I', "status response " + responseObj);

                            } catch (Exception e) {

                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int responseCode, Object ErrorObject) {

                    // A failed cancel hides the spinner, stores the failure text in BaseActivity,
                    // shows a toast and closes the flow with NETWORK_ERROR through
                    // updateTxnStatus.
                    showCancelProgress(false);

                    if (ErrorObject instanceof Response) {

                        Response response = (Response) ErrorObject;
                        if (response.errorBody() != null) {

                            try {

                                JSONObject responseObj = new JSONObject(response.errorBody().string());

                                Utils.logPrint('I', "status error response " + responseObj);

                            } catch (Exception e) {

                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                        }
                    }

                    if (Utils.isLogRequired()) {

                        UICardPresentScreen.logCatList.append("Transaction cancellation failed").append(", ");
                        UICardPresentScreen.txnFlowLogList.append("Transaction cancellation failed").append(", ");
                    }

                    BaseActivity.setDisplayMsg(context.getString(R.string.txn_cancel_fail));
                    Utils.showToastMsgInThread(context, context.getString(R.string.txn_cancel_fail));
                    updateTxnStatus(context, context.getString(R.string.txn_cancel_fail),
                            SensePassStatusCode.NETWORK_ERROR.code);
                }
            });
        });
    }

    private void showCancelProgress(boolean state) {

        // Does nothing until openDialog has supplied the spinner.
        if (getCancelProgress() != null) getCancelProgress().setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * create a JSON object
     * <p>
     * For cancelTxn request we are passing the deviceId and API key
     *
     * @return {@link JSONObject} request for counter payment cancel transaction
     */
    private Object getTxnCancelRequest(Context context) {

        // Cancel body: the stored alias and API key. The transaction itself is named separately in
        // the API call.
        JSONObject txnCancelRequest = new JSONObject();
        CommonAppPreference preference = new CommonAppPreference(context);

        try {
            txnCancelRequest.put("deviceId", preference.getString("sensePassDeviceAliasKey", ""));
            txnCancelRequest.put("apiKey", preference.getString("sensePassApiKey", ""));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        return txnCancelRequest;
    }


    /**
     * Sending Refund transaction request
     *
     * @param context           {@link Context}
     * @param walletTransaction {@link WalletTransaction}
     * @param dao               {@link DAO}
     * @param sensePassCallback {@link SensePassCallback}
     */
    public void refundTxnApi(Context context, WalletTransaction walletTransaction, DAO dao,
                             SensePassCallback sensePassCallback) {

        // Passes both refund outcomes straight to the caller, as initTxnDataApi does, without
        // parsing anything here.
        getSensePassBaseUrl(context, dao, result -> {

            String baseUrl = (String) result;
            RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                    getRefundRequest(context, walletTransaction).toString());
            Call<ResponseBody> call = AppClient.getApiClient(context,
                    baseUrl,
                    SensePassConstants.timeOutSec).create(ApiInterface.class).refundTxnApi(body);

            new NetworkCall().getInstance(context).sensePassWebService(context, call, new RetrofitCallBack() {
                @Override
                public void onSuccess(int responseCode, Object responseObject) {

                    sensePassCallback.status(responseObject);
                }

                @Override
                public void onFailure(int responseCode, Object ErrorObject) {

                    sensePassCallback.status(ErrorObject);
                }
            });
        });
    }


    /**
     * create a JSON object
     * <p>
     * request: deviceId, transactionNumber, apiKey
     *
     * @param walletTransaction
     * @return {@link JSONObject} refund request
     */
    private Object getRefundRequest(Context context, WalletTransaction walletTransaction) {

        // Unlike the init and cancel bodies, deviceId comes from the stored WalletTransaction
        // rather than the current alias. The refund therefore names the device recorded with the
        // original payment.
        JSONObject refundRequest = new JSONObject();
        CommonAppPreference preference = new CommonAppPreference(context);
        try {
            refundRequest.put("deviceId", walletTransaction.getDeviceId());
            refundRequest.put("transactionNumber", walletTransaction.getWalletTransactionNumber());
            refundRequest.put("apiKey", preference.getString("sensePassApiKey", ""));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        return refundRequest;
    }

    private AppCompatTextView getInfoTextView() {
        return textViewInfo;
    }

    private void setInfoTextView(AppCompatTextView textView) {
        this.textViewInfo = textView;
    }

    public SensePassCallback getCallback() {
        return callback;
    }

    public void setCallback(SensePassCallback callback) {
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

    public ProgressBar getCancelProgress() {
        return cancelProgress;
    }

    public void setCancelProgress(ProgressBar cancelProgress) {
        this.cancelProgress = cancelProgress;
    }

    /**
     * Open a alert dialog when pay with SensePass
     * The dialog shows the non applicable amounts and the transaction amount
     */
    public void openDialog(Context context, FeeManager feeManager, DAO dao, SensePassCallback callback) {

        // Builds the payment dialog and keeps its views in fields for the socket and timer
        // callbacks. It then either asks for confirmation or starts the transaction at once.
        Utils.logPrint('I', "Opening alert..");

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_sense_pass_payment, null);
        AppCompatTextView textViewNAMessage = dialogLayout.findViewById(R.id.textViewNAMessage);
        AppCompatTextView textViewAmount = dialogLayout.findViewById(R.id.textViewAmount);
        AppCompatTextView textViewCancel = dialogLayout.findViewById(R.id.textViewCancel);
        AppCompatTextView textViewConfirm = dialogLayout.findViewById(R.id.textViewConfirm);
        LinearLayout linearLayoutConfirmSection = dialogLayout.findViewById(R.id.confirmationSection);
        GifImageView imageViewGif = dialogLayout.findViewById(R.id.loaderGifImg);
        AppCompatTextView textViewInfo = dialogLayout.findViewById(R.id.textViewInfo);
        AppCompatTextView textViewTitle = dialogLayout.findViewById(R.id.titleTxt);
        LinearLayoutCompat linearLayoutLoader = dialogLayout.findViewById(R.id.linearLayoutLoaderSection);
        LinearLayoutCompat linearLayoutQRCSection = dialogLayout.findViewById(R.id.linearLayoutQRCSection);
        AppCompatImageView imageViewQRCode = dialogLayout.findViewById(R.id.qrCodeImageView);
        RelativeLayout rLayoutTitleSection = dialogLayout.findViewById(R.id.rLayoutTitleSection);
        AppCompatImageView imageViewClose = dialogLayout.findViewById(R.id.imageViewClose);
        ProgressBar cancelProgress = dialogLayout.findViewById(R.id.asp_cancelProgress);

        //Calculating tip rate
        if ((feeManager.getFeeType().equalsIgnoreCase("5") ||
                feeManager.isTrueCashDiscountEnabled()) &&
                Utils.isValidAmount(BaseActivity.getTipPercentSelected())) {

            // When fee type "5" or true cash discount is on and a tip percent is selected, the tip
            // amount is recomputed from the actual amount before the total is displayed below.
            BaseActivity.setTipAmount(String.valueOf(TipManager.getInstance().getTipRate(
                    Utils.getDoubleValue(BaseActivity.getActualAmount()),
                    BaseActivity.getTipPercentSelected())));
        }

        // Fills the message that lists the fee and taxes being dropped; the line after it shows
        // the total with tip.
        setNonApplicableData(context, textViewNAMessage, feeManager);

        textViewAmount.setText(BreakUpManager.getInstance().
                prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithTip()));

        textViewTitle.setText(context.getResources().getString(R.string.confirmation));
        // These fields let updateTxnStatus, setQRCode, setCloseViewState and showCancelProgress
        // reach this dialog's views later from other threads. Each openDialog call replaces them.
        setInfoTextView(textViewInfo);
        setCallback(callback);
        setLinearLayoutQRCSection(linearLayoutQRCSection);
        setImageViewClose(imageViewClose);
        setCancelProgress(cancelProgress);

        // The close button stays hidden until initTxnApi gets a successful response, because
        // before that there is no transaction ID to cancel.
        imageViewClose.setVisibility(View.GONE);

        // The confirmation step appears only when a fee or tax would be dropped. Otherwise the
        // else branch starts the transaction straight away.
        if (nonApplicableDataIsAvailableForSensePass()) {

            if (Utils.isLogRequired()) {

                UICardPresentScreen.logCatList.append("Opening confirmation window").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Opening confirmation window").append(", ");
            }

            // Twenty-second countdown on the cancel button. When it runs out the listener receives
            // the cancel string, and the flow closes with CODE_CLOSE just as if the user had
            // cancelled.
            CountDownTimer lifeTime = setLifeTime(context, textViewCancel, data -> {

                if (data instanceof String && ((String) data)
                        .equalsIgnoreCase(context.getResources().getString(R.string.cancel))) {

                    updateTxnStatus(context, context.getResources().getString(R.string.cancel), SensePassStatusCode.CODE_CLOSE.code);
                }
            });

            textViewConfirm.setOnClickListener(v -> {

                if (Utils.isLogRequired()) {

                    UICardPresentScreen.logCatList.append("Action ").append("Confirm").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("Confirm").append(", ");
                }

                // Confirm needs a network connection. Without one a toast is shown, and the dialog
                // and countdown carry on unchanged.
                if (Utils.isNetWorkConnected()) {

                    // Stopping the countdown first keeps it from closing the flow while the init
                    // request is running.
                    if (lifeTime != null) lifeTime.cancel();

                    linearLayoutConfirmSection.setVisibility(View.GONE);
                    linearLayoutLoader.setVisibility(View.VISIBLE);
                    textViewTitle.setText(context.getResources().getString(R.string.processing));
                    // clearNonApplicableData must run before initTxnApi, because the init body
                    // reads the summed amount that it sets.
                    clearNonApplicableData();
                    initTxnApi(context, imageViewQRCode, dao);

                } else
                    Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again),
                            Toast.LENGTH_SHORT).show();
            });

            textViewCancel.setOnClickListener(v -> {

                if (Utils.isLogRequired()) {

                    UICardPresentScreen.logCatList.append("Action ").append("Cancel").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("Cancel").append(", ");
                }
                if (lifeTime != null) lifeTime.cancel();

                updateTxnStatus(context, context.getResources().getString(R.string.cancel), SensePassStatusCode.CODE_CLOSE.code);
            });

        } else {
            if (Utils.isNetWorkConnected()) {
                if (Utils.isLogRequired()) {

                    UICardPresentScreen.logCatList.append("Confirmation not required").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Confirmation not required").append(", ");
                }

                // This path has no countdown. Instead, any idle timer still held in the field is
                // cancelled before a new transaction starts.
                if (timer != null) timer.cancel();

                linearLayoutConfirmSection.setVisibility(View.GONE);
                linearLayoutLoader.setVisibility(View.VISIBLE);
                textViewTitle.setText(context.getResources().getString(R.string.processing));
                clearNonApplicableData();
                initTxnApi(context, imageViewQRCode, dao);
            } else
                Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again),
                        Toast.LENGTH_SHORT).show();
        }

        imageViewClose.setOnClickListener(v -> {

            if (Utils.isLogRequired()) {

                UICardPresentScreen.logCatList.append("Action ").append("Close").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action ").append("Close").append(", ");
                UICardPresentScreen.logCatList.append("Transaction canceled by user").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Transaction canceled by user").append(", ");
            }

            // Closing asks the server to cancel only when the network is up and a transaction ID
            // exists. The CODE_NON status shows the cancelling message without closing the dialog.
            if (Utils.isNetWorkConnected()) {
                if (Utils.checkStringValue(getTransactionID())) {
                    setCloseViewState(context, View.GONE);
                    updateTxnStatus(context, context.getResources().getString(R.string.cancelling_transaction),
                            SensePassStatusCode.CODE_NON.code);
                    cancelTxnApi(context, dao);
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // setAlertDialog stores the created dialog so updateTxnStatus can dismiss it later; the
        // view is attached afterwards.
        final AlertDialog dialog = builder.create();
        setAlertDialog(dialog);

        dialog.setView(dialogLayout);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);

        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Applies the animation style and a transparent window background, so only the layout's
        // own background shows.
        params.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The listener returns false in every case, so key events are not consumed. Releasing Back
        // only re-applies setCancelable(false) on the dialog.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {

            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (event.getAction() == KeyEvent.ACTION_UP) {

                    dialog.setCancelable(false);
                }
            }
            return false;
        });

        // Cancel and dismiss both disconnect the socket, so closing the dialog by either route
        // ends the socket session.
        dialog.setOnCancelListener(dialogInterface -> {

            Utils.logPrint('I', "SP dialog cancel listener called");
            disConnectSocket();
        });

        dialog.setOnDismissListener(dialogInterface -> {
            Utils.logPrint('I', "SP dialog dismiss listener called");
            disConnectSocket();
        });

        // The dialog is not shown when the Activity is finishing or the dialog is already visible.
        if (!((Activity) context).isFinishing() && !dialog.isShowing())
            dialog.show();
    }

    private void setNonApplicableData(Context context,
                                      AppCompatTextView textViewNAMessage, FeeManager feeManager) {

        // Builds the not-applicable message in one of two layouts, chosen by whether true cash
        // discount is enabled.
        StringBuilder naStringBuilder = new StringBuilder();

        // Cash-discount layout: a discount line if Utils.isValidAmount accepts it, then any taxes
        // with the not-applicable suffix, and in every case the new-amount lead-in.
        if (feeManager.isTrueCashDiscountEnabled()) {

            String discountAmount = Utils.getFormattedStringNumber(String.valueOf(
                    BreakUpManager.getInstance().getTotalFee()));

            if (Utils.isValidAmount(discountAmount))
                naStringBuilder.append(context.getResources().getString(R.string.discount_appied_txn, discountAmount)).append("\n");

            if (Utils.isValidAmount(BaseActivity.getLocalTax()) ||
                    Utils.isValidAmount(BaseActivity.getStateTax())) {

                if (Utils.isValidAmount(BaseActivity.getLocalTax()))
                    naStringBuilder.append(BaseActivity.getLocalTaxLabel()).append(" ")
                            .append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getLocalTax()))).append(" ");

                if (Utils.isValidAmount(BaseActivity.getStateTax()))
                    naStringBuilder.append(BaseActivity.getStateTaxLabel()).append(" ")
                            .append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getStateTax()))).append(" ");

                naStringBuilder.append(" " + context.getResources().getString(R.string.is_not_applicable_for_this_txn));
            }

            naStringBuilder.append("\n" + context.getResources().getString(R.string.new_txn_amt_is) + " ");

        } else {

            // Fee layout: the fee label defaults to "Fee" when BaseActivity has none. Example: fee
            // 1.50, local tax 0.80 and no state tax give the fee label and amount, the local tax
            // label and amount, the not-applicable suffix, then a new line with the new-amount
            // lead-in.
            if (Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee())) {
                String discountFee = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee());
                String feeType = Utils.checkStringValue(BaseActivity.getFeeLabel()) ?
                        BaseActivity.getFeeLabel() : "Fee";
                naStringBuilder.append(feeType).append(" ").append(discountFee).append(" ");
            }

            if (Utils.isValidAmount(BaseActivity.getLocalTax()))
                naStringBuilder.append(BaseActivity.getLocalTaxLabel()).append(" ")
                        .append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getLocalTax()))).append(" ");

            if (Utils.isValidAmount(BaseActivity.getStateTax()))
                naStringBuilder.append(BaseActivity.getStateTaxLabel()).append(" ")
                        .append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getStateTax()))).append(" ");

            // If no fee or tax was appended, the message only introduces the transaction amount.
            if (naStringBuilder.length() > 0) {
                naStringBuilder.append(" " + context.getResources().getString(R.string.is_not_applicable_for_this_txn));
                naStringBuilder.append("\n" + context.getResources().getString(R.string.new_txn_amt_is) + " ");
            } else {
                naStringBuilder.append(context.getResources().getString(R.string.yourtransactionamountis) + " ");
            }
        }
        textViewNAMessage.setText(naStringBuilder.toString());
    }

    /**
     * Methods to check non applicable amounts(fee,state tax, local tax) are available or not
     *
     * @return True if above data is available otherwise false
     */
    public boolean nonApplicableDataIsAvailableForSensePass() {

        // True when the local tax, state tax or total fee passes Utils.isValidAmount. openDialog
        // uses it to decide whether to show the confirmation step.
        return Utils.isValidAmount(BaseActivity.getLocalTax()) ||
                Utils.isValidAmount(BaseActivity.getStateTax()) ||
                Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee());
    }

    /**
     * Method to clear non applicable amounts(fee,state tax, local tax)
     */
    public void clearNonApplicableData() {
        // The summed amount is taken from the total with tip before the taxes and fees are
        // cleared. getInitTxnRequest later converts this stored value to cents, and the tip line
        // is reset to "0".
        BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithTip()));
        BaseActivity.setStateTaxLabel("");
        BaseActivity.setLocalTaxLabel("");
        BaseActivity.setStateTax("");
        BaseActivity.setLocalTax("");
        BreakUpManager.getInstance().clearNAFees();
        BaseActivity.setTipLine("0");
    }

    /**
     * Generates the QR code and shows it in the QR section
     *
     * @param context    {@link Context}
     * @param qrContent  {@link String} data to convert QR
     * @param ivQRimage  {@link AppCompatImageView}
     */
    private void setQRCode(Context context, String qrContent, AppCompatImageView ivQRimage) {

        // Encodes the link with zxing error-correction level Q, which can recover roughly a
        // quarter of damaged codewords, and a two-module margin.
        Bitmap bitMap = QRCodeHelper
                .newInstance(context)
                .setContent(qrContent)
                .setErrorCorrectionLevel(ErrorCorrectionLevel.Q)
                .setMargin(2)
                .getQRCOde();

        // If encoding produces no bitmap, the QR section stays hidden.
        if (bitMap != null) {
            getLinearLayoutQRCSection().setVisibility(View.VISIBLE);
            ivQRimage.setImageBitmap(bitMap);
        }
    }

    /**
     * Timer for the confirmation screen, cancels when it finishes
     *
     * @param context        {@link Context}
     * @param textViewCancel {@link AppCompatTextView} shows the remaining seconds
     * @param data           {@link CardEntryListener} notified when the timer finishes
     * @return started {@link CountDownTimer}
     */
    private CountDownTimer setLifeTime(Context context, AppCompatTextView textViewCancel, CardEntryListener data) {

        // Runs for 20000 ms with a 1000 ms tick; the timer is started before it is returned.
        return new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {

                if (textViewCancel != null) {

                    // Seconds are zero-padded to two digits. With 9400 ms left, 9400 / 1000 gives
                    // 9, which becomes "09", and the button shows the cancel label followed by
                    // "(09)".
                    String tempTime = String.valueOf(millisUntilFinished / 1000);
                    if (tempTime.length() == 1) {
                        tempTime = "0" + tempTime;
                    }
                    String timeWithString = String.format("%s(%s)", context.getResources().getString(R.string.cancel_transaction),
                            tempTime);
                    textViewCancel.setText(timeWithString);

                }
            }

            public void onFinish() {

                Utils.logPrint('I', "time done");
                // Sends the cancel string as if the user had chosen cancel; openDialog's listener
                // matches that string and closes the flow.
                data.getData(context.getResources().getString(R.string.cancel));
            }
        }.start();
    }


    /*
     * Validation of phoneNo and email ids
     *
     */

    private boolean validationForInitTxn(Context context, TextInputEditText txtPhoneNumbID,
                                         TextInputEditText txtEmailID, AppCompatCheckBox checkboxId) {

        // Phone and email are optional, but a non-empty phone shorter than 10 characters fails,
        // and so does a non-empty email that fails Utils.isValidEmail. With the checkbox
        // unchecked, at least one of the two must be given. Example: phone "12345" fails the first
        // rule, while both fields blank with the box checked passes.
        String phoneNo = txtPhoneNumbID.getText().toString().trim();
        String emailID = txtEmailID.getText().toString().trim();

        if (Utils.checkStringValue(phoneNo) && phoneNo.length() < 10) {
            txtPhoneNumbID.setError(context.getString(R.string.entervalidmobnum));
            return false;

        } else if (Utils.checkStringValue(emailID) && !Utils.isValidEmail(emailID)) {
            txtEmailID.setError(context.getString(R.string.enter_valid_email_id));
            return false;

        } else if (!checkboxId.isChecked() &&
                !Utils.checkStringValue(phoneNo) &&
                !Utils.checkStringValue(emailID)) {

            Toast.makeText(context,"you should select any one option", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * initializing the transaction
     */
    private void initTxnApi(Context context, AppCompatImageView imageViewQRCode, DAO dao) {

        if (Utils.isLogRequired()) {

            UICardPresentScreen.logCatList.append("Transaction initialization started").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Transaction initialization started").append(", ");
        }

        // Records the current connectivity in BaseActivity before the request goes out.
        BaseActivity.setNetWorkMode(new ConnectivityListener().getConnectivityInstance(context));
        // Phone and email are sent empty on this path.
        initTxnDataApi(context, "", "", dao,
                socketCallback -> {
                    if (socketCallback instanceof Response) {

                        Response response = (Response) socketCallback;
                        try {

                            if (response.body() != null) {

                                if (Utils.isLogRequired()) {

                                    UICardPresentScreen.logCatList.append("Transaction initialized").append(", ");
                                    UICardPresentScreen.txnFlowLogList.append("Transaction initialized").append(", ");
                                }

                                // The socket starts opening before the body is parsed. The INIT
                                // status shows its message without closing the dialog, and the
                                // close button becomes usable now.
                                initSocket(dao, context);
                                updateTxnStatus(context, context.getResources().getString(R.string.txn_initialized),
                                        SensePassStatusCode.INIT.code);
                                setCloseViewState(context, View.VISIBLE);
                                JSONObject jsonObject = new JSONObject(((ResponseBody) response.body()).string());
                                Utils.logPrint('I', "Init txn response " + jsonObject);

                                // The TransactionNumber becomes the cancel target. The QR content
                                // is paymentMethodData.directAppLinks.androidLink, read with
                                // optString so a missing key yields an empty string instead of
                                // throwing.
                                setTransactionID(jsonObject.getString("TransactionNumber"));
                                JSONObject paymentMethodDataObj = new JSONObject(jsonObject.get("paymentMethodData").toString());
                                JSONObject directAppLinksObj = new JSONObject(paymentMethodDataObj.get("directAppLinks").toString());
                                setQRCode(context, directAppLinksObj.optString("androidLink"), imageViewQRCode);

                                // The idle timer starts only after the QR code has been set.
                                startIdealTimer(context);

                            } else {

                                if (Utils.isLogRequired()) {

                                    UICardPresentScreen.logCatList.append("Transaction initialization failed").append(", ");
                                    UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed").append(", ");
                                }

                                // A server error body carries a message field. It is shown as a
                                // toast and also used as the closing status text.
                                if (response.errorBody() != null) {

                                    JSONObject jsonObjectErrorRequest = new JSONObject(response.errorBody().string());
                                    Utils.logPrint('I', "Init txn response " + jsonObjectErrorRequest);

                                    String errorMsg = jsonObjectErrorRequest.getString("message");
                                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                    updateTxnStatus(context, errorMsg, SensePassStatusCode.CODE_CLOSE.code);

                                } else {

                                    Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn),
                                            Toast.LENGTH_SHORT).show();
                                    updateTxnStatus(context, context.getResources().getString(R.string.could_not_init_txn),
                                            SensePassStatusCode.CODE_CLOSE.code);
                                }
                            }

                        } catch (Exception e) {

                            // Any parse failure, including a missing TransactionNumber or link
                            // object, closes the flow with the generic could-not-init message.
                            if (Utils.isLogRequired()) {

                                UICardPresentScreen.logCatList.append("Transaction initialization failed, Exception:").append(Utils.stackTraceToString(e)).append(", ");
                                UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed, Exception:").append(e.getMessage()).append(", ");
                            }

                            Utils.logPrint('E', Utils.stackTraceToString(e));

                            Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                            updateTxnStatus(context, context.getResources().getString(R.string.could_not_init_txn),
                                    SensePassStatusCode.CODE_CLOSE.code);
                        }
                    } else {

                        // A result that is not a Retrofit Response closes the flow with the same
                        // could-not-init message.
                        if (Utils.isLogRequired()) {

                            UICardPresentScreen.logCatList.append("Transaction initialization failed").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Transaction initialization failed, Exception:").append(", ");
                        }

                        Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn),
                                Toast.LENGTH_SHORT).show();
                        updateTxnStatus(context, context.getResources().getString(R.string.could_not_init_txn),
                                SensePassStatusCode.CODE_CLOSE.code);
                    }
                });
    }

    /*
     * Create a socket connection
     *
     * @param dao     {@link DAO}
     * @param context {@link Context}
     */
    private void initSocket(DAO dao, Context context) {

        // Resolves the socket URL, then opens a new socket.io connection identified by the device
        // alias.
        getSensePassSocketUrl(dao, context, result -> {

            String url = (String) result;
            CommonAppPreference preference = new CommonAppPreference(context);

            if (Utils.isLogRequired()) {

                UICardPresentScreen.logCatList.append("Socket url:").append(url).append(", ");
                UICardPresentScreen.txnFlowLogList.append("Socket url:").append(url).append(", ");
                UICardPresentScreen.logCatList.append("device id:").append(preference.getString("sensePassDeviceAliasKey", "")).append(", ");
            }

            try {

                // Uses a websocket-only transport, a fresh manager rather than a shared one, and
                // automatic reconnection. The query is "id=id_" plus the alias, so alias "A1"
                // gives "id=id_A1".
                IO.Options options = new IO.Options();
                options.transports = new String[1];
                options.transports[0] = "websocket";
                options.forceNew = true;
                options.reconnection = true;
                options.query = "id=" + "id_" + preference.getString("sensePassDeviceAliasKey", "");
                mSocket = IO.socket(url, options);
                // Listeners are registered before connecting so the connect event and early
                // messages are not missed.
                registerListeners(context);
                mSocket.connect();
                mSocket.open();

            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }

        });
    }

    /**
     * Disconnect the socket connection
     */
    public void disConnectSocket() {

        // Does nothing before initSocket has created a socket.
        if (mSocket != null)
            mSocket.disconnect();
    }

    /*
     * Created a listeners for Socket events
     *
     * @param context {@link Context}
     */
    private void registerListeners(Context context) {

        // socket.io calls these listeners on its own event thread. That is why the handlers they
        // reach post UI work through runOnUiThread.
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                if (Utils.isLogRequired()) {

                    UICardPresentScreen.logCatList.append("<b>Status:</b>Socket connected").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("<b>Status:</b>Socket connected").append(", ");
                }

                Utils.logPrint('I', "EVENT_CONNECT...");
            }
        });


        mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                if (Utils.isLogRequired()) {

                    UICardPresentScreen.logCatList.append("Socket connection error").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Socket connection error").append(", ");
                }

                Utils.logPrint('I', "Socket connected error : " + Arrays.toString(args));
            }
        });

        mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                if (Utils.isLogRequired()) {

                    UICardPresentScreen.logCatList.append("Socket disconnected").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Socket disconnected").append(", ");
                }

                Utils.logPrint('I', "Socket EVENT_DISCONNECT : " + Arrays.toString(args));
            }
        });

        // Each message is flattened with Arrays.toString into a bracketed string such as
        // "[Transaction|Status|Approved|{...}]", which getReArrangedResponse later unwraps.
        mSocket.on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                if (Utils.isLogRequired()) {

                    UICardPresentScreen.logCatList.append("<b>Response from socket:</b>");
                    UICardPresentScreen.txnFlowLogList.append("<b>Response from socket:</b>");
                }
                Utils.logPrint('I', "Socket EVENT_MESSAGE_RECEIVED : " + Arrays.toString(args));

                parseResponse(context, Arrays.toString(args));
            }
        });
    }

    /**
     * Set visibility of the close button: shown while the transaction is in progress
     * and hidden when we get the response.
     *
     * @param context    {@link Context}
     * @param visibility {@link int}
     */
    private void setCloseViewState(Context context, int visibility) {

        ((Activity) context).runOnUiThread(() -> {
            // Posted to the UI thread because socket handlers call this from a background thread.
            // It does nothing before openDialog has stored the button.
            if (getImageViewClose() != null)
                getImageViewClose().setVisibility(visibility);
        });
    }

    /**
     * Start ideal timer after the transaction is initialized; when it finishes while the socket
     * is not connected and there is no network, report a network error and emit the payment status
     *
     * @param context {@link Context}
     */
    private void startIdealTimer(Context context) {

        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Started ideal timer").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Started ideal timer").append(", ");
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Idle timer lasting timeOutSec seconds; the 1000L factor keeps the product in
                // long arithmetic. It is created on the UI thread because CountDownTimer delivers
                // its ticks through the Looper of the thread that creates it.
                CountDownTimer timer = new CountDownTimer(1000L * SensePassConstants.timeOutSec, 1000) {

                    public void onTick(long millisUntilFinished) {

                        // Ticks only log the remaining seconds, the socket state and the network
                        // state.
                        Utils.logPrint('I', "time: " + ((millisUntilFinished) / 1000) + " socketConAvail: " + (mSocket != null && mSocket.connected())
                                + " n/w " + Utils.isNetWorkConnected());
                    }

                    public void onFinish() {

                        if (Utils.isLogRequired()) {

                            UICardPresentScreen.logCatList.append("Finished ideal timer").append(", ");
                            UICardPresentScreen.txnFlowLogList.append("Finished ideal timer").append(", ");
                        }

                        Utils.logPrint('I', "time done. socketConAvail: " + (mSocket != null && mSocket.connected())
                                + " n/w " + Utils.isNetWorkConnected());

                        // A network error is reported only when a socket exists, it is
                        // disconnected, and the device has no network at the moment time runs out.
                        // In every other case the timer ends without any status change.
                        if (mSocket != null && (!mSocket.connected()) && !Utils.isNetWorkConnected()) {
                            BaseActivity.setDisplayMsg(SensePassStatusCode.NETWORK_ERROR.name);
                            Utils.showToastMsgInThread(context, SensePassStatusCode.NETWORK_ERROR.name);
                            updateTxnStatus(context, SensePassStatusCode.NETWORK_ERROR.name,
                                    SensePassStatusCode.NETWORK_ERROR.code);
                        }
                    }
                }.start();

                // Stored so that updateTxnStatus and openDialog can cancel it.
                setTimer(timer);
            }
        });
    }

    /**
     * Parse the socket response get from server
     * Checking the socket response is init response or
     * status response get text success fail message
     *
     * @param context {@link Context}
     * @param socketResponse {@link String} response from server
     */
    private void parseResponse(Context context, String socketResponse) {

            // Routes messages by substring, testing the patterns in order; the first match wins
            // and any other message is ignored. Each terminal branch hides the close button first,
            // so the user cannot cancel a transaction that has already finished.
            if (socketResponse.contains("Transaction|Data|Init")) {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Txn Init").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Txn Init").append(", ");
                }
                parseTxnInitResponse(context, socketResponse);

            } else if (socketResponse.contains("Transaction|Status|Approved")) {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Txn approved").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Txn approved").append(", ");
                }
                setCloseViewState(context, View.GONE);
                parseTxnApprovedResponse(context, socketResponse);

            } else if (socketResponse.contains("Transaction|Status|TimedOut")) {

                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Txn timedOut").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Txn timedOut").append(", ");
                }

                setCloseViewState(context, View.GONE);
                parseTxnTimedOutResponse(context, socketResponse);

            } else if (socketResponse.contains("Transaction|Status|Cancel")) {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Txn cancel").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Txn cancel").append(", ");
                }
                setCloseViewState(context, View.GONE);
                parseTxnCanceledResponse(context, socketResponse);

            } else if (socketResponse.contains("Transaction|Status|DisconnectWebSocket")) {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Disconnect socket").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Disconnect socket").append(", ");
                }
                setCloseViewState(context, View.GONE);
                parseDisconnectResponse(context, socketResponse);
            }
    }

    /**
     * Parsing the socket response when it's init response
     * if it success response update the txn status
     *
     * @param context {@link Context}
     * @param response {@link String} response from response
     */
    private void parseTxnInitResponse(Context context, String response) {

        try {

            // Init socket message: stores the transaction number and raw data in BaseActivity. A
            // parse error falls back to reporting INIT.
            String reArrangedResponse = getReArrangedResponse(context, response);

            if (Utils.checkStringValue(reArrangedResponse)) {

                JSONObject jsonObject = new JSONObject(reArrangedResponse);
                String message = context.getResources().getString(R.string.txn_initialized);
                String transactionNumber = jsonObject.getString("TransactionNumber");
                // The server's status code is passed through as-is, so it closes the flow unless
                // it equals CODE_NON or INIT.
                updateTxnStatus(context, message, jsonObject.getInt("status"));

                BaseActivity.setWalletPaymentTxnNumber(transactionNumber);
                BaseActivity.setWalletTxnData(reArrangedResponse);
            }

        } catch (Exception e) {

            updateTxnStatus(context, context.getResources().getString(R.string.txn_initialized), SensePassStatusCode.INIT.code);
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Parsing the response when the txn approved
     * and after that sending commit request
     *
     * @param context {@link Context}
     * @param response {@link String}
     */
    private void parseTxnApprovedResponse(Context context, String response) {

        try {

            String reArrangedResponse = getReArrangedResponse(context, response);

            if (Utils.checkStringValue(reArrangedResponse)) {

                JSONObject jsonObject = new JSONObject(reArrangedResponse);
                // confirmation, statusName, confirmationNumber, status, TransactionNumber and
                // paymentMethodName must be present or the parse throws. paymentCommit is
                // optional.
                JSONObject confirmationObj = jsonObject.getJSONObject("confirmation");
                JSONObject paymentCommitObj = jsonObject.optJSONObject("paymentCommit");

                String statusName = jsonObject.getString("statusName");
                String confirmationNumber = jsonObject.getString("confirmationNumber");
                // The result is discarded; the call only makes a missing status throw.
                jsonObject.getString("status");
                String transactionNumber = jsonObject.getString("TransactionNumber");
                String paymentMethodName = confirmationObj.getString("paymentMethodName");
                String message = statusName + " " + context.getResources().getString(R.string.payment_done_by) + " " + paymentMethodName;

                // A commit is needed only when paymentCommit is present and has at least one key,
                // so an empty {} counts as no commit.
                boolean commitRequired = paymentCommitObj != null && paymentCommitObj.length() > 0;
                int secondsToCommit = 0;
                String commitLink = null;
                if (commitRequired) {
                    secondsToCommit = paymentCommitObj.getInt("secondsToCommit");
                    commitLink = paymentCommitObj.getString("commitLink");
                }

                // Result fields are written to BaseActivity before any closing status, so they are
                // already set when the callback fires.
                BaseActivity.setWalletPaymentTxnNumber(transactionNumber);
                BaseActivity.setWalletPaymentMethod(paymentMethodName);
                BaseActivity.setRSPCode("00");
                BaseActivity.setWalletTxnData(reArrangedResponse);
                BaseActivity.setWalletTxnConfirmationID(confirmationNumber);
                BaseActivity.setDisplayMsg(SensePassStatusCode.APPROVED.name);
                // CODE_NON shows the approval message and keeps the dialog open. The closing
                // APPROVED comes either from commitPayment or from the else branch below.
                updateTxnStatus(context, message, SensePassStatusCode.CODE_NON.code);
                if (commitRequired) {
                    commitPayment(context, secondsToCommit, commitLink, message, true);
                } else {
                    updateTxnStatus(context, message, SensePassStatusCode.APPROVED.code);
                }
            }

        } catch (Exception e) {
            // A missing field or malformed JSON closes the flow with NETWORK_ERROR.
            Utils.logPrint('E', Utils.stackTraceToString(e));
            BaseActivity.setDisplayMsg(SensePassStatusCode.NETWORK_ERROR.name);
            updateTxnStatus(context, SensePassStatusCode.NETWORK_ERROR.name, SensePassStatusCode.NETWORK_ERROR.code);
        }
    }

    /**
     * Parsing the response when it's time out response get from server
     *
     * @param context {@link Context}
     * @param response {@link String}
     */
    private void parseTxnTimedOutResponse(Context context, String response) {

        try {

            String reArrangedResponse = getReArrangedResponse(context, response);
            if (Utils.checkStringValue(reArrangedResponse)) {

                JSONObject jsonObject = new JSONObject(reArrangedResponse);
                String statusName = jsonObject.getString("statusName");
                // The response code is "0" followed by the status digits, so status 7 becomes "07"
                // and status 12 becomes "012".
                BaseActivity.setRSPCode("0" + jsonObject.getInt("status"));
                BaseActivity.setDisplayMsg(SensePassStatusCode.TIMEOUT.name);
                // Timeout messages are reported with CODE_NON, which updates the text but leaves
                // the dialog, timer and socket open.
                updateTxnStatus(context, statusName, SensePassStatusCode.CODE_NON.code);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            updateTxnStatus(context, SensePassStatusCode.TIMEOUT.name, SensePassStatusCode.CODE_NON.code);
        }
    }

    /**
     * Parse the socket response when the transaction is canceled
     *
     * @param context {@link Context}
     * @param response {@link String}
     */
    private void parseTxnCanceledResponse(Context context, String response) {

        try {

            String reArrangedResponse = getReArrangedResponse(context, response);
            if (Utils.checkStringValue(reArrangedResponse)) {

                JSONObject jsonObject = new JSONObject(reArrangedResponse);
                // Uses a fixed local message instead of the server's statusName. As with timeouts,
                // CODE_NON leaves the dialog open.
                String statusName = context.getResources().getString(R.string.txn_was_canceled);
                BaseActivity.setRSPCode("0" + jsonObject.getInt("status"));
                BaseActivity.setDisplayMsg(SensePassStatusCode.CANCELED.name);
                updateTxnStatus(context, statusName, SensePassStatusCode.CODE_NON.code);
            }
        } catch (Exception e) {

            Utils.logPrint('E', Utils.stackTraceToString(e));
            updateTxnStatus(context, SensePassStatusCode.CANCELED.name, SensePassStatusCode.CODE_NON.code);
        }
    }

    /**
     * Parse the socket response when the socket is asked to disconnect
     *
     * @param context {@link Context}
     * @param response {@link String}
     */
    private void parseDisconnectResponse(Context context, String response) {

        try {

            String reArrangedResponse = getReArrangedResponse(context, response);
            if (Utils.checkStringValue(reArrangedResponse)) {

                JSONObject jsonObject = new JSONObject(reArrangedResponse);
                String statusName = jsonObject.getString("statusName");
                int status = jsonObject.getInt("status");

                // Only a status equal to TIMEOUT's code shows the timeout message; every other
                // code is shown as a cancel. The server status is then reported unchanged, so it
                // closes the flow unless it is CODE_NON or INIT.
                if (status == SensePassStatusCode.TIMEOUT.code)
                    BaseActivity.setDisplayMsg(SensePassStatusCode.TIMEOUT.name);
                else
                    BaseActivity.setDisplayMsg(SensePassStatusCode.CANCELED.name);

                BaseActivity.setRSPCode("0" + status);
                updateTxnStatus(context, statusName, status);
            }
        } catch (Exception e) {

            Utils.logPrint('E', Utils.stackTraceToString(e));
            // If parsing fails, the flow is closed as TIMEOUT.
            updateTxnStatus(context, SensePassStatusCode.TIMEOUT.name, SensePassStatusCode.TIMEOUT.code);
        }
    }

    /**
     *When getting response from server it's in specific format
     * to extract the data exactly we are doing remove the string from response
     *
     * @param context {@link Context}
     * @param jsonMsg {@link String}
     */
    private String getReArrangedResponse(Context context, String jsonMsg) {

        String reArrangedResponse = "";
        try {

            // Removes the brackets added by Arrays.toString, splits on the pipe and keeps the
            // fourth field, so "[Transaction|Status|Approved|{"a":1}]" yields {"a":1}. With fewer
            // than four fields the initial empty value is returned, and callers then skip parsing.
            jsonMsg = removeFirstAndLastChar(jsonMsg);
            String[] tempMsgArray = jsonMsg.split("\\|");
            if (tempMsgArray.length > 3) {
                reArrangedResponse = tempMsgArray[3];
            }
            Utils.logPrint('I', "ReArrangedResponse " + reArrangedResponse);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            Utils.logPrint('I', "ReArrangedResponse Else " + reArrangedResponse);
        }

        return reArrangedResponse;
    }

    /**
     * Update the Transaction status to merchant when get different event from socket back end
     * Here we are updating the status for complete the flow
     *
     * @param context {@link Context}
     * @param status {@link String}
     * @param statusCode {@link int}
     */
    public void updateTxnStatus(Context context, String status, int statusCode) {

        Utils.logPrint('I', "status " + status + " statusCode " + statusCode);

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The fields are read on the UI thread when this runs, so they reflect the latest
                // openDialog call.
                AppCompatTextView textViewInfo = getInfoTextView();
                SensePassCallback callback = getCallback();
                AlertDialog alertDialog = getAlertDialog();

                if (textViewInfo != null) {

                    if (textViewInfo.getVisibility() == View.GONE)
                        textViewInfo.setVisibility(View.VISIBLE);

                    // A status rejected by Utils.checkStringValue is replaced by the please-wait
                    // text.
                    textViewInfo.setText(Utils.checkStringValue(status) ?
                            status : context.getResources().getString(R.string.please_wait_msg));
                }

                // CODE_NON and INIT only update the text. Any other code ends the flow: dismiss
                // the dialog if the Activity is alive and the dialog is showing, cancel the idle
                // timer, hide the cancel spinner, disconnect, then report the code. With a null
                // callback none of this happens.
                if (callback != null &&
                        (statusCode != SensePassStatusCode.CODE_NON.code &&
                                statusCode != SensePassStatusCode.INIT.code)) {

                    if (!((Activity) context).isFinishing() &&
                            !((Activity) context).isDestroyed()) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            try {
                                // Dismissing also fires the dismiss listener, which disconnects
                                // the socket. The explicit disConnectSocket below covers the case
                                // where the dialog was not showing.
                                alertDialog.dismiss();
                            } catch (Exception e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                        }
                    }
                    if (SensePass.this.getTimer() != null) {
                        SensePass.this.getTimer().cancel();
                    }
                    showCancelProgress(false);
                    disConnectSocket();
                    callback.status(statusCode);
                }
            }
        });
    }

    /**
     * Update Local Db when the getting response from server
     *
     * @param context {@link Context}
     * @param dao {@link DAO}
     * @param walletTransaction {@link WalletTransaction}
     * @param jsonObject {@link JSONObject}
     */
    private void updateLocalDB(Context context, DAO dao, WalletTransaction walletTransaction, JSONObject jsonObject) {

        try {

            // Updates a stored WalletTransaction from a status JSON on a background thread, first
            // starting a commit when paymentCommit is present.
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {

                    try {

                        JSONObject confirmationObj = jsonObject.optJSONObject("confirmation");
                        JSONObject paymentCommitObj = jsonObject.optJSONObject("paymentCommit");

                        int status = jsonObject.optInt("status");

                        // The response code is "00" when the status equals APPROVED's code;
                        // otherwise it is the status number as text.
                        String response = status == SensePassStatusCode.APPROVED.code ?
                                "00" : String.valueOf(jsonObject.optInt("status"));

                        String statusName = jsonObject.optString("statusName");
                        String confirmationNumber = jsonObject.optString("confirmationNumber");
                        String paymentMethodName = null;

                        if (confirmationObj != null)
                            paymentMethodName = confirmationObj.optString("paymentMethodName");

                        if (paymentCommitObj != null) {

                            int secondsToCommit = paymentCommitObj.optInt("secondsToCommit");
                            String commitLink = paymentCommitObj.optString("commitLink");
                            String message = statusName + " " + context.getResources().getString(R.string.payment_done_by) + " " + paymentMethodName;
                            // needToUpdateStatus is false here, so the commit does not touch the
                            // dialog status.
                            commitPayment(context, secondsToCommit, commitLink, message, false);
                        }

                        walletTransaction.setWalletPaymentMethod(paymentMethodName);
                        walletTransaction.setResponseCode(response);
                        walletTransaction.setWalletTxnData(jsonObject.toString());
                        walletTransaction.setWalletConfirmationId(confirmationNumber);

                        // The updated fields are written back through the DAO on the background
                        // thread; onPostExecute has nothing to do.
                        dao.updateWalletTransaction(walletTransaction);

                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object object) {

                }
            }.execute();

        } catch (Exception e) {

            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    /**
     * create a JSON object
     * @param wallTxnList {@link List<WalletTransaction> }
     *
     * @return {@link JSONObject} with the wallet transaction numbers
     */
    public JSONObject getMultipleTxnStatusRequest(List<WalletTransaction> wallTxnList) {

        // Builds {"transactions":[...]} with one transaction number per list entry, in list order.
        // An empty list gives an empty array.
        JSONObject statusRequestForMultipleTxn = new JSONObject();
        JSONArray txnJsonArray = new JSONArray();

        try {

            for (int i = 0; i < wallTxnList.size(); i++) {

                WalletTransaction walletTransactionObj = wallTxnList.get(i);
                txnJsonArray.put(walletTransactionObj.getWalletTransactionNumber());
            }
            statusRequestForMultipleTxn.put("transactions", txnJsonArray);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        Utils.logPrint('I', "Request " + statusRequestForMultipleTxn);
        return statusRequestForMultipleTxn;
    }


    /**
     * Get status of multiple transactions and log the response
     * @param context {@link Context}
     * @param wallTxnList {@link List<WalletTransaction> }
     * @param dao {@link DAO }
     *
     */
    public void getTxnStatusForMultipleTxnApi(Context context, List<WalletTransaction> wallTxnList, DAO dao) {

        // Requests the status of a batch of transactions. Success and error bodies are only
        // logged; nothing is stored.
        getSensePassBaseUrl(context, dao, result -> {

            String baseUrl = (String) result;
            RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                    getMultipleTxnStatusRequest(wallTxnList).toString());
            Call<ResponseBody> call = AppClient.getApiClient(context, baseUrl,
                    SensePassConstants.timeOutSec).create(ApiInterface.class).statusMultipleTxnApi(body);

            new NetworkCall().getInstance(context).sensePassWebService(context, call, new RetrofitCallBack() {
                @Override
                public void onSuccess(int responseCode, Object responseObject) {

                    if (responseObject instanceof Response) {

                        Response response = (Response) responseObject;
                        if (response.body() != null) {

                            try {

                                JSONObject responseObj = new JSONObject(((ResponseBody) response.body()).string());
                                Utils.logPrint('I', "multiple txn status response " + responseObj);

                            } catch (Exception e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int responseCode, Object ErrorObject) {

                    if (ErrorObject instanceof Response) {

                        Response response = (Response) ErrorObject;

                        if (response.errorBody() != null) {

                            try {

                                JSONObject jsonObjectErrorRequest = new JSONObject(response.errorBody().string());
                                Utils.logPrint('I', "multiple txn status error res " + jsonObjectErrorRequest);

                            } catch (Exception e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                        }
                    }
                }
            });
        });
    }

    public void getSensePassAuthToken(Context context,DAO dao) {

        // Pairing step one: when checkAndGetAuthTokenRequest supplies a body, post it to the auth
        // endpoint, store accessToken and then fetch the device ID. When no callback arrives
        // because the device is already paired or the integration is disabled, nothing happens.
        checkAndGetAuthTokenRequest(context, dao, result -> {

            if (result instanceof JSONObject) {

                JSONObject authTokenRequest = (JSONObject) result;

                getSensePassBaseUrl(context, dao, resultUrl -> {
                    String baseUrl = (String) resultUrl;
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                            authTokenRequest.toString());
                    Call<ResponseBody> call = AppClient.getApiClient(context, baseUrl,
                            SensePassConstants.timeOutSec).create(ApiInterface.class).getAuthTokenApi(body);

                    new NetworkCall().getInstance(context).sensePassWebService(context, call, new RetrofitCallBack() {
                        @Override
                        public void onSuccess(int responseCode, Object responseObject) {

                            if (responseObject instanceof Response) {

                                Response response = (Response) responseObject;

                                if (response.body() != null) {

                                    try {

                                        JSONObject responseObj = new JSONObject(((ResponseBody) response.body()).string());
                                        // The response carries the access token, so it is not logged
                                        Utils.logPrint('I', "register response received");
                                        // optString stores an empty value when accessToken is
                                        // missing, and the device-ID call still runs with it.
                                        new CommonAppPreference(context).putString("sensePassAccessTokenKey",
                                                responseObj.optString("accessToken"));
                                        getDeviceIDFromSensePass(context, dao);
                                    } catch (Exception e) {

                                        // Here and in the branches below, failures send an SOS
                                        // report only when Utils.isLogRequired is true; otherwise
                                        // they are just logged or pass silently.
                                        if (Utils.isLogRequired())
                                            AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                                    "accessTokenAPI:"+e.getMessage());

                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                    }
                                }else {

                                    if (Utils.isLogRequired())
                                        AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                                "accessTokenAPI:Empty Response");

                                }
                            }else{

                                if (Utils.isLogRequired())
                                    AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                            "accessTokenAPI:UnExcepted Response");
                            }
                        }

                        @Override
                        public void onFailure(int responseCode, Object ErrorObject) {

                            if (ErrorObject instanceof Response) {

                                Response response = (Response) ErrorObject;

                                if (response.errorBody() != null) {

                                    try {

                                        // The error body is read and reported only when logging is
                                        // required.
                                        if (Utils.isLogRequired()) {
                                            JSONObject jsonObjectErrorRequest = new JSONObject(response.errorBody().string());
                                            Utils.logPrint('I', "error response " + jsonObjectErrorRequest);
                                            AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                                    "accessTokenAPI:Pairing failed."+jsonObjectErrorRequest);
                                        }

                                    } catch (Exception e) {

                                        Utils.logPrint('E', Utils.stackTraceToString(e));

                                        if (Utils.isLogRequired())
                                            AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                                    "accessTokenAPI:"+e.getMessage());
                                    }

                                }else {

                                    if (Utils.isLogRequired())
                                        AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                                "accessTokenAPI:Pairing failed.");
                                }
                            }else{

                                if (Utils.isLogRequired())
                                    AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                            "accessTokenAPI:Pairing failed.");
                            }
                        }
                    });
                });
            }else {

                if (Utils.isLogRequired())
                    AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                            "accessTokenAPI:Pairing failed.");
            }
        });
    }


    /**
     * Pairing step two: calls the device-ID endpoint with the stored access token, merchant and
     * branch. It saves the returned device_identifier as the alias that payments, cancels and the
     * socket query use.
     */
    private void getDeviceIDFromSensePass(final Context context,final DAO dao) {

        CommonAppPreference preference = new CommonAppPreference(context);

        SensePassCallback callback = result -> {

            if (result instanceof JSONObject) {

                JSONObject requestDeviceIdApi = (JSONObject) result;

                getSensePassBaseUrl(context, dao, resultUrl -> {
                    String baseUrl = (String) resultUrl;
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                            requestDeviceIdApi.toString());
                    Call<ResponseBody> call = AppClient.getApiClient(context,
                            baseUrl,
                            SensePassConstants.timeOutSec).create(ApiInterface.class).getDeviceIdApi(
                            preference.getString("sensePassAccessTokenKey", ""),
                            preference.getString("sensePassMerchantIDKey", ""),
                            preference.getString("sensePassBranchIDKey", ""),
                            body);

                    new NetworkCall().getInstance(context).sensePassWebService(context, call, new RetrofitCallBack() {
                        @Override
                        public void onSuccess(int responseCode, Object responseObject) {

                            if (responseObject instanceof Response) {

                                Response response = (Response) responseObject;

                                if (response.body() != null) {

                                    try {

                                        JSONObject responseObj = new JSONObject(((ResponseBody) response.body()).string());
                                        Utils.logPrint('I', "register response " + responseObj);

                                        // Once the alias is stored, isChangeFromKeys returns true
                                        // on the next check, so checkAndGetAuthTokenRequest stops
                                        // building token requests until the merchant or branch
                                        // changes.
                                        preference.putString("sensePassDeviceAliasKey",
                                                responseObj.getString("device_identifier"));

                                    } catch (Exception e) {

                                        if (Utils.isLogRequired())
                                            AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                                    "deviceIdAPI:"+e.getMessage());

                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                    }
                                }else {

                                    if (Utils.isLogRequired())
                                        AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                                "deviceIdAPI:Empty Response");
                                }
                            }else{

                                if (Utils.isLogRequired())
                                    AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                            "deviceIdAPI:UnExcepted Response");
                            }
                        }

                        @Override
                        public void onFailure(int responseCode, Object ErrorObject) {

                            if (ErrorObject instanceof Response) {

                                Response response = (Response) ErrorObject;

                                if (response.errorBody() != null) {

                                    try {

                                        if (Utils.isLogRequired()) {
                                            JSONObject jsonObjectErrorRequest = new JSONObject(response.errorBody().string());
                                            Utils.logPrint('I', "error response " + jsonObjectErrorRequest);
                                            AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                                    "deviceIdAPI:Pairing failed."+jsonObjectErrorRequest);
                                        }

                                    } catch (Exception e) {

                                        Utils.logPrint('E', Utils.stackTraceToString(e));

                                        if (Utils.isLogRequired())
                                            AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                                    "deviceIdAPI:"+e.getMessage());
                                    }

                                }else {

                                    if (Utils.isLogRequired())
                                        AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                                "deviceIdAPI:Pairing failed.");
                                }

                            }else{

                                if (Utils.isLogRequired())
                                    AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                                            "deviceIdAPI:Pairing failed.");
                            }
                        }
                    });
                });
            }else {

                if (Utils.isLogRequired())
                    AsosManager.getInstance().sendSos(context, dao, "SensePassParingFail",
                            "deviceIdAPI:Pairing failed.");
            }
        };

        // getDeviceIdRequest calls the callback synchronously, so the device-ID request starts
        // straight away.
        getDeviceIdRequest(context, callback);
    }

    /*
     * Build the create deviceId request
     *
     * @param callback {@link SensePassCallback}
     */
    private void getDeviceIdRequest(Context context, final SensePassCallback callback) {

        CommonAppPreference preference = new CommonAppPreference(context);

        // Device registration body: the display name from the stored tpn value, with active and
        // payment_commit_required set to true. The callback gets the JSONObject, or an empty
        // String if building it throws.
        JSONObject deviceIdReq = new JSONObject();
        try {

            deviceIdReq.put("display_name", preference.getString("tpn", ""));
            deviceIdReq.put("active", true);
            deviceIdReq.put("payment_commit_required", true);

            callback.status(deviceIdReq);

        } catch (Exception e) {

            Utils.logPrint('E', Utils.stackTraceToString(e));
            callback.status("");
        }
    }
}
