/*
 * Builds a log event from a tag, a decoded separator and a message, and queues it with LogWorker.
 * Separately, it reads a static field whose class and field names are decoded at run time. The
 * constructor captures the owner, level, tag and message. run() and dispatch() both lead into
 * writeLog, which acts only when the selector check passes.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.model.request.LogEventRequest;

import java.lang.reflect.Field;
import java.util.HashMap;

public class LogTask implements Runnable {
    final SoftPosManager owner;
    final int logLevel;
    final String tag;
    final String message;

    LogTask(final SoftPosManager owner, final int logLevel, final String tag,
            final String message) {
        this.owner = owner;
        this.logLevel = logLevel;
        this.tag = tag;
        this.message = message;
    }

    private Object writeLog(int selector, Object... args) {
        // A selector whose remainder is not 995 returns null before any log is built.
        if (selector % (SelectorSeed.value() ^ 0xeaea77f8) != 995) {
            return null;
        }
        // The extra-data map is handed to LogEventRequest empty.
        HashMap<String, String> hashMap = new HashMap<>();
        String levelName = LogLevels.toName(this.logLevel);
        StringBuilder sb = new StringBuilder().append(tag);
        // Decode the separator between tag and message.
        int seed = LogSeed.value();
        // The form (~a & b | ~b & a) is a ^ b, so key is the seed XORed with 0x75bb.
        short key = (short) (~seed & 0x75bb | ~0x75bb & seed);
        int[] chars = new int[1];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            short mask = KeyTable.entries[index % KeyTable.entries.length];
            int shifted = key + index;
            // Each output char is the decremented input minus (mask ^ (key + index)), and mask
            // cycles through KeyTable.entries by index.
            chars[index] = codec.increment(value - ((mask | shifted) & (~mask | ~shifted)));
            // The carry loop adds 1 to index bit by bit, so index ends as the count of decoded
            // chars, which becomes the String length.
            int carry = 1;
            while (carry != 0) {
                int partial = index ^ carry;
                carry = (index & carry) << 1;
                index = partial;
            }
        }
        // The text is the tag, then the decoded separator, then the message, in that order.
        String logText = sb.append(new String(chars, 0, index)).append(message).toString();
        // The value from access$36400 and the device's app version name fill the request's last
        // two fields.
        String appVersion = SoftPosManager.access$36400();
        String appVersionName = DeviceInfo.getInstance().getAppVersionName();
        LogWorker.addLog(new LogEventRequest(levelName, logText, hashMap, appVersion, appVersionName));
        return null;
    }

    public static CardConfig readStaticField() {
        int seed = ClassSeed.value();
        short key = (short) (~seed & 0x3110 | ~0x3110 & seed);
        int[] chars = new int[25];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            // The first carry loop adds key to a copy of itself, and the second adds index. Each
            // char is therefore 2*key + index + the decremented value: with key 3 at index 2, 8 is
            // added to the value.
            int keyBits = key;
            int sum = keyBits;
            while (keyBits != 0) {
                int partial = sum ^ keyBits;
                keyBits = (keyBits & sum) << 1;
                sum = partial;
            }
            int addend = index;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = partial;
            }
            chars[index] = codec.increment(sum + value);
            // (i | 1) + (i & 1) equals i + 1, because a | b plus a & b is a + b.
            index = (index | 1) + (index & 1);
        }
        String className = new String(chars, 0, index);
        int memberSeed = MemberSeed.value();
        // 0xffff8ee2 is ~0x711d, so this reduces to memberSeed XOR 0x711d.
        short memberKey = (short) ((~memberSeed | 0x711d) & (memberSeed | 0xffff8ee2));
        int[] nameChars = new int[2];
        CharCursor nameCursor = new CharCursor("");
        int nameIndex = 0;
        while (nameCursor.hasNext()) {
            int ch = nameCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // Each name char is the decremented value minus (nameIndex ^ memberKey).
            nameChars[nameIndex] = codec.increment(codec.decrement(ch) - (~nameIndex & memberKey | ~memberKey & nameIndex));
            nameIndex = (nameIndex | 1) + (nameIndex & 1);
        }
        String fieldName = new String(nameChars, 0, nameIndex);
        Object obj = null;
        try {
            // The field is read statically through get(null), with accessibility forced. Any
            // Throwable from class loading, lookup or access leaves obj null, so the caller gets
            // null instead of an exception.
            Field declaredField = Class.forName(className).getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            obj = declaredField.get(null);
        } catch (Throwable unused) {
            // the result stays null when the field cannot be read
        }
        // The cast throws ClassCastException if the field holds anything other than a CardConfig;
        // null passes through.
        return (CardConfig) obj;
    }

    public Object dispatch(int selector, Object... args) {
        return writeLog(selector, args);
    }

    @Override
    public void run() {
        writeLog(111785);
    }
}
