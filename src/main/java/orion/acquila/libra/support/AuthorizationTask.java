/*
 * Applies a host authorization response, read as an EmvElementList, to the transaction reached
 * through callback.outer.transactionManager, and decides the next step. run calls dispatch, which
 * first copies the response code, secondary code, amount and currency into the manager. It then
 * takes one of three paths. For Rupay cards it only stores the authorization data. When the helper
 * says host authorization is needed, it sends that data through sendAuthData. Otherwise it
 * resolves the SCA type and either finishes for PIN entry or stores the data and, unless a report
 * is required, builds and publishes a TransactionResult. decryptStream is a separate static helper
 * that builds a decrypting stream by reflection.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.enums.SCAType;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runnable that applies an authorization response to the transaction.
 * <p>
 * It stores the response codes, amount and currency, and then either stores the
 * authorization data (Rupay), sends it to the host, or decides the SCA type
 * (PIN / re-tap / none) and reports the {@link TransactionResult}.
 * </p>
 */
public class AuthorizationTask implements Runnable {

    /**
     * Owner callback providing access to the transaction.
     */
    final TransactionCallback6 callback;


    /**
     * Server/host response object for the authorization step
     */
    final Object result;

    /**
     * Instantiates the task.
     *
     * @param callback owner callback
     * @param result   server response representing authorization result
     */
    AuthorizationTask(final TransactionCallback6 callback, final Object result) {
        this.callback = callback;
        this.result = result;
    }

