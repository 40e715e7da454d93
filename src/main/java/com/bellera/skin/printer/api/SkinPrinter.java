/*
 * Printing contract: print a request to a callback, and query availability and device type.
 */
package com.bellera.skin.printer.api;

import com.bellera.skin.printer.domain.DeviceType;

public interface SkinPrinter {

    void print(SkinPrintRequest request, SkinPrintCallback callback);

    boolean isHardwareAvailable();

    DeviceType getDeviceType();
}
