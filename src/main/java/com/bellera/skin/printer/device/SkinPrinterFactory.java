/*
 * Turns free-form device names into a DeviceType and builds the matching driver. resolveDeviceType
 * is the single decision point; expectedDeviceName, isP8Dual, isHardwareSupported and the string
 * overload of createDriver all route through it. An unrecognized or null type yields a
 * RecordingPrinterDriver that is built unavailable, so createDriver never returns null and
 * printing through such a driver fails with 312.
 */
package com.bellera.skin.printer.device;

import com.bellera.skin.printer.domain.DeviceType;

/**
 * Resolves device name or type strings to supported hardware only.
 * <p>
 * Supported: P18, P8 Dual, Go.
 */
public final class SkinPrinterFactory {

    public static final String EXPECTED_NAME_P8_DUAL = "P8 Dual";
    public static final String HARDWARE_MODEL_K1352 = "K1352";

    private SkinPrinterFactory() {
    }

    /**
     * Maps a device name or configured type to {@link DeviceType}.
     */
    public static DeviceType resolveDeviceType(String nameOrType) {
        if (nameOrType == null || nameOrType.trim().isEmpty()) {
            return DeviceType.UNSUPPORTED;
        }
        // Normalizes by trimming, upper-casing and dropping spaces, hyphens and underscores: "iPOS
        // Go" becomes "IPOSGO" and "p8-dual" becomes "P8DUAL".
        String n = nameOrType.trim().toUpperCase().replace(' ', '_').replace("-", "").replace("_", "");
        // P18 is tested first, so any name containing P18 resolves to P18 even if it also contains
        // GO or P8.
        if (n.contains("P18") || "P18".equals(n)) {
            return DeviceType.P18;
        }
        // Any normalized name that starts with P8 or K13, or contains K1352 or P8D, resolves here,
        // e.g. "K1352" or "P8 Dual".
        if (n.contains("P8DUAL") || n.contains("P8DG") || n.equals("P8") || n.startsWith("P8")
                || n.contains("K1352") || n.startsWith("K13") || n.contains("P8D")) {
            return DeviceType.P8_DUAL;
        }
        // Names containing GO become GO, and the bare codes P1, P3, P10 and Q2 fall through to
        // P8_DUAL, e.g. "q2" gives P8_DUAL. Other names reach UNSUPPORTED.
        if (n.contains("GO") || n.contains("IPOSGO") || n.equals("P1") || n.equals("P3")
                || n.equals("P10") || n.equals("Q2")) {
            // Bare model codes without a Go marker map to P8 Dual
            if (n.contains("GO") || n.contains("IPOSGO")) {
                return DeviceType.GO;
            }
            return DeviceType.P8_DUAL;
        }
        return DeviceType.UNSUPPORTED;
    }

    public static String expectedDeviceName(String nameOrType) {
        return resolveDeviceType(nameOrType).getDisplayName();
    }

    public static boolean isP8Dual(String nameOrType) {
        return resolveDeviceType(nameOrType) == DeviceType.P8_DUAL;
    }

    public static boolean isHardwareSupported(String nameOrType) {
        return resolveDeviceType(nameOrType) != DeviceType.UNSUPPORTED;
    }

    /**
     * Creates a driver for the given name or type using the default no-op hardware sink.
     */
    public static DevicePrinterDriver createDriver(String nameOrType) {
        return createDriver(resolveDeviceType(nameOrType), true);
    }

    public static DevicePrinterDriver createDriver(DeviceType deviceType, boolean available) {
        // A null type is treated as UNSUPPORTED instead of failing in the switch.
        if (deviceType == null) {
            deviceType = DeviceType.UNSUPPORTED;
        }
        switch (deviceType) {
            case P18:
                return new P18PrinterDriver(new NoOpHardwarePrintSink(DeviceType.P18), available);
            case P8_DUAL:
                return new P8DualPrinterDriver(new NoOpHardwarePrintSink(DeviceType.P8_DUAL), available);
            case GO:
                return new GoPrinterDriver(new NoOpHardwarePrintSink(DeviceType.GO), available);
            case UNSUPPORTED:
            default:
                // The caller's available flag is ignored here; the fallback driver is always built
                // unavailable.
                return new RecordingPrinterDriver(DeviceType.UNSUPPORTED, false);
        }
    }

    /**
     * Creates a driver with a custom sink.
     */
    public static DevicePrinterDriver createDriver(DeviceType deviceType, HardwarePrintSink sink, boolean available) {
        // Same mapping as the other overload, but the caller's sink is passed through; a null sink
        // makes the resulting device driver report unavailable.
        if (deviceType == null) {
            deviceType = DeviceType.UNSUPPORTED;
        }
        switch (deviceType) {
            case P18:
                return new P18PrinterDriver(sink, available);
            case P8_DUAL:
                return new P8DualPrinterDriver(sink, available);
            case GO:
                return new GoPrinterDriver(sink, available);
            case UNSUPPORTED:
            default:
                return new RecordingPrinterDriver(DeviceType.UNSUPPORTED, false);
        }
    }
}