    /**
     * The whole body runs only when op modulo (0xEAEA77F8 XOR PcgRandom.nextInt()) equals 0x3E3;
     * for any other op, and at the end of every branch, it returns null. args is never read.
     * result is cast to EmvElementList at each use, so a result of another type throws
     * ClassCastException.
     */
    private Object dispatch(int op, Object... args) {
        if (op % (((int) 0XEAEA77F8) ^ PcgRandom.nextInt()) == 0X3E3) {
            // The response and secondary codes are copied before any branch, so every path,
            // including the early Rupay return, leaves them set on the manager.
            TransactionManager2.setResponseCode(callback.outer.transactionManager, TransactionManager2.getTransactionHelper(callback.outer.transactionManager).getResponseCode(((EmvElementList) this.result)));
            TransactionManager2.setSecondaryCode(callback.outer.transactionManager, TransactionManager2.getTransactionHelper(callback.outer.transactionManager).getSecondaryCode(((EmvElementList) this.result)));
            long amount = TransactionManager2.getTransactionHelper(callback.outer.transactionManager).getAmount(((EmvElementList) this.result));
            CurrencyCode currency = TransactionManager2.getTransactionHelper(callback.outer.transactionManager).getCurrencyCode(((EmvElementList) this.result));
            // An amount of -1 or a null currency is replaced by the manager's defaults; for
            // example, -1 stores getDefaultAmount, while 1500 is stored as 1500. Both locals are
            // kept and reused when the TransactionResult is built at the end.
            TransactionManager2.setAmount(callback.outer.transactionManager, amount == -1 ? TransactionManager2.getDefaultAmount(callback.outer.transactionManager) : amount);
            TransactionManager2.setCurrencyCode(callback.outer.transactionManager, currency == null ? TransactionManager2.getDefaultCurrency(callback.outer.transactionManager) : currency);
            // Rupay path: logs a message, stores the authorization data and returns. It does not
            // resolve an SCA type, change the PIN flag or notify any listener.
            if (callback.outer.cardType == CardType.Rupay) {
                int seed = SeedProvider.nextInt();
                short step = (short) (~seed & ~0x109a | 0x109a & seed);
                short offset = (short) (SeedProvider.nextInt() ^ 0xffffe4fc);
                int[] chars = new int[17];
                Cursor cursor = new Cursor("");
                int i = 0;
                // decode the log message
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    CharCodec codec = CharCodec.forChar(ch);
                    chars[i] = codec.encode(codec.decode(ch) - (step + i) - offset);
                    i++;
                }
                SoftPosLogger.d(new String(chars, 0, i));
                TransactionManager2.getTransactionStore(callback.outer.transactionManager).storeAuthorizationData(TransactionManager2.getTransactionHelper(callback.outer.transactionManager).getAuthorizationData(((EmvElementList) result)));

                return null;		}
            else if (TransactionManager2.getTransactionHelper(callback.outer.transactionManager).requiresHostAuthorization(((EmvElementList) this.result))) {

                // Host authorization path: the PIN flag is cleared before the data is sent, and
                // this task is wrapped in the MethodNameDecoder passed along with it.
                TransactionManager2.setPinRequired(callback.outer.transactionManager, false);
                try {
                    callback.outer.transactionManager.sendAuthData(TransactionManager2.getTransactionHelper(callback.outer.transactionManager).getAuthorizationData(((EmvElementList) result)), new MethodNameDecoder(this));
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // A send failure is reported through callback.onError with E100 and the
                    // localized message; the method then returns null, as on success.
                    callback.onError(InternalErrorCodes.E100, e1.getLocalizedMessage());
                }

                return null;		}
            // SCA path: the type is first resolved from the reader state and the response. Only if
            // that gives noSCA is a second lookup made from the response and the terminal options.
            SCAType scaType = TransactionManager2.getTransactionHelper(callback.outer.transactionManager).resolveScaType(TransactionManager2.getReaderState(callback.outer.transactionManager), ((EmvElementList) result));
            if (scaType == SCAType.noSCA) {
                scaType = TransactionManager2
                        .getTransactionHelper(callback.outer.transactionManager).resolveDefaultScaType(((EmvElementList) result), TransactionManager2.getTerminalOptions(callback.outer.transactionManager));
            }
            // The type is set on the transaction returned by the static getActiveTransaction, not
            // through callback.outer's manager.
            TransactionManager2.setScaType(TransactionManager2.getActiveTransaction(), scaType);
            StringBuilder builder = new StringBuilder();
            int seed = SeedStream.nextInt3();
            builder.append(SessionController.decode("", (short) ((~seed | 0xffffe241) & (seed | 0x1dbe)), (short) (SeedStream.nextInt3() ^ 7531))).append(scaType.name());
            short step = (short) (SeedSource.randomInt() ^ 0xffff8386);
            int[] chars = new int[3];
            Cursor cursor = new Cursor("");
            int i = 0;
            // decode the separator of the log message
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                CharCodec codec = CharCodec.forChar(ch);
                chars[i] = codec.encode(step + step + step + i + codec.decode(ch));
                i++;
            }
            // Logs the SCA type both by name and by ordinal, joined by the decoded text pieces.
            SoftPosLogger.i(builder.append(new String(chars, 0, i)).append(scaType.ordinal()).toString());
            // PIN path: the PIN flag is set and the PIN data bytes are cloned, so the helper gets
            // its own array. dispatchFinish is then called, and no authorization data is stored
            // and no TransactionResult is built here.
            if (scaType == SCAType.PIN) {
                TransactionManager2.setPinRequired(callback.outer.transactionManager, true);
                TransactionManager2.getTransactionHelper(callback.outer.transactionManager).setPinData(TransactionManager2.getPinData(callback.outer.transactionManager).getBytes().clone());
                callback.outer.transactionManager.dispatchFinish();
            } else {
                // For every non-PIN type the flag is true only for reTAP, so noSCA leaves it
                // false. The UI is told the authorization arrived before the data is stored.
                TransactionManager2.setPinRequired(callback.outer.transactionManager, scaType == SCAType.reTAP);
                TransactionManager2.getUiController(callback.outer.transactionManager).onAuthorizationReceived();

                TransactionManager2.getTransactionStore(callback.outer.transactionManager).storeAuthorizationData(TransactionManager2.getTransactionHelper(callback.outer.transactionManager).getAuthorizationData(((EmvElementList) result)));
                // A TransactionResult is built here only when reportRequired is false; otherwise
                // this task reports nothing further.
                if (!callback.outer.reportRequired) {
                    TransactionResult transactionResult = new TransactionResult();
                    transactionResult.setRefusalCode(
                            TransactionManager2.getTransactionHelper(
                                    callback.outer.transactionManager).getRefusalCode(((EmvElementList) result)));
                    transactionResult.setAmount(amount == -1 ? TransactionManager2.getDefaultAmount(callback.outer.transactionManager) : amount);
                    // The currency falls back to the transaction store's getCurrency(null) here,
                    // not to the default currency used at the top. getCode() is called on
                    // whichever value is chosen.
                    transactionResult.setCurrencyCode(
                            (currency == null ? TransactionManager2.getTransactionStore(callback.outer.transactionManager).getCurrency(null) : currency).getCode());
                    TransactionManager2.getResultListener(callback.outer.transactionManager).onCompleted(transactionResult);
                    // The same result object goes first to the manager's result listener and then
                    // to the SoftPosManager singleton.
                    SoftPosManager.getInstance().reportResult(transactionResult);
                }
            }
        }
        return null;
    }

    /**
     * Wraps the stream in a decrypting stream whose class is loaded by reflection.
     * Exceptions are rethrown as {@link IOException}.
     */
    public static InputStream decryptStream(InputStream input, byte[] key, byte[] iv)
            throws Throwable {
        try {
            // The IV spec comes from iv and the key spec from key with a decoded algorithm name.
            // Both are then used to initialize a Cipher in DECRYPT_MODE.
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            int seed = SeedStream.nextInt3();
            short step = (short) (~seed & 0x63ac | ~0x63ac & seed);
            int[] chars = new int[3];
            Cursor cursor = new Cursor("");
            int i = 0;
            // decode the key algorithm
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                CharCodec codec = CharCodec.forChar(ch);
                chars[i] = codec.encode(codec.decode(ch) + (step + i));
                i++;
            }
            String algorithm = new String(chars, 0, i);
            // The key bytes are used as given. If their length does not fit the algorithm,
            // cipher.init fails and the failure becomes an IOException below.
            SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);

            int seed1 = MersenneRandom.nextInt();
            short step1 = (short) ((~seed1 | 0xfffff4b4) & (seed1 | 0xb4b));
            int seed2 = MersenneRandom.nextInt();
            short offset1 = (short) ((~seed2 | 0xffff8256) & (seed2 | 0x7da9));
            int[] chars1 = new int[20];
            Cursor cursor1 = new Cursor("");
            int i1 = 0;
            // decode the cipher transformation
            while (cursor1.hasNext()) {
                int ch = cursor1.nextChar();
                CharCodec codec = CharCodec.forChar(ch);
                chars1[i1] = codec.encode(step1 + i1 + codec.decode(ch) - offset1);
                i1++;
            }
            String transformation = new String(chars1, 0, i1);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            String streamClassName = TextScrambler.decode("", (short) (SeedProvider.nextInt() ^ 0xfffff9c6));
            // The stream class and both constructor parameter types are looked up by name. A
            // ClassNotFoundException from any lookup is turned into an IOException.
            Class<?> streamClass = Class.forName(streamClassName);
            Class<?>[] params = new Class<?>[2];

            int seed3 = PcgRandom.nextInt();
            short step2 = (short) ((~seed3 | 0xffffa8ac) & (seed3 | 0x5753));
            int[] chars2 = new int[19];
            Cursor cursor2 = new Cursor("");
            int i2 = 0;
            // decode the first constructor parameter type
            while (cursor2.hasNext()) {
                int ch = cursor2.nextChar();
                CharCodec codec = CharCodec.forChar(ch);
                chars2[i2] = codec.encode(codec.decode(ch) - (step2 + step2 + i2));
                i2++;
            }
            params[0] = Class.forName(new String(chars2, 0, i2));

            int seed4 = ScrambledRandom.nextInt2();
            short step3 = (short) (~seed4 & 0x2ffb | ~0x2ffb & seed4);
            int[] chars3 = new int[19];
            Cursor cursor3 = new Cursor("");
            int i3 = 0;
            // decode the second constructor parameter type
            while (cursor3.hasNext()) {
                int ch = cursor3.nextChar();
                CharCodec codec = CharCodec.forChar(ch);
                chars3[i3] = codec.encode((~i3 & step3 | ~step3 & i3) + codec.decode(ch));
                i3++;
            }
            params[1] = Class.forName(new String(chars3, 0, i3));

            Object[] vals = new Object[] {input, cipher};
            // getConstructor finds only a public constructor with exactly these two parameter
            // types, and the arguments are passed in the same order: input, then cipher.
            Constructor<?> ctr = streamClass.getConstructor(params);
            Object stream;
            try {
                ctr.setAccessible(true);
                stream = ctr.newInstance(vals);
            } catch (InvocationTargetException ite) {
                // The constructor's own exception is unwrapped. If it is an Exception, the outer
                // catch turns it into an IOException; an Error propagates unchanged through the
                // throws Throwable clause.
                throw ite.getCause();
            }
            // A constructed object that is not a CipherStreamWrapper throws ClassCastException,
            // which is also converted to an IOException.
            return (CipherStreamWrapper) stream;
        } catch (Exception ex) {
            // Only the message is kept; the caught exception is not attached as the cause.
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Forwards op and args unchanged to dispatch, so the caller's op decides whether the body
     * runs.
     */
    public Object invoke(int op, Object... args) {
        return dispatch(op, args);
    }

    @Override
    public void run() {
        // run always passes the same op, so the body executes only if 65007 passes the modulus
        // check in dispatch.
        dispatch(65007);
    }

    public boolean cancelled;
    public int explicitAppSelectionListener;
    public AuthorizationTask manager;
    public AuthorizationTask owner;


}
