/*
 * A Runnable that serializes a TransactionRequest2 to JSON with Moshi and queues a log event about
 * it through LogWorker. run() calls a selector-guarded method that first stores the JSON in a map
 * under a decoded key. It then builds a LogEventRequest from a decoded event name, a decoded
 * prefix followed by a second serialization of the same request, an empty category map,
 * SoftPosManager.access$36400() and the app version from DeviceInfo4.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.model.request.LogEventRequest;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.HashMap;
import java.util.Map;

public class TransactionLogTask2 implements Runnable {
    final SoftPosManager owner;
    final TransactionRequest2 transactionParameters;

    TransactionLogTask2(final SoftPosManager owner, final TransactionRequest2 transactionParameters) {
        this.owner = owner;
        this.transactionParameters = transactionParameters;
    }

    private Object buildAndLogTransaction(int code, Object... args) {
        // the body runs only for this task's own selector
        if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        Map<String, String> tag = new HashMap();
        // Builds a new Moshi instance and adapter on every call; the adapter is used for both
        // serializations below.
        JsonAdapter<TransactionRequest2> jsonAdapter = new Moshi.Builder().build().adapter(TransactionRequest2.class);
        String requestParametersString = jsonAdapter.toJson(TransactionLogTask2.this.transactionParameters);
        // decode the map key
        int keySeed = TransactionKeys.value();
        // Keeps the bits where keySeed and 0x39ef agree, i.e. ~(keySeed ^ 0x39ef), truncated to 16
        // bits.
        short key = (short) (~keySeed & ~0x39ef | 0x39ef & keySeed);
        int[] keyChars = new int[21];
        CharStream keyStream = new CharStream("");
        int keyLength = 0;
        while (keyStream.hasNext()) {
            int current = keyStream.next();
            CharCodec codec = CharCodec.of(current);
            int value = codec.decode(current);
            // The loop doubles key. For key 3: partial 0 and carry 6, then partial 6 and carry 0,
            // so doubled is 6.
            int carry = key;
            int doubled = carry;
            while (carry != 0) {
                int partial = doubled ^ carry;
                carry = (carry & doubled) << 1;
                doubled = partial;
            }
            // (doubled & key) + (doubled | key) equals doubled + key, so each character is value +
            // 3*key + index.
            keyChars[keyLength] = codec.encode((doubled & key) + (doubled | key) + keyLength + value);
            keyLength = (keyLength | 1) + (keyLength & 1);
        }
        tag.put(new String(keyChars, 0, keyLength), requestParametersString);
        HashMap category = new HashMap();
        int messageSeed;
        // The message key works out to MessageKeys.value() XOR 0xfffffc1a, truncated to a short,
        // because 0x3e5 and 0xfffffc1a are complements.
        LogWorker.addLog(new LogEventRequest(StringDecoder.decode(2),
                TextDecoder.decode("", (short) ((~(messageSeed = MessageKeys.value()) | 0x3e5) & (messageSeed | 0xfffffc1a)))
                        + jsonAdapter.toJson(TransactionLogTask2.this.transactionParameters),
                category, SoftPosManager.access$36400(), DeviceInfo4.getInstance().getAppVersionName()));
        return null;
    }

    public Object dispatch(int code, Object... args) {
        return buildAndLogTransaction(code, args);
    }

    @Override
    public void run() {
        // Runs with the fixed code 18229; the result is discarded.
        buildAndLogTransaction(18229);
    }
}
