/*
 * Runs two Retrofit HTTP calls, one that requests HPP data and one that queries payment status,
 * and publishes their outcomes through LiveData. Each call raises the progress flag before it is
 * enqueued and lowers it in both callbacks. A successful body is posted as it arrives. An error
 * body carrying an "errors" key is parsed into HPPRespData, and a transport failure becomes a
 * response object holding a ConnectionError code from 9 to 12. Both calls share one lazily built
 * OkHttpClient, while a new Retrofit service is created on each call for the given base URL.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.apis.HPPDataService;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ConnectionError;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.HppResultRespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.htpp_data.HPPRespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.HPPPayload;
import com.bellera.app.top.device.tap_on_phone.epay.util.HPPUtils;
import com.bellera.app.top.device.tap_on_phone.epay.util.HostInfo;
import com.bellera.app.top.device.tap_on_phone.epay.util.NetworkConnectionInterceptor;
import com.bellera.app.top.device.tap_on_phone.epay.util.NoConnectivityException;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HPPDataRepository {

    /**
     * Built on the first getHppDataService call and reused after that, so the Context from that
     * first call is the one the connectivity interceptor keeps for every later request.
     */
    private OkHttpClient httpClient = null;

    /**
     * Shared by every getHppData call, so observers see each result in turn; null marks an outcome
     * that produced no usable body.
     */
    private MutableLiveData<HPPRespData> hppDataMutableLiveData = new MutableLiveData<>();

    /**
     * True while a request of either kind is in flight; both request methods post false in every
     * callback branch.
     */
    private MutableLiveData<Boolean> progressbarObservable = new MutableLiveData<>();
    private MutableLiveData<HppResultRespData> hppResultMutableLiveData = new MutableLiveData<>();


    public void getHppData(Context context, HostInfo hostInfo, String accessToken, HPPPayload
            transactionRequest) {
        // postValue is used because it may be called from any thread, unlike setValue.
        progressbarObservable.postValue(true);
        // The base URL and path come from HostInfo, so the same service interface targets the data
        // API here and the result API in getHppResultData.
        Call<HPPRespData> transactionRequestCall = getHppDataService(context, hostInfo.getHppDataApiBaseURL())
                .getHPPData(hostInfo.getHPP_DATA_API_PATH(), accessToken, transactionRequest);
        transactionRequestCall.enqueue(new Callback<HPPRespData>() {
            @Override
            public void onResponse(@NonNull Call<HPPRespData> call, @NonNull Response<HPPRespData> response) {
                progressbarObservable.postValue(false);
                // A 2xx with a null body fails both checks and reaches the final else, which posts
                // null.
                if (response.isSuccessful() && response.body() != null) {
                    hppDataMutableLiveData.postValue(response.body());
                } else if (!response.isSuccessful() && response.errorBody() != null) {
                    JSONObject jsonObject;
                    try {
                        // A body that is not JSON makes the JSONObject constructor throw, which
                        // lands in the catch and posts null.
                        jsonObject = new JSONObject(response.errorBody().string());
                        HPPUtils.logPrint("-jsonObject--" + jsonObject);

                        // Only bodies with an "errors" key are mapped back into HPPRespData, which
                        // sendTransactionError in the view model reads for its first message; any
                        // other shape posts null.
                        if (jsonObject.has("errors")) {
                            HPPRespData errorData = new Gson().fromJson(String.valueOf(jsonObject),
                                    HPPRespData.class);
                            hppDataMutableLiveData.postValue(errorData);
                        } else {
                            hppDataMutableLiveData.postValue(null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        hppDataMutableLiveData.postValue(null);
                    }

                } else {
                    hppDataMutableLiveData.postValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<HPPRespData> call, @NonNull Throwable t) {
                progressbarObservable.postValue(false);
                HPPUtils.logPrint("-onFailure--" + t.getMessage());
                // Wraps the transport failure in an HPPRespData whose ConnectionError lets
                // observers tell it apart from a server reply.
                hppDataMutableLiveData.postValue(getErrorFromThrowable(t));
                call.cancel();
            }
        });
    }


    /**
     * Maps a failure to a code: 9 for NoConnectivityException, keeping its own message; 10 for a
     * timeout or a refused connection; 11 for SSL errors; 12 for anything else.
     * SocketTimeoutException, ConnectException and SSLException are all IOException subtypes, so
     * their branches must stay above the IOException branch or they would collapse into code 12.
     * Example: a ConnectException yields code 10 with "Connection Timed Out".
     */
    private HPPRespData getErrorFromThrowable(Throwable throwable) {
        HPPRespData refundInitData = new HPPRespData();
        if (throwable instanceof NoConnectivityException) {
            refundInitData.setConnectionError(new ConnectionError(9, throwable.getMessage()));
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
            refundInitData.setConnectionError(new ConnectionError(10, "Connection Timed Out"));
        } else if (throwable instanceof SSLException) {
            refundInitData.setConnectionError(new ConnectionError(11, "Your connection is " +
                    "not secure,SSL Pinning Error"));
        } else if (throwable instanceof IOException) {
            refundInitData.setConnectionError(new ConnectionError(12, "Unable to connect,please try " +
                    "later"));
        } else {
            refundInitData.setConnectionError(new ConnectionError(12, "Unable to connect,please try " +
                    "later"));
        }

        return refundInitData;
    }

    public LiveData<HPPRespData> getHppLiveData() {
        return hppDataMutableLiveData;
    }


    public LiveData<Boolean> getProgressObservable() {
        return progressbarObservable;
    }


    /**
     * Queries payment status for a TPN and transaction reference id and sends the Authorization
     * header taken from HostInfo; unlike getHppData, it does not parse error bodies.
     */
    public void getHppResultData(Context context, HostInfo hostInfo, String TPN, String transactionReferenceId) {
        progressbarObservable.postValue(true);
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", hostInfo.getQPS_AUTH_HEADER());

        Call<HppResultRespData> transactionRequestCall = getHppDataService(context, hostInfo.getHppResultApiBaseURL())
                .getQueryPaymentStatus(hostInfo.getQPS_API_PATH(), header, TPN, transactionReferenceId);
        transactionRequestCall.enqueue(new Callback<HppResultRespData>() {
            @Override
            public void onResponse(@NonNull Call<HppResultRespData> call, @NonNull Response<HppResultRespData> response) {

                progressbarObservable.postValue(false);
                if (response.isSuccessful() && response.body() != null) {
                    hppResultMutableLiveData.postValue(response.body());
                } else if (!response.isSuccessful() && response.errorBody() != null) {
                    hppResultMutableLiveData.postValue(null);
                } else {
                    hppResultMutableLiveData.postValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<HppResultRespData> call, @NonNull Throwable t) {
                progressbarObservable.postValue(false);
                HPPUtils.logPrint("-onFailure--" + t.getMessage());
                // Uses the same code mapping as the data call, wrapped in HppResultRespData for
                // this stream.
                hppResultMutableLiveData.postValue(getErrorFromThrowableForHppResult(t));
                call.cancel();
            }
        });
    }


    /**
     * Same mapping as getErrorFromThrowable for the result type; when codes or messages change,
     * the two methods must change together.
     */
    private HppResultRespData getErrorFromThrowableForHppResult(Throwable throwable) {
        HppResultRespData refundInitData = new HppResultRespData();
        if (throwable instanceof NoConnectivityException) {
            refundInitData.setConnectionError(new ConnectionError(9, throwable.getMessage()));
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
            refundInitData.setConnectionError(new ConnectionError(10, "Connection Timed Out"));
        } else if (throwable instanceof SSLException) {
            refundInitData.setConnectionError(new ConnectionError(11, "Your connection is " +
                    "not secure,SSL Pinning Error"));
        } else if (throwable instanceof IOException) {
            refundInitData.setConnectionError(new ConnectionError(12, "Unable to connect,please try " +
                    "later"));
        } else {
            refundInitData.setConnectionError(new ConnectionError(12, "Unable to connect,please try " +
                    "later"));
        }

        return refundInitData;
    }

    public LiveData<HppResultRespData> getHppResultDataLiveData() {
        return hppResultMutableLiveData;
    }

    /**
     * Builds a Retrofit service bound to baseURl; Retrofit rejects a base URL whose path does not
     * end in '/' by throwing IllegalArgumentException from build().
     */
    private HPPDataService getHppDataService(Context context, String baseURl) {
        if (null == httpClient) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.level(HttpLoggingInterceptor.Level.BODY);
            // Keep credentials out of the request log
            interceptor.redactHeader("Authorization");
            // The logging interceptor is added first, so it sees each request before
            // NetworkConnectionInterceptor runs and also records failures raised further down the
            // chain.
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .addInterceptor(new NetworkConnectionInterceptor(context))
                    .build();
        }

        // A new Retrofit instance is built on each call because the data and result APIs use
        // different base URLs, while the shared client is reused.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(HPPDataService.class);
    }

}
