/*
 * Wraps a CloudSessionManager and routes calls through handle, which picks a case from the tag
 * modulo a value mixed from PcgRandom.nextInt(). Case 1 asks the service to make sure the user is
 * signed in, wrapping the caller's ResultCallback in a StateListener tied to this controller. Case
 * 5 depends on a boolean: it either logs a message and runs a device check, or logs an error and
 * finishes the callback at once. invokeStatic and notifyStatic let static code reach the notify
 * path. decode is a static helper that shifts each character of its input.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.log.SoftPosLogger;

public class SessionController {

    private final CloudSessionManager service;

    public SessionController(Context context) throws Throwable {
        this.service = new CloudSessionManager(context);

    }

    private Object handle(int tag, Object... args) {
        // Only remainders 1 and 5 do anything; any other remainder falls through to return null.
        switch (tag % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1: {

                ResultCallback listener = (ResultCallback) args[0];
                service.ensureSignedIn(new StateListener(this, listener));
                return null;
            }
            case 5: {
                ResultCallback listener = (ResultCallback) args[0];
                // args[1] must be a Boolean; unboxing a null one throws NullPointerException.
                boolean next = (boolean) args[1];
                if(next) {
                    int seed = LogKeySource.nextKey();
                    short key = (short) (seed ^ 0x115);
                    int[] chars = new int[25];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int c = cursor.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        chars[length] = codec.increment(codec.decrement(c) - (key + length));
                        length++;
                    }
                    SoftPosLogger.i(new String(chars, 0, length));
                    // The device check receives the caller's listener directly, not a wrapper.
                    service.checkDevice(listener);
                } else {
                    short key = (short) (SeededRandom.getSeedInt() ^ 0x10d5);
                    int[] chars = new int[21];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int c = cursor.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        chars[length] = codec.increment(codec.decrement(c) - (key + key + length));
                        length++;
                    }
                    SoftPosLogger.e(new String(chars, 0, length));

                    // On false, the callback finishes without the service being contacted.
                    listener.onFinished();
                }
            }
        }
        return null;
    }

    public static String decode(String in, short seed, short mask) {
        int[] out = new int[in.length()];
        int length = 0;
        CharCursor cursor = new CharCursor(in);
        while (cursor.hasNext()) {
            int c = cursor.nextChar();
            IntCodec codec = IntCodec.select(c);
            // Each character is shifted back by seed plus its output position.
            int v = codec.decrement(c) - (seed + length);
            // (v & mask) + (v | mask) always equals v + mask. For example, with v 5 and mask 3, 1
            // + 7 = 8.
            out[length] = codec.increment((v & mask) + (v | mask));
            // Adds one to length using only XOR, AND and shift. Starting from length 3 with carry
            // 1, length goes 2, then 0, then 4, and the loop ends when carry becomes 0.
            for (int carry = 1; carry != 0; ) {
                int bit = length ^ carry;
                carry = (length & carry) << 1;
                length = bit;
            }
        }
        return new String(out, 0, length);
    }

    private void notifyListener(ResultCallback listener, boolean next) {
        // Puts listener and next in args[0] and args[1], the order that case 5 reads them in.
        handle(113257, listener, next);
    }

    public static Object invokeStatic(int tag, Object... meta) {

        // Acts only on remainder 2. meta must hold the controller, a ResultCallback and a Boolean,
        // in that order.
        if (tag % (PcgRandom.nextInt() ^ 0xeaea77f8) == 2) {
            SessionController controller = (SessionController) meta[0];
            controller.notifyListener((ResultCallback) meta[1], (boolean) meta[2]);
        }
        return null;
    }

    public static void notifyStatic(SessionController controller, ResultCallback l, boolean b) {
        invokeStatic(83710, controller, l, b);
    }

    public void registerListener(ResultCallback listener) {
        // listener goes in args[0], which is where case 1 reads it.
        handle(12311, listener);
    }

    public Object dispatch(int op, Object... args) {
        return handle(op, args);
    }

    /**
     * Returns its input unchanged and ignores the short.
     */
    public static String decode(String a0, short a1) {
        return a0;
    }

    public static int getSeedHash() {
        return PcgRandom.nextInt();
    }

    public static boolean verifyToken(String a0) {
        return false;
    }


}
