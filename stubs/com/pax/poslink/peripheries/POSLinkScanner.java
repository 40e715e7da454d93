package com.pax.poslink.peripheries;

import com.pax.poslink.entity.ScanResult;

/** Stand-in for the PAX POSLink SDK's built-in scanner (no registry serves the SDK; the device is not rebuilt). */
public class POSLinkScanner {
    public interface IScanListener {
        void onRead(ScanResult result);

        void onFinish();
    }

    public void close() {
    }
}
