/*
 * Builds the public SDK by wrapping the process-wide SystemExtApiClient singleton, so every
 * created instance shares one service binding.
 */
package com.bellera.app.invokewizor.restrictedmode;

import com.bellera.app.invokewizor.restrictedmode.internal.RestrictedModeSdkImpl;
import com.bellera.app.invokewizor.restrictedmode.internal.SystemExtApiClient;

public final class RestrictedModeSdkFactory {

    private RestrictedModeSdkFactory() {
    }

    public static RestrictedModeSdk create() {
        return new RestrictedModeSdkImpl(SystemExtApiClient.getInstance());
    }
}
