/*
 * Wraps the platform's default X509 trust managers and delegates client checks and accepted-issuer
 * lists to each of them. For server checks, it loops over every certificate in the chain. For each
 * one it reads two dates and runs a validity call through reflection, using class and method names
 * built at runtime. It then compares a host value taken from the certificate with the host part of
 * SoftPosInfo.getUrl(), and finally hands the whole chain to every delegate. The four Boolean
 * fields record outcomes of these steps and persist across calls on the same instance. The
 * call/handle pair exposes the same operations through integer codes.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Behaves as an X509TrustManager. Any TrustManager in the delegate array that is not an
 * X509TrustManager is skipped by every loop below.
 */
public class CertificateTrustManager implements X509TrustManager {

    /**
     * Starts true. A caught expiry exception sets it to true, but the date comparison in
     * checkServerTrusted always overwrites it afterwards for each certificate.
     */
    private Boolean failed = true;
    /**
     * Set to true when the reflective validity call reports a not-yet-valid certificate. Nothing
     * in this class resets it to false.
     */
    private Boolean invalidDate = true;
    /**
     * Holds the result of the host comparison for the last certificate checked. It is recorded
     * only and does not by itself reject the chain.
     */
    private Boolean hostMismatch = true;
    /**
     * Set to true when a delegate's chain failure message contains a runtime-built text. The
     * exception is still rethrown either way.
     */
    private Boolean chainError = true;

    /**
     * Filled once by the constructor. getTrustManagers and handle code 1 hand out this same array
     * object.
     */
    private TrustManager[] trustManagers = null;

    public CertificateTrustManager() throws NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        // Initialising with a null KeyStore makes the factory fall back to the platform's default
        // trust store, so the delegates trust the system's installed roots.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);

