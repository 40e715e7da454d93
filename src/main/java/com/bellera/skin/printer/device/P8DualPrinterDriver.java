/*
 * Driver for the P8 Dual device type; it makes the same checks as the Go and P18 drivers inline,
 * in the same order, and forwards valid batches to its sink tagged as P8_DUAL, returning whatever
 * count the sink reports.
 */
package com.bellera.skin.printer.device;

import com.bellera.skin.printer.common.PrinterErrorCodes;
import com.bellera.skin.printer.domain.DeviceType;
import com.bellera.skin.printer.domain.PrintLine;

import java.util.List;

/**
 * Driver for P8 Dual (model K1352).
 */
public class P8DualPrinterDriver implements DevicePrinterDriver {

    private final HardwarePrintSink sink;
    private final boolean available;

    public P8DualPrinterDriver(HardwarePrintSink sink, boolean available) {
        this.sink = sink;
        this.available = available;
    }

    /**
     * The default constructor pairs the driver with a NoOpHardwarePrintSink for P8_DUAL, so
     * printed batches are only recorded by that sink.
     */
    public P8DualPrinterDriver() {
        this(new NoOpHardwarePrintSink(DeviceType.P8_DUAL), true);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.P8_DUAL;
    }

    @Override
    public boolean isAvailable() {
        return available && sink != null;
    }

    @Override
    public int printLines(List<PrintLine> lines) throws DevicePrintException {
        if (!isAvailable()) {
            throw new DevicePrintException(
                    312,
                    PrinterErrorCodes.messageFor(312));
        }
        if (lines == null) {
            throw new DevicePrintException(
                    -1,
                    PrinterErrorCodes.messageFor(-1));
        }
        // Up to 1000 lines pass; 1001 or more fail with -5 before the sink sees any of them.
        if (lines.size() > 1000) {
            throw new DevicePrintException(
                    -5,
                    PrinterErrorCodes.messageFor(-5));
        }
        return sink.print(DeviceType.P8_DUAL, lines);
    }
}
