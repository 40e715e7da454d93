package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnFailureListener;

/* Logs a failed save of the device record in the cloud session. */
public class DeviceSaveFailureListener implements OnFailureListener {
    @Override
    public void onFailure(Exception e) {
        CloudSessionManager.logInfoError(e);
    }
}
