/*
 * Builds and caches one Retrofit instance for the app's HTTP calls, on top of an OkHttp client
 * with a logging network interceptor, three application interceptors, fixed timeouts, certificate
 * pinning from host certificates supplied by SoftPosInfo, a TLS 1.2 socket factory and optional
 * cookie handling. All state is static and shared by every caller: the cached instance, the
 * rebuild flag, the context, the crypto module, the pinning switch, the pinned key digests and the
 * trust manager. setContext and setCryptoModule must run before the first getRetrofit, since the
 * build reads them once. dispatch and callInstance route integer keys to the static and instance
 * members.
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetworkClient {
    /**
     * Built lazily by getRetrofit and returned as is until reset clears it or needsRebuild is set.
     */
    private static Retrofit retrofit;
    private static CryptoEngine cryptoModule;
    /**
     * Set from outside to force the next getRetrofit to build a new client, and cleared only after
     * a build succeeds.
     */
    public static boolean needsRebuild = false;
    /**
     * Handed to ResponseHeaderInterceptor when a client is built, so a context set later is only
     * used by the next build.
     */
    private static Context context;
    /**
     * Holds key digests from CertificateKeys and outlives rebuilds; it is only refilled while
     * SoftPosInfo.isCertExract() is false.
     */
    private static List<String> pinnedCertificates = new ArrayList();
    /**
     * Replaced on each build; if the constructor throws, the exception is printed and the field
     * keeps its earlier value.
     */
    private static CertificateTrustManager trustManager = null;
    /**
     * Read only while a client is built, so changing it has no effect until the next rebuild.
     */
    private static boolean pinningEnabled = true;

    public NetworkClient() {
    }

    /**
     * Synchronized so that concurrent callers never build two clients at once and all of them see
     * the same cached instance. Any throwable from the build, checked or not, leaves through
     * rethrow unchanged.
     */
    public static synchronized Retrofit getRetrofit() throws IllegalArgumentException {
        try {
            if (retrofit == null || needsRebuild) {
                // OkHttp runs application interceptors in the order they are added
                // (TlsLogInterceptor, ResponseHeaderInterceptor, AuthInterceptor) and only then
                // the network interceptor, so the logger sees the request as it goes over the
                // wire.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                LogBridge logging = new LogBridge();
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logging);
                // BODY level logs request and response headers together with their bodies.
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addNetworkInterceptor(loggingInterceptor);
                builder.addInterceptor(new TlsLogInterceptor());
                ResponseHeaderInterceptor headerInterceptor = new ResponseHeaderInterceptor(context);
                builder.addInterceptor(headerInterceptor);
                // With retries off, a failed connection reaches the caller at once and is not
                // repeated quietly on another route.
                builder.retryOnConnectionFailure(false);
                // The crypto module is captured here by reference, so a later setCryptoModule does
                // not reach this interceptor until the client is rebuilt.
                AuthInterceptor authInterceptor = new AuthInterceptor(SessionManager.getInstance(), cryptoModule, true);
                builder.addInterceptor(authInterceptor);
                // The same seconds value is used for the connect, read and write timeouts. The
                // pool keeps up to 10 idle connections for three times that value, for example 90
                // seconds when the timeout is 30.
                builder.connectTimeout(SoftPosInfo.getConnectionTimeoutSec(), TimeUnit.SECONDS).readTimeout(SoftPosInfo.getConnectionTimeoutSec(), TimeUnit.SECONDS).writeTimeout(SoftPosInfo.getConnectionTimeoutSec(), TimeUnit.SECONDS).connectionPool(new ConnectionPool(10, SoftPosInfo.getConnectionTimeoutSec() * 3L, TimeUnit.SECONDS));
                CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
                List<InputStream> certFiles = SoftPosInfo.getHostCertificateList();
                // Building cannot go on without at least one certificate stream and a non-empty
                // host name, because the pins are bound to that host.
                if (certFiles == null || certFiles.isEmpty() || SoftPosInfo.getHostName() == null || SoftPosInfo.getHostName().isEmpty()) {
                    throw new IllegalArgumentException(
                        ReflectiveTaskRunner3.dispatchTransform(
                            "",
                            (short)(SeededRandom.getSeedInt() ^ 0x3838),
                            (short)(SeededRandom.getSeedInt() ^ 0x6bda)
                        )
                    );
                }

                // The log prefix is assembled one code point at a time: each output value is the
                // input's codec value plus the key, the index and the shift. The number of
                // certificate streams is appended to it.
                short logKey = (short)(PcgRandom.nextInt() ^ 0x1aaa);
                short logShift = (short)(PcgRandom.nextInt() ^ 0x2e8b);
                int[] logChars = new int[30];
                CodePointReader logReader = new CodePointReader("");
                int logIndex = 0;
                while (logReader.hasNext()) {
                    int codePoint = logReader.next();
                    CharCodec codec = CharCodec.forChar(codePoint);
                    logChars[logIndex] = codec.fromValue(logKey + logIndex + codec.toValue(codePoint) + logShift);
                    logIndex++;
                }
                SoftPosLogger.d(new String(logChars, 0, logIndex) + certFiles.size());
                // Receives each parsed certificate that is not expired; these are the candidates
                // for pinning.
                List<X509Certificate> certList = new ArrayList();
                Iterator<InputStream> certIterator = certFiles.iterator();

                while(certIterator.hasNext()) {
                    InputStream byteArrayInputStream = certIterator.next();
                    X509Certificate myCertificate;

                    // A static method is looked up on a class whose name is assembled at runtime
                    // and is called with one String argument built just above. Its result is used
                    // as the CertificateFactory.
                    try {
                        short argumentKey = (short) ~(SeedSource.randomInt() ^ 0x50d);
                        int[] argumentChars = new int[5];
                        CodePointReader argumentReader = new CodePointReader("");
                        int argumentIndex = 0;
                        while (argumentReader.hasNext()) {
                            int codePoint = argumentReader.next();
                            CharCodec codec = CharCodec.forChar(codePoint);
                            argumentChars[argumentIndex] = codec.fromValue(argumentKey + argumentIndex + codec.toValue(codePoint));
                            argumentIndex++;
                        }
                        String factoryArgument = new String(argumentChars, 0, argumentIndex);

                        short classKey = (short)(PcgRandom.nextInt() ^ 0x1823);
                        short classShift = (short)(PcgRandom.nextInt() ^ 0x5fe8);
                        int[] classChars = new int[37];
                        CodePointReader classReader = new CodePointReader("");
                        int classIndex = 0;
                        while (classReader.hasNext()) {
                            int codePoint = classReader.next();
                            CharCodec codec = CharCodec.forChar(codePoint);
                            classChars[classIndex] = codec.fromValue(classKey + classIndex + codec.toValue(codePoint) - classShift);
                            classIndex++;
                        }
                        Class<?> factoryClass = Class.forName(new String(classChars, 0, classIndex));

                        short paramKey = (short)(MersenneRandom.nextInt() ^ 0x3b4f);
                        int[] paramChars = new int[16];
                        CodePointReader paramReader = new CodePointReader("");
                        int paramIndex = 0;
                        while (paramReader.hasNext()) {
                            int codePoint = paramReader.next();
                            CharCodec codec = CharCodec.forChar(codePoint);
                            paramChars[paramIndex] = codec.fromValue(codec.toValue(codePoint) - (paramKey + paramIndex));
                            paramIndex++;
                        }
                        Class<?>[] paramTypes = {Class.forName(new String(paramChars, 0, paramIndex))};
                        Object[] factoryArgs = {factoryArgument};

                        short methodKey = (short)(MersenneRandom.nextInt() ^ 0x34d7);
                        int[] methodChars = new int[11];
                        CodePointReader methodReader = new CodePointReader("");
                        int methodIndex = 0;
                        while (methodReader.hasNext()) {
                            int codePoint = methodReader.next();
                            CharCodec codec = CharCodec.forChar(codePoint);
                            methodChars[methodIndex] = codec.fromValue(codec.toValue(codePoint) - (methodKey + methodKey + methodIndex));
                            methodIndex++;
                        }
                        Method factoryMethod = factoryClass.getDeclaredMethod(new String(methodChars, 0, methodIndex), paramTypes);
                        Object factoryObject;
                        try {
                            // Unwrapping InvocationTargetException rethrows the method's own
                            // exception, so a CertificateException reaches the catch below and not
                            // a reflective wrapper.
                            factoryMethod.setAccessible(true);
                            factoryObject = factoryMethod.invoke(null, factoryArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        CertificateFactory certificateFactory = (CertificateFactory) factoryObject;
                        // The buffered wrapper is passed to the read method and not the raw
                        // stream; the stream is not closed here.
                        BufferedInputStream buffData =
                            new BufferedInputStream(byteArrayInputStream);

                        // The read method is looked up on a class found by name. It takes one
                        // parameter whose type is also resolved by name, and it is invoked on the
                        // factory with the buffered stream. The result is cast to X509Certificate.
                        Class<?> factoryType = Class.forName(
                            KeyTextTransform.dispatchKeyClass(
                                "",
                                (short)(SeededRandom.getSeedInt() ^ 0x7fb7)
                            )
                        );

                        short readParamKey = (short)(PcgRandom.nextInt() ^ 0x7c9e);
                        short readParamShift = (short)(PcgRandom.nextInt() ^ 0x32ee);
                        int[] readParamChars = new int[19];
                        CodePointReader readParamReader = new CodePointReader("");
                        int readParamIndex = 0;
                        while (readParamReader.hasNext()) {
                            int codePoint = readParamReader.next();
                            CharCodec codec = CharCodec.forChar(codePoint);
                            readParamChars[readParamIndex] = codec.fromValue(codec.toValue(codePoint) - (readParamKey + readParamIndex) - readParamShift);
                            readParamIndex++;
                        }
                        Class<?>[] readParamTypes = {Class.forName(new String(readParamChars, 0, readParamIndex))};
                        Object[] readArgs = {buffData};

                        short readNameKey = (short) ~(CollectorRandom.nextUnit() ^ 0x4579);
                        short readNameShift = (short) ~(CollectorRandom.nextUnit() ^ 0x24e7);
                        int[] readNameChars = new int[19];
                        CodePointReader readNameReader = new CodePointReader("");
                        int readNameIndex = 0;
                        while (readNameReader.hasNext()) {
                            int codePoint = readNameReader.next();
                            CharCodec codec = CharCodec.forChar(codePoint);
                            readNameChars[readNameIndex] = codec.fromValue(codec.toValue(codePoint) - (readNameKey + readNameIndex) + readNameShift);
                            readNameIndex++;
                        }
                        Method readMethod = factoryType.getMethod(new String(readNameChars, 0, readNameIndex), readParamTypes);
                        Object certificateObject;
                        try {
                            readMethod.setAccessible(true);
                            certificateObject = readMethod.invoke(certificateFactory, readArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        myCertificate = (X509Certificate) (Certificate) certificateObject;
                    } catch (CertificateException e) {
                        throw new RuntimeException(e);
                    }

                    // A method with no arguments, found by a runtime-built name on a
                    // runtime-resolved class, is invoked on the certificate. Its exception is
                    // unwrapped so that the two catches below decide what happens to the
                    // certificate.
                    try {
                        short checkClassKey = (short)(MersenneRandom.nextInt() ^ 0x7d92);
                        int[] checkClassChars = new int[34];
                        CodePointReader checkClassReader = new CodePointReader("");
                        int checkClassIndex = 0;
                        while (checkClassReader.hasNext()) {
                            int codePoint = checkClassReader.next();
                            CharCodec codec = CharCodec.forChar(codePoint);
                            checkClassChars[checkClassIndex] = codec.fromValue(checkClassKey + checkClassKey + checkClassKey + checkClassIndex + codec.toValue(codePoint));
                            checkClassIndex++;
                        }
                        Class<?> certificateClass = Class.forName(new String(checkClassChars, 0, checkClassIndex));
                        Class<?>[] noTypes = new Class<?>[0];
                        Object[] noArgs = new Object[0];

                        short checkKey = (short)(ManagedRandom.nextInt() ^ 0x2b90);
                        int[] checkChars = new int[13];
                        CodePointReader checkReader = new CodePointReader("");
                        int checkIndex = 0;
                        while (checkReader.hasNext()) {
                            int codePoint = checkReader.next();
                            CharCodec codec = CharCodec.forChar(codePoint);
                            checkChars[checkIndex] = codec.fromValue(codec.toValue(codePoint) - (checkKey + checkKey + checkKey + checkIndex));
                            checkIndex++;
                        }
                        Method checkMethod = certificateClass.getMethod(new String(checkChars, 0, checkIndex), noTypes);
                        try {
                            checkMethod.setAccessible(true);
                            checkMethod.invoke(myCertificate, noArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    } catch (CertificateExpiredException e) {
                        // expired certificates are left out
                        continue;
                    } catch (CertificateNotYetValidException e) {

                    }

                    certList.add(myCertificate);
                }

                try {
                    // A failure here is only printed, and the build goes on with whatever
                    // trustManager holds.
                    trustManager = new CertificateTrustManager();
                } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException e) {
                    e.printStackTrace();
                }

                // When pinning is off, this whole block is skipped and the pinner built below has
                // no pins, so OkHttp checks no keys for the host.
                if (pinningEnabled) {
                    // If every stream gave an expired certificate, certList is empty here and the
                    // build fails, even though certFiles was not empty.
                    if (certList.isEmpty()) {
                        short emptyKey = (short)(ManagedRandom.nextInt() ^ 0x3909);
                        int[] emptyChars = new int[34];
                        CodePointReader emptyReader = new CodePointReader("");
                        int emptyIndex = 0;
                        while (emptyReader.hasNext()) {
                            int codePoint = emptyReader.next();
                            CharCodec codec = CharCodec.forChar(codePoint);
                            emptyChars[emptyIndex] = codec.fromValue(codec.toValue(codePoint) - (emptyKey ^ emptyIndex));
                            emptyIndex++;
                        }
                        throw new IllegalArgumentException(new String(emptyChars, 0, emptyIndex));
                    }

                    short pinnedKey = (short)(SeedSource.randomInt() ^ 0xffffe105);
                    int[] pinnedChars = new int[36];
                    CodePointReader pinnedReader = new CodePointReader("");
                    int pinnedIndex = 0;
                    while (pinnedReader.hasNext()) {
                        int codePoint = pinnedReader.next();
                        CharCodec codec = CharCodec.forChar(codePoint);
                        pinnedChars[pinnedIndex] = codec.fromValue(pinnedKey + pinnedKey + pinnedIndex + codec.toValue(codePoint));
                        pinnedIndex++;
                    }
                    SoftPosLogger.d(new String(pinnedChars, 0, pinnedIndex) + certList.size());
                    // Digests are worked out only while the flag is false. The first non-empty
                    // digest sets it to true, so later rebuilds reuse the stored digests without
                    // reading the certificates again.
                    if (!SoftPosInfo.isCertExract()) {
                        // Cleared before refilling, so digests from an earlier pass are not pinned
                        // twice.
                        pinnedCertificates.clear();
                        Iterator<X509Certificate> pinnedIterator = certList.iterator();

                        while(pinnedIterator.hasNext()) {
                            X509Certificate myCertificate = pinnedIterator.next();
                            String key = CertificateKeys.certificateKeyDigest(myCertificate);
                            // An empty digest is skipped and does not set the flag.
                            if (!key.isEmpty()) {
                                pinnedCertificates.add(key);
                                SoftPosInfo.setCertExract(true);
                            }
                        }
                    }

                    // Each stored digest is pinned to the one host name, so a connection to that
                    // host passes if its chain matches any of them.
                    for(String certificate : pinnedCertificates) {
                        pinnerBuilder.add(SoftPosInfo.getHostName(), certificate);
                    }
                }

                builder.certificatePinner(pinnerBuilder.build());

                // The client is limited to TLS 1.2, with exactly the cipher suites the custom
                // factory supports, on a MODERN_TLS base.
                try {
                    SecureSocketFactory sslFactory = new SecureSocketFactory(trustManager);
                    builder.sslSocketFactory(sslFactory, trustManager);
                    ConnectionSpec spec =
                        new ConnectionSpec.Builder(
                            ConnectionSpec.MODERN_TLS
                        )
                        .tlsVersions(
                            TlsVersion.TLS_1_2
                        )
                        .cipherSuites(
                            sslFactory.getSupportedCipherSuites()
                        )
                        .build();
                    builder.connectionSpecs(
                        Collections.singletonList(
                            spec
                        )
                    );
                } catch (Exception e) {
                    // If anything above fails, the error is logged and the build goes on with
                    // whatever the builder was given before the exception.
                    short errorKey = (short)(MersenneRandom.nextInt() ^ 0x32d4);
                    int[] errorChars = new int[19];
                    CodePointReader errorReader = new CodePointReader("");
                    int errorIndex = 0;
                    while (errorReader.hasNext()) {
                        int codePoint = errorReader.next();
                        CharCodec codec = CharCodec.forChar(codePoint);
                        // The mask cycles through XorKeys.keys by index. For example, with four
                        // keys, index 5 uses keys[1].
                        short mask = XorKeys.keys[errorIndex % XorKeys.keys.length];
                        errorChars[errorIndex] = codec.fromValue(codec.toValue(codePoint) - (mask ^ (errorKey + errorIndex)));
                        errorIndex++;
                    }
                    SoftPosLogger.e(new String(errorChars, 0, errorIndex) + e.getLocalizedMessage());
                    SoftPosLogger.logStackTrace(e, false);
                }

                // A new CookieManager is created on every build, so cookies kept by the previous
                // client are gone after a rebuild; ACCEPT_ALL stores cookies from any host.
                if (SoftPosInfo.isCookieManagerEnabled()) {
                    CookieManager cookieManager = new CookieManager();
                    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
                    builder.cookieJar(new JavaNetCookieJar(cookieManager));
                }

                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                String baseUrl = SoftPosInfo.getUrl();
                // The base URL is SoftPosInfo.getUrl() with a suffix built at runtime added to it.
                // Retrofit tries converter factories in the order they are added, so
                // ResponseConverterFactory gets first choice and Moshi is the last fallback.
                retrofitBuilder.baseUrl(
                    baseUrl + StartTransactionTask.dispatchTextFromList(
                        "",
                        (short)(ManagedRandom.nextInt() ^ 0x1447),
                        (short)(ManagedRandom.nextInt() ^ 0x5808)
                    )
                ).addConverterFactory(
                    ResponseConverterFactory.getInstance()
                ).addConverterFactory(
                    ScalarsConverterFactory.create()
                ).addConverterFactory(
                    MoshiConverterFactory.create()
                ).client(
                    builder.build()
                );

                retrofit = retrofitBuilder.build();
                // Runs only after the new instance has been stored.
                ApiClient.reset();
                // Cleared last, so a throw at any earlier step leaves the flag set and the next
                // call tries the whole build again.
                needsRebuild = false;
            }

            return retrofit;
        } catch (Throwable anyError) {
            // rethrow throws the original throwable itself; the throw keyword here only satisfies
            // the compiler.
            throw rethrow(anyError);
        }
    }

    /**
     * Returns an empty string until a client has been built.
     */
    public static String getBaseUrl() {
        return retrofit == null ? "" : retrofit.baseUrl().toString();
    }

    public static void setCryptoModule(CryptoEngine cryptoModule) {
        NetworkClient.cryptoModule = cryptoModule;
    }

    /**
     * Only the cached instance is dropped; the pinned digests and the SoftPosInfo extraction flag
     * stay, so the next build reuses the same pins.
     */
    public static void reset() {
        retrofit = null;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    /**
     * Reads the static trust manager that the latest build set, through an instance.
     */
    public TrustManager[] getTrustManagers() {
        return trustManager.getTrustManagers();
    }

    public static boolean isSslPinning() {
        return pinningEnabled;
    }

    /**
     * Takes effect only the next time a client is built.
     */
    public static void setSslPinning(boolean enable) {
        pinningEnabled = enable;
    }

    /**
     * Forwards to dispatchInstance with the same key and arguments.
     */
    public Object callInstance(int seed, Object... args) {
        return dispatchInstance(seed, args);
    }

    private Object dispatchInstance(int key, Object... payload) {
        // The switch uses the remainder of key divided by a PcgRandom value XORed with a constant.
        // Remainder 1 returns the trust managers, and any other remainder returns null.
        switch (key % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return this.getTrustManagers();
        }
        return null;
    }
    /**
     * Each remainder routes to one static member; the setters read payload[0] with a cast. Cases
     * that return nothing, and unmatched keys, give null, and any throwable passes through
     * rethrow.
     */
    public static Object dispatch(int key, Object... payload) {
        try {switch (key%(PcgRandom.nextInt()^0xeaea77f8)){
            case 4://Reference: getRetrofit
                return getRetrofit();
            case 5://Reference: getBaseUrl
                return getBaseUrl();
            case 6://Reference: reset
                reset();
                break;
            case 7://Reference: isSslPinning
                return isSslPinning();
            case 8://Reference: setContext
                setContext((Context)payload[0]);
                break;
            case 9://Reference: setCryptoModule
                setCryptoModule((CryptoEngine) payload[0]);
                break;
            case 10://Reference: setSslPinning
                setSslPinning((Boolean) payload[0]);
                break;
        }}catch (Throwable anyError){throw rethrow(anyError);}
        return null;}

    /**
     * The cast to T is erased at runtime, so checked throwables get out without being declared.
     * The RuntimeException return type lets callers write throw rethrow(e) and keep the compiler's
     * flow analysis happy.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable anyError) throws T {
        throw (T)anyError;
    }

    public static boolean registering;

    public static Object getExecutor(NetworkClient a0) {
        return null;
    }

    public static boolean isRegistering(NetworkClient a0) {
        return false;
    }

    public static boolean isSslPinningEnabled() {
        return false;
    }

    public static void rebuild() {
    }

    public static Object reportFailure(NetworkClient a0) {
        return null;
    }

    public static void retryRegistration(NetworkClient a0) {
    }

    public static Object startFlow(NetworkClient a0, TerminalActivation a1, Object a2) {
        return null;
    }

    public static void startKeepAlive(NetworkClient a0) {
    }

    public static Object stopWorker(NetworkClient a0) {
        return null;
    }

    /**
     * Seed for nextState; it is non-zero, which an xorshift generator needs.
     */
    private static int seedState = 0x37b41f57;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        // The shifts 13, 17 and 5 form a 32-bit xorshift step. Each step is invertible, so a
        // non-zero state never becomes zero and the sequence does not get stuck.
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
