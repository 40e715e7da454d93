/*
 * Adapts a Play services Task completion by keeping the manager, result callback and reuse flag
 * from construction and passing them, with the finished task, to
 * CloudSessionManager.forwardQueryResult.
 */
package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompleteListener implements OnCompleteListener {

    public final ResultCallback request;
    public final CloudSessionManager owner;
    public final boolean reuseKey;

    public TaskCompleteListener(CloudSessionManager owner, ResultCallback request, boolean reuseKey) {
        this.owner = owner;
        this.request = request;
        this.reuseKey = reuseKey;
    }

    @Override
    public final void onComplete(Task task) {
        CloudSessionManager.forwardQueryResult(this.owner, this.request, this.reuseKey, task);
    }
}
