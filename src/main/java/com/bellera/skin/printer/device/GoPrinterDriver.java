/*
 * Validates a batch of lines for the Go device and hands it to a HardwarePrintSink, which does the
 * output and supplies the returned count. The checks run in a fixed order: availability first,
 * then a null list, then the 1000-line cap. So an unavailable driver reports 312 even when the
 * list is also null.
 */
package com.bellera.skin.printer.device;

import com.bellera.skin.printer.common.PrinterErrorCodes;
import com.bellera.skin.printer.domain.DeviceType;
import com.bellera.skin.printer.domain.PrintLine;

import java.util.List;

/**
 * Driver for Go devices.
 */
public class GoPrinterDriver implements DevicePrinterDriver {

    private final HardwarePrintSink sink;
    private final boolean available;

    public GoPrinterDriver(HardwarePrintSink sink, boolean available) {
        this.sink = sink;
        this.available = available;
    }

    /**
     * Without arguments the driver writes to a NoOpHardwarePrintSink and reports itself available.
     */
    public GoPrinterDriver() {
        this(new NoOpHardwarePrintSink(DeviceType.GO), true);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.GO;
    }

    @Override
    public boolean isAvailable() {
        // A null sink counts as unavailable, so printLines rejects the call before it could
        // dereference the sink.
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
        if (lines.size() > 1000) {
            throw new DevicePrintException(
                    -5,
                    PrinterErrorCodes.messageFor(-5));
        }
        return sink.print(DeviceType.GO, lines);
    }
}
