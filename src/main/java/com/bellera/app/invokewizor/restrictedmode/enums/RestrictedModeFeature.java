/*
 * Features that a device-support check can be asked about; one value.
 */
package com.bellera.app.invokewizor.restrictedmode.enums;

public enum RestrictedModeFeature {
    STATUS_BAR
}
