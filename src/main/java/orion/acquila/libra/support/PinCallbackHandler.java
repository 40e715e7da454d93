/*
 * Receives the PIN SDK's success and error callbacks and forwards each outcome to the object that
 * PinController.access$53400 returns for the owning PinKeyTask's owner, logging along the way.
 * Both callbacks and dispatch go into handleCallback, which picks a branch from the selector's
 * remainder. A remainder of 2 handles the success map, 1 handles an error code and message, and
 * any other remainder does nothing. The map key and the log texts are decoded at run time from
 * seed-derived keys.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.softpos.pin.sdk.IPinSdkReceiver;

import java.util.Map;

class PinCallbackHandler implements IPinSdkReceiver {
    final PinKeyTask owner;

    PinCallbackHandler(final PinKeyTask owner) {
        this.owner = owner;
    }

    private Object handleCallback(int selector, Object... args) {
        // args must match the branch, a Map for 2 and an Integer plus a String for 1, or the casts
        // below throw.
        int branch = selector % (SelectorSeed.value() ^ 0xeaea77f8);
        if (branch != 1) {
            if (branch != 2) {
                return null;
            }
            Map map = (Map) args[0];
            // Decode the key of the entry to log.
            short key = (short) (LogSeed.value() ^ 0x3130);
            int seed = LogSeed.value();
            short offset = (short) ((~seed | 0xffffaecc) & (seed | 0x5133));
            int[] chars = new int[6];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                // sum starts at key, gains index in the first carry loop and the decremented value
                // in the second. Each char is therefore key + index + value - offset: with key 10,
                // index 1, value 5 and offset 4, that gives 12.
                int sum = key;
                int addend = index;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                chars[index] = codec.increment(sum - offset);
                index = (index | 1) + (index & 1);
            }
            // The decoded key picks a byte array from the success map, and that array becomes a
            // hex digit string for the debug log.
            String hex = DataCodec.bytesToHexDigits((byte[]) map.get(new String(chars, 0, index)));
            StringBuilder builder = new StringBuilder();
            int prefixSeed = MessageSeed.value();
            // This form is ~(prefixSeed ^ 0x28fe), the complement of the XOR, truncated to short.
            short prefixKey = (short) (~prefixSeed & ~0x28fe | 0x28fe & prefixSeed);
            int[] prefixChars = new int[26];
            CharCursor prefixCursor = new CharCursor("");
            int prefixIndex = 0;
            while (prefixCursor.hasNext()) {
                int ch = prefixCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                // Each prefix char subtracts prefixKey + prefixIndex from the decremented value,
                // and here the index advances with a plain ++.
                prefixChars[prefixIndex] = codec.increment(codec.decrement(ch) - (prefixKey + prefixIndex));
                prefixIndex++;
            }
            SoftPosLogger.d(builder.append(new String(prefixChars, 0, prefixIndex)).append(hex).toString());
            // Success is reported only after logging, with null as the first argument and
            // ErrorContext.SUCCESS as the second.
            PinController.access$53400(owner.owner).onComplete(null, ErrorContext.SUCCESS);
            return null;
        }
        int errorCode = (Integer) args[0];
        String errorMessage = (String) args[1];
        // The log tag is the simple name of this object's runtime class.
        String simpleName = ((Object) this).getClass().getSimpleName();
        StringBuilder builder = new StringBuilder();
        int seed = ReflectionSeed.value();
        // key reduces to ReflectionSeed XOR 0x74a0, and offset is ReflectionSeed XOR 0x7df1.
        short key = (short) ((~seed | 0xffff8b5f) & (seed | 0x74a0));
        short offset = (short) (ReflectionSeed.value() ^ 0x7df1);
        int[] chars = new int[25];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // Each char is the sum of key, index, the decremented value and offset.
            chars[index] = codec.increment(key + index + codec.decrement(ch) + offset);
            int carry = 1;
            while (carry != 0) {
                int partial = index ^ carry;
                carry = (index & carry) << 1;
                index = partial;
            }
        }
        // The error line is the decoded prefix, then the numeric error code, the decoded separator
        // and the message.
        StringBuilder withCode = builder.append(new String(chars, 0, index)).append(errorCode);
        short separatorKey = (short) (ReflectionSeed.value() ^ 0xbe5);
        int[] separatorChars = new int[3];
        CharCursor separatorCursor = new CharCursor("");
        int separatorIndex = 0;
        while (separatorCursor.hasNext()) {
            int ch = separatorCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            // Each separator char is separatorKey + separatorIndex + the value, with the carry
            // loop doing the last addition.
            int sum = separatorKey + separatorIndex;
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            separatorChars[separatorIndex] = codec.increment(sum);
            int carry = 1;
            while (carry != 0) {
                int partial = separatorIndex ^ carry;
                carry = (separatorIndex & carry) << 1;
                separatorIndex = partial;
            }
        }
        SoftPosLogger.e(simpleName, withCode.append(new String(separatorChars, 0, separatorIndex)).append(errorMessage).toString());
        // The SDK error goes out with the E121 code first, followed by the PIN SDK's own code and
        // message.
        PinController.access$53400(owner.owner).onSdkError(InternalErrorCodes.E121.getCode(), errorCode, errorMessage);
        return null;
    }

    public Object dispatch(int selector, Object... args) {
        return handleCallback(selector, args);
    }

    public void onError(int errorCode, String errorMessage) {
        // Autoboxing turns errorCode into the Integer that the error branch unboxes from args[0].
        handleCallback(96019, errorCode, errorMessage);
    }

    public void onSuccess(Map<String, byte[]> map) {
        handleCallback(91096, map);
    }


}
