package com.bellera.app.top.device.tap_on_phone.detect_tap;

import com.pelriren.softpos.SoftPosService;

/**
 * Receives either a ready SoftPosService or an initialization error code and message from
 * CardTapManager.
 */
public interface CardTapReadyListener {
    void onCardReadyToTap(SoftPosService softPosService);
    void onTapInitError(final int errorCode, final String errorMessage);
}
