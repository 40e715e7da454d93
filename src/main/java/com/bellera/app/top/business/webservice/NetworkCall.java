/*
 * Sends the app's HTTP requests through Retrofit after first working out which server base URL
 * each request should use. A base URL comes from a HostConfig row, either the copy cached on
 * BaseActivity or one read from the DAO on a BackgroundDBTask. When no usable host is stored, a
 * build-mode default is used instead. The same lookup copies a nonzero communication timeout from
 * ScreenTimer into Constants before any client is built. Each public request method resolves a
 * base URL, builds an ApiInterface through AppClient with a fresh header map, enqueues the call
 * and passes the reply, or a handleError message with code 0, to its callback. A shared static
 * Context, set by getInstance, supplies error texts and serves the methods that take no context.
 */
package com.bellera.app.top.business.webservice;

import android.app.Activity;
import android.content.Context;

import com.bellera.app.top.R;
import com.bellera.app.top.business.VoidApiResponse;
import com.bellera.app.top.business.models.FileDownloadRequest;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.UpdgradeAppResponse;
import com.bellera.app.top.business.models.UpgradeAppRequest;
import com.bellera.app.top.business.models.VoidTxnRequest;
import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.send_link.InvoiceListReq;
import com.bellera.app.top.business.workmanager.MultiStatusCallBack;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.sdk.CheckRegister;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Used as a lazily created singleton through getInstance. Its state is static, so every caller
 * shares the context stored by the most recent getInstance call.
 */
public class NetworkCall {


    /**
     * Read by handleError, performEchoTest, getPortalBaseUrls and checkRegisterDevice. It is null
     * until the first getInstance call, and each later call replaces it with that caller's
     * context.
     */
    private static Context mContext;
    /**
     * The single shared instance, created on the first getInstance call and returned by every
     * later one.
     */
    private static NetworkCall networkCall = null;
    /**
     * Per-environment hosts become full base URLs once, when the class loads. These fields must
     * stay declared above STREAM_BASE_URL and the other selected URLs, because static fields
     * initialize in text order and the selectors read these values.
     */
    private static final String DEV_STREAM_URL = getFormattedUrl(ApiPath.getDevSteamDomain());
    private static final String DEV_PORTAL_URL = getFormattedUrl(ApiPath.getDevPortalDomain());
    private static final String DEV_PAYMENT_URL = getFormattedUrlForPayment(ApiPath.getDevPaymentDomain());

    private static final String UAT_STREAM_URL = getFormattedUrl(ApiPath.getUatSteamDomain());
    private static final String UAT_PORTAL_URL = getFormattedUrl(ApiPath.getUatPortalDomain());
    private static final String UAT_PAYMENT_URL = getFormattedUrlForPayment(ApiPath.getUatPaymentDomain());

    private static final String PROD_STREAM_URL = getFormattedUrl(ApiPath.getProdSteamDomain());
    private static final String PROD_PORTAL_URL = getFormattedUrl(ApiPath.getProdPortalDomain());
    private static final String PROD_PAYMENT_URL = getFormattedUrlForPayment(ApiPath.getProdPaymentDomain());

    /**
     * Reward pay has only a sandbox host and a production host; getRewardPayBaseUrl() picks
     * production only for the PROD build mode.
     */
    private static final String SANDBOX_REWARD_PAY_URL = getFormattedUrl(ApiPath.getSandBoxRewardPayDomain());
    private static final String PROD_REWARD_PAY_URL = getFormattedUrl(ApiPath.getProdRewardPayDomain());
    /**
     * Header name under which the authenticated requests below place the token they get from
     * ApiPath.
     */
    public static final String AUTH = "Authorization";


    public static final String PUBLIC_GOOGLE_URL = "https://www.google.co.in/";
    /**
     * Fallback base URLs chosen by build mode when the class loads. They are used whenever no
     * stored HostConfig supplies a host, and they do not change while the process runs.
     */
    public static final String STREAM_BASE_URL = getSteamBaseUrl();
    public static final String API_BASE_URL = getPortalUrl();
    public static final String PAYMENT_BASE_URL = getPaymentBaseUrl();
    public static final String REWARD_PAY_BASE_URL = getRewardPayBaseUrl();
    /**
     * HTTPS is a compile-time constant, so getFormattedUrl can read it during static
     * initialization even though this declaration comes after the fields that call it.
     */
    public static final String HTTPS = "https://";

    /**
     * Appends api/ after the trailing slash that getFormattedUrl adds, so every payment base URL
     * ends in /api/.
     */
    private static String getFormattedUrlForPayment(String paymentDomain) {
        return  getFormattedUrl(paymentDomain)+"api/";
    }

    private static String getFormattedUrl(String domain) {
        return HTTPS + domain + "/";
    }

    private static String getSteamBaseUrl() {


        // DEV and DEBUG share the development host. A mode not listed here is not an error; it
        // falls through to the UAT return below.
        switch (BuildMode.getBuildMode()) {
            case "DEV":
            case "DEBUG":
                return DEV_STREAM_URL;
            case "UAT":
                return UAT_STREAM_URL;
            case "PROD":
                return PROD_STREAM_URL;
        }
        // Reached for any build mode other than DEV, DEBUG, UAT and PROD.
        return UAT_STREAM_URL;
    }

    private static String getPortalUrl() {


        // Same mapping as the stream selector: DEV and DEBUG use the development portal, and an
        // unlisted mode falls through to UAT.
        switch (BuildMode.getBuildMode()) {
            case "DEV":
            case "DEBUG":
                return DEV_PORTAL_URL;
            case "UAT":
                return UAT_PORTAL_URL;
            case "PROD":
                return PROD_PORTAL_URL;
        }
        return UAT_PORTAL_URL;
    }


    /**
     * Stores the given context on every call, even when the instance already exists, so the shared
     * context always belongs to the latest caller. The instance itself is created only once.
     */
    public static NetworkCall getInstance(Context context) {
        mContext = context;
        if (networkCall == null) {
            networkCall = new NetworkCall();
        }
        return networkCall;
    }
    /**
     * Lets the database tasks accept any Context. A context that is not an Activity, such as an
     * application context, reaches BackgroundDBTask as null.
     */
    private static Activity asActivityOrNull(Context context) {
        return (context instanceof Activity) ? (Activity) context : null;
    }

