/*
 * Receives the completion of a Google Play services Task and forwards that task, with the
 * AuthBridge passed at construction, to the static AuthBridge.dispatchIdTokenResult by way of the
 * selector-based route method.
 */
package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompleteListener3 implements OnCompleteListener {
    public final AuthBridge owner;
    private Object route(int selector, Object... args){switch(selector % (SeedAlpha.value() ^ 0xeaea77f8)) {
case 1: Task task = ((Task) (args[0])); AuthBridge.dispatchIdTokenResult(this.owner, task); return null;
}
return null;
}
public Object dispatch(int selector, Object... args){return this.route(selector, args);}public TaskCompleteListener3(AuthBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete(Task task) {
        this.route(107098, new Object[]{task});
    }
}
