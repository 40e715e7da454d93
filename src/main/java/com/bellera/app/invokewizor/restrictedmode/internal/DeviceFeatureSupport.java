/*
 * Decides from the device model whether a feature is available. The trimmed Build.MODEL must be
 * non-empty and accepted by WizorDeviceUtils.isWizorPosModel, and then STATUS_BAR is the only
 * feature reported as supported.
 */
package com.bellera.app.invokewizor.restrictedmode.internal;

import android.os.Build;
import android.text.TextUtils;

import com.bellera.app.invokewizor.restrictedmode.enums.RestrictedModeFeature;

final class DeviceFeatureSupport {

    private DeviceFeatureSupport() {
    }

    static String normalizedModel() {
        String model = Build.MODEL;
        return model == null ? "" : model.trim();
    }

    static boolean isWizorDevice() {
        return WizorDeviceUtils.isWizorPosModel(normalizedModel());
    }

    static boolean supports(RestrictedModeFeature feature) {
        if (TextUtils.isEmpty(normalizedModel()) || !isWizorDevice()) {
            return false;
        }
        return feature == RestrictedModeFeature.STATUS_BAR;
    }
}
