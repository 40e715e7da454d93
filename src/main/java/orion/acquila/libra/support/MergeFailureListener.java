package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnFailureListener;

/* Callback of the SoftPOS service. */
public class MergeFailureListener implements OnFailureListener {
    public void onFailure(Exception a0) {
    }
}
