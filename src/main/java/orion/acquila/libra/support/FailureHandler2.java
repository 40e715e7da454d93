/*
 * Implements a Play services OnFailureListener that passes the failing Exception to
 * CloudSessionManager.logErrorMessage when the opcode's remainder is 1. Every path returns null.
 */
package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureHandler2 implements OnFailureListener {

    private Object handleFailure(int opcode, Object... args) {
        if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 1) {
            return null;
        }
        CloudSessionManager.logErrorMessage((Exception) args[0]);
        return null;
    }

    public Object dispatch(int opcode, Object... args) {
        return handleFailure(opcode, args);
    }

    @Override
    public final void onFailure(Exception e) { handleFailure(6156, e); }


}
