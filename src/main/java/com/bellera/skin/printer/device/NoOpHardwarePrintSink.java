/*
 * Stands in for hardware by keeping a copy of the most recent batch passed to print and returning
 * its size; the deviceType argument of print is not used.
 */
package com.bellera.skin.printer.device;

import com.bellera.skin.printer.domain.DeviceType;
import com.bellera.skin.printer.domain.PrintLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sink that does not print; it only records the last printed lines.
 */
public class NoOpHardwarePrintSink implements HardwarePrintSink {

    private final List<PrintLine> lastPrinted = new ArrayList<>();
    private final DeviceType deviceType;

    public NoOpHardwarePrintSink(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * The returned view is read-only but live, so it also shows batches printed after it was
     * obtained.
     */
    public List<PrintLine> getLastPrinted() {
        return Collections.unmodifiableList(lastPrinted);
    }

    @Override
    public int print(DeviceType deviceType, List<PrintLine> lines) {
        // Clearing first means a null batch leaves the record empty and returns 0 rather than
        // keeping the previous batch.
        lastPrinted.clear();
        if (lines != null) {
            lastPrinted.addAll(lines);
            return lines.size();
        }
        return 0;
    }
}
