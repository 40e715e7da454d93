/*
 * When run, collects device details into a DeviceInfo2 request and sends it asynchronously; a
 * ServiceCallback that holds this task receives the outcome.
 */
package orion.acquila.libra.support;

import android.os.Build;

import com.pelriren.softpos.utils.SoftPosInfo;

public class DeviceInfoUploadTask implements Runnable {
    public static SoftPosManager sharedManager;
    public static String sharedValue;
    final IntegrityChecker owner;
    final ResultListener3 listener;

    DeviceInfoUploadTask(final IntegrityChecker owner, final ResultListener3 listener) {

        this.owner = owner;
        this.listener = listener;
    }

    // Runs the action picked by the selector, reduced by the dispatch seed.
    private Object handle(int i, Object... args) {

        // The DispatchSeed-derived divisor decides which case run's fixed selector reaches.
        switch (i % (DispatchSeed.get() ^ 0xeaea77f8)) {
            case 995:
                DeviceInfo2 req = new DeviceInfo2();
                // The fingerprint field is set, to the app version name, only when HostGateway has
                // an environment; otherwise it stays unset.
                if (HostGateway.getEnvironment() != null) {
                    req.setDeviceFingerprint(DeviceInfo4.getInstance().getAppVersionName());
                }
                req.setAcquirerId(SoftPosInfo.getAcquirerId());
                req.setModel(Build.MODEL);
                req.setManufacturer(Build.MANUFACTURER);
                // The SafetyNet flag is read from the owning IntegrityChecker through its
                // accessor.
                req.setSafetyNetSupported(IntegrityChecker.access$36400(owner));
                // enqueue returns at once; the result arrives later in ServiceCallback.
                ApiFacade.sendDeviceInfo(req).enqueue(new ServiceCallback(this));
                return null;
            default:
                return null;
        }
    }

    public Object dispatch(int i, Object... args) {

        return handle(i, args);
    }

    @Override
    public void run() {

        handle(60083);
    }

    public DeviceInfoUploadTask safetyNet;

    public void attest(String a0, ResultListener3 a1) {
    }


}
