package com.bellera.app.invokewizor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.invokewizor.restrictedmode.RestrictedModeSdk;
import com.bellera.app.invokewizor.restrictedmode.RestrictedModeSdkFactory;
import com.bellera.app.invokewizor.restrictedmode.models.RestrictedModeResult;
import com.bellera.app.invokewizor.restrictedmode.enums.RestrictedModeResultCode;
import com.wizarpos.wizarviewagentassistant.aidl.ISystemExtApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Restricted mode: status-bar pull-down through the Wizar assistant's system service. */
@RunWith(RobolectricTestRunner.class)
public class RestrictedModeSdkTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final RestrictedModeSdk sdk = RestrictedModeSdkFactory.create();

    @After
    public void tearDown() {
        sdk.release();
    }

    @Test
    public void pullDownIsRestrictedAndAllowedThroughTheAssistantService() throws Exception {
        ShadowBuild.setModel("WIZARPOS Q3");
        List<Boolean> calls = new ArrayList<>();
        // the device's assistant service, as the device image would bind it
        ComponentName service = new ComponentName("com.wizarpos.wizarviewagentassistant",
                "com.wizarpos.wizarviewagentassistant.SystemExtApiService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service,
                new ISystemExtApi.Stub() {
                    @Override
                    public void setStatusBarLocked(boolean locked) {
                        calls.add(locked);
                    }
                });
        assertTrue(sdk.initialize(app).isSuccess());

        RestrictedModeResult restricted = offMainThread(() -> sdk.setStatusBarPullDownAllowed(false, app));
        assertTrue(restricted.getMessage(), restricted.isSuccess());
        RestrictedModeResult allowed = offMainThread(() -> sdk.setStatusBarPullDownAllowed(true, app));
        assertTrue(allowed.isSuccess());
        assertEquals(List.of(true, false), calls);
    }

    @Test
    public void otherDevicesAndMissingContextAreRefused() {
        ShadowBuild.setModel("Pixel 8");
        assertEquals(RestrictedModeResultCode.UNSUPPORTED_DEVICE, sdk.setStatusBarPullDownAllowed(false, app).getCode());
        ShadowBuild.setModel("WIZARPOS Q2");
        assertEquals(RestrictedModeResultCode.INVALID_ARGUMENT,
                sdk.releaseStatusBarPullDownRestriction(null).getCode());
    }

    /** The client binds on the main thread and waits for it, so it is called from a worker, as an app's background call. */
    private static RestrictedModeResult offMainThread(java.util.concurrent.Callable<RestrictedModeResult> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Future<RestrictedModeResult> result = worker.submit(call);
            long end = System.currentTimeMillis() + 20_000;
            while (!result.isDone() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return result.get();
        } finally {
            worker.shutdownNow();
        }
    }
}
