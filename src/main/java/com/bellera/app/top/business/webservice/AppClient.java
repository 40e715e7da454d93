/*
 * Builds Retrofit instances on OkHttp clients for three uses: general API calls with a
 * caller-chosen timeout, transaction uploads, and file downloads that report progress. The API and
 * upload clients add SslPinningInterceptor and then a logging interceptor, which logs full bodies
 * only in DEV, DEBUG or UAT build modes or when Constants.VIEW_LOG is set, and otherwise stays at
 * its default NONE level. All three clients attach a CertificatePinner built by getCertificateData
 * from pins stored per domain for the steam and portal hosts of the current build mode. Each call
 * builds new client and Retrofit objects.
 */
package com.bellera.app.top.business.webservice;

import android.content.Context;

import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.CertificateStorageUtil;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.SslPinningInterceptor;
import com.bellera.app.top.utility.Utils;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Handles feature related to Retrofit web operations
 */
public class AppClient {
    /**
     * Set only by getRetrofitUploadTransaction, which overwrites it on every call; no method here
     * reads it back before building.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getFileDownloadClient(Context mContext, String baseUrl, final DownloadListener listener) {

        // A new Retrofit and OkHttp client per call; the download builder's timeouts and progress
        // interceptor are combined with the certificate pinner before build().
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttpDownloadClientBuilder(listener)
                        .certificatePinner(getCertificateData(mContext))
                        .build())
                .build();
    }

    /**
     * Returns the builder unbuilt so the caller can add more settings, such as the pinner in
     * getFileDownloadClient; connect, write and read each wait up to 180 seconds, far above
     * OkHttp's 10-second default.
     */
    public static OkHttpClient.Builder getOkHttpDownloadClientBuilder(final DownloadListener downloadListener) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(180, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(180, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(180, TimeUnit.SECONDS);

        // Wraps the response body to report download progress
        okHttpClientBuilder.addInterceptor(chain -> {
            // With no listener the response passes through unchanged, so the same builder also
            // serves downloads without progress.
            if (downloadListener == null) {
                return chain.proceed(chain.request());
            }
            Response originalResponse = chain.proceed(chain.request());
            // newBuilder() keeps status and headers and swaps only the body for a
            // ProgressResponseBody holding the original body and the listener.
            return originalResponse.newBuilder()
                    .body(new ProgressResponseBody(originalResponse.body(), downloadListener))
                    .build();
        });

        return okHttpClientBuilder;
    }


    /**
     * Create/ displays client with api path and additional headers and logger is Added to log
     * for each and every api call if required
     *
     * @param mContext Context of the application
     * @param baseUrl  basic urls
     * @return retrofit instance of the requested api
     */

    public static Retrofit getRetrofitUploadTransaction(Context mContext, String baseUrl) {

        // Without setLevel the interceptor stays at Level.NONE and logs nothing.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        String currentBuildMode = BuildMode.getBuildMode();
// Logging proper HTTP request and response data.
        if (com.bellera.app.top.utility.Utils.checkStringValue(currentBuildMode) && (currentBuildMode.equalsIgnoreCase("DEV") || currentBuildMode.equalsIgnoreCase("DEBUG") || currentBuildMode.equalsIgnoreCase("UAT") || Constants.VIEW_LOG)) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        // No timeouts are set, so OkHttp's 10-second connect, read and write defaults apply to
        // uploads.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Application interceptors run in the order added, so SslPinningInterceptor sees each
        // request before the logger does.
        OkHttpClient okHttpClient = okHttpClientBuilder.addInterceptor(new SslPinningInterceptor(mContext))
                .addInterceptor(logging)
                .certificatePinner(getCertificateData(mContext))
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit;

    }

    /**
     * Create/ displays client with api path and additional headers and logger is Added to log
     * for each and every api call if required
     *
     * @param mContext Context of the application
     * @param baseUrl  basic urls
     * @param TIMEOUT  read and connect timeout in seconds
     * @return retrofit instance of the requested api
     */
    public static Retrofit getApiClient(Context mContext, String baseUrl, int TIMEOUT) {


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        String currentBuildMode = BuildMode.getBuildMode();
// Logging proper HTTP request and response data.
        if (com.bellera.app.top.utility.Utils.checkStringValue(currentBuildMode) && (currentBuildMode.equalsIgnoreCase("DEV") || currentBuildMode.equalsIgnoreCase("DEBUG") || currentBuildMode.equalsIgnoreCase("UAT") || Constants.VIEW_LOG)) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        OkHttpClient okHttpClient;
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // TIMEOUT sets read and connect only; writes keep the 10-second default, so with TIMEOUT
        // 30 a request may take 30 s to connect and 30 s per read, but only 10 s per write.
        okHttpClientBuilder.readTimeout(TIMEOUT,TimeUnit.SECONDS);
        okHttpClientBuilder.connectTimeout(TIMEOUT,TimeUnit.SECONDS);
        okHttpClient = okHttpClientBuilder.addInterceptor(new SslPinningInterceptor(mContext))
                .addInterceptor(logging)
                .certificatePinner(getCertificateData(mContext))
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();


    }

    /**
     * Picks hosts by build mode: DEV and DEBUG use the dev steam and portal hosts, PROD the prod
     * ones, and UAT or any other mode the UAT ones. A null mode makes the switch throw
     * NullPointerException, and any exception, including one from addPinIfValid or
     * CertificatePinner.add, is caught and yields an empty pinner that pins no host.
     */
    private static CertificatePinner getCertificateData(Context mContext) {
        CertificatePinner.Builder cert = new CertificatePinner.Builder();
        try {
            String domain;

        switch (BuildMode.getBuildMode()) {
            case "DEV":
            case "DEBUG":
                domain = ApiPath.getDevSteamDomain();
                addPinIfValid(cert, domain, mContext);

                domain = ApiPath.getDevPortalDomain();
                addPinIfValid(cert, domain, mContext);
                break;

            case "PROD":
                domain = ApiPath.getProdSteamDomain();
                addPinIfValid(cert, domain, mContext);

                domain = ApiPath.getProdPortalDomain();
                addPinIfValid(cert, domain, mContext);
                break;

            case "UAT":
            default:
                domain = ApiPath.getUatSteamDomain();
                addPinIfValid(cert, domain, mContext);

                domain = ApiPath.getUatPortalDomain();
                addPinIfValid(cert, domain, mContext);
                break;
        }

        return cert.build();
    } catch (Exception e) {
            Utils.logPrint('E',"Failed to build certificate pinner");
            return new CertificatePinner.Builder().build();
    }
    }

    /**
     * A pin counts only when stored and starting with "sha256/"; otherwise the domain is logged
     * and left out, and the pinner still builds with whatever other pins were valid. Only steam
     * and portal hosts are looked up here, never the payment or reward pay hosts.
     */
    private static void addPinIfValid(CertificatePinner.Builder builder, String domain, Context mContext) throws Exception {
        String pin = CertificateStorageUtil.getCertPin(mContext, domain);
        if (pin != null && pin.startsWith("sha256/")) {
            builder.add(domain, pin);
        } else {
            Utils.logPrint('W',"Invalid or missing pin for domain: " + domain);
        }
    }

}
