/*
 * Play services OnSuccessListener that sends the task result through a code-selected switch to
 * CloudSessionManager.logSuccess.
 */
package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnSuccessListener;

public final class VoidSuccessListener implements OnSuccessListener {
    @Override
    public final void onSuccess(Object result) {
        handle(41855, result);
    }

    private Object handle(int code, Object... args) {
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default:
                return null;
            case 1:
                // The cast to Void succeeds only for null; any other result throws
                // ClassCastException.
                CloudSessionManager.logSuccess((Void) args[0]);
                break;
        }
        return null;
    }

    public Object dispatch(int code, Object... args) {
        return handle(code, args);
    }
}
