// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.printer;

import com.newland.nsdk.core.api.common.exception.NSDKException;

/** The terminal's printer: the stand-in keeps the last image it is given and reports it printed. */
public class Printer {
    public byte[] lastImage;

    public interface PrintListener {
        void onFinish(int status);
    }

    public void printImage(byte[] raw, int offset, int width, int height, PrintListener listener) {
        lastImage = raw;
        listener.onFinish(PrinterStatus.OK.getCode());
    }

    public PrinterStatus getStatus() throws NSDKException {
        return PrinterStatus.OK;
    }
}
