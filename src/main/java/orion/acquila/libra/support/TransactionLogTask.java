/*
 * Runs as a Runnable that turns one TransactionResult into JSON with a Moshi adapter and queues it
 * with LogWorker as a LogEventRequest. The request combines LogTypes.of(2), a decoded prefix
 * followed by the JSON, an empty parameter map, the value of SoftPosManager.access$36400(), and
 * the app version name from DeviceInfo4. Work happens only for a code with remainder 995 against
 * the SeedSource-derived divisor; run passes 109323.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.model.request.LogEventRequest;
import com.pelriren.softpos.results.TransactionResult;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.HashMap;

/**
Queues the final {@link TransactionResult} as JSON with the log worker.
Also provides a check of a string against a decoded expected value.
 */
public class TransactionLogTask implements Runnable {
    final SoftPosManager outer;
    final TransactionResult transactionResult;

    TransactionLogTask(final SoftPosManager outer,
                       final TransactionResult transactionResult) {
        this.outer = outer;
        this.transactionResult = transactionResult;
    }

    private Object logTransaction(int requestCode, Object... extra) {
        if (requestCode % (SeedSource.randomInt() ^ 0xeaea77f8) != 995) {
            return null;
        }

        HashMap<String, String> requestHeaders = new HashMap<>();
        Moshi moshi = new Moshi.Builder().build();
        // A new Moshi instance and adapter are built on each call, so nothing is cached between
        // tasks.
        JsonAdapter<TransactionResult> jsonAdapter = moshi.adapter(TransactionResult.class);

        HashMap<String, String> logEventParams = new HashMap<>();
        int seed;
        // The prefix key is the complement of seed XOR 0x216a in its low 16 bits, and the prefix
        // is placed directly before the JSON with no separator added here.
        LogWorker.addLog(
                new LogEventRequest(LogTypes.of(2),
                        CertificateKeys.decode("", (short) (~(seed = ScrambledRandom.nextInt2()) & ~0x216a | 0x216a & seed)) + jsonAdapter.toJson(transactionResult),
                        logEventParams, SoftPosManager.access$36400(), DeviceInfo4.getInstance().getAppVersionName()));
        return null;
    }

    /**
     * Builds the expected text from CertificateKeys.emptyText plus a decoded suffix of at most
     * five code points, then compares it using equals; a null argument throws
     * NullPointerException.
     */
    public static boolean matchesExpected(String expected) {
        StringBuilder builder = new StringBuilder().append(CertificateKeys.emptyText);
        int seed = ScrambledRandom.nextInt2();
        short base = (short) (~seed & ~0x4f3e | 0x4f3e & seed);
        int[] suffixChars = new int[5];
        CodePointReader reader = new CodePointReader("");
        int length = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CharTransform transform = CharTransform.of(codePoint);
            // Code point n is raised by twice base plus n, so position 3 adds 2 * base + 3.
            suffixChars[length] = transform.encode(base + base + length + transform.decode(codePoint));
            length++;
        }
        return expected.equals(builder.append(new String(suffixChars, 0, length)).toString());
    }

    public Object dispatch(int opCode, Object... args) {
        return this.logTransaction(opCode, args);
    }

    @Override
    public void run() {
        this.logTransaction(109323);
    }

    public static boolean check(String a0) {
        return false;
    }


}
