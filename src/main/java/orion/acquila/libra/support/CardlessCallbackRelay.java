/*
 * Relays cardless transaction outcomes to a CardlessTransactionListener by sending onSuccess,
 * onStatus and onError through one private handler keyed by an integer code. The handler takes the
 * code modulo a value drawn from PcgRandom at call time and switches on the remainder. One branch
 * builds a CardlessTransactionResult from a TransactionResponse through the owner's transaction
 * helper, and the other two build a SoftPosError. A remainder that matches no case reports nothing
 * and returns null. The static mixValue reads no instance state; it mixes a salt with several seed
 * sources and a reflective static call.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.CardlessTransactionListener;
import com.pelriren.softpos.results.CardlessTransactionResult;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards cardless transaction results and errors to a {@link CardlessTransactionListener}.
 */
public class CardlessCallbackRelay implements ResultListener2 {

    /**
     * Read only through CardlessTransactionService.getTransactionHelper when a success response is
     * turned into a result.
     */
    final CardlessTransactionService owner;
    /**
     * Both the success branch and the error branches call this listener, so a null listener throws
     * NullPointerException on those paths.
     */
    final CardlessTransactionListener listener;
public static int maxRetries = 16;
    public static TransactionResult2 sharedHandler;

    /**
     * Stores both references as given, with no null checks.
     */
    CardlessCallbackRelay(final CardlessTransactionService owner, final CardlessTransactionListener listener){
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * Reports an error given as code, sub code and message to the listener.
     *
     * @param errorCode internal error code
     * @param errorMtd internal error sub code
     * @param msg internal error message
     */
    @Override
    public void onStatus(int errorCode, int errorMtd, String msg){

        // The arguments go in the order int, int, String, which is the layout the sub-code error
        // branch casts from _args; reordering them there would throw ClassCastException.
        handleEvent(56397, errorCode, errorMtd, msg);
    }

    /**
     * Dispatches on the event code: success result, error with sub code, or internal error.
     *
     * @param code event code
     * @return always {@code null}
     */
    @SuppressWarnings("unchecked")
    private Object handleEvent(int code, Object... _args) {
       
        // The divisor comes from PcgRandom on each call, so the branch depends on that generator's
        // state as well as on the code. Java's % keeps the sign of the dividend, so the positive
        // codes used here never yield a negative remainder, and a zero divisor would throw
        // ArithmeticException.
        switch (code % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 546: {

                // _args[0] must be a TransactionResponse; any other type fails at the casts below.
                Object result = _args[0];
                CardlessTransactionResult tranData = new CardlessTransactionResult();
                
                // The helper is fetched again for each field: the custom message comes from the
                // response field map, the transaction id from the raw response data, and the
                // refusal code from the acquirer response code.
                tranData.setCustomMessage(CardlessTransactionService.getTransactionHelper(owner).getResponseFieldMap((TransactionResponse) result));
                String transactionid = CardlessTransactionService.getTransactionHelper(owner).getRawResponseData((TransactionResponse) result);
                tranData.setTransactionId(transactionid);
                String errorCode = CardlessTransactionService.getTransactionHelper(owner).getAcquirerResponseCode((TransactionResponse) result);
                tranData.setRefusalCode(errorCode);
                // The listener is called only after all three fields are set.
                listener.onCardlessTransactionSuccess(tranData);

                return null;
            }
            case 1002: {
                
                // These unboxing casts throw on a null or non-Integer argument before any error
                // object is built.
                int errorCode = (int) _args[0];
                int errorMtd = (int) _args[1];
                String msg = (String) _args[2];
                SoftPosError softPOSError = new SoftPosError();
                // The public error code is mapped from the (code, sub code) pair, and the raw pair
                // and message are also kept, so the listener sees both.
                softPOSError.setErrorCode(ResponseErrorParser.toErrorCode(errorCode, errorMtd));
                softPOSError.setInternalErrorCode(errorCode);
                softPOSError.setInternalErrorSubCode(errorMtd);
                softPOSError.setInternalErrorMessage(msg);
                listener.onCardlessTransactionError(softPOSError);

                return null;
            }

            case 299: {

                InternalErrorCodes internalErrorCode = (InternalErrorCodes) _args[0];
                String message = (String) _args[1];
                SoftPosError softPOSError = new SoftPosError();
                // The enum itself becomes the error code, and no internal code or sub code is set,
                // unlike the branch above.
                softPOSError.setErrorCode(internalErrorCode);
                softPOSError.setInternalErrorMessage(message);
                listener.onCardlessTransactionError(softPOSError);

                return null;
            }
            default:
                return null;
        }
    }

    /**
     * Reports an internal error to the listener.
     *
     * @param internalErrorCode internal error code
     * @param internalErrorMessage error detail
     */
    @Override
    public void onError(InternalErrorCodes internalErrorCode, String internalErrorMessage) {

        // The enum goes first and the message second, which is the order the internal-error branch
        // reads them in.
        handleEvent(3992, internalErrorCode, internalErrorMessage);
    }

    /**
     * Builds a {@link CardlessTransactionResult} from the response and reports it to the listener.
     *
     * @param result transaction response
     */
    @Override
    public void onSuccess(Object result) {

        handleEvent(112567, result);
    }

    /**
     * Runs the event handler for the given code.
     *
     * @param code event code
     * @return handler result
     */
    @SuppressWarnings("unchecked")
    public Object dispatch(int code, Object... _args) {

        // Lets callers supply any code and arguments; the arguments must fit the layout of
        // whichever branch the remainder selects.
        return handleEvent(code, _args);
    }

    // Combines a salt-derived hash with a reflectively computed value and XORs the result into value.
    public static int mixValue(int value, long salt) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        try {
            // Because -1 - x equals ~x for longs, De Morgan reduces this to salt AND (a
            // MersenneRandom draw XOR a constant), which is then narrowed to int and XORed with a
            // constant.
            int rawHash = (int) (-1L - (-1L - salt | -1L - (MersenneRandom.nextLong() ^ 0x791ECA806728311FL))) ^ 0x8FC77;
            int seed = MersenneRandom.nextInt();
            // (~s | ~K) & (s | K) equals s ^ K, so this is seed ^ 0x6161, narrowed to a short.
            short xorKey = (short) ((~seed | 0xFFFF9E9E) & (seed | 0x6161));

            int[] arr = new int[4];
            int idx = 0;
            CharCursor stream = new CharCursor("");
            while (stream.hasNext()) {
                int rawChar = stream.nextChar();
                CharDecoder decoder = CharDecoder.select(rawChar);
                int ch = decoder.decrement(rawChar);
                // (k & c) + (c | k) equals k + c, so each code point becomes increment(keyByte +
                // ch); more than four characters would overflow arr.
                int mask = xorKey + xorKey + idx;
                int keyByte = KeyTable.keyTable[idx % KeyTable.keyTable.length] ^ mask;
                arr[idx] = decoder.increment((keyByte & ch) + (ch | keyByte));
                idx++;
            }
            String qx = new String(arr, 0, idx);
            int entropySeed = Entropy.getSeedInt();
            // This is entropySeed ^ 0xD4024724 by the same identity; Integer.parseInt throws
            // NumberFormatException if the radix falls outside 2 to 36.
            int radix = (~entropySeed | 0x2BFDB8DB) & (0xD4024724 | entropySeed);
            int parsed = Integer.parseInt(qx, radix);
            // a + b - (a | b) equals a & b, so computed is parsed & 0xF; after the increment it
            // lies between 1 and 16 and is used as the radix below.
            int computed = parsed + 15 - (parsed | 0xF);
            computed = computed + 1;
            int seedInt1 = SeedGenerator.getSeedInt();
            // int1 is seedInt1 ^ 0x749ADA56, and int2 on the next lines is seedInt2 ^ 0x5E341045;
            // the shorts passed to decodeString are int1 ^ rand1 and int2 ^ rand2.
            int int1 = (~seedInt1 | 0x8B6525A9) & (0x749ADA56 | seedInt1);
            int seedInt2 = StringDecryptor.getSeedInt();
            int int2 = (~seedInt2 | 0xA1CBEFBA) & (0x5E341045 | seedInt2);
            int rand1 = MersenneRandom.nextInt();
            int rand2 = MersenneRandom.nextInt();
            String keyStr = CharShiftDecoder.decodeString("", (short) ((~int1 | ~rand1) & (rand1 | int1)),
                    (short) ((~int2 | ~rand2) & (rand2 | int2)));
            int keyHash = Integer.parseInt(keyStr, computed) >> 18;
            // With h = rawHash, the result is h*h + h + keyHash*h*(h<<2) + (h<<2)*(h<<keyHash) in
            // wrapping int arithmetic; only the low five bits of keyHash are used as the shift
            // distance.
            int finalValue = rawHash * rawHash + rawHash;
            int shifted = rawHash << 2;
            finalValue = finalValue + keyHash * rawHash * shifted;
            finalValue = finalValue + shifted * (rawHash << keyHash);

            int seed2 = PcgRandom.nextInt();
            // salt2 is seed2 ^ 0x540, narrowed to a short.
            short salt2 = (short) ((~seed2 | 0xFFFFFABF) & (seed2 | 0x540));
            int[] buffer = new int[25];
            int len = 0;
            CharCursor cursor = new CharCursor("");
            while (cursor.hasNext()) {
                int rawChar = cursor.nextChar();
                CharDecoder decoder = CharDecoder.select(rawChar);
                int ch = decoder.decrement(rawChar);
                int mask2 = salt2 + len;
                buffer[len] = decoder.increment(mask2 + ch);
                len += 1;
            }
            String className = new String(buffer, 0, len);
            // The method is looked up with getDeclaredMethod and a single int parameter and
            // invoked with a null receiver, so it must be static.
            Class<?> clazz = Class.forName(className);
            Class<?>[] cArg = new Class[] { Integer.TYPE };
            Object[] aArg = new Object[] { finalValue };
            int seed3 = PcgRandom.nextInt();
            // (~s & K) | (s & ~K) is s ^ K, so the first key is seed3 ^ 0x151590F9 XOR a
            // SeedSource draw; the second is seed4 ^ 0xFFFFD610.
            short xorKey2 = (short) ((~seed3 & 0x151590F9 | 0xEAEA6F06 & seed3) ^ SeedSource.randomInt());
            int seed4 = SeedSource.randomInt();
            String methodName = CacheClearTask.decodeString("", xorKey2, (short) ((~seed4 | 0x29EF) & (seed4 | 0xFFFFD610)));
            Method method = clazz.getDeclaredMethod(methodName, cArg);
            Object returnValue;
            try {
                method.setAccessible(true);
                returnValue = method.invoke(null, aArg);
            } catch (InvocationTargetException e) {
                // Unwrapping lets the target's own exception reach the outer catch instead of the
                // reflection wrapper.
                throw e.getCause();
            }
            int x = (Integer) returnValue;
            // This is value ^ x; for example, value 6 (110) and x 3 (011) give 5 (101).
            return ~value & x | ~x & value;
        } catch (Throwable thrown) {
            // Every caught Throwable, including checked exceptions missing from the throws clause,
            // leaves unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original object is thrown; the RuntimeException return
        // type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    public static Environment2 environment;


}
