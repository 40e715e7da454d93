package com.torsabex.quanticpos.retrofit

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.NullOnEmptyConverterFactory
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.retrofit.interceptors.BasicAuthInterceptor
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import javax.security.cert.CertificateException
import javax.security.cert.X509Certificate
import kotlin.math.roundToInt
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitUtil {

    /** The JVM setting that points the login at another back office (e.g. the stand-in on loopback). */
    const val SSO_URL_PROPERTY = "quanticpos.sso.url"

    var SANDBOX_BASE_URL: String = "https://dev-portal.company.example/apis/poslogin"

    var PRODUCTION_BASE_URL: String = "https://api.company.example/sso/ssoAuth.php"

    var BASE_URL: String = "https://apis.company.example"
    /** The SSO login address: the setting SSO_URL_PROPERTY when given, else the sandbox or production one. */
    var BASE_URL_SSO: String = System.getProperty(SSO_URL_PROPERTY)?.takeIf { it.isNotBlank() }
        ?: if (Prefs(MPGlobalCache.getGlobalContext()).isDevelopment() == true) { SANDBOX_BASE_URL } else { PRODUCTION_BASE_URL }


    const val nodeProductionSSOURL : String = "https://auth.vendor.example"
    const val nodeSandboxSSOURL : String = "https://sandbox-002.vendor.example/"




    /**
     * @param connectTimeoutInSec time interval for Connection time out
     * @param readTimeoutInSec time interval for Read  time out
     * @param writeTimeoutInSec time interval for Write  time out
     * @param baseUrl
     * @return ApiService , service object to call APIs
     */


    /**
     * @param connectTimeoutInSec time interval for Connection time out
     * @param readTimeoutInSec time interval for Read  time out
     * @param writeTimeoutInSec time interval for Write  time out
     * @param baseUrl
     * @return ApiService , service object to call APIs
     *
     * Difference between "getRetrofitClient" and "getUnformattedRetrofitClient" metheods
     *
     * & getRetrofitClient - This retrofir client is used to call APIs which retruns
     * JSON . Parsing will be done by Gson library & Rx join
     */

    /**
     * @param connectTimeoutInSec time interval for Connection time out
     * @param readTimeoutInSec time interval for Read  time out
     * @param writeTimeoutInSec time interval for Write  time out
     * @param baseUrl
     * @return ApiService , service object to call APIs
     *
     * Difference between "getRetrofitClient" and "getUnformattedRetrofitClient" metheods
     *
     * & getUnformattedRetrofitClient - This retrofir client is used to call APIs which retruns
     * A String(url) not JSON . Parsing not need for the response
     */


    fun createUnformattedApiService(baseUrl: String = BASE_URL_SSO, connectTimeoutInSec:Long = 60, readTimeoutInSec: Long= 60, writeTimeoutInSec: Long= 60): ApiInterface {


        // To remove slah in last
        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        }else{
            baseUrl
        }

        return getUnformattedRetrofitClient(
            getOkhttpClientBuilder(
                connectTimeoutInSec,
                readTimeoutInSec,
                writeTimeoutInSec
            ), "$baseUrl/"
        ).create(ApiInterface::class.java)


    }

    fun createUnformattedApiServiceUnsafe(baseUrl: String = BASE_URL_SSO, connectTimeoutInSec:Long = 60, readTimeoutInSec: Long= 60, writeTimeoutInSec: Long= 60): ApiInterface {


        // To remove slah in last
        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        }else{
            baseUrl
        }

        return getUnformattedRetrofitClient(
            getOkhttpClientBuilderUnsafe(
                connectTimeoutInSec,
                readTimeoutInSec,
                writeTimeoutInSec
            ), "$baseUrl/"
        ).create(ApiInterface::class.java)


    }

    fun createUnformattedApiServiceForEmptyContent(
        baseUrl: String = BASE_URL_SSO,
        connectTimeoutInSec: Long = 60,
        readTimeoutInSec: Long = 60,
        writeTimeoutInSec: Long = 60
    ): ApiInterface {



        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        } else {
            baseUrl
        }

        return getUnformattedRetrofitClientForEmpty(
            getOkhttpClientBuilder(
                connectTimeoutInSec,
                readTimeoutInSec,
                writeTimeoutInSec
            ), "$baseUrl/"
        ).create(ApiInterface::class.java)
    }


    fun createBaseApiService(baseUrl: String = BASE_URL_SSO): ApiInterface {


        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        } else {
            baseUrl
        }

        val getRety = getRequestTimeout()
        return getRetrofitClient(
            getOkhttpClientBuilder(getRety, getRety, 60), "$baseUrl/"
        ).create(ApiInterface::class.java)
    }



    /** The search service: path is its version folder on the main API host, BASE_URL. */
    fun createSearchApiService(path: String): ApiInterface = createBaseApiService(BASE_URL + path)

    fun createBaseApiServiceWebHook(baseUrl: String = BASE_URL_SSO): ApiInterface {



        // To remove slah in last
        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        }else{
            baseUrl
        }

        val getRety = getRequestTimeout()
        return getRetrofitClient(
            getOkhttpClientBuilder(getRety, getRety,60), "$baseUrl/"
        ).create(ApiInterface::class.java)
    }




    /**
     * @param connectTimeoutInSec time interval for Connection time out
     * @param readTimeoutInSec time interval for Read  time out
     * @param writeTimeoutInSec time interval for Write  time out
     * @param baseUrl
     * @return ApiService , service object to call APIs
     */

    fun createBaseApiServiceWithoutEndSlash(
        baseUrl: String = BASE_URL_SSO,
        connectTimeoutInSec: Long = 60,
        readTimeoutInSec: Long = 60,
        writeTimeoutInSec: Long = 60
    ): ApiInterface {


        // To remove slah in last
        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        }else{
            baseUrl
        }

        return getRetrofitClient(
            getOkhttpClientBuilder(
                connectTimeoutInSec,
                readTimeoutInSec,
                writeTimeoutInSec
            ), "$baseUrl/"
        ).create(ApiInterface::class.java)


    }




    fun createBaseApiServiceFileUpload(baseUrl: String = BASE_URL_SSO, connectTimeoutInSec:Long = 60, readTimeoutInSec: Long= 60, writeTimeoutInSec: Long= 60): ApiInterface {


        // To remove slah in last
        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        }else{
            baseUrl
        }

        return getFileUploadRetrofitClient(
            getOkhttpClientBuilder(
                connectTimeoutInSec,
                readTimeoutInSec,
                writeTimeoutInSec
            ), "$baseUrl/"
        ).create(ApiInterface::class.java)


    }




    /**
     * @param connectTimeoutInSec time interval for Connection time out
     * @param readTimeoutInSec time interval for Read  time out
     * @param writeTimeoutInSec time interval for Write  time out
     * @param baseUrl
     * @return ApiService , service object to call APIs
     *
     * Timeouts are given in milliseconds.
     */

    fun createBaseApiServiceWithoutEndSlashInMillis(
        baseUrl: String = BASE_URL_SSO,
        connectTimeoutInSec: Long = 60_000,
        readTimeoutInSec: Long = 60_000,
        writeTimeoutInSec: Long = 60_000
    ): ApiInterface {


        // To remove slah in last
        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        }else{
            baseUrl
        }

        return getRetrofitClient(
            getOkhttpClientBuilderInMilliSeconds(
                connectTimeoutInSec,
                readTimeoutInSec,
                writeTimeoutInSec
            ), "$baseUrl/"
        ).create(ApiInterface::class.java)


    }




    /**
     * @param baseUrl
     * @return ApiService , service object to call APIs
     *
     * This method is used to create unformatted retrofit client with the request timeout of the payment gateway
     */

    fun createUnformattedApiService(baseUrl: String = BASE_URL_SSO): ApiInterface {



        // To remove slah in last
        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        }else{
            baseUrl
        }


        val reqT = getRequestTimeout()
        return getUnformattedRetrofitClient(
            getOkhttpClientBuilder(reqT, reqT, 60), "$baseUrl/"
        ).create(ApiInterface::class.java)
    }




    /**
     * @param baseUrl
     * @param userName user name for Basic authentication
     * @param password password for Basic authentication
     * @return ApiService , service object to call APIs
     */

    fun createUnformattedApiServiceWithBasicAuth(
        baseUrl: String = BASE_URL_SSO,
        userName: String,
        password: String
    ): ApiInterface {


        // To remove slah in last
        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        }else{
            baseUrl
        }

        val reqT = getRequestTimeout()
        return getUnformattedRetrofitClient(
            getOkhttpClientBuilderWithBasicAuth(reqT, reqT, 60, userName, password),
            "$baseUrl/"
        ).create(ApiInterface::class.java)


    }

    fun createUnformattedApiService2(baseUrl: String = BASE_URL_SSO): ApiInterface {


        // To remove slah in last
        val baseUrl: String = if (baseUrl.lastOrNull().toString().equals("/")) {
            baseUrl.dropLast(1)
        }else{
            baseUrl
        }

        val reqT = getRequestTimeout()
        return getUnformattedRetrofitClient2(
            getOkhttpClientBuilder(reqT, reqT, 60), "$baseUrl/"
        ).create(ApiInterface::class.java)
    }




    //region Request timeout from the credit payment gateway
    fun getRequestTimeout(): Long {
        val gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        var timeout: Int = gateway?.requestTimeOut ?: 0
        return if (timeout > 30) {
            timeout.toLong()
        } else 60
    }

    //End Region

    //region Retrofit client
    private fun getRetrofitClient(
        okHttpClientBuilder: OkHttpClient.Builder,
        baseUrl: String
    ): Retrofit {
        return Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(okHttpClientBuilder.build())
            .baseUrl(baseUrl)
            .build()
    }

    private fun getFileUploadRetrofitClient(
        okHttpClientBuilder: OkHttpClient.Builder,
        baseUrl: String
    ): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(okHttpClientBuilder.build())
            .baseUrl(baseUrl)
            .build()
    }

    private fun getUnformattedRetrofitClient(
        okHttpClientBuilder: OkHttpClient.Builder,
        baseUrl: String
    ): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(okHttpClientBuilder.build())
            .baseUrl(baseUrl)
            .build()
    }

    private fun getUnformattedRetrofitClient2(
        okHttpClientBuilder: OkHttpClient.Builder,
        baseUrl: String
    ): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(okHttpClientBuilder.build())
            .baseUrl(baseUrl)
            .build()
    }

    private fun getUnformattedRetrofitClientForEmpty(
        okHttpClientBuilder: OkHttpClient.Builder,
        baseUrl: String
    ): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(MoshiConverterFactory.create())
            .client(okHttpClientBuilder.build())
            .baseUrl(baseUrl)
            .build()
    }

    //End Region


    private fun validCertificate(certificate: X509Certificate) {
        val publicKeyPinRaw = Base64.encodeToString(
            certificate.publicKey.encoded,
            Base64.NO_WRAP
        )
    }


    //region Gson serializer


    private fun getGson(): Gson {

        val gsonBuilder = GsonBuilder()
        gsonBuilder.setLenient()

        // Doubles are written rounded to the nearest integer
        val doubleTypeAdapter: com.google.gson.JsonSerializer<Double> = JsonSerializer<Double> { src, _, _ ->
            JsonPrimitive(src.roundToInt())
        }

        gsonBuilder.registerTypeAdapter(
            Double::class.javaPrimitiveType,
            doubleTypeAdapter
        )
        return gsonBuilder.create()
    }


    //endregion
    //region OKHttp

    private fun getOkhttpClientBuilder(
        connectTimeoutInSec: Long,
        readTimeoutInSec: Long,
        writeTimeoutInSec: Long
    ): OkHttpClient.Builder {
        val okhttpClientBuilder = getOkhttpPinner()
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            this.level = HttpLoggingInterceptor.Level.NONE
        }

        okhttpClientBuilder.addInterceptor(loggingInterceptor)
        okhttpClientBuilder.connectTimeout(connectTimeoutInSec, TimeUnit.SECONDS)
        okhttpClientBuilder.readTimeout(readTimeoutInSec, TimeUnit.SECONDS)
        okhttpClientBuilder.writeTimeout(writeTimeoutInSec, TimeUnit.SECONDS)

        return okhttpClientBuilder
    }


    private fun getOkhttpClientBuilderWithBasicAuth(
        connectTimeoutInSec: Long,
        readTimeoutInSec: Long,
        writeTimeoutInSec: Long, userName: String, password: String
    ): OkHttpClient.Builder {
        val okhttpClientBuilder = getOkhttpPinner()
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        okhttpClientBuilder.addInterceptor(loggingInterceptor)

        okhttpClientBuilder.addInterceptor(
            BasicAuthInterceptor(
                userName,
                password
            )
        )

        okhttpClientBuilder.connectTimeout(connectTimeoutInSec, TimeUnit.SECONDS)
        okhttpClientBuilder.readTimeout(readTimeoutInSec, TimeUnit.SECONDS)
        okhttpClientBuilder.writeTimeout(writeTimeoutInSec, TimeUnit.SECONDS)

        return okhttpClientBuilder
    }


    private fun getOkhttpClientBuilderUnsafe(
        connectTimeoutInSec: Long,
        readTimeoutInSec: Long,
        writeTimeoutInSec: Long
    ): OkHttpClient.Builder {
        val okhttpClientBuilder = getUnsafeOkHttpClientBuilder()
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        okhttpClientBuilder?.addInterceptor(loggingInterceptor)
        okhttpClientBuilder!!.connectTimeout(connectTimeoutInSec, TimeUnit.SECONDS)
        okhttpClientBuilder!!.readTimeout(readTimeoutInSec, TimeUnit.SECONDS)
        okhttpClientBuilder!!.writeTimeout(writeTimeoutInSec, TimeUnit.SECONDS)

        return okhttpClientBuilder
    }




    private fun getOkhttpClientBuilderInMilliSeconds(
        connectTimeoutInSec: Long,
        readTimeoutInSec: Long,
        writeTimeoutInSec: Long
    ): OkHttpClient.Builder {
        val okhttpClientBuilder = getOkhttpPinner()
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            this.level = HttpLoggingInterceptor.Level.NONE
        }

        okhttpClientBuilder.addInterceptor(loggingInterceptor)
        okhttpClientBuilder.connectTimeout(connectTimeoutInSec, TimeUnit.MILLISECONDS)
        okhttpClientBuilder.readTimeout(readTimeoutInSec, TimeUnit.MILLISECONDS)
        okhttpClientBuilder.writeTimeout(writeTimeoutInSec, TimeUnit.MILLISECONDS)

        return okhttpClientBuilder
    }

    fun getOkhttpPinner (): OkHttpClient.Builder {
        return OkHttpClient.Builder()
    }

    @Throws(CertificateException::class)
    fun getUnsafeOkHttpClientBuilder(): OkHttpClient.Builder {

        try {

            try {

            } catch (npe: NullPointerException) {
                throw CertificateException()
            }


            // Use the platform's default trust manager to validate certificate chains
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            val trustManager: X509TrustManager =
                trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
            val trustManagers: Array<TrustManager> = arrayOf(trustManager)

            // Install the default trust manager
            val sslContext: SSLContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustManagers, SecureRandom())
            // Create an ssl socket factory with the default trust manager
            val sslSocketFactory = sslContext.getSocketFactory()


            val builder = OkHttpClient.Builder()
            builder.sslSocketFactory(sslSocketFactory!!, trustManager)

            return builder
        } catch (e: CertificateException) {
            throw CertificateException()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
