package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureListener2 implements OnFailureListener {

    @Override
    public final void onFailure(Exception e) {
        handleFailure(107098, e);
    }

    private Object handleFailure(int op, Object... args) {
        int stage = op % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (stage) {
            case 1: {
                Exception exception = (Exception) args[0];
                CloudSessionManager.logInfoError(exception);
                return null;

            }
            default:
                return null;
        }
    }

    public Object dispatch(int op, Object... args) {
        return handleFailure(op, args);
    }


}
