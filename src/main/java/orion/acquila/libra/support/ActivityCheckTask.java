/*
 * When the operation code passes the gate, checks app integrity with AppIntegrityChecker and then
 * logs a message that is built one character at a time. If the check reports the app as intact,
 * the message is logged at error level and ActivityHelper.access$36400 is called. If it does not,
 * the message is only logged at info level. run() and dispatch() both enter checkActivity; run()
 * uses a fixed code.
 */
package orion.acquila.libra.support;

import android.app.Activity;

import com.pelriren.softpos.log.SoftPosLogger;

public class ActivityCheckTask implements Runnable {

    final Activity activity;

    ActivityCheckTask(final Activity activity) {
        this.activity = activity;
    }

    private Object checkActivity(int op, Object... args) {
        // Goes on only when op modulo the value mixed from PcgRandom.nextInt() is exactly 995;
        // otherwise it returns null with no side effects.
        if ((op % (PcgRandom.nextInt() ^ 0xeaea77f8)) != 995) {
            return null;
        }
        if(new AppIntegrityChecker(activity).isIntact()) {
            int seed = CharKeySource.nextKey();
            short key = (short) ~(seed ^ 0x6b7a);
            int[] chars = new int[12];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int c = cursor.nextChar();
                IntCodec codec = IntCodec.select(c);
                short tableKey = KeyTable.values[length % KeyTable.values.length];
                // Each character is shifted back by a KeyTable entry, chosen by position in a
                // cycle, XORed with key plus the position. chars has 12 slots, so the cursor must
                // yield no more than 12 characters.
                chars[length] = codec.increment(codec.decrement(c) - (tableKey ^ (key + length)));
                length++;
            }

            // The tag is the simple name of the runtime class, from Class.getSimpleName, not from
            // this class's own getSimpleName method.
            SoftPosLogger.e(getClass().getSimpleName(), new String(chars, 0, length), false, true);
            ActivityHelper.access$36400();
        } else {
            int seed = PcgRandom.nextInt();
            short key = (short) (seed ^ 0x1897);
            short step = (short) (PcgRandom.nextInt() ^ 0x61fa);
            int[] chars = new int[33];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int c = cursor.nextChar();
                IntCodec codec = IntCodec.select(c);
                // The shift here is the position times step, XORed with key; chars has room for 33
                // characters.
                chars[length] = codec.increment(codec.decrement(c) - ((length * step) ^ key));
                length++;
            }

            SoftPosLogger.i(getClass().getSimpleName(), new String(chars, 0, length));
        }
        return null;
    }

    public Object dispatch(int op, Object... args) {
        return checkActivity(op, args);
    }

    @Override
    public void run() {
        checkActivity(73624);
    }


    public String getSimpleName() {
        return "";
    }
}