    public void getStreamBaseUrl(Context mContext, DAO dao, CallBackBaseUrl callBack) {

        try {
            // First path: the host config is already cached, so at most the timer needs loading.
            if (BaseActivity.getHostConfig() != null) {
                final HostConfig hostConfig = BaseActivity.getHostConfig();
                Utils.logPrint('E', "getStreamBaseUrl from Buffer_OBJ");
                // Both values are cached, so no background work is needed and the URL is delivered
                // straight away.
                if (BaseActivity.getScreenTimerObject() != null) {
                    final ScreenTimer screenTimer = BaseActivity.getScreenTimerObject();
                    Utils.logPrint('E', "getScreenTimerObject from Buffer_OBJ");
                    // A timer of zero leaves the current Constants.COMMUNICATION_TIMEOUT in place;
                    // only a nonzero stored value replaces it.
                    if (screenTimer != null && screenTimer.getCOMMNICATION_TIME_OUT() != 0) {
                        Constants.COMMUNICATION_TIMEOUT = screenTimer.getCOMMNICATION_TIME_OUT();
                    }
                    if (Utils.checkStringValue(hostConfig.getStream_url())) {
                        callBack.getStatus(HTTPS + hostConfig.getStream_url() + "/");
                    } else callBack.getStatus(STREAM_BASE_URL);

                } else {
                    // The timer is not cached. It is loaded on the background task first, and the
                    // URL is then built from the cached host config captured in the final local
                    // above.
                    new BackgroundDBTask(asActivityOrNull(mContext)) {

                        @Override
                        public Object doInBackground() {
                            final ScreenTimer screenTimer = dao.getScreenTimer();
                            Utils.logPrint('E', "setScreenTimerObject from Buffer_OBJ");
                            // The loaded timer is cached even when the DAO returns null, so a
                            // missing timer is read from the DAO again on the next call.
                            BaseActivity.setScreenTimerObject(screenTimer);
                            if (screenTimer != null && screenTimer.getCOMMNICATION_TIME_OUT() != 0) {
                                Constants.COMMUNICATION_TIMEOUT = screenTimer.getCOMMNICATION_TIME_OUT();
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Object object) {
                            // Runs after doInBackground has finished, so the timeout from the
                            // freshly loaded timer is already in Constants when the callback
                            // builds its client.
                            if (Utils.checkStringValue(hostConfig.getStream_url())) {
                                callBack.getStatus(HTTPS + hostConfig.getStream_url() + "/");
                            } else callBack.getStatus(STREAM_BASE_URL);
                        }
                    }.execute();
                }

            } else {
                // No cached host config. A single background task loads the timer, unless it is
                // cached, and then the host config.
                new BackgroundDBTask(asActivityOrNull(mContext)) {
                    @Override
                    public Object doInBackground() {
                        ScreenTimer screenTimer;
                        // The cached timer is preferred, so a timer that is already loaded is not
                        // read from the DAO again.
                        if (BaseActivity.getScreenTimerObject() != null) {
                            screenTimer = BaseActivity.getScreenTimerObject();
                        } else {
                            screenTimer = dao.getScreenTimer();
                            BaseActivity.setScreenTimerObject(screenTimer);
                            Utils.logPrint('E', "setScreenTimerObject from Buffer_OBJ");
                        }
                        if (screenTimer != null && screenTimer.getCOMMNICATION_TIME_OUT() != 0) {
                            Constants.COMMUNICATION_TIMEOUT = screenTimer.getCOMMNICATION_TIME_OUT();
                        }

                        // The returned row goes to onPostExecute as an Object. Anything that is
                        // not a HostConfig, including null, selects the default URL.
                        return dao.getHostConfig();
                    }

                    @Override
                    public void onPostExecute(Object object) {
                        if (object instanceof HostConfig) {
                            final HostConfig hostConfig = (HostConfig) object;
                            // Only a real HostConfig is cached. When no row exists, later calls
                            // keep going to the DAO.
                            BaseActivity.setHostConfig(hostConfig);
                            Utils.logPrint('E', "StreamBaseUrl setHostConfig from Buffer_OBJ");
                            if (Utils.checkStringValue(hostConfig.getStream_url())) {
                                callBack.getStatus(HTTPS + hostConfig.getStream_url() + "/");
                            } else callBack.getStatus(STREAM_BASE_URL);
                        } else {
                            // No stored host config: the build-mode stream default is used.
                            callBack.getStatus(STREAM_BASE_URL);
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            // An exception raised while the lookup is being set up is logged and answered with the
            // default URL, so the caller still receives a URL.
            Utils.logPrint('E', Utils.stackTraceToString(e));
            callBack.getStatus(STREAM_BASE_URL);

        }
    }

    /**
     * Same three-path lookup as getStreamBaseUrl, but it reads portal_url and falls back to
     * API_BASE_URL. Both methods read and fill the same BaseActivity caches, so either one can
     * warm the cache for the other.
     */
    public void getPortalBaseUrl(Context mContext, DAO dao, CallBackBaseUrl callBack) {
        try {
            if (BaseActivity.getHostConfig() != null) {
                Utils.logPrint('E', "getPortalBaseUrl from Buffer_OBJ");
                final HostConfig hostConfig = BaseActivity.getHostConfig();
                if (BaseActivity.getScreenTimerObject() != null) {
                    final ScreenTimer screenTimer = BaseActivity.getScreenTimerObject();
                    Utils.logPrint('E', "getScreenTimerObject from Buffer_OBJ");
                    if (screenTimer != null && screenTimer.getCOMMNICATION_TIME_OUT() != 0) {
                        Constants.COMMUNICATION_TIMEOUT = screenTimer.getCOMMNICATION_TIME_OUT();
                    }
                    if (Utils.checkStringValue(hostConfig.getPortal_url())) {
                        callBack.getStatus(HTTPS + hostConfig.getPortal_url() + "/");
                    } else {
                        callBack.getStatus(API_BASE_URL);
                    }

                } else {
                    // The host config is cached but the timer is not. The timer is loaded and
                    // cached in the background, then the cached host config supplies the URL.
                    new BackgroundDBTask(asActivityOrNull(mContext)) {
                        @Override
                        public Object doInBackground() {
                            final ScreenTimer screenTimer = dao.getScreenTimer();
                            BaseActivity.setScreenTimerObject(screenTimer);
                            Utils.logPrint('E', "setScreenTimerObject from Buffer_OBJ");
                            if (screenTimer != null && screenTimer.getCOMMNICATION_TIME_OUT() != 0) {
                                Constants.COMMUNICATION_TIMEOUT = screenTimer.getCOMMNICATION_TIME_OUT();
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Object object) {
                            if (Utils.checkStringValue(hostConfig.getPortal_url())) {
                                callBack.getStatus(HTTPS + hostConfig.getPortal_url() + "/");
                            } else {
                                callBack.getStatus(API_BASE_URL);
                            }
                        }
                    }.execute();
                }

            } else {
                new BackgroundDBTask(asActivityOrNull(mContext)) {
                    @Override
                    public Object doInBackground() {
                        ScreenTimer screenTimer;
                        // The cached timer wins, and the DAO is asked only when none is cached.
                        if (BaseActivity.getScreenTimerObject() != null) {
                            screenTimer = BaseActivity.getScreenTimerObject();
                        } else {
                            screenTimer = dao.getScreenTimer();
                            Utils.logPrint('E', "setScreenTimerObject from Buffer_OBJ");
                            BaseActivity.setScreenTimerObject(screenTimer);
                        }
                        if (screenTimer != null && screenTimer.getCOMMNICATION_TIME_OUT() != 0) {
                            Constants.COMMUNICATION_TIMEOUT = screenTimer.getCOMMNICATION_TIME_OUT();
                        }

                        // The portal path needs the same host config row as the stream path, and
                        // it is cached in onPostExecute.
                        return dao.getHostConfig();
                    }


                    @Override
                    public void onPostExecute(Object object) {
                        if (object instanceof HostConfig) {
                            final HostConfig hostConfig = (HostConfig) object;
                            // Caching here lets later stream and portal lookups skip the database.
                            BaseActivity.setHostConfig(hostConfig);
                            Utils.logPrint('E', "getPortalBaseUrl setHostConfig from Buffer_OBJ");
                            if (Utils.checkStringValue(hostConfig.getPortal_url())) {
                                callBack.getStatus(HTTPS + hostConfig.getPortal_url() + "/");
                            } else {
                                callBack.getStatus(API_BASE_URL);
                            }
                        } else {
                            // Anything other than a HostConfig, including null, gives the portal
                            // default.
                            callBack.getStatus(API_BASE_URL);
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            // A failure while the lookup is being set up still produces the portal default for the
            // caller.
            callBack.getStatus(API_BASE_URL);
        }
    }


    /**
     * Portal lookup that skips the BaseActivity caches entirely. It reads the timer and host
     * config from the database each time and writes neither back. It takes its database from the
     * static mContext, so getInstance must have been called with a usable context first.
     */
    public void getPortalBaseUrls(CallBackBaseUrl callBack) {
        try {
            new BackgroundDBTask(asActivityOrNull(mContext)) {
                @Override
                public Object doInBackground() {
                    // The DAO is obtained on the background task from the shared static context,
                    // not from a parameter.
                    final DAO dao = AppDatabase.getDatabase(mContext).dao();
                    final ScreenTimer screenTimer = dao.getScreenTimer();
                    // As in the other lookups, only a nonzero stored timeout replaces the current
                    // Constants value.
                    if (screenTimer != null && screenTimer.getCOMMNICATION_TIME_OUT() != 0) {
                        Constants.COMMUNICATION_TIMEOUT = screenTimer.getCOMMNICATION_TIME_OUT();
                    }
                    return dao.getHostConfig();
                }

                @Override
                public void onPostExecute(Object object) {
                    // A missing row or an empty portal_url both lead to API_BASE_URL.
                    if (object instanceof HostConfig) {
                        final HostConfig hostConfig = (HostConfig) object;
                        if (Utils.checkStringValue(hostConfig.getPortal_url())) {
                            callBack.getStatus(HTTPS + hostConfig.getPortal_url() + "/");
                        } else {
                            callBack.getStatus(API_BASE_URL);
                        }
                    } else {
                        callBack.getStatus(API_BASE_URL);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            callBack.getStatus(API_BASE_URL);
        }
    }

    /**
     * Resolves the reward pay host on a BackgroundDBTask and caches any HostConfig it reads.
     * Unlike the stream and portal lookups, it never reads the cached copy and never touches the
     * communication timeout. It is static, so it needs no instance.
     */
    public static void getRewardPayBaseUrl(Activity activity, DAO dao, CallBackBaseUrl callBack) {


        new BackgroundDBTask(activity) {

            @Override
            public Object doInBackground() {

                // With a null dao the task returns an empty string, which is not a HostConfig, so
                // onPostExecute selects REWARD_PAY_BASE_URL.
                if (dao != null) {
                    return dao.getHostConfig();
                } else return "";
            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof HostConfig) {
                    final HostConfig hostConfig = (HostConfig) object;
                    BaseActivity.setHostConfig(hostConfig);
                    if (Utils.checkStringValue(hostConfig.getREWARD_PAY_URL())) {
                        callBack.getStatus(HTTPS + hostConfig.getREWARD_PAY_URL() + "/");
                    } else callBack.getStatus(REWARD_PAY_BASE_URL);
                } else {
                    callBack.getStatus(REWARD_PAY_BASE_URL);
                }
            }
        }.execute();


    }

    /**
     * Any build mode other than PROD, including DEV, DEBUG and UAT, uses the sandbox host.
     */
    private static String getRewardPayBaseUrl() {
        String buildMode = BuildMode.getBuildMode();
        return "PROD".equals(buildMode) ? PROD_REWARD_PAY_URL : SANDBOX_REWARD_PAY_URL;
    }

    private static String getPaymentBaseUrl() {

        // Unlike the stream and portal selectors, which fall back to UAT, an unknown mode here
        // falls back to the development payment URL.
        switch (BuildMode.getBuildMode()) {
            case "DEV":
            case "DEBUG":
                return DEV_PAYMENT_URL;
            case "UAT":
                return UAT_PAYMENT_URL;
            case "PROD":
                return PROD_PAYMENT_URL;
            default:
                return DEV_PAYMENT_URL;
        }

    }

    public void getPreSaleBaseUrl(Context context, CallBackBaseUrl callBack) {
        try {
            new BackgroundDBTask(asActivityOrNull(context)) {
                @Override
                public Object doInBackground() {
                    // The database comes from the context passed in, not from the static one.
                    final DAO dao = AppDatabase.getDatabase(context).dao();
                    return dao.getHostConfig();
                }

                @Override
                public void onPostExecute(Object object) {
                    if (object instanceof HostConfig) {
                        final HostConfig hostConfig = (HostConfig) object;
                        // Unlike the other lookups, the stored value is passed through unchanged,
                        // without getFormattedUrl.
                        if (Utils.checkStringValue(hostConfig.getPAY_URL())) {
                            callBack.getStatus(hostConfig.getPAY_URL());
                        } else {
                            callBack.getStatus(PAYMENT_BASE_URL);
                        }
                    } else {
                        callBack.getStatus(PAYMENT_BASE_URL);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            // A setup failure still reports the build-mode payment URL.
            callBack.getStatus(PAYMENT_BASE_URL);
        }
    }

    /**
     * Downloads from the stream host through the dedicated file-download client, which is given
     * the listener. The Call is handed to callBack.getCall right after it is enqueued, so the
     * caller can cancel it. A cancelled download is reported with code 2003 and an empty message
     * instead of a handleError text.
     */
    public void fileDownload(Context context, DAO dao, FileDownloadRequest request, RetrofitUpdateCallBack callBack, final DownloadListener listener) {
        getStreamBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            // The client is built from the URL that the lookup just resolved, so every download
            // follows the current host config.
            final ApiInterface api = AppClient.getFileDownloadClient(context, baseUrl, listener).create(ApiInterface.class);
            Call<ResponseBody> call = null;
            final HashMap<String, String> headerMap = new HashMap<>();
            // Every request builds a fresh header map, so one call's headers never leak into
            // another; this one carries the V2 portal token.
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            call = api.fileDownload(ApiPath.getFileDownloadApiPath(), headerMap, request);
            if (call != null) {
                final Call<ResponseBody> finalCall = call;
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // A successful reply passes the whole Response, so the caller reads
                            // the file stream from its body. A non-2xx reply goes to onFailure
                            // with its HTTP code.
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A cancellation made through the Call from getCall also lands in
                        // onFailure. It is told apart from other failures, which get code 0 and a
                        // handleError message.
                        if(call.isCanceled()){
                            callBack.onFailure(2003,"");
                        }else{
                            callBack.onFailure(0, handleError(t));
                            call.cancel();
                        }
                    }
                });
                // Handed over only after enqueue, so the caller receives a Call that is already
                // running and can cancel it.
                callBack.getCall(finalCall);

            }


        });
    }

    /**
     * Requests an app upgrade link from the stream host. On success only the parsed
     * UpdgradeAppResponse body reaches the callback. A non-2xx reply passes the full Response, and
     * a transport failure passes a handleError message with code 0.
     */
    public void getUpdateApps(Context context, DAO dao, UpgradeAppRequest request, RetrofitCallBack callBack) {
        getStreamBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;

            // The client is built inside the callback, so the timeout read here is the one the
            // lookup has just copied from ScreenTimer.
            final ApiInterface api = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            Call<UpdgradeAppResponse> call = api.getUpdateAppLink(ApiPath.getUpdateLinkApiPath(), headerMap, request);
            if (call != null) {
                call.enqueue(new Callback<UpdgradeAppResponse>() {
                    @Override
                    public void onResponse(Call<UpdgradeAppResponse> call, Response<UpdgradeAppResponse> response) {
                        // The body can be null even for a 2xx reply, so the callback must handle a
                        // null body.
                        if (response.isSuccessful()) {
                            final UpdgradeAppResponse body = response.body();
                            callBack.onSuccess(response.code(), body);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdgradeAppResponse> call, Throwable t) {
                        // Code 0 marks a failure with no HTTP reply, so it cannot be confused with
                        // a real status code.
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }
        });


    }


    /**
     * Posts a JSON transaction string to the portal host. isGiftTxn picks the gift upload endpoint
     * or the regular one. Results use MultiStatusCallBack with a status word: success with an
     * empty payload, or failure with either the Response or a message. The DAO comes from
     * AppDatabase instead of a parameter.
     */
    public void uploadTransactionData(Context context, String request, boolean isGiftTxn, MultiStatusCallBack callBack) {
        getPortalBaseUrl(context, AppDatabase.getDatabase(context).dao(), res -> {
            final String baseUrl = (String) res;
            // The string is sent unchecked as application/json. Because the media type names no
            // charset, OkHttp encodes it as UTF-8 and adds that charset.
            final RequestBody uploadRequestBody = RequestBody.create(MediaType.parse("application/json"), request);
            Utils.logPrint('I', "url net" + baseUrl);

            Call<ResponseBody> call;
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            // Both branches use the same client settings and headers and differ only in the
            // endpoint and path.
            if (isGiftTxn) {
                call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class).uploadGiftTransaction(ApiPath.getUploadGiftTransactionApiPath(), headerMap, uploadRequestBody);
            } else {
                call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class).uploadTransaction(ApiPath.getUploadTransactionApiPath(), headerMap, uploadRequestBody);
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A success carries an empty payload, so the callback must not expect a server
                    // body from this method.
                    if (response.isSuccessful()) {
                        Utils.logPrint('I', "onResponse First Success-----------------");
                        callBack.getStatus("success", "");
                    } else {
                        try {
                            Utils.logPrint('I', "onResponse First 1 ERROR-----------------" + response.message());
                            // A failure that has an error body hands over the whole Response so
                            // the caller can read it. Without one, only the HTTP status message is
                            // sent.
                            if (response.errorBody() != null) {
                                callBack.getStatus("failure", response);
                            } else {
                                callBack.getStatus("failure", response.message());
                            }
                        } catch (Exception e) {
                            Utils.logPrint('I', "onResponse First 2 ERROR-----------------" + Utils.stackTraceToString(e));
                            // If reading the error reply throws, the exception message is reported
                            // as the failure payload instead.
                            callBack.getStatus("failure", e.getMessage());
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Utils.logPrint('I', "onResponse First 3 ERROR-----------------" + Utils.stackTraceToString(t));
                    try {
                        // A transport failure reports the exception's own message rather than the
                        // handleError text, so the payload can be null.
                        callBack.getStatus("failure", t.getMessage());

                    } catch (Exception e) {
                        // If the callback throws, it is called a second time with that exception's
                        // message.
                        callBack.getStatus("failure", e.getMessage());
                        Utils.logPrint('I', "eEXCEPTION First 4-----------------" + Utils.stackTraceToString(e));
                    }

                    call.cancel();

                }
            });

        });
    }


    /**
     * Posts the JSON request to the parameter endpoint on the stream host. Success and failure
     * both pass the full Response, so the caller parses the body or the error itself.
     */
    public void getParamFromServer(Context context, DAO dao, String request, RetrofitCallBack callBack) {
        getStreamBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final RequestBody uploadRequestBody = RequestBody.create(MediaType.parse("application/json"), request);
            final Call<ResponseBody> call;
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            // The client, API and path are built together for this one request, using the timeout
            // set during the lookup.
            call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class).getParamApi(ApiPath.getParamApiPath(), headerMap, uploadRequestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        callBack.onSuccess(response.code(), response);
                    } else {
                        callBack.onFailure(response.code(), response);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callBack.onFailure(0, handleError(t));
                    call.cancel();

                }
            });

        });
    }


    /**
     * Same flow as getParamFromServer, posting the JSON request to the app-status endpoint on the
     * stream host.
     */
    public void updateAppStatus(Context context, DAO dao, String request, RetrofitCallBack callBack) {
        getStreamBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final RequestBody uploadRequestBody = RequestBody.create(MediaType.parse("application/json"), request);
            final ApiInterface api = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            Call<ResponseBody> call = api.updateAppStatus(ApiPath.getUpdateAppStatusApiPath(), headerMap, uploadRequestBody);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {

                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });
    }

    /**
     * Sends JSON through getHBApi to the send-device-alerts path from ApiPath on the stream host.
     * The reply is reported like any other Response.
     */
    public void getHBFromServer(Context context, DAO dao, String request, RetrofitCallBack callBack) {
        getStreamBaseUrl(context, dao, res ->  {
            final String baseUrl = (String) res;
            final RequestBody uploadRequestBody = RequestBody.create(MediaType.parse("application/json"), request);
            final Call<ResponseBody> call;
            final HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
                 call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class).getHBApi(ApiPath.getSendDeviceAlertsApiPath(), headerMap,uploadRequestBody);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {

                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();

                    }
                });

        });
    }

    /**
     * Fetches open batch details from the portal host. tpn is appended to the API path with no
     * separator added here; for example, a path of a/b/ and a tpn of 42 requests a/b/42.
     */
    public void getBatchJSON(Context context, DAO dao, String tpn, RetrofitCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;

            final ApiInterface api = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            Call<ResponseBody> call = api.getOpenBatchDetails(ApiPath.getOpenBatchDetailsApiPath() + tpn, headerMap);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });
    }


    /**
     * Requests tipped batch data from the portal host. A nonempty tagLabel selects the filtered
     * query, which also receives the tag and a true flag. An empty or null tagLabel sends only the
     * tip type and the closed-batch flag.
     */
    public void getTippedBatchJSON(Context context, DAO dao, String tpn, String tipType, boolean isClosedBatch, String tagLabel, RetrofitCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {

            final String baseUrl = (String) res;
            final ApiInterface api = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            // tpn is appended directly to the tipped-batch path, the same way the other batch
            // methods build their paths.
            final String batchUrl = ApiPath.getTippedBatchApiPath() + tpn;

            Call<ResponseBody> call;
            if (Utils.checkStringValue(tagLabel)) {
                call = api.getTippedBatchWithFilter(batchUrl, headerMap, tipType, isClosedBatch, tagLabel, true);
            } else {
                call = api.getTippedBatch(batchUrl, headerMap, tipType, isClosedBatch);
            }

            if (call != null) {

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }
        });
    }


    /**
     * Requests batch data grouped and sorted on the server. The grouping, sort and payment-type
     * values pass straight to ApiInterface without checks here.
     */
    public void getBatchGroupJSON(Context context, DAO dao, String tpn, String groupType, String sortType, String sortField, String sortOrder, boolean includePaymentType, RetrofitCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final ApiInterface api = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            Call<ResponseBody> call = api.getGroupingBatch(ApiPath.getGroupingBatchApiPath() + tpn, headerMap, groupType, sortType, sortField, sortOrder, includePaymentType);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });
    }


    /**
     * Requests batch details filtered by card type, transaction type, tag and profile. Every
     * filter value is forwarded as given, together with the closed-batch flag.
     */
    public void getBatchDetailsFilter(Context context, DAO dao, String tpn, String filterType, String cardTypes, String txnTypes, String tagvalue, String profileId, boolean isClosedBatch, RetrofitCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final ApiInterface api = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            Call<ResponseBody> call = api.getBatchDetailsFilter(ApiPath.getBatchDetailsFilterApiPath() + tpn, headerMap, filterType, cardTypes, txnTypes, tagvalue, profileId, isClosedBatch);

            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }


        });
    }

    /**
     * Posts the JSON request to the transaction-details path with tpn appended, on the portal
     * host.
     */
    public void getTxnDetailsApi(Context context, DAO dao, String tpn, String request, RetrofitCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            RequestBody uploadRequestBody = RequestBody.create(MediaType.parse("application/json"), request);
            final ApiInterface api = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            Call<ResponseBody> call = api.getTxnDetails(ApiPath.getTxnDetailsApiPath()+ tpn, headerMap, uploadRequestBody);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });
    }

    /**
     * Turns a transport failure into a user-facing message using the static mContext.
     * SocketTimeoutException is tested first and SSLException before IOException, because both are
     * IOException subclasses and would otherwise get the generic network message. A timeout
     * prefers its cause's message and falls back to the string resource. Without a context, a
     * fixed English text is returned whatever the failure.
     */
    private String handleError(Throwable t) {
        String toastMessage;
        if (mContext != null) {
            if (t instanceof SocketTimeoutException) {
                String errorResponse = null;
                // Example: a timeout whose cause carries a message returns that text. A timeout
                // with no cause, or with a cause that has no message, returns
                // R.string.connection_time_out.
                if (t.getCause() != null)
                    errorResponse = t.getCause().getMessage();
                if (errorResponse == null && mContext != null)
                    toastMessage = mContext.getResources().getString(R.string.connection_time_out);
                else {
                    toastMessage = errorResponse;
                }
            } else if (t instanceof SSLException) {
                // TLS handshake and certificate failures get their own message, ahead of the
                // general IOException branch.
                toastMessage = mContext.getResources().getString(R.string.ssl_certificate_exception);
            } else if (t instanceof IOException) {
                // Any other I/O failure, such as a refused connection or an unknown host, asks the
                // user to check the network.
                toastMessage = mContext.getResources().getString(R.string.please_check_network_and_try_again);
            } else {
                // Anything that is not an IOException, such as a failure while converting a reply,
                // gets the generic message.
                toastMessage = mContext.getResources().getString(R.string.unable_to_connect);
            }
        } else
            toastMessage = "Unable to connect,please try later";

        return toastMessage;
    }


    /**
     * Enqueues a Call that the caller has already built, so the base URL, headers and client are
     * fixed beforehand. This method adds only the usual split between success and failure.
     */
    public void sensePassWebService(Context context, Call<ResponseBody> call, RetrofitCallBack callBack) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(response.code(), response);
                } else {
                    callBack.onFailure(response.code(), response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callBack.onFailure(0, handleError(t));
                call.cancel();
            }
        });
    }

    /**
     * Posts JSON to the alternative transaction endpoint on the portal host resolved through the
     * caller's dao. It reports results with the same status words and payload rules as
     * uploadTransactionData.
     */
    public void uploadAlternativeTxnData(Context context, DAO dao, String request, MultiStatusCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final RequestBody uploadRequestBody = RequestBody.create(MediaType.parse("application/json"), request);
            Call<ResponseBody> call;
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class).uploadAlternativeTxn(ApiPath.getUploadAlternativeTxnApiPath(), headerMap, uploadRequestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        callBack.getStatus("success", "");
                    } else {
                        try {
                            // With an error body the Response itself is the payload; otherwise the
                            // status message is sent.
                            if (response.errorBody() != null) {
                                callBack.getStatus("failure", response);
                            } else {
                                callBack.getStatus("failure", response.message());
                            }
                        } catch (Exception e) {
                            callBack.getStatus("failure", e.getMessage());
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        // As in uploadTransactionData, the raw exception message is reported, not
                        // the handleError text, so it may be null.
                        callBack.getStatus("failure", t.getMessage());
                    } catch (Exception e) {
                        callBack.getStatus("failure", e.getMessage());
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }

                    call.cancel();

                }
            });

        });
    }

    /**
     * Posts a JSON support ticket to the portal host. The client comes from AppClient's
     * upload-transaction builder instead of getApiClient, so COMMUNICATION_TIMEOUT is not passed,
     * and the request is authorized with the V1 header instead of V2.
     */
    public void createSupportTicket(Context context, DAO dao, String request, RetrofitCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;

            final RequestBody uploadRequestBody = RequestBody.create(MediaType.parse("application/json"), request);
            final Call<ResponseBody> call;
            final ApiInterface api = AppClient.getRetrofitUploadTransaction(context, baseUrl).create(ApiInterface.class);
            final HashMap<String, String> headerMap = new HashMap<>();
            // This endpoint takes the V1 token, unlike most portal calls in this class.
            headerMap.put(AUTH, ApiPath.getV1PRTAuthHeader());
            call = api.createSupportTicket(ApiPath.getCreateSupportTicketApiPath(), headerMap, uploadRequestBody);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {

                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();

                    }
                });
            }

        });
    }

    /**
     * isStream picks the stream host or the portal host, and the same echo request is then sent to
     * whichever host was resolved.
     */
    public void echoTest(Context context, DAO dao, boolean isStream, RetrofitUpdateCallBack callBack) {
        if (isStream) {
            getStreamBaseUrl(context, dao, res -> {
                final String baseUrl = (String) res;
                performEchoTest(baseUrl, callBack);
            });
        } else {
            getPortalBaseUrl(context, dao, res -> {
                final String baseUrl = (String) res;
                performEchoTest(baseUrl, callBack);
            });
        }
    }

    /**
     * Builds its client with the static mContext and sends the echo path with no auth header. The
     * Call is handed to callBack.getCall after it is enqueued, so the caller can cancel it.
     */
    private void performEchoTest(String baseUrl, RetrofitUpdateCallBack callBack) {
        Call<ResponseBody> call = null;
        final ApiInterface api = AppClient.getRetrofitUploadTransaction(mContext, baseUrl).create(ApiInterface.class);
        // Only the echo path is sent, with no headers or body, so the reply shows whether the host
        // can be reached.
        call = api.echoTest(ApiPath.getEchoTestApiPath());
        if (call != null) {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        callBack.onSuccess(response.code(), response);
                    } else {
                        callBack.onFailure(response.code(), response);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callBack.onFailure(0, handleError(t));
                    call.cancel();
                }
            });

            callBack.getCall(call);
        }
    }

    /**
     * Posts the JSON reprint request to the portal host, on the SMS-or-email path with tpn
     * appended.
     */
    public void getReprintSmsOrEmailApi(Context context, DAO dao, String tpn, String request, RetrofitCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final RequestBody uploadRequestBody = RequestBody.create(MediaType.parse("application/json"), request);
            final ApiInterface api = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);
            final String sendSmsApiPath = ApiPath.getSendReprintSmsOrEmailApiPath() + tpn;
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            Call<ResponseBody> call = api.sendReprintSmsOrEmail(sendSmsApiPath, headerMap, uploadRequestBody);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });
    }

    /**
     * Gets a reward pay access token by sending the form-encoded body as given. context is cast to
     * Activity for the URL lookup, so any other Context throws ClassCastException before a request
     * is made. Every HTTP reply, errors included, goes to onSuccess, so the callback must check
     * the code.
     */
    public void getRewardPayAccessToken(Context context, DAO dao, String requestBodyData, RetrofitCallBack callBack) {


        getRewardPayBaseUrl((Activity) context, dao, res -> {
            final String baseUrl = (String) res;
            // The body string must already be form-encoded; it is wrapped without changes.
            final RequestBody requestBodyData1 = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), requestBodyData);

            Call<ResponseBody> call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class).rewardPayAccessToken(requestBodyData1);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // No isSuccessful check here, so a 4xx or 5xx reply also arrives as a
                        // success with its code.
                        callBack.onSuccess(response.code(), response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });


    }

    /**
     * Checks bin info for a card prefix on the reward pay host. The token is sent as a Bearer
     * value, and the client receives the literal 60000 instead of COMMUNICATION_TIMEOUT. It has
     * the same Activity cast, and the same rule that every reply goes to onSuccess, as
     * getRewardPayAccessToken.
     */
    public void checkRewardPayBinInfo(Context context, DAO dao, String token, String prefix, int size, boolean bininfo, RetrofitCallBack callBack) {


        getRewardPayBaseUrl((Activity) context, dao, res -> {
            final String baseUrl = (String) res;
            // The Bearer prefix is added here, so token must be the bare token without it.
            Call<ResponseBody> call = AppClient.getApiClient(context, baseUrl, 60000).create(ApiInterface.class).rewardPayCheckingBinInfo("Bearer " + token, prefix, size, bininfo);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        callBack.onSuccess(response.code(), response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Asks the portal host for a pre-sale auth key for tpn, authorized with the V2 token.
     */
    public void getPreSaleAuthToken(Context context, String tpn, DAO dao, RetrofitCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final String tksApiPath = ApiPath.getGenerateAuthTokenApiPath();
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            Call<ResponseBody> call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class).getAuthKey(tksApiPath, headerMap, tpn);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });
    }

    /**
     * Fetches the pre-sale transaction list for tpn from the portal host.
     */
    public void getPreSaleTxnList(Context context, String tpn, DAO dao, RetrofitCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final String tksApiPath = ApiPath.getPreSaleApiPath();
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            Call<ResponseBody> call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class).getPreSaleList(tksApiPath, headerMap, tpn);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });
    }

    /**
     * Queries the payment status of one invoice for tpn on the portal host, with the V1 token. The
     * Call goes to callBack.getCall after it is enqueued, so the caller can cancel a pending
     * status query.
     */
    public void getPreSaleTxnStatus(Context context, String tpn, String invoiceNumber, DAO dao, RetrofitUpdateCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final String tksApiPath = ApiPath.getQueryPaymentStatus();
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV1PRTAuthHeader());
            Call<ResponseBody> call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class).getPreSaleStatus(tksApiPath, headerMap, tpn, invoiceNumber);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
                // Passed after enqueue, so the caller receives the live call.
                callBack.getCall(call);
            }

        });
    }


    /**
     * Posts form data to the external payment transaction path on the payment host from
     * getPreSaleBaseUrl, passing token as given. Every HTTP reply goes to onSuccess, and the
     * client receives 60000 as its timeout argument.
     */
    public void getPreSaleURL(Context context, String token, String request, RetrofitCallBack callback) {
        getPreSaleBaseUrl(context, res -> {
            final String baseUrl = (String) res;
            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), request);

            final String sendLinkApiPath = ApiPath.getExternalPaymentTransaction();
            // The token is handed to ApiInterface as is; no Bearer prefix is added here, unlike
            // checkRewardPayBinInfo.
            final Call<ResponseBody> call = AppClient.getApiClient(context, baseUrl, 60000).create(ApiInterface.class).getPreSaleURL(sendLinkApiPath, token, requestBody);

            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        callback.onSuccess(response.code(), response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Posts a send-link request in form encoding to the payment host, using the shared timeout. As
     * with getPreSaleURL, every reply goes to onSuccess, so the caller must check the code.
     */
    public void postSendLink(Context context, String token, String request, RetrofitCallBack callback) {

        getPreSaleBaseUrl(context, res -> {
            final String baseUrl = (String) res;
            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), request);

            final String sendLinkApiPath = ApiPath.getSendPaymentLink();
            final Call<ResponseBody> call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class).getSendLinkApiURL(sendLinkApiPath, token, requestBody);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        callback.onSuccess(response.code(), response);

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Chooses one of six list calls. isFilter picks a filtered or an unfiltered call, and
     * queryType, compared without case, picks phone, email or general. A null or empty queryType
     * uses the general call. Example: isFilter true with queryType EMAIL calls
     * getFilteredEmailItem. Every variant sends the page, size, tpn, query string, status and sort
     * from invoiceListReq.
     */
    public void getInvoiceList(Context context, DAO dao, InvoiceListReq invoiceListReq, String queryType, RetrofitUpdateCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final ApiInterface api = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);

            boolean isFilter = invoiceListReq.isFilter();

            Utils.logPrint('E',"query: "+queryType);
            Utils.logPrint('E',"invoiceListReq.getQueryString(): "+invoiceListReq.getQueryString());
            Utils.logPrint('E',"isFilter: "+isFilter);
            Call<ResponseBody> call = null;
            // Every variant targets the same path and differs only in its query parameters.
            final String urls = ApiPath.getGetAllInvoicePos();
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            if (isFilter) {
                // checkStringValue guards against a null queryType before equalsIgnoreCase is
                // called.
                if (Utils.checkStringValue(queryType) && queryType.equalsIgnoreCase("phone")) {
                    call = api.getFilteredPhoneItem(urls, headerMap, invoiceListReq.getPage(), invoiceListReq.getSize(), invoiceListReq.getTpn(), invoiceListReq.getQueryString(), invoiceListReq.getStatus(), isFilter, invoiceListReq.getSort());
                } else if (Utils.checkStringValue(queryType) && queryType.equalsIgnoreCase("email")) {
                    call = api.getFilteredEmailItem(urls, headerMap, invoiceListReq.getPage(), invoiceListReq.getSize(), invoiceListReq.getTpn(), invoiceListReq.getQueryString(), invoiceListReq.getStatus(), isFilter, invoiceListReq.getSort());
                } else {
                    call = api.refreshInvoiceItem(urls, headerMap, invoiceListReq.getPage(), invoiceListReq.getSize(), invoiceListReq.getTpn(), invoiceListReq.getQueryString(), invoiceListReq.getStatus(), isFilter, invoiceListReq.getSort());
                }
            } else {
                if (Utils.checkStringValue(queryType) && queryType.equalsIgnoreCase("phone")) {
                    call = api.getPhoneList(urls, headerMap, invoiceListReq.getPage(), invoiceListReq.getSize(), invoiceListReq.getTpn(), invoiceListReq.getQueryString(), invoiceListReq.getStatus(), invoiceListReq.getSort());
                } else if (Utils.checkStringValue(queryType) && queryType.equalsIgnoreCase("email")) {
                    call = api.getEmailList(urls, headerMap, invoiceListReq.getPage(), invoiceListReq.getSize(), invoiceListReq.getTpn(), invoiceListReq.getQueryString(), invoiceListReq.getStatus(), invoiceListReq.getSort());
                } else {
                    call = api.getInvoicesList(urls, headerMap, invoiceListReq.getPage(), invoiceListReq.getSize(), invoiceListReq.getTpn(), invoiceListReq.getQueryString(), invoiceListReq.getStatus(), invoiceListReq.getSort());
                }
            }

            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
                // Passed after enqueue, so the caller can cancel a list request that is still
                // pending.
                callBack.getCall(call);
            }
        });
    }

    /**
     * Downloads an image by passing imageUrl to ApiInterface as is, on a client with the portal
     * base URL and a timeout argument of 60. Unlike the other methods, it hands the Call to
     * callBack.getCall before enqueueing. Every reply goes to onSuccess.
     */
    public void downloadImage(Context context, DAO dao, String imageUrl, RetrofitImageCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final ApiInterface api = AppClient.getApiClient(context, baseUrl, 60).create(ApiInterface.class);
            final Call<ResponseBody> call = api.downloadImage(imageUrl);
            if (call != null) {
                callBack.getCall(call);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        callBack.onSuccess(response.code(), response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });
    }


    /**
     * Validates a device registration by sending a CheckRegister body built from tpn, terminalId
     * and version. The portal host is resolved through the caller's dao and the shared caches.
     */
    public void checkRegisterDevicess(Context context, DAO dao, String tpn, String terminalId, String version, RetrofitCallBack callBack) {
        getPortalBaseUrl(context, dao, res -> {
            final String baseUrl = (String) res;
            final ApiInterface api = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            CheckRegister checkRegister = new CheckRegister(tpn, terminalId, version);
            Call<ResponseBody> call = api.registerDevice(ApiPath.getRegisterValidate(), headerMap, checkRegister);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });
    }

    /**
     * Sends the same registration check as checkRegisterDevicess but takes no context or dao. It
     * relies on getPortalBaseUrls, which reads the database through the static mContext, and its
     * client uses that context too, so getInstance must have run first.
     */
    public void checkRegisterDevice(String tpn, String terminalId, String version, RetrofitCallBack callBack) {
        getPortalBaseUrls(res -> {
            final String baseUrl = (String) res;
            final ApiInterface api = AppClient.getApiClient(mContext, baseUrl, Constants.COMMUNICATION_TIMEOUT).create(ApiInterface.class);
            CheckRegister checkRegisters = new CheckRegister(tpn, terminalId, version);
            final HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put(AUTH, ApiPath.getV2PortalAuthHeader());
            Call<ResponseBody> call = api.registerDevice(ApiPath.getRegisterValidate(), headerMap, checkRegisters);
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {

                            callBack.onSuccess(response.code(), response);
                        } else {
                            callBack.onFailure(response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }

        });

    }


    /**
     * Posts a void request to the process path on the payment host, passing token as given.
     * Success passes the parsed VoidApiResponse body, and failure passes the raw errorBody rather
     * than the Response.
     */
    public void voidTxn(Context context, String token, VoidTxnRequest voidTxnRequest, RetrofitUpdateCallBack callBack) {
        getPreSaleBaseUrl(context, res -> {
            String baseUrl = (String) res;

            final Call<VoidApiResponse> call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT)
                    .create(ApiInterface.class).process_void_txn(ApiPath.getProcessIosTxn(), token, voidTxnRequest);

            if (call != null) {
                call.enqueue(new Callback<VoidApiResponse>() {
                    @Override
                    public void onResponse(Call<VoidApiResponse> call, Response<VoidApiResponse> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response.body());
                        } else {
                            // The error body is passed as is; the caller must read it, and it may
                            // be null.
                            callBack.onFailure(response.code(), response.errorBody());

                        }
                    }

                    @Override
                    public void onFailure(Call<VoidApiResponse> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();

                    }
                });
            }


        });
    }

    /**
     * Reads the Integration row on a BackgroundDBTask and treats it as ready only when AUTH_TOKEN
     * is nonempty. A missing row and a row with an empty token produce different error texts.
     */
    public void getIntegrationConfig(Context context, IntegrationConfigCallback callback) {
        try {
            new BackgroundDBTask(asActivityOrNull(context)) {
                @Override
                public Object doInBackground() {
                    final DAO dao = AppDatabase.getDatabase(context).dao();
                    return dao.getIntegData();
                }

                @Override
                public void onPostExecute(Object object) {
                    if (object instanceof Integration) {
                        Integration integration = (Integration) object;
                        // A row without a token counts as incomplete, so onConfigReady only ever
                        // receives an integration that has an AUTH_TOKEN.
                        if (Utils.checkStringValue(integration.getAUTH_TOKEN())) {
                            callback.onConfigReady(integration);
                        } else {
                            callback.onConfigError("Invalid or incomplete integration config in database.");
                        }
                    } else {
                        callback.onConfigError("Could not fetch integration config from database.");
                    }
                }
            }.execute();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            // A failure while the task is being set up is logged and reported through
            // onConfigError, so the callback is still answered.
            callback.onConfigError("An exception occurred while fetching config.");
        }
    }

    /**
     * Posts a settlement request to the same process path as voidTxn on the payment host. It
     * reports the parsed body on success and the raw errorBody on failure.
     */
    public void settlementTxn(final Context context,
                              String token,
                              SettlementTxnRequest settlementTxnRequest,
                              RetrofitUpdateCallBack callBack) {
        getPreSaleBaseUrl(context, res -> {
            String baseUrl = (String) res;

            final Call<SettlementApiResponse> call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT)
                    .create(ApiInterface.class)
                    .processSettlement(ApiPath.getProcessIosTxn(), token, settlementTxnRequest);

            if (call != null) {
                call.enqueue(new Callback<SettlementApiResponse>() {
                    @Override
                    public void onResponse(Call<SettlementApiResponse> call,
                                           Response<SettlementApiResponse> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response.body());
                        } else {
                            callBack.onFailure(response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(Call<SettlementApiResponse> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Posts a tip adjustment to the iPOS transact path on the payment host, with the same body and
     * error-body reporting as voidTxn.
     */
    public void tipAdjustTxn(final Context context, String token, TipAdjustRequest tipAdjustRequest, RetrofitUpdateCallBack callBack) {
        getPreSaleBaseUrl(context, res -> {
            final String baseUrl = (String) res;

            final Call<TipAdjustResponse> call = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT)
                    .create(ApiInterface.class).processTipAdjust(ApiPath.getIposTransact(),token, tipAdjustRequest);

            if (call != null) {
                call.enqueue(new Callback<TipAdjustResponse>() {
                    @Override
                    public void onResponse(Call<TipAdjustResponse> call, Response<TipAdjustResponse> response) {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), response.body());
                        } else {
                            callBack.onFailure(response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(Call<TipAdjustResponse> call, Throwable t) {
                        callBack.onFailure(0, handleError(t));
                        call.cancel();
                    }
                });
            }
        });
    }

    public void statusCheckTxn(Context context, String authToken, StatusCheckRequest request, RetrofitUpdateCallBack retrofitCallBack) {
        // Use the pre-sale base URL
        getPreSaleBaseUrl(context, res -> {
            final String baseUrl = (String) res;

            // Create API client and calling retrofit interface
            final ApiInterface apiInterface = AppClient.getApiClient(context, baseUrl, Constants.COMMUNICATION_TIMEOUT)
                    .create(ApiInterface.class);

            // Make the call
            Call<StatusCheckResponse> call = apiInterface.statusCheck(baseUrl, authToken, request);

            call.enqueue(new Callback<StatusCheckResponse>() {
                @Override
                public void onResponse(Call<StatusCheckResponse> call, Response<StatusCheckResponse> response) {
                    if (response.isSuccessful()) {
                        retrofitCallBack.onSuccess(response.code(), response.body());
                    } else {
                        // Only a text containing the status code goes to the callback, not the
                        // Response or its error body.
                        retrofitCallBack.onFailure(response.code(), "Server returned error: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<StatusCheckResponse> call, Throwable t) {
                    // Handle network failures.
                    retrofitCallBack.onFailure(0, handleError(t));
                }
            });
        });
    }



}
