/*
 * When a request fails TLS peer verification or the handshake, fetches the host's current
 * certificate pin and accepts it only if no pin is stored for the host or it matches the stored
 * one. It then saves the pin and certificate and replays the request once through a new client
 * pinned to it. The fetch callback hands its response or error to the waiting interceptor through
 * a CompletableFuture. The outcome and the request path are written to fixed preference keys.
 */
package com.bellera.app.top.utility;

import android.content.Context;

import com.bellera.app.top.business.webservice.CertificateFetcher;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SslPinningInterceptor implements Interceptor {
    private final Context context;

    private DAO dao = null;

    private AppDatabase appDatabase;

    public static StringBuilder logCatList=new StringBuilder();

    public static StringBuilder txnFlowLogList=new StringBuilder();


    public SslPinningInterceptor(Context context){
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // A request that already carries the marker header is sent as is, so a failure on it
        // propagates instead of starting another fetch-and-retry round.
        String retryHeader = originalRequest.header("X-Retry-Attempted");
        if ("true".equals(retryHeader)) {
            return chain.proceed(originalRequest);
        }

        HttpUrl url = originalRequest.url();
        String host = url.host();
        appDatabase = AppDatabase.getDatabase(context);
        CommonAppPreference appPreference = new CommonAppPreference(context);
        dao =appDatabase.dao();
        try {
            // Only the two SSL exception types are caught; every other IOException from the chain
            // reaches the caller unchanged.
            return chain.proceed(originalRequest);
        } catch (SSLPeerUnverifiedException | SSLHandshakeException e) {
            Utils.logPrint('E',"SSL pinning failed for: " + host);
            CompletableFuture<Response> retryFuture = new CompletableFuture<>();
            // Read before the fetch: with no stored pin (null), any non-null fetched pin is
            // accepted, while a stored pin A and a fetched pin B fail the future.
            String pinnedPin = CertificateStorageUtil.getCertPin(context, host);
            CertificateFetcher.fetchCertificatePin("https://" + host,
                    (newPin, cert) -> {
                        try {
                            // A key other than the one pinned for the host is refused, so a pin failure
                            // never makes the presented certificate trusted.
                            if (cert == null || newPin == null || (pinnedPin != null && !pinnedPin.equals(newPin))) {
                                retryFuture.completeExceptionally(new IOException("SSL certificate generation failure"));
                                return;
                            }
                            // Pin and certificate are saved before the retry runs, so they stay
                            // stored even when the retried call fails.
                            CertificateStorageUtil.storeCertPin(context, host, newPin);

                            // SSL Log Store updateStatus = success
                            appPreference.putString("SOS_ALERT_SSL_UPDATE_STATUS","SOS_ALERT_SSL_UPDATE_SUCCESS");
                            // Success is recorded before the retry call, so a retry that then
                            // throws overwrites it with the failure value below.
                            appPreference.putString("SOS_ALERT_SSL_UPDATE_API", url.encodedPath());

                            CertificateStorageUtil.storeSSLCertificate(context, host, cert);
                            // The retry client pins only this host to the new pin, uses
                            // COMMUNICATION_TIMEOUT seconds for connect and read, and is built
                            // without this interceptor.
                            CertificatePinner.Builder newPinnerBuilder = new CertificatePinner.Builder();
                            newPinnerBuilder.add(host, newPin);
                            OkHttpClient okHttpClientRetry = new OkHttpClient.Builder()
                                    .connectTimeout(Constants.COMMUNICATION_TIMEOUT, TimeUnit.SECONDS)
                                    .readTimeout(Constants.COMMUNICATION_TIMEOUT, TimeUnit.SECONDS)
                                    .certificatePinner(newPinnerBuilder.build())
                                    .build();
                            Request retryRequest = originalRequest.newBuilder()
                                    .header("X-Retry-Attempted", "true")
                                    .build();
                            retryFuture.complete(FirebasePerfOkHttpClient.execute(okHttpClientRetry.newCall(retryRequest)));
                        } catch (Exception exception){
                            Utils.logPrint('E',"Retry failed: " + exception.getMessage());
                            // SSL Log Store updateStatus = failed
                            appPreference.putString("SOS_ALERT_SSL_UPDATE_STATUS","SOS_ALERT_SSL_UPDATE_FAILURE");
                            appPreference.putString("SOS_ALERT_SSL_UPDATE_API", url.encodedPath());
                            retryFuture.completeExceptionally(exception);
                        }
                    });
            try {
                // Blocks until the callback completes or fails the future; any failure,
                // interruption included, is rethrown as IOException, the type intercept declares.
                return retryFuture.get();
            } catch (Exception futureException) {
                throw new IOException("Retry after SSL pin update failed", futureException);
            }
        }
    }
}
