/*
 * Forwards a completed Google Play services Task, with the stored CloudSessionManager and
 * ResultCallback2, to CloudSessionManager.forwardSignInResult. onComplete hands the task to
 * handleComplete with a fixed op code. The case that runs is that code modulo a divisor derived
 * from PcgRandom.nextInt(), and only case 1 forwards.
 */
package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CompletionListener implements OnCompleteListener {
    public final CloudSessionManager owner;
    public final ResultCallback2 callback;

    public CompletionListener(CloudSessionManager owner, ResultCallback2 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        handleComplete(94788, task);
    }

    private Object handleComplete(int i, Object... args) {
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                // Case 1 expects a Task as its first argument; any other type throws
                // ClassCastException.
                Task task = (Task) args[0];
                CloudSessionManager.forwardSignInResult(this.owner, this.callback, task);
                return null;
            default:
                return null;
        }
    }

    public Object dispatch(int i, Object... args) {
        return handleComplete(i, args);
    }


}
