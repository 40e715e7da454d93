package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/* Callback of the SoftPOS service. */
public class SignInCompleteListener implements OnCompleteListener<Object> {
    public SignInCompleteListener(CloudSessionManager a0, ResultCallback2 a1) {
    }

    public SignInCompleteListener() {
    }

    public void onComplete(Task<Object> a0) {
    }
}
