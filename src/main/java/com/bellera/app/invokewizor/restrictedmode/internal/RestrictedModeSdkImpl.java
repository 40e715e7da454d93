/*
 * Implements the public SDK as a thin layer over SystemExtApiClient. Each status-bar call checks
 * device support, then the context, then initializes the client lazily if needed, and finally
 * forwards a lock or unlock request and logs its code. Only initialize registers the
 * activity-resume hook from StatusBarReleaseCoordinator.
 */
package com.bellera.app.invokewizor.restrictedmode.internal;

import android.content.Context;
import android.util.Log;

import com.bellera.app.invokewizor.restrictedmode.RestrictedModeSdk;
import com.bellera.app.invokewizor.restrictedmode.enums.RestrictedModeFeature;
import com.bellera.app.invokewizor.restrictedmode.enums.RestrictedModeResultCode;
import com.bellera.app.invokewizor.restrictedmode.models.RestrictedModeResult;

public final class RestrictedModeSdkImpl implements RestrictedModeSdk {

    private static final String TAG = "invokewizorRestricted";

    private final SystemExtApiClient systemExtApiClient;

    public RestrictedModeSdkImpl(SystemExtApiClient systemExtApiClient) {
        this.systemExtApiClient = systemExtApiClient;
    }

    @Override
    public RestrictedModeResult initialize(Context context) {
        // The client reports success as soon as the context is stored; the service connection is
        // still pending at this point.
        RestrictedModeResult result = systemExtApiClient.initialize(context);
        // Runs even when the client rejected a null context; registerApplication then returns
        // without doing anything.
        StatusBarReleaseCoordinator.registerApplication(context);
        Log.i(TAG, "initialize: " + result.getCode());
        return result;
    }

    @Override
    public RestrictedModeResult releaseStatusBarPullDownRestriction(Context context) {
        // Device support is checked before the context, so a null context on an unsupported model
        // yields UNSUPPORTED_DEVICE, not INVALID_ARGUMENT.
        if (!DeviceFeatureSupport.supports(RestrictedModeFeature.STATUS_BAR)) {
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.UNSUPPORTED_DEVICE,
                    "Status bar pull-down control is not supported on " + DeviceFeatureSupport.normalizedModel()
            );
        }
        if (context == null) {
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.INVALID_ARGUMENT,
                    "Context is required"
            );
        }
        // Lazy initialization goes straight to the client and does not register the resume hook;
        // that hook exists only if initialize on this class ran earlier.
        if (!systemExtApiClient.isInitialized()) {
            RestrictedModeResult init = systemExtApiClient.initialize(context);
            if (!init.isSuccess()) {
                return init;
            }
        }
        // The flag is raised before the unlock attempt. If the attempt below fails, for example
        // because a main-thread call only started the connection, the next activity resume tries
        // the unlock again.
        StatusBarReleaseCoordinator.scheduleResumeUnlockRetry();
        RestrictedModeResult result = systemExtApiClient.setStatusBarLocked(false);
        Log.i(TAG, "releaseStatusBarPullDownRestriction -> " + result.getCode());
        return result;
    }

    @Override
    public RestrictedModeResult setStatusBarPullDownAllowed(boolean allowPullDown, Context context) {
        if (!DeviceFeatureSupport.supports(RestrictedModeFeature.STATUS_BAR)) {
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.UNSUPPORTED_DEVICE,
                    "Status bar pull-down control is not supported on " + DeviceFeatureSupport.normalizedModel()
            );
        }
        if (context == null) {
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.INVALID_ARGUMENT,
                    "Context is required"
            );
        }
        if (!systemExtApiClient.isInitialized()) {
            RestrictedModeResult init = systemExtApiClient.initialize(context);
            if (!init.isSuccess()) {
                return init;
            }
        }
        // Inverts the flag: allowPullDown true becomes setStatusBarLocked(false), which also
        // clears the client's record that the SDK locked the bar.
        RestrictedModeResult result = systemExtApiClient.setStatusBarLocked(!allowPullDown);
        Log.i(TAG, "setStatusBarPullDownAllowed allowPullDown=" + allowPullDown + " -> " + result.getCode());
        return result;
    }

    @Override
    public void release() {
        // Unbinds and clears the client's context; since the factory always passes the shared
        // client, this affects every SDK instance it created.
        systemExtApiClient.release();
    }
}
