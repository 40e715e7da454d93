/*
 * Builds and caches one process-wide Retrofit client for the log API, with interceptors, timeouts,
 * TLS 1.2 settings, optional cookies and, when pinning is on, certificate pins for the host. The
 * simple getters and setters mostly touch the static fields directly. getRetrofit and dispatch
 * instead forward an integer key to routeStatic or route, whose switch picks a branch after the
 * key is reduced by a PcgRandom-derived modulus. The context, crypto engine and pinning flag are
 * read during a build, so they must be set before it. resetRetrofit or rebuildRequired force the
 * next build, which runs under the class lock, and the pin digests persist across builds.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient2 {
    /**
     * Cached client; it is null until a build completes, and again after resetRetrofit or case 6,
     * so the next build branch recreates it.
     */
    private static Retrofit retrofit = null;
    /**
     * Pin digests computed from the host certificates; kept between builds and recomputed only
     * while SoftPosInfo.isCertExract() is false.
     */
    private static List<String> certificateKeys = new ArrayList<>();
    /**
     * Trust manager created during each build and shared by getTrustManagers, route case 1 and the
     * socket factory; it stays null until a build gets through its constructor.
     */
    private static CertificateTrustManager trustKeyStore = null;

    /**
     * Read only during a build: when false, the certificate pinner gets no pins and the
     * empty-certificate check is skipped.
     */
    private static boolean is_cert_pinning_enabled = true;
    /**
     * Forces the build branch to create a new client even when one is cached; the build clears it
     * at the end.
     */
    public static boolean rebuildRequired = false;
    /**
     * Handed to ResponseHeaderInterceptor when the client is built, so it must be set beforehand.
     */
    private static Context context;

    /**
     * Passed to AuthInterceptor at build time; changing it afterwards has no effect until a
     * rebuild.
     */
    private static CryptoEngine cryptoModule;

    public static void setCertPinning(boolean isWithSSLPinning) {
        is_cert_pinning_enabled = isWithSSLPinning;
    }

    public static void setCryptoModule(CryptoEngine cryptoEngine) {
        cryptoModule = cryptoEngine;
    }

    /**
     * Returns an empty string rather than null when no client has been built yet.
     */
    public static String getBaseUrl() {
        if (retrofit == null)
            return "";

        return retrofit.baseUrl().toString();
    }

    public static void setContext(Context ctx) {
        ApiClient2.context = ctx;
    }

    public static boolean isCertPinningEnabled()
    {
        return is_cert_pinning_enabled;
    }

    /**
     * Requires an earlier build, since trustKeyStore is assigned only inside the build branch of
     * routeStatic.
     */
    public TrustManager[] getTrustManagers() {
        return trustKeyStore.getTrustManagers();
    }

    /**
     * Only drops the cached client; certificateKeys stays, and the next build replaces
     * trustKeyStore.
     */
    public static void resetRetrofit() {
        retrofit = null;
    }

    /**
     * Synchronized on the class, like the build branch itself; the result of routeStatic is cast
     * to Retrofit, so a branch returning a non-Retrofit value fails the cast here.
     */
    public static synchronized Retrofit getRetrofit() throws IllegalArgumentException {
        return (Retrofit) routeStatic(50476);
    }

    /**
     * Forwards to the private route so callers outside the class can reach its branch by key.
     */
    public Object dispatch(int i, Object... args) {
        return route(i, args);
    }

    // The dispatch key is reduced modulo a value derived from PcgRandom.
    private Object route(int i, Object... args) {

        // Only a remainder of 1 has a branch; any other remainder yields null.
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return trustKeyStore.getTrustManagers();
        }
        return null;

    }

    /**
     * Static counterpart of route: each branch reads or writes the static fields, and anything
     * thrown, including checked exceptions from the reflective calls, leaves through rethrow
     * unchanged.
     */
    public static Object routeStatic(int i, Object... args) {
        try {
            switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                case 4:
                    // Same result as getBaseUrl: an empty string when no client is cached.
                    if (retrofit == null)
                        return "";

                    return retrofit.baseUrl().toString();

                case 5:
                    // Holding the class lock keeps two callers from building clients at once and
                    // lets later callers see the finished client.
                    synchronized (ApiClient2.class) {
                        if (retrofit == null || rebuildRequired) {

                            OkHttpClient.Builder client_builder = new OkHttpClient.Builder();
                            new LogcatLogger();
                            // Interceptors run in the order added: TLS logging first, then
                            // response header handling with the stored context, then
                            // authentication with the session manager and crypto engine.
                            client_builder.addInterceptor(new TlsLogInterceptor());
                            client_builder.addInterceptor(new ResponseHeaderInterceptor(context));
                            client_builder.retryOnConnectionFailure(false);
                            client_builder.addInterceptor(new AuthInterceptor(SessionManager.getInstance(), cryptoModule, false));



                            // Connect, read and write timeouts all use the configured seconds, and
                            // the pool keeps up to 10 idle connections for three times that long;
                            // for example, a 30 s timeout gives a 90 s keep-alive.
                            client_builder.connectTimeout(SoftPosInfo.getConnectionTimeoutSec(), TimeUnit.SECONDS).readTimeout(SoftPosInfo.getConnectionTimeoutSec(), TimeUnit.SECONDS).writeTimeout(SoftPosInfo.getConnectionTimeoutSec(), TimeUnit.SECONDS).connectionPool(new ConnectionPool(10, SoftPosInfo.getConnectionTimeoutSec() * 3L, TimeUnit.SECONDS));
                            CertificatePinner.Builder certificatePinnerBuilder = new CertificatePinner.Builder();

                            // Raw certificate streams for the pinned host; the parsing loop below
                            // reads each one once.
                            List<InputStream> certificateList = SoftPosInfo.getHostCertificateList();



                            // Fails the build before any network setup when there are no host
                            // certificates or no host name, since pinning needs both.
                            if( certificateList == null || certificateList.isEmpty() || SoftPosInfo.getHostName() == null || SoftPosInfo.getHostName().isEmpty()) {

                                // decode the error message
                                int maskSeed = MaskProvider.seed();
                                // The message is rebuilt by shifting each code point back by a
                                // MaskProvider-derived key plus its position; the 56-slot buffer
                                // bounds its length.
                                short mask = (short) ((~maskSeed | 0xffffeb76) & (maskSeed | 0x1489));
                                short shift = (short) (MaskProvider.seed() ^ 0x3093);
                                int[] message = new int[56];
                                CodePointReader reader = new CodePointReader("");
                                int length = 0;
                                while (reader.hasNext()) {
                                    int codePoint = reader.next();
                                    CodePointMapper mapper = CodePointMapper.forCodePoint(codePoint);
                                    message[length] = mapper.fromValue(mapper.toValue(codePoint) - (mask + length) - shift);
                                    length++;
                                }
                                throw new IllegalArgumentException(new String(message, 0, length));
                            }

                            // decode the log label
                            short countKey = (short) (PcgRandom.nextInt() ^ 0x3607);
                            // A log label is rebuilt the same way with a position-XORed key, then
                            // logged followed by the number of certificate streams.
                            int[] countLabel = new int[30];
                            CodePointReader countReader = new CodePointReader("");
                            int countLength = 0;
                            while (countReader.hasNext()) {
                                int codePoint = countReader.next();
                                CodePointMapper mapper = CodePointMapper.forCodePoint(codePoint);
                                countLabel[countLength] = mapper.fromValue(mapper.toValue(codePoint) - (countLength ^ countKey));
                                countLength++;
                            }
                            SoftPosLogger.d(new String(countLabel, 0, countLength) + certificateList.size());
                            List<X509Certificate> certificates = new ArrayList<>();
                            // Each stream is parsed through reflection: a class, a static factory
                            // method and its parameter type are resolved by name, the factory call
                            // yields a CertificateFactory, and a one-argument method on it is
                            // called with the buffered stream.
                            for (InputStream certificate_stream : certificateList) {
                                X509Certificate certificate;
                                try {
                                    int argumentSeed = SaltProvider.seed();
                                    String factoryArgument = KeyedTextDecoder.decode("", (short) ((~argumentSeed | 0xffffec86) & (argumentSeed | 0x1379)));
                                    short factoryKey = (short) (SaltProvider.seed() ^ 0x24c1);
                                    int factorySeed = SaltProvider.seed();
                                    Class<?> factoryClass = Class.forName(DualKeyDecoder.decode("", factoryKey, (short) ((~factorySeed | 0xffffa1f8) & (factorySeed | 0x5e07))));

                                    // decode the parameter type name of the factory method
                                    int offsetSeed = OffsetProvider.seed();
                                    short offset = (short) (~offsetSeed & 0x75ca | ~0x75ca & offsetSeed);
                                    int stepSeed = OffsetProvider.seed();
                                    short step = (short) (~stepSeed & 0x5204 | ~0x5204 & stepSeed);
                                    int[] parameterTypeName = new int[16];
                                    CodePointReader parameterReader = new CodePointReader("");
                                    int parameterLength = 0;
                                    while (parameterReader.hasNext()) {
                                        int codePoint = parameterReader.next();
                                        CodePointMapper mapper = CodePointMapper.forCodePoint(codePoint);
                                        short tableKey = KeyTable.keys[parameterLength % KeyTable.keys.length];
                                        parameterTypeName[parameterLength] = mapper.fromValue(mapper.toValue(codePoint) - (tableKey ^ (parameterLength * step + offset)));
                                        parameterLength++;
                                    }
                                    Class<?>[] factoryParameterTypes = {Class.forName(new String(parameterTypeName, 0, parameterLength))};
                                    Object[] factoryArguments = {factoryArgument};

                                    // decode the factory method name
                                    int methodSeed = ShiftProvider.seed();
                                    short methodMask = (short) (~methodSeed & ~0x36ad | 0x36ad & methodSeed);
                                    int methodStepSeed = ShiftProvider.seed();
                                    short methodStep = (short) (~methodStepSeed & ~0x41c2 | 0x41c2 & methodStepSeed);
                                    int[] methodName = new int[11];
                                    CodePointReader methodReader = new CodePointReader("");
                                    int methodLength = 0;
                                    while (methodReader.hasNext()) {
                                        int codePoint = methodReader.next();
                                        CodePointMapper mapper = CodePointMapper.forCodePoint(codePoint);
                                        methodName[methodLength] = mapper.fromValue((methodLength * methodStep ^ methodMask) + mapper.toValue(codePoint));
                                        methodLength++;
                                    }
                                    Method factoryMethod = factoryClass.getDeclaredMethod(new String(methodName, 0, methodLength), factoryParameterTypes);
                                    Object factoryObject;
                                    try {
                                        factoryMethod.setAccessible(true);
                                        factoryObject = factoryMethod.invoke(null, factoryArguments);
                                    } catch (InvocationTargetException e) {
                                        // Unwraps the reflective wrapper so the underlying
                                        // exception reaches the catch clauses below or the outer
                                        // rethrow.
                                        throw e.getCause();
                                    }
                                    CertificateFactory certificate_factory = (CertificateFactory) factoryObject;
                                    BufferedInputStream bufferedInputStream = new BufferedInputStream(certificate_stream);
                                    int classSeed = KeyProvider.seed();
                                    int classSecondSeed = KeyProvider.seed();
                                    Class<?> parserClass = Class.forName(PairedKeyDecoder.decode("", (short) ((~classSeed | 0xffffaf4a) & (classSeed | 0x50b5)), (short) (~classSecondSeed & 0xa99 | ~0xa99 & classSecondSeed)));

                                    // decode the parameter type name of the parse method
                                    short streamKey = (short) (PcgRandom.nextInt() ^ 0x5e23);
                                    int[] streamTypeName = new int[19];
                                    CodePointReader streamReader = new CodePointReader("");
                                    int streamLength = 0;
                                    while (streamReader.hasNext()) {
                                        int codePoint = streamReader.next();
                                        CodePointMapper mapper = CodePointMapper.forCodePoint(codePoint);
                                        short tableKey = KeyTable.keys[streamLength % KeyTable.keys.length];
                                        streamTypeName[streamLength] = mapper.fromValue((tableKey ^ (streamKey + streamKey + streamLength)) + mapper.toValue(codePoint));
                                        streamLength++;
                                    }
                                    Class<?>[] parseParameterTypes = {Class.forName(new String(streamTypeName, 0, streamLength))};
                                    Object[] parseArguments = {bufferedInputStream};
                                    int parseSeed = OffsetProvider.seed();
                                    Method parseMethod = parserClass.getMethod(MixedKeyDecoder.decode("", (short) ((~parseSeed | 0xffffcab6) & (parseSeed | 0x3549)), (short) (OffsetProvider.seed() ^ 0x34fb)), parseParameterTypes);
                                    Object parsed;
                                    try {
                                        parseMethod.setAccessible(true);
                                        parsed = parseMethod.invoke(certificate_factory, parseArguments);
                                    } catch (InvocationTargetException e) {
                                        throw e.getCause();
                                    }
                                    certificate = (X509Certificate) (Certificate) parsed;
                                } catch (CertificateException e) {
                                    // A parse failure aborts the whole build as an unchecked
                                    // exception rather than skipping that certificate.
                                    throw new RuntimeException(e);
                                }
                                try {
                                    // Calls a no-argument method, resolved by name, on the
                                    // certificate; the validity exceptions it throws decide
                                    // whether the certificate is kept.
                                    Class<?> certificateClass = Class.forName(SingleKeyDecoder.decode("", (short) (KeyProvider.seed() ^ 0x3f8a)));
                                    int checkSeed = SaltProvider.seed();
                                    Method validityCheck = certificateClass.getMethod(TwinKeyDecoder.decode("", (short) ((~checkSeed | 0xffff9032) & (checkSeed | 0x6fcd)), (short) (SaltProvider.seed() ^ 0x6a93)), new Class<?>[0]);
                                    try {
                                        validityCheck.setAccessible(true);
                                        validityCheck.invoke(certificate, new Object[0]);
                                    } catch (InvocationTargetException e) {
                                        throw e.getCause();
                                    }
                                    // Reached when no exception was thrown, so a certificate that
                                    // passes the check is pinned.
                                    certificates.add(certificate);
                                } catch (CertificateExpiredException e) {
                                    // expired certificates are skipped
                                } catch (CertificateNotYetValidException e) {
                                    // A certificate whose validity period has not started is still
                                    // kept and pinned, while an expired one falls into the empty
                                    // catch above and is dropped.
                                    certificates.add(certificate);
                                }
                            }

                            try {
                                // On failure the error is only printed and trustKeyStore keeps its
                                // previous value, which is null on the first build.
                                trustKeyStore = new CertificateTrustManager();
                            } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException e) {
                                e.printStackTrace();
                            }

                            if (is_cert_pinning_enabled) {

                                // With pinning on, a list in which every certificate expired fails
                                // the build instead of producing a pinner with no pins.
                                if (certificates.isEmpty()) {

                                    // decode the error message
                                    int emptySeed = PcgRandom.nextInt();
                                    short emptyKey = (short) ((~emptySeed | 0xfffffadd) & (emptySeed | 0x522));
                                    int[] message = new int[34];
                                    CodePointReader reader = new CodePointReader("");
                                    int length = 0;
                                    while (reader.hasNext()) {
                                        int codePoint = reader.next();
                                        CodePointMapper mapper = CodePointMapper.forCodePoint(codePoint);
                                        message[length] = mapper.fromValue(mapper.toValue(codePoint) - (emptyKey + emptyKey + length));
                                        length++;
                                    }
                                    throw new IllegalArgumentException(new String(message, 0, length));
                                }

                                // decode the log label
                                int pinnedSeed = TweakProvider.seed();
                                short pinnedKey = (short) ((~pinnedSeed | 0x4b03) & (pinnedSeed | 0xffffb4fc));
                                int[] pinnedLabel = new int[36];
                                CodePointReader pinnedReader = new CodePointReader("");
                                int pinnedLength = 0;
                                while (pinnedReader.hasNext()) {
                                    int codePoint = pinnedReader.next();
                                    CodePointMapper mapper = CodePointMapper.forCodePoint(codePoint);
                                    pinnedLabel[pinnedLength] = mapper.fromValue(mapper.toValue(codePoint) - (pinnedKey + pinnedLength));
                                    pinnedLength++;
                                }
                                SoftPosLogger.d(new String(pinnedLabel, 0, pinnedLength) + certificates.size());


                                // Digests are computed only while the extraction flag is false.
                                // Once any non-empty digest is added the flag turns true, so later
                                // builds reuse the stored keys even if the certificate list
                                // changes.
                                if (!SoftPosInfo.isCertExract()) {
                                    certificateKeys.clear(); // Clear existing keys before adding new ones
                                    for (X509Certificate certificate : certificates) {
                                        String certificateKey = CertificateKeys.certificateKeyDigest(certificate);
                                        // Empty digests are skipped, and if all of them are empty
                                        // the flag stays false, so the next build tries again.
                                        if (!certificateKey.isEmpty()) {
                                            certificateKeys.add(certificateKey);
                                            SoftPosInfo.setCertExract(true);
                                        }
                                    }
                                }

                                // Every stored key is pinned for the same host name; OkHttp
                                // accepts a connection when any one pin matches its chain.
                                for (String key : certificateKeys) {
                                    certificatePinnerBuilder.add(SoftPosInfo.getHostName(), key);
                                }

                            }

                            // With pinning off the builder holds no pins, so the resulting pinner
                            // checks nothing.
                            client_builder.certificatePinner(certificatePinnerBuilder.build());

                            try {
                                // The socket factory and trust manager are set together, and the
                                // connection spec then limits connections to TLS 1.2 with only the
                                // cipher suites this factory reports. An exception anywhere here
                                // leaves OkHttp's default socket factory and specs in place.
                                SecureSocketFactory secureSocketFactory = new SecureSocketFactory(trustKeyStore);

                                client_builder.sslSocketFactory(secureSocketFactory, trustKeyStore);
                                client_builder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).cipherSuites(secureSocketFactory.getSupportedCipherSuites()).build()));
                            }catch (Exception e){

                            }

                            // When enabled, every cookie is accepted into a new in-memory
                            // CookieManager, so cookies last only as long as this client.
                            if(SoftPosInfo.isCookieManagerEnabled()) {
                                CookieManager cookie_manager = new CookieManager();
                                cookie_manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
                                client_builder.cookieJar(new JavaNetCookieJar(cookie_manager));
                            }


                            Retrofit.Builder retrofit_builder = new Retrofit.Builder();

                            // decode the base URL suffix
                            int suffixSeed = ShiftProvider.seed();
                            short suffixKey = (short) (~suffixSeed & ~0x4fb7 | 0x4fb7 & suffixSeed);
                            // Suffix appended to the log API URL, rebuilt into a three-slot buffer
                            // with a position-XORed key.
                            int[] suffix = new int[3];
                            CodePointReader suffixReader = new CodePointReader("");
                            int suffixLength = 0;
                            while (suffixReader.hasNext()) {
                                int codePoint = suffixReader.next();
                                CodePointMapper mapper = CodePointMapper.forCodePoint(codePoint);
                                suffix[suffixLength] = mapper.fromValue((suffixLength ^ suffixKey) + mapper.toValue(codePoint));
                                suffixLength++;
                            }
                            // Retrofit asks converter factories in the order added, so
                            // ResponseConverterFactory gets the first chance, then scalars, then
                            // Moshi.
                            retrofit = retrofit_builder
                                    .baseUrl(SoftPosInfo.getLogApiURL()+ new String(suffix, 0, suffixLength))
                                    .addConverterFactory(ResponseConverterFactory.getInstance())
                                    .addConverterFactory(ScalarsConverterFactory.create())
                                    .addConverterFactory(MoshiConverterFactory.create())
                                    .client(client_builder.build())
                                    .build();
                            ApiClient.reset();
                            // Cleared only after the new client is stored, so a build that throws
                            // earlier leaves it set for the next attempt.
                            rebuildRequired = false;
                        }

                        // Returns the cached client unchanged when no rebuild was needed.
                        return retrofit;
                    }

                case 6:
                    retrofit = null;
                    return null;
                case 7:
                    return is_cert_pinning_enabled;

                // Cases 8 to 10 mirror the setters, taking their value from args[0]; case 10
                // unboxes it, so a null argument throws NullPointerException.
                case 8:
                    ApiClient2.context = (Context) args[0];
                    return null;

                case 9:
                    ApiClient2.cryptoModule = (CryptoEngine) args[0];
                    return null;

                case 10:
                    ApiClient2.is_cert_pinning_enabled = (boolean) args[0];
                    return null;

            }
            return null;
        } catch (Throwable throwable) {
            // Throws the original throwable rather than wrapping it, so callers see checked
            // exceptions exactly as the reflective calls threw them.
            throw rethrow(throwable);
        }

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the throwable leaves as-is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * The three call factories pass the transaction straight to ApiFacade and do not touch the
     * cached client here.
     */
    public static retrofit2.Call<EmvElementList> createFinancialTxnCall(EmvTransactionResult transaction) {
        return ApiFacade.createFinancialTxnCall(transaction);
    }

    public static retrofit2.Call<EmvElementList> createFinancialTxnThirdCall(EmvTransactionResult transaction) {
        return ApiFacade.createFinancialTxnThirdCall(transaction);
    }

    public static retrofit2.Call<EmvElementList> createFinancialTxnVoidCall(EmvTransactionResult transaction) {
        return ApiFacade.createFinancialTxnVoidCall(transaction);
    }


}
