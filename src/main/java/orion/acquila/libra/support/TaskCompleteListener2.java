/*
 * A Google Play services completion listener that routes onComplete through dispatchComplete. Its
 * SeedSource-keyed switch can pass the AuthBridge given at construction and the finished Task to
 * AuthBridge.dispatchSignInResult, and any other remainder does nothing.
 */
package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompleteListener2 implements OnCompleteListener {
    private Object dispatchComplete(int method, Object... args) {
        switch (method % (SeedSource.randomInt() ^ 0xeaea77f8)) {
            case 1:
                final Task completedTask = (Task) args[0];

                // This falls through to default, so dispatchComplete returns null on every path.
                AuthBridge.dispatchSignInResult(owner, completedTask);
            default:
                return null;
        }
    }

    public Object dispatchCall(int method, Object... args) {
        return dispatchComplete(method, args);
    }

    @Override
    public final void onComplete(Task completedTask) {
        dispatchComplete(105867, completedTask);
    }

    public final AuthBridge owner;

    public TaskCompleteListener2(AuthBridge owner) {
        this.owner = owner;
    }


}
