package orion.acquila.libra.support;

import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Forwards PIN flow results and errors to an {@link ErrorCallback}.
 */
public class PinCallback implements ResultListener2 {

    final TransactionManager2 owner;
    final ErrorCallback pinListener;
    final long amount;
    final CurrencyCode currency;
    PinCallback(final TransactionManager2 tcpService, final ErrorCallback listener, final long amount, final CurrencyCode currency) {
        this.owner = tcpService;
        this.pinListener = listener;
        this.amount =amount;
        this.currency = currency;
    }

    /**
     * Reports an error given as code, sub code and message.
     *
     * @param errorCode internal error code
     * @param errorMtd internal error sub code
     * @param msg internal error message
     */
    @Override
    public void onStatus(int errorCode, int errorMtd, String msg){

        handlePinEvent(117947, errorCode, errorMtd, msg);
    }

    /**
     * Dispatches on the event code: success result, internal error, or error with sub code.
     *
     * @param code event code
     * @return always {@code null}
     */
    @SuppressWarnings("unchecked")
    private Object handlePinEvent(int code, Object... _args) {

        switch (code % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {

            case 546: {

                Object result = _args[0];
                pinListener.onResult(result, ResultMode.DEFAULT);
                int keyI = Entropy.getSeedInt();
                short keyS = (short) ((keyI | 0x3493) & (~keyI | 0xFFFFCB6C));
                String logString = "";
                int[] arr = new int[24];
                int idx = 0;
                CharCursor reader = new CharCursor(logString);
                while (reader.hasNext()) {
                    int rawChar = reader.nextChar();
                    CharDecoder decoder = CharDecoder.select(rawChar);
                    int ch = decoder.decrement(rawChar);
                    int elementPos = keyS + keyS + idx;
                    arr[idx] = decoder.increment(ch + elementPos);
                    idx += 1;
                }
                logString = new String(arr, 0, idx);
                SoftPosLogger.i(logString);
                return null;
            }
            case 299: {

                InternalErrorCodes errorCode = (InternalErrorCodes) _args[0];
                String errorMtd = (String) _args[1];
                if (errorCode == InternalErrorCodes.E123) {
                    PinSessionManager.getInstance().setOperationListener(new ReflectiveCallRelay(this));
                }
                else
                    pinListener.onError(errorCode, errorMtd);
                return null;
            }
            case 1002: {

                int errCode = (int) _args[0];
                int mtd = (int) _args[1];
                String msg = (String) _args[2];
                pinListener.onStatus(errCode, mtd, msg);
                SoftPosManager.getInstance().reportError(errCode, mtd, msg);
                return null;
            }
            default:
                return null;
        }
    }

    /**
     * Reports an internal error; {@link InternalErrorCodes#E123} hands control to the PIN session instead.
     *
     * @param internalErrorCode internal error code
     * @param internalErrorMessage error detail
     */
    @Override
    public void onError(InternalErrorCodes internalErrorCode, String internalErrorMessage) {

        handlePinEvent(109858, internalErrorCode, internalErrorMessage);
    }

    /**
     * Passes the result on to the PIN listener.
     *
     * @param result operation result
     */
    @Override
    public void onSuccess(Object result) {

        handlePinEvent(19011, result);
    }

    /**
     * Runs the event handler for the given code.
     *
     * @param code event code
     * @return handler result
     */
    @SuppressWarnings("unchecked")
    public Object dispatch(int code, Object... _args) {

        return handlePinEvent(code, _args);
    }

    /**
     * Runs the input through a block cipher with the given key and IV.
     *
     * @param pin input bytes
     * @param key key bytes
     * @param iv initialization vector
     * @return the cipher output
     */
    public static byte[] cipherBytes(byte[] pin, byte[] key, byte[] iv)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // Tạo key
        SecretKeySpec keySpec = new SecretKeySpec(key,
                SecureProfileSaver.decodeText("", (short) (SeedSource.randomInt() ^ 0xFFFFE990)));

        // Khởi tạo cipher
        int seed = MersenneRandom.nextInt();
        short xorKey = (short) ((seed | 0x912) & (~seed | 0xFFFFF6ED));
        String className = "";
        int[] charArray = new int[20];
        int index = 0;
        CharCursor cursor = new CharCursor(className);
        while (cursor.hasNext()) {
            int rawChar = cursor.nextChar();
            CharDecoder decoder = CharDecoder.select(rawChar);
            int tempChar = decoder.decrement(rawChar);
            int elementPos = xorKey + xorKey + xorKey;
            int targetValue = decoder.increment(tempChar - (elementPos + index));
            charArray[index] = targetValue;
            index += 1;
        }
        className = new String(charArray, 0, index);
        Cipher cipher = (Cipher) Cipher.getInstance((String) className);
        cipher.init(MersenneRandom.nextInt() ^ 0x672831E2, keySpec, ivSpec);

        return cipher.doFinal(pin);
    }

    public PinCallback delegate;

    public void reportError(int a0, int a1, String a2) {
    }

    public void reportInternalError(InternalErrorCodes errorCode, String message) {
    }

    public void reportObject(Object a0, int a1) {
    }


}
