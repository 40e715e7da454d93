package com.bellera.app.top.device.tap_on_phone.visa_branding;

/**
 * Outcome of the card brand animation.
 */
public interface BrandingInterface {

    void onBrandingAnimationDone();

    void onBrandingAnimNotNeeded();
}
