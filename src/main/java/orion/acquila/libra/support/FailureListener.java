/*
 * Reports a failed Google Play services task for IntegrityChecker. onFailure passes the exception
 * to handleFailure, which in case 1 logs a decoded prefix with the message and calls the
 * listener's onErrorCode with InternalErrorCodes.E103.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.google.android.gms.tasks.OnFailureListener;

class FailureListener implements OnFailureListener {
    final IntegrityChecker owner;
    final ResultListener3 listener;

    FailureListener(IntegrityChecker outer, ResultListener3 listener) {
        this.owner = outer;
        this.listener = listener;
    }

    private Object handleFailure(int op, Object... args) {
        switch (op % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1: {
                Exception e = (Exception) args[0];
                SoftPosLogger.e(KamPinInputHandler.unscramble("", (short) (ScrambledRandom.nextInt2() ^ 0xffffd82e)) + e.getMessage());
                // getMessage() may be null; it is logged and passed on unchanged.
                this.listener.onErrorCode(InternalErrorCodes.E103, e.getMessage());
                break;
            }
        }
        return null;
    }

    /**
     * Other cases return null without logging or reporting anything.
     */
    public Object dispatch(int i, Object... args) {
        return handleFailure(i, args);
    }

    @Override
    public void onFailure(Exception exc) {
        handleFailure(68937, exc);
    }


}
