/*
 * Builds an error log event on whatever thread runs this task and queues it with LogWorker. The
 * error code, sub-code and message are stored under decoded keys in a map. That map's text form,
 * after a decoded prefix, becomes the event message, sent with an empty metadata map, the manager
 * value and the current log session id.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.model.request.LogEventRequest;

import java.util.HashMap;
import java.util.Map;

public class LogErrorTask implements Runnable {

    final SoftPosManager owner;
    final int errorCode;
    final int subErrorCode;
    final String errorMessage;

    LogErrorTask(final SoftPosManager owner, final int errorCode, final int subErrorCode, final String errorMessage) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Does nothing unless the seed modulo the PcgRandom-derived value is 995. Each decoded key may
     * hold at most 12 characters. If two keys decode to the same text, the later put overwrites
     * the earlier value.
     */
    private Object buildAndSendLog(int seed, Object... args) {
        if (seed % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) return null;

        Map<String, String> additionalData = new HashMap<>();
        String errorCodeStr = String.valueOf(errorCode);
        int codeSeed = StringDecryptor.getSeedInt();
        additionalData.put(UuidHolder.decodeString("", (short) ((~codeSeed | 0xffffa844) & (codeSeed | 0x57bb)),
                (short) (StringDecryptor.getSeedInt() ^ 0x7dd2)), errorCodeStr);
        String subErrorCodeStr = String.valueOf(subErrorCode);
        int subSeed = SeedGenerator.getSeedInt();
        short subKey = (short) (~subSeed & ~0x321 | 0x321 & subSeed);
        int[] subKeyChars = new int[12];
        CharCursor subCursor = new CharCursor("");
        int subIndex = 0;
        while (subCursor.hasNext()) {
            int current = subCursor.nextChar();
            IntCodec codec = IntCodec.select(current);
            int value = codec.decrement(current);
            short keyValue = KeyTable.keyTable[subIndex % KeyTable.keyTable.length];
            // Each character shift combines twice the key plus its position with an entry from
            // KeyTable, cycling through the table by position.
            int mixed = (subKey + subKey + subIndex) ^ keyValue;
            subKeyChars[subIndex] = codec.increment(mixed + value);
            subIndex++;
        }
        additionalData.put(new String(subKeyChars, 0, subIndex), subErrorCodeStr);

        int messageSeed = StringDecryptor.getSeedInt();
        short messageKey = (short) ((~messageSeed | 0xffffba9d) & (messageSeed | 0x4562));
        int messageMaskSeed = StringDecryptor.getSeedInt();
        short messageMask = (short) (~messageMaskSeed & 0x214f | ~0x214f & messageMaskSeed);
        int[] messageKeyChars = new int[12];
        CharCursor messageCursor = new CharCursor("");
        int messageIndex = 0;
        while (messageCursor.hasNext()) {
            int current = messageCursor.nextChar();
            IntCodec codec = IntCodec.select(current);
            int value = codec.decrement(current);
            messageKeyChars[messageIndex] = codec.increment(messageKey + messageIndex + value + messageMask);
            messageIndex++;
        }
        additionalData.put(new String(messageKeyChars, 0, messageIndex), errorMessage);

        Map<String, String> metadata = new HashMap<>();
        String eventType = LogEventRequest2.decode(2);
        StringBuilder builder = new StringBuilder();
        int prefixSeed = SeedSource.randomInt();
        short prefixKey = (short) (~prefixSeed & ~0xff3 | 0xff3 & prefixSeed);
        int[] prefixChars = new int[9];
        CharCursor prefixCursor = new CharCursor("");
        int prefixIndex = 0;
        while (prefixCursor.hasNext()) {
            int current = prefixCursor.nextChar();
            IntCodec codec = IntCodec.select(current);
            int value = codec.decrement(current);
            prefixChars[prefixIndex] = codec.increment(prefixKey + prefixIndex + value);
            prefixIndex++;
        }
        // HashMap.toString renders the entries as {key=value, ...} in hash order, so the order of
        // the three entries in the message is not fixed.
        String message = builder.append(new String(prefixChars, 0, prefixIndex)).append(additionalData).toString();
        String managerValue = SoftPosManager.access$36400();
        String sessionValue = LogSession.getInstance().getId();
        // LogWorker.addLog receives the event here. The metadata map stays empty because nothing
        // is put into it.
        LogWorker.addLog(new LogEventRequest(eventType, message, metadata, managerValue, sessionValue));
        return null;
    }

    /**
     * (off & 2) + (off | 2) always equals off + 2, since the AND and OR of two numbers sum to
     * their total. For off = 5 this is 0 + 7 = 7. An index past the array end throws.
     */
    public static int byteAt(byte[] arr, int off) {
        return arr[(off & 2) + (off | 2)];
    }

    public Object dispatch(int i, Object... a) {
        return buildAndSendLog(i, a);
    }

    @Override
    public void run() {
        // Fixed seed used when the task runs on a thread or executor.
        this.buildAndSendLog(113016);
    }

}
