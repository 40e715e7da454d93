package com.bellera.skin.printer.device;

import com.bellera.skin.printer.domain.DeviceType;
import com.bellera.skin.printer.domain.PrintLine;

import java.util.List;

/**
 * Maps normalized lines to a physical device.
 */
public interface HardwarePrintSink {

    /**
     * Print prepared lines on the target device.
     *
     * @return lines printed
     */
    int print(DeviceType deviceType, List<PrintLine> lines) throws DevicePrintException;
}