        // Copies the factory's managers through a list into the field array. The order of the
        // managers is kept, so later loops consult the delegates in factory order.
        List<TrustManager> trustManagerList = new ArrayList<>(Arrays.asList(factory.getTrustManagers()));
        trustManagers = new TrustManager[trustManagerList.size()];
        trustManagerList.toArray(trustManagers);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Each X509 delegate must accept the chain. The first delegate that throws ends the loop,
        // and its exception propagates to the caller unchanged.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                ((X509TrustManager) trustManager).checkClientTrusted(chain, authType);
            }
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // Builds the log tag one character at a time. Each symbol picks an IntCodec, is
            // decremented, is mixed with a KeyTable entry (cycled by position) and the key, and is
            // then incremented back into a code point.
            short tagKey = (short) (StringDecryptor.seed() ^ 0x4295);
            int[] tagChars = new int[7];
            CharCursor tagCursor = new CharCursor("");
            int tagLength = 0;
            while (tagCursor.hasNext()) {
                int symbol = tagCursor.nextChar();
                IntCodec codec = IntCodec.select(symbol);
                int value = codec.decrement(symbol);
                short mask = KeyTable.keyTable[tagLength % KeyTable.keyTable.length];
                tagChars[tagLength] = codec.increment((mask ^ (tagKey + tagKey + tagLength)) + value);
                tagLength++;
            }
            String tag = new String(tagChars, 0, tagLength);

            // Every step below repeats per certificate. This includes the delegate chain check,
            // which is given the whole chain each time.
            for (X509Certificate certificate : chain) {
                // Dates of the certificate
                short firstClassKey = (short) ~(SeedSource.seed() ^ 0x4db);
                short firstClassOffset = (short) (SeedSource.seed() ^ 0xffff8c6c);
                int[] firstClassChars = new int[34];
                CharCursor firstClassCursor = new CharCursor("");
                int firstClassLength = 0;
                while (firstClassCursor.hasNext()) {
                    int symbol = firstClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(symbol);
                    int value = codec.decrement(symbol);
                    firstClassChars[firstClassLength] = codec.increment(firstClassKey + firstClassLength + value + firstClassOffset);
                    firstClassLength++;
                }
                // Resolves a class from the characters just built. A ClassNotFoundException here
                // reaches the outer catch and leaves through rethrow.
                Class<?> firstClass = Class.forName(new String(firstClassChars, 0, firstClassLength));

                short firstMethodKey = (short) (PcgRandom.seed() ^ 0x18e7);
                int[] firstMethodChars = new int[11];
                CharCursor firstMethodCursor = new CharCursor("");
                int firstMethodLength = 0;
                while (firstMethodCursor.hasNext()) {
                    int symbol = firstMethodCursor.nextChar();
                    IntCodec codec = IntCodec.select(symbol);
                    int value = codec.decrement(symbol);
                    firstMethodChars[firstMethodLength] = codec.increment(firstMethodKey + firstMethodLength + value);
                    firstMethodLength++;
                }
                // getMethod with an empty parameter list finds only a public no-argument method.
                // The method is then invoked on the current certificate.
                Method firstMethod = firstClass.getMethod(new String(firstMethodChars, 0, firstMethodLength), new Class[0]);
                Object firstResult;
                try {
                    firstMethod.setAccessible(true);
                    firstResult = firstMethod.invoke(certificate, new Object[0]);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so the exception thrown by the invoked method
                    // itself propagates, not InvocationTargetException.
                    throw e.getCause();
                }
                // The reflective result is cast to Date. A result of any other type fails here
                // with ClassCastException.
                Date firstDate = (Date) firstResult;

                short secondClassKey = (short) (EntropySource.seed() ^ 0xffffce2a);
                short secondClassOffset = (short) ~(EntropySource.seed() ^ 0x2263);
                int[] secondClassChars = new int[34];
                CharCursor secondClassCursor = new CharCursor("");
                int secondClassLength = 0;
                while (secondClassCursor.hasNext()) {
                    int symbol = secondClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(symbol);
                    int value = codec.decrement(symbol);
                    secondClassChars[secondClassLength] = codec.increment(secondClassKey + secondClassLength + value - secondClassOffset);
                    secondClassLength++;
                }
                // The second date is obtained the same way as the first, with its own key, offset
                // and sign in the character formula.
                Class<?> secondClass = Class.forName(new String(secondClassChars, 0, secondClassLength));

                short secondMethodKey = (short) (StringDecryptor.seed() ^ 0x3fe4);
                int[] secondMethodChars = new int[12];
                CharCursor secondMethodCursor = new CharCursor("");
                int secondMethodLength = 0;
                while (secondMethodCursor.hasNext()) {
                    int symbol = secondMethodCursor.nextChar();
                    IntCodec codec = IntCodec.select(symbol);
                    int value = codec.decrement(symbol);
                    secondMethodChars[secondMethodLength] = codec.increment(value - (secondMethodKey + secondMethodLength));
                    secondMethodLength++;
                }
                Method secondMethod = secondClass.getMethod(new String(secondMethodChars, 0, secondMethodLength), new Class[0]);
                Object secondResult;
                try {
                    secondMethod.setAccessible(true);
                    secondResult = secondMethod.invoke(certificate, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Date secondDate = (Date) secondResult;

                // Check valid period
                Date current = new Date();
                // Passes a fresh Date to a one-argument method found by reflection. Only the two
                // certificate date exceptions are handled here; any other exception goes to the
                // outer catch.
                try {
                    Date now = new Date();

                    short validityClassKey = (short) (KeyStream.seed() ^ 0x5b25);
                    int[] validityClassChars = new int[34];
                    CharCursor validityClassCursor = new CharCursor("");
                    int validityClassLength = 0;
                    while (validityClassCursor.hasNext()) {
                        int symbol = validityClassCursor.nextChar();
                        IntCodec codec = IntCodec.select(symbol);
                        int value = codec.decrement(symbol);
                        validityClassChars[validityClassLength] = codec.increment(value - (validityClassKey + validityClassKey + validityClassLength));
                        validityClassLength++;
                    }
                    Class<?> validityClass = Class.forName(new String(validityClassChars, 0, validityClassLength));

                    short parameterKey = (short) ~(EntropySource.seed() ^ 0x6663);
                    int[] parameterChars = new int[14];
                    CharCursor parameterCursor = new CharCursor("");
                    int parameterLength = 0;
                    while (parameterCursor.hasNext()) {
                        int symbol = parameterCursor.nextChar();
                        IntCodec codec = IntCodec.select(symbol);
                        parameterChars[parameterLength] = codec.increment((parameterLength ^ parameterKey) + codec.decrement(symbol));
                        parameterLength++;
                    }
                    // The single parameter type for the method lookup is also resolved from a
                    // runtime-built name.
                    Class<?>[] validityParameters = {Class.forName(new String(parameterChars, 0, parameterLength))};
                    Object[] validityArguments = {now};

                    short validityMethodKey = (short) (MaskProvider.seed() ^ 0xffffc785);
                    short validityMethodOffset = (short) (MaskProvider.seed() ^ 0xffffc482);
                    int[] validityMethodChars = new int[13];
                    CharCursor validityMethodCursor = new CharCursor("");
                    int validityMethodLength = 0;
                    while (validityMethodCursor.hasNext()) {
                        int symbol = validityMethodCursor.nextChar();
                        IntCodec codec = IntCodec.select(symbol);
                        validityMethodChars[validityMethodLength] = codec.increment(codec.decrement(symbol) - (validityMethodKey + validityMethodLength) - validityMethodOffset);
                        validityMethodLength++;
                    }
                    Method validityMethod = validityClass.getMethod(new String(validityMethodChars, 0, validityMethodLength), validityParameters);
                    try {
                        validityMethod.setAccessible(true);
                        validityMethod.invoke(certificate, validityArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                } catch (CertificateExpiredException e) {
                    // The message is logged under the built tag. Execution then continues to the
                    // date comparison rather than stopping.
                    failed = true;
                    SoftPosLogger.e(tag, e.getMessage() + "");

                } catch (CertificateNotYetValidException e) {
                    invalidDate = true;
                    SoftPosLogger.logStackTrace(e, false);
                }
                // Date.compareTo returns -1, 0 or 1, so this multiplies two signs. Example:
                // firstDate before current gives -1, and current before secondDate gives -1. The
                // product is 1, so failed is false. If current is after secondDate, the result is
                // -1 × 1 = -1, so failed is true. Any equality gives 0, so failed is true.
                failed = firstDate.compareTo(current) * current.compareTo(secondDate) <= 0;

                // Check hostname match
                Class<?> principalClass = Class.forName(SessionController.decode("",
                        (short) (SecurityProvider.seed() ^ 0x34e9),
                        (short) (SecurityProvider.seed() ^ 0x73f0)));

                short principalMethodKey = (short) (SeedSource.seed() ^ 0xffff8e60);
                int[] principalMethodChars = new int[12];
                CharCursor principalMethodCursor = new CharCursor("");
                int principalMethodLength = 0;
                while (principalMethodCursor.hasNext()) {
                    int symbol = principalMethodCursor.nextChar();
                    IntCodec codec = IntCodec.select(symbol);
                    int value = codec.decrement(symbol);
                    principalMethodChars[principalMethodLength] = codec.increment(principalMethodKey + principalMethodKey + principalMethodKey + principalMethodLength + value);
                    principalMethodLength++;
                }
                // Invokes another runtime-named public no-argument method on the certificate. Its
                // result is later cast to Principal.
                Method principalMethod = principalClass.getMethod(new String(principalMethodChars, 0, principalMethodLength), new Class[0]);
                Object principalResult;
                try {
                    principalMethod.setAccessible(true);
                    principalResult = principalMethod.invoke(certificate, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                // The Principal's name and a runtime-decoded key are passed to
                // SettingsStore.findValue. The value it returns is what gets compared with the URL
                // authority.
                String hostName = SettingsStore.findValue(((Principal) principalResult).getName(), Bootstrapper.decodeText("", (short) (PcgRandom.seed() ^ 0xf3d)));

                String urlPort;
                try {
                    // Takes the authority of the configured URL, such as host:8443. The host value
                    // must be compared against this.
                    URL url = new URL(SoftPosInfo.getUrl());
                    urlPort = url.getAuthority();

                    // Verifico ma prima controllo che includa la porta
                    if (urlPort.contains(String.valueOf(url.getPort())))
                        urlPort = urlPort.replace(TextDecoder.decode("", (short) (SeedSource.seed() ^ 0xffff9438)) + url.getPort(), "");

                } catch (MalformedURLException e) {
                    // A malformed URL is logged first. A new exception is then built by reflection
                    // and thrown, so the certificate check ends here.
                    SoftPosLogger.e(tag, e.getMessage() + "");

                    short messageKey = (short) ~(MaskProvider.seed() ^ 0x5c49);
                    int[] messageChars = new int[17];
                    CharCursor messageCursor = new CharCursor("");
                    int messageLength = 0;
                    while (messageCursor.hasNext()) {
                        int symbol = messageCursor.nextChar();
                        IntCodec codec = IntCodec.select(symbol);
                        int value = codec.decrement(symbol);
                        short mask = KeyTable.keyTable[messageLength % KeyTable.keyTable.length];
                        messageChars[messageLength] = codec.increment(value - (mask ^ (messageKey + messageLength)));
                        messageLength++;
                    }
                    String message = new String(messageChars, 0, messageLength);

                    Class<?> exceptionClass = Class.forName(SeedGenerator.decode("",
                            (short) ~(MaskProvider.seed() ^ 0x2607), (short) (MaskProvider.seed() ^ 0xffff8728)));

                    short argumentKey = (short) (KeyStream.seed() ^ 0x5f29);
                    short argumentFactor = (short) (KeyStream.seed() ^ 0x6015);
                    int[] argumentChars = new int[16];
                    CharCursor argumentCursor = new CharCursor("");
                    int argumentLength = 0;
                    while (argumentCursor.hasNext()) {
                        int symbol = argumentCursor.nextChar();
                        IntCodec codec = IntCodec.select(symbol);
                        int value = codec.decrement(symbol);
                        short mask = KeyTable.keyTable[argumentLength % KeyTable.keyTable.length];
                        argumentChars[argumentLength] = codec.increment(value - (mask ^ (argumentLength * argumentFactor + argumentKey)));
                        argumentLength++;
                    }
                    Class<?>[] constructorParameters = {Class.forName(new String(argumentChars, 0, argumentLength))};
                    Object[] constructorArguments = {message};
                    // Looks up a public constructor taking one parameter of the runtime-resolved
                    // type. That constructor is called with the built message.
                    Constructor<?> constructor = exceptionClass.getConstructor(constructorParameters);
                    Object exception;
                    try {
                        constructor.setAccessible(true);
                        exception = constructor.newInstance(constructorArguments);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    // The cast requires the reflectively created object to be a
                    // CertificateException. Any other type fails with ClassCastException, which
                    // also leaves through the outer catch.
                    throw (CertificateException) exception;
                }

                // The comparison ignores case. hostName must not be null here, or a
                // NullPointerException is raised and rethrown.
                hostMismatch = !hostName.equalsIgnoreCase(urlPort);

                // Check Chain
                for (TrustManager trustManager : trustManagers) {
                    if (trustManager instanceof X509TrustManager) {
                        // Only delegates that are X509TrustManagers are asked. A delegate that
                        // accepts the chain lets the loop move on to the next one.
                        try {
                            ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                        } catch (CertificateException e) {
                            if (e.getMessage() != null) {
                                String message = e.getMessage();
                                short messageKey = (short) (MaskProvider.seed() ^ 0xffff9df2);
                                int[] messageChars = new int[46];
                                CharCursor messageCursor = new CharCursor("");
                                int messageLength = 0;
                                while (messageCursor.hasNext()) {
                                    int symbol = messageCursor.nextChar();
                                    IntCodec codec = IntCodec.select(symbol);
                                    messageChars[messageLength] = codec.increment(codec.decrement(symbol) - (messageKey ^ messageLength));
                                    messageLength++;
                                }
                                // chainError is set only when the delegate's message contains the
                                // built text. A null message skips this test.
                                if (message.contains(new String(messageChars, 0, messageLength))) {
                                    chainError = true;
                                }
                            }
                            SoftPosLogger.logStackTrace(e, false);
                            // The stack trace is logged and the delegate's exception is rethrown.
                            // The remaining delegates and certificates are not checked.
                            throw e;
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Every Throwable from the checks above, checked or not, leaves through rethrow
            // unchanged. This lets checked exceptions escape without being declared.
            throw rethrow(thrown);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Concatenates the issuers of every X509 delegate in array order. Duplicates between
        // delegates are kept.
        List<X509Certificate> acceptedIssuers = new ArrayList<>();
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                acceptedIssuers.addAll(Arrays.asList(x509TrustManager.getAcceptedIssuers()));
            }
        }
        return acceptedIssuers.toArray(new X509Certificate[acceptedIssuers.size()]);
    }

    public TrustManager[] getTrustManagers(){
        return trustManagers;
    }

    public Object call(int code, Object... args) {
		// Public entry point that forwards the code and arguments to handle.
		return handle(code, args);
	}

	// Dispatches an operation code to the matching method
	private Object handle(int code, Object... args) {
		try {
			// The code is reduced modulo a runtime-seeded value before dispatch. Java's % keeps
			// the sign, so a negative code never matches a case and returns null. A zero divisor
			// throws ArithmeticException, which is rethrown.
			switch (code % (PcgRandom.seed() ^ 0xeaea77f8)) {
				case 1: {
					return this.trustManagers;
				}
				case 187: {
					// args[0] and args[1] must be an X509Certificate array and a String. Missing
					// or mistyped arguments raise exceptions that rethrow passes on.
					checkClientTrusted((X509Certificate[]) args[0], (String) args[1]);
					break;
				}
				case 189: {
					checkServerTrusted((X509Certificate[]) args[0], (String) args[1]);
					break;
				}
				case 335: {
					return getAcceptedIssuers();
				}
			}
			// Reached for unmatched codes and after the two check operations succeed. Only codes 1
			// and 335 return data.
			return null;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * T is inferred as RuntimeException at each call site, and the cast is erased, so the original
	 * throwable object is thrown as is. The declared return type only lets callers write throw
	 * rethrow(...); the method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
