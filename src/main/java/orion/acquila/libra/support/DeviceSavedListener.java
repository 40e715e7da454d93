package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnSuccessListener;

/* Callback of the SoftPOS service. */
public class DeviceSavedListener implements OnSuccessListener<Object> {
    public void onSuccess(Object a0) {
    }
}
