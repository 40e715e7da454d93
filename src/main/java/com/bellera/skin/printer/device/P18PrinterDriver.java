/*
 * Driver for P18 devices: printLines runs the checks in validate and then forwards the list
 * unchanged to the sink, tagged as P18. Callers get the sink's return value as the printed count,
 * not the list size.
 */
package com.bellera.skin.printer.device;

import com.bellera.skin.printer.common.PrinterErrorCodes;
import com.bellera.skin.printer.domain.DeviceType;
import com.bellera.skin.printer.domain.PrintLine;

import java.util.List;

public class P18PrinterDriver implements DevicePrinterDriver {

    private final HardwarePrintSink sink;
    private final boolean available;

    public P18PrinterDriver(HardwarePrintSink sink, boolean available) {
        this.sink = sink;
        this.available = available;
    }

    public P18PrinterDriver() {
        this(new NoOpHardwarePrintSink(DeviceType.P18), true);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.P18;
    }

    @Override
    public boolean isAvailable() {
        // False when the driver was built unavailable or with a null sink; validate relies on this
        // so the sink is never called while null.
        return available && sink != null;
    }

    @Override
    public int printLines(List<PrintLine> lines) throws DevicePrintException {
        validate(lines);
        return sink.print(DeviceType.P18, lines);
    }

    /**
     * Order decides the reported code: availability (312), then a null list (-1), then more than
     * 1000 lines (-5). A list of exactly 1000 lines passes.
     */
    private void validate(List<PrintLine> lines) throws DevicePrintException {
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
    }
}
