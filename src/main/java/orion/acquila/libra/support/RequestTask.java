/*
 * Runnable that starts an asynchronous custom-UI request and routes its outcome to callback. run
 * passes a fixed code to dispatch, which acts only when the remainder modulo a PcgRandom-derived
 * value is 995. It then enqueues the call from ApiFacade.createCustomUiCall() with a
 * UiResponseCallback bound to this task. If creating or enqueuing throws, the stack trace is
 * logged and callback receives E100 with the message.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class RequestTask implements Runnable {
    /**
     * Static fields shared by all instances. timeoutMillis defaults to 20000 ms.
     */
    public static long startTime = 0;
    public static long timeoutMillis = 20000;
    final HostGateway owner;
    final ResultListener2 callback;

    RequestTask(final HostGateway outer, final ResultListener2 cb) {
        owner = outer;
        callback = cb;
    }

    private Object dispatch(int code, Object... args) {
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 995: {
                try {
                    ApiFacade.createCustomUiCall().enqueue(new UiResponseCallback(this));
                } catch (Throwable t) {
                    SoftPosLogger.logStackTrace(t, false);
                    callback.reportError(
                            InternalErrorCodes.E100, t.getLocalizedMessage());
                }
            }
        }
        return null;
    }

    /**
     * Returns a decoded string. Each character is shifted by k + index + g, because (k & i) + (k |
     * i) equals k + i.
     */
    public static String getLabel() {
        int seed = PcgRandom.nextInt() ^ 0xeaea1f46;

        int salt = PcgRandom.nextInt();

        short k = (short) (
                (seed & ~salt)
                        | (~seed & salt)
        );

        int seed2 = PcgRandom.nextInt();

        short g = (short) (
                ~seed2 & 19670 |
                        ~19670 & seed2
        );
        int[] arr = new int[25];

        CharCursor cursor = new CharCursor("");
        int index = 0;

        for (; cursor.hasNext(); index++) {
            int c = cursor.nextChar();

            IntCodec node = IntCodec.select(c);

            int dec = node.decrement(c);

            int add = (k & index) + (k | index) + g;

            int processed = dec - add;

            arr[index] = node.increment(processed);
        }
        return new String(arr, 0, index);
    }

    public Object invoke(int i, Object... objArr) {
        return dispatch(i, objArr);
    }

    @Override
    public void run() {
        dispatch(119171);
    }

    public int host;
    public RequestTask listener;

    /**
     * Empty handlers with no effect.
     */
    public void onFailure(InternalErrorCodes errorCode, String message) {
    }

    public void onSuccess(Object a0) {
    }


}
