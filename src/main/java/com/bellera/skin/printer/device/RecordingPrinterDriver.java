/*
 * Test double that makes the same availability, null and 1000-line checks as the device drivers,
 * then keeps a copy of the last accepted batch instead of printing. A code armed with failNextWith
 * is thrown once, by the next print that passes those checks, and is then cleared. clear resets
 * both the record and any armed code.
 */
package com.bellera.skin.printer.device;

import com.bellera.skin.printer.common.PrinterErrorCodes;
import com.bellera.skin.printer.domain.DeviceType;
import com.bellera.skin.printer.domain.PrintLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Captures printed lines without hardware; can be told to fail the next print.
 */
public class RecordingPrinterDriver implements DevicePrinterDriver {

    private final DeviceType deviceType;
    private final boolean available;
    private final List<PrintLine> printed = new ArrayList<>();
    /**
     * Null means no pending failure; otherwise it holds the armed code until one print consumes
     * it.
     */
    private Integer failWithCode;

    public RecordingPrinterDriver(DeviceType deviceType, boolean available) {
        this.deviceType = deviceType;
        this.available = available;
    }

    public RecordingPrinterDriver(DeviceType deviceType) {
        this(deviceType, true);
    }

    public void failNextWith(int errorCode) {
        this.failWithCode = errorCode;
    }

    public List<PrintLine> getPrintedLines() {
        return Collections.unmodifiableList(printed);
    }

    public void clear() {
        printed.clear();
        failWithCode = null;
    }

    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean isAvailable() {
        // There is no sink here, so only the constructor flag decides availability.
        return available;
    }

    @Override
    public int printLines(List<PrintLine> lines) throws DevicePrintException {
        if (!available) {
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
        // The armed code is checked after validation, so a call rejected with 312, -1 or -5 leaves
        // it armed. A print that fails this way leaves the earlier record untouched.
        if (failWithCode != null) {
            int code = failWithCode;
            failWithCode = null;
            throw new DevicePrintException(code, PrinterErrorCodes.messageFor(code));
        }
        // Replaces rather than appends: after printing 3 lines and then 2, getPrintedLines holds
        // only the 2.
        printed.clear();
        printed.addAll(lines);
        return lines.size();
    }
}
