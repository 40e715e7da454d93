package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnFailureListener;

/* Callback of the SoftPOS service. */
public class UpdateFailureListener implements OnFailureListener {
    public void onFailure(Exception a0) {
    }
}
