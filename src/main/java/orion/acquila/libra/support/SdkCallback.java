/*
 * Receives the outcome of a PIN SDK operation and reports it to the callback held by the owner's
 * owner. onSuccess and onError pass their arguments to one dispatcher under fixed selectors. The
 * error path logs the code and message and reports one of two internal error codes. The success
 * path reads one entry from the result map, hex-encodes it, logs it and delivers it as a success.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.softpos.pin.sdk.IPinSdkReceiver;

import java.util.Map;

class SdkCallback implements IPinSdkReceiver {
    /**
     * The ServiceStarter whose own owner field supplies the PinSessionManager callback.
     */
    final ServiceStarter owner;

    SdkCallback(final ServiceStarter owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Map<String, byte[]> map) {
        dispatchCallback(115716, map);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        dispatchCallback(104636, errorCode, errorMsg);
    }

    public Object invokeDispatch(int selector, Object... args) {
        return dispatchCallback(selector, args);
    }

    // The selector is reduced by a runtime key to pick the handler
    private Object dispatchCallback(int modifier, Object... parameters) {
        // Case 1 handles errors and case 2 success; the parameters array is passed through
        // unchecked, so its layout must match the handler.
        switch (modifier % (DispatchSeed.seed() ^ 0xeaea77f8)) {
            case 1:
                return handleError(parameters);
            case 2:
                return handleSuccess(parameters);
            default:
                return null;
        }
    }

    private Object handleError(Object[] parameters) {
            // parameters must be an Integer code followed by a String message, the order onError
            // supplies.
            int code = (int) parameters[0];
            String msg = (String) parameters[1];
            StringBuilder builder = new StringBuilder();

            short prefixKey = (short) (DispatchSeed.seed() ^ 0x5920);
            int[] prefixChars = new int[17];
            CharCursor prefixCursor = new CharCursor("");
            int prefixLength = 0;
            while (prefixCursor.hasNext()) {
                int raw = prefixCursor.nextChar();
                IntCodec codec = IntCodec.select(raw);
                int decoded = codec.decrement(raw);
                prefixChars[prefixLength] = codec.increment(prefixKey + prefixLength + decoded);
                prefixLength++;
            }
            // The log line is a decoded prefix, the code, a decoded infix and the message, sent to
            // SoftPosLogger at error level.
            builder.append(new String(prefixChars, 0, prefixLength)).append(code);

            short infixKey = (short) (CipherSeed.seed() ^ 0x3665);
            short infixOffset = (short) (CipherSeed.seed() ^ 0x839);
            int[] infixChars = new int[3];
            CharCursor infixCursor = new CharCursor("");
            int infixLength = 0;
            while (infixCursor.hasNext()) {
                int raw = infixCursor.nextChar();
                IntCodec codec = IntCodec.select(raw);
                infixChars[infixLength] = codec.increment(infixKey + infixLength + codec.decrement(raw) - infixOffset);
                infixLength++;
            }
            SoftPosLogger.e(builder.append(new String(infixChars, 0, infixLength)).append(msg).toString());

            int expectedCode = PinSessionManager.getExpectedErrorCode();
            String separator = TextDecoder.decode("", (short) (SaltSeed.seed() ^ 0x5507));
            // Only a code equal to PinSessionManager's expected code maps to E124, and every other
            // code maps to E121. Both carry the code, a decoded separator and the message: code 7
            // with message "x" yields "7" + separator + "x".
            if (code == expectedCode) {
                PinSessionManager.getCallback(owner.owner).deliverError(InternalErrorCodes.E124, code + separator + msg);
            } else
                PinSessionManager.getCallback(owner.owner).deliverError(InternalErrorCodes.E121, code + separator + msg);
        return (Object) null;
    }

    private Object handleSuccess(Object[] arguments) {
            Map<String, byte[]> resultMap = (Map<String, byte[]>) arguments[0];

            short entryKey = (short) (LengthSeed.seed() ^ 0xffffce06);
            int[] entryChars = new int[6];
            CharCursor entryCursor = new CharCursor("");
            int entryLength = 0;
            while (entryCursor.hasNext()) {
                int raw = entryCursor.nextChar();
                IntCodec codec = IntCodec.select(raw);
                entryChars[entryLength] = codec.increment(codec.decrement(raw) - (entryKey + entryKey + entryLength));
                entryLength++;
            }
            // The map key is decoded from a six-character buffer; the stored bytes are hex-encoded
            // before logging and delivery.
            String result = DataCodec.bytesToHexDigits(resultMap.get(new String(entryChars, 0, entryLength)));

            StringBuilder builder = new StringBuilder();
            short messageKey = (short) (IndexSeed.seed() ^ 0x355b);
            int[] messageChars = new int[19];
            CharCursor messageCursor = new CharCursor("");
            int messageLength = 0;
            while (messageCursor.hasNext()) {
                int raw = messageCursor.nextChar();
                IntCodec codec = IntCodec.select(raw);
                messageChars[messageLength] = codec.increment((messageKey ^ messageLength) + codec.decrement(raw));
                messageLength++;
            }
        // The hex result is logged at debug level after a decoded prefix, then delivered with
        // ErrorContext.SUCCESS.
        SoftPosLogger.d(builder.append(new String(messageChars, 0, messageLength)).append(result).toString());
        PinSessionManager.getCallback(owner.owner).deliverResult(result, ErrorContext.SUCCESS);
        return (Object) null;
    }


}
