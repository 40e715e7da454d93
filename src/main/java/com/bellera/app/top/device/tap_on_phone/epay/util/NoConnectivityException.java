package com.bellera.app.top.device.tap_on_phone.epay.util;

import java.io.IOException;

/**
 * Thrown for a request made while no network is connected.
 */
public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "No Internet Connection";
    }
}
