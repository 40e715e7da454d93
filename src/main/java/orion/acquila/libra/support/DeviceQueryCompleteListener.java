package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;

/* Callback of the SoftPOS service. */
public class DeviceQueryCompleteListener implements OnCompleteListener<QuerySnapshot> {
    public DeviceQueryCompleteListener(CloudSessionManager a0, ResultCallback a1, boolean a2) {
    }

    public DeviceQueryCompleteListener() {
    }

    public void onComplete(Task<QuerySnapshot> a0) {
    }
}
