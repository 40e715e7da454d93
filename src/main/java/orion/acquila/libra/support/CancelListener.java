/*
 * Handles cancellation of a Play services task by writing a log line and then reporting
 * InternalErrorCodes.E103 with a message to the listener it holds. onCanceled routes through
 * reportCancellation, which acts only when its code passes a remainder check against a PcgRandom
 * value and otherwise returns null. Each message is built by stepping a CharCursor and shifting
 * every char through the IntCodec chosen for it, using a seed-derived key.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.google.android.gms.tasks.OnCanceledListener;

class CancelListener implements OnCanceledListener {
    final IntegrityChecker outer;
    /**
     * Receives the E103 report built in reportCancellation.
     */
    final ResultListener3 listener;

    CancelListener(final IntegrityChecker outer, final ResultListener3 listener) {
        this.outer = outer;
        this.listener = listener;
    }

    private Object reportCancellation(int code, Object... args) {
        // Gate: any code whose remainder is not 1 exits with null, and nothing is logged or
        // reported.
        if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 1) {
            return null;
        }
        {
            short seedKey = (short) (MersenneRandom.nextInt() ^ 0x1403);
            // (2*k)+(k|k) is 3*k, so for seedKey 5 this is 15, and char i is shifted down by 15+i.
            int tripled = (2 * seedKey) + (seedKey | seedKey);
            int index = 0;
            int length = 20;
            int chars[] = new int[length];
            CharCursor cursor = new CharCursor("");
            while (cursor.hasNext()) {
                int c = cursor.nextChar();
                IntCodec codec = IntCodec.select(c);
                int r = codec.decrement(c);
                chars[index] = codec.increment(r - (tripled + index));
                // (i|1)+(i&1) is i+1: index 2 gives 3+0, and index 3 gives 3+1.
                index = (index | 1) + (index & 1);
            }
            SoftPosLogger.e(new String(chars, 0, index));
        }
        ResultListener3 l = this.listener;
        InternalErrorCodes errorCode = InternalErrorCodes.E103;
        {
            int seed = SeedGenerator.getSeedInt();
            // (~s&~m)|(m&s) is ~(s^m), cut to its low 16 bits by the short cast.
            short seedKey = (short) ((~seed & ~0x293d) | (0x293d & seed));
            int length = 8;
            int index = 0;
            int chars[] = new int[length];
            CharCursor cursor = new CharCursor("");
            while (cursor.hasNext()) {
                int c = cursor.nextChar();
                IntCodec codec = IntCodec.select(c);
                int r = codec.decrement(c);
                int t = seedKey + seedKey + index;
                // (t&r)+(r|t) equals t+r, so each char is raised by 2*seedKey plus its index.
                int sum = (t & r) + (r | t);
                chars[index] = codec.increment(sum);
                index++;
            }
            l.onErrorCode(errorCode, new String(chars, 0, index));
        }
        return null;
    }

    public Object dispatch(int code, Object... args) {
        return reportCancellation(code, args);
    }

    @Override
    public void onCanceled() {
        reportCancellation(46779);
    }
}
