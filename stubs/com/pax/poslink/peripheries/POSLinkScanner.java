package com.pax.poslink.peripheries;

import com.pax.poslink.entity.ScanResult;

/** Stand-in for the PAX POSLink SDK's built-in scanner (no registry serves the SDK; the device is not rebuilt). */
public class POSLinkScanner {
    public interface IScanListener {
        void onRead(ScanResult result);

        void onFinish();
    }

    /** The device's scanners. */
    public static final class ScannerType {
        public static final String REAR = "REAR";
        public static final String FRONT = "FRONT";
    }

    private final String type;

    private POSLinkScanner(String type) {
        this.type = type;
    }

    public static POSLinkScanner getPOSLinkScanner(android.content.Context context, String type) {
        return new POSLinkScanner(type);
    }

    /** This machine has no scanner of the device's: opening reports it. */
    public ProcessResult open() {
        return new ProcessResult("-1", "NO SCANNER " + type);
    }

    /** Nothing is scanned here: the listener is told the scan finished. */
    public void start(IScanListener listener) {
        listener.onFinish();
    }

    public void close() {
    }
}
