package com.bellera.skin.printer.device;

import com.bellera.skin.printer.domain.DeviceType;
import com.bellera.skin.printer.domain.PrintLine;

import java.util.List;

/**
 * Device boundary for P18, P8 Dual and Go.
 */
public interface DevicePrinterDriver {

    DeviceType getDeviceType();

    /**
     * Drivers in this package check this again inside printLines and throw when it is false.
     */
    boolean isAvailable();

    /**
     * @return number of lines accepted by the device
     */
    int printLines(List<PrintLine> lines) throws DevicePrintException;
}
