/*
 * Runnable holding a PinSessionManager, an error callback and a warm-up flag, with static helpers
 * that turn a string and short keys into another string. run and dispatch both go through runTask,
 * which does work only when its number leaves the required remainder: it then lowers the thread's
 * priority, runs an Encryptor on the owner's executor and waits for it, then submits a
 * KeyVersionTask without waiting. Any failure goes to the callback as error code E122.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.concurrent.ExecutionException;

public class StringDecoder3 implements Runnable {
    final PinSessionManager owner;
    final ErrorCallback errorCallback;
    final boolean Style;
    /**
     * Holds the same reference as owner.
     */
    final PinSessionManager sdkHolder;
    final Object keyVersionRequest = null;

    StringDecoder3(final PinSessionManager owner, final ErrorCallback internalPinListener, final boolean isWarmUp) {
        this.owner = owner;
        this.sdkHolder = owner;
        this.errorCallback = internalPinListener;
        this.Style = isWarmUp;
    }

    public static String decodeString(String _src_, short _s1_, short _s2_) {
        int[] charCodes = new int[_src_.length()];
        CharCursor _c_ = new CharCursor(_src_);
        int _m_ = 0;
        while (_c_.hasNext()) {
            int _ch_ = _c_.next();
            IntCodec _codec_ = IntCodec.select(_ch_);
            int _raw_ = _codec_.decrement(_ch_);
            // Each code point becomes raw - (s1 + index) - s2, e.g. raw 100, s1 3, index 2, s2 5
            // gives 90; the loop below adds one to the index by carrying.
            charCodes[_m_] = _codec_.increment(_raw_ - ((_s1_ & _m_) + (_s1_ | _m_)) - _s2_);
            int _c = 1, _n;
            while (_c != 0) {
                _n = _m_ ^ _c;
                _c = (_m_ & _c) << 1;
                _m_ = _n;
            }
        }
        return new String(charCodes, 0, _m_);
    }

    private Object runTask(int rand, Object... params) {
        // Java's % takes the sign of rand, and a zero divisor throws ArithmeticException.
        if (rand % (0xeaea77f8 ^ PcgRandom.nextInt()) == 995) {
            // 10 is the Android background priority level, so the waiting below runs at reduced
            // priority.
            android.os.Process.setThreadPriority(10);
            try {
                // get() blocks until the Encryptor finishes, so KeyVersionTask is submitted only
                // after it succeeds; if it fails, the exception skips that submit and goes to the
                // callback.
                owner.executorService.submit(new Encryptor(this)).get();
                owner.executorService.submit(new KeyVersionTask(this));
            } catch (ExecutionException | InterruptedException e) {
                errorCallback.onError(InternalErrorCodes.E122, e.getMessage());
            }
        }
        // Returns null on every path, so dispatch does too.
        return null;
    }

    public Object dispatch(int rand, Object... params) {
        return runTask(rand, params);
    }

    @Override
    public void run() {
        runTask(23153);
    }

    public PinSessionManager pinSession;

    /**
     * Returns its input unchanged and ignores both keys; the one-key decodeString below does the
     * same.
     */
    public static String decode(String a0, short a1, short a2) {
        return a0;
    }

    public static String decodeString(String a0, short a1) {
        return a0;
    }


}
